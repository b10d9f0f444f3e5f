/*
 * Holds one set of content-resolver query arguments and runs them in different ways. buildLoader
 * returns a CursorLoader for asynchronous loading. The other methods query synchronously on the
 * calling thread, returning a raw cursor, a single task built from the first row, or a list of
 * tasks built from every row. The constructor is package-private, so instances come from code in
 * the provider package.
 */
package com.cylavik.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.TaskBase;

import java.util.ArrayList;
import java.util.List;

public class ProviderResult {
    private Context mContext;
    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String orders;

    ProviderResult(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String orders) {
        this.mContext = context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.orders = orders;
    }

    public Loader<Cursor> buildLoader() {
        return new CursorLoader(mContext, uri, projection, selection, selectionArgs, orders);
    }

    /**
     * Returns the open cursor moved to the first row, or null if the resolver returns null. The
     * caller must close it. On an empty result moveToFirst fails silently and the cursor is still
     * returned.
     */
    @Nullable
    public Cursor buildCursor() {
        Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, orders);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Converts only the first row into a task and closes the cursor on both branches. Returns null
     * when there are no rows or no cursor.
     */
    @Nullable
    public TaskBase buildTask() {
        TaskBase task;
        Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, orders);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            task = TaskFactory.createTaskItem(cursor);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            task = null;
        }
        return task;
    }

    /**
     * Builds one task per row in cursor order. Never returns null: no rows or a null cursor give
     * an empty list.
     */
    public List<TaskBase> buildTaskList() {
        List<TaskBase> result = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, orders);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                TaskBase task = TaskFactory.createTaskItem(cursor);
                result.add(task);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

}
