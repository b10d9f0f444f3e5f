package com.selvoria.component.recyclerView;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter over the rows of a cursor, which must have an "_id" column. The cursor is not closed
 * here: whoever supplies it owns it.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public CursorRecyclerViewAdapter( Context context, Cursor cursor ) {
        this.cursor = cursor;
    }

    /** Binds the row the cursor is moved to. */
    public abstract void onBindViewHolder( VH viewHolder, Cursor cursor );

    @Override
    public void onBindViewHolder( VH viewHolder, int position ) {
        cursor.moveToPosition(position);
        onBindViewHolder(viewHolder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId( int position ) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    /**
     * Shows the rows of the new cursor (none when null) and returns the old cursor unclosed.
     */
    public Cursor swapCursor( Cursor newCursor ) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
