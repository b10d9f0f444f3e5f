/*
 * Builds the year view's single task list and fills it from the task provider through the support
 * LoaderManager. The constructor wires the list to a cursor adapter and a loader callback and
 * starts the loader under an ID derived from the target date. onCreateLoader queries the whole
 * calendar year around targetDay, and onLoadFinished swaps the cursor in, stores its row count and
 * re-sizes the list. The header click uses that count to choose between TaskListReorder and a
 * toast; the constructor registers no preference listener and close destroys only the loader.
 */
package com.cylavik.adapter.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.cylavik.R;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.adapter.decorators.DividerItemDecoration;
import com.cylavik.adapter.recycler.TaskListCursorAdapter;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.ListHeightUtils;
import com.selvoria.component.recyclerView.RecyclerViewEmptySupport;

import java.util.Calendar;

public class YearAdapters implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Item and divider heights in pixels, truncated from getDimension and used when
     * ListHeightUtils re-sizes the list.
     */
    private final int heightTaskItem;
    private final int heightTaskItemDevide;
    private Context mContext;
    /**
     * The caller's Calendar itself; onCreateLoader clones it before moving days, so it stays
     * unchanged.
     */
    private Calendar targetDay;
    private LoaderManager mLoaderManager;
    private TaskLoaderCallback taskLoaderCallback;

    public YearAdapters(LoaderManager loaderMangaer, View v, Calendar cal) {
        mContext = v.getContext();
        Resources r = mContext.getResources();

        heightTaskItem = (int) r.getDimension(R.dimen.task_item_height);
        heightTaskItemDevide = (int) r.getDimension(R.dimen.task_item_devide_height);

        targetDay = cal;
        final long dayTimeInMillis = targetDay.getTimeInMillis();

        v.findViewById(R.id.task_list_header).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // count is 0 until the first load finishes, so an early click shows the
                        // EMPTY toast.
                        if (taskLoaderCallback.getCount() > 0)
                            startOrderActivity(TaskType.TYPE_YEAR, dayTimeInMillis);
                        else
                            Toast.makeText(view.getContext(),
                                    R.string.EMPTY, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        RecyclerViewEmptySupport taskListView = (RecyclerViewEmptySupport) v.findViewById(R.id.yearly_task_list);

        taskListView.setHasFixedSize(false);
        taskListView.setLayoutManager(new LinearLayoutManager(mContext));

        taskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        TaskListCursorAdapter taskListCursorAdapter =
                new TaskListCursorAdapter(v.getContext(), null, cal, TaskType.TYPE_YEAR);
        taskListView.setAdapter(taskListCursorAdapter);
        taskListView.setEmptyView(v.findViewById(R.id.task_item_empty));

        mLoaderManager = loaderMangaer;
        // The offset 100000 matches the one used when the preference listener restarts this
        // loader, so both calls address the same ID.
        int loadId = DateUtils.dateToDbInt(cal);
        taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListCursorAdapter);
        mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);
    }

    private void startOrderActivity(TaskType type, long dayTimeInMillis) {
        Intent i = new Intent(mContext, TaskListReorder.class);
        // The type is sent as its ordinal, so the receiver depends on the declaration order of
        // TaskType.
        i.putExtra("task_type", type.ordinal());
        i.putExtra("TaskTimeMillis", dayTimeInMillis);
        mContext.startActivity(i);
    }

    public void close(LoaderManager loaderManager) {
        loaderManager.destroyLoader(taskLoaderCallback.id);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if ("display_category".equals(s) ||
                "showDelayTask".equals(s) ||
                "delayTaskFirst".equals(s) ||
                "showDelayTaskOnToday".equals(s) ||
                "collectDoneDown".equals(s)) {
            // Other keys are ignored; the rebuilt ID matches the constructor's while targetDay is
            // unchanged.
            int loadId = DateUtils.dateToDbInt(this.targetDay);
            mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);
        }
    }

    class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private int id;
        private RecyclerView listView;
        private TaskListCursorAdapter cursorAdapter;
        private int count;

        TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter) {
            this.listView = listView;
            this.cursorAdapter = cursorAdapter;
        }

        /**
         * A target in a 366-day year gives startDate day 1 and endDate day 366; both keep the
         * target's time of day.
         */
        public Loader onCreateLoader(int id, Bundle args) {
            this.id = id;
            Calendar startDate = (Calendar) targetDay.clone();
            startDate.set(Calendar.DAY_OF_YEAR, 1);
            Calendar endDate = (Calendar) targetDay.clone();
            endDate.set(Calendar.DAY_OF_YEAR, endDate.getActualMaximum(Calendar.DAY_OF_YEAR));
            return TaskProviderHelper.getInstance().
                    getTaskByCalendar(startDate, endDate, TaskType.TYPE_YEAR).buildLoader();
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Results from loaders under other IDs are ignored.
            if (loader.getId() == this.id) {
                // Stored for the header check; a null cursor would throw here.
                count = data.getCount();
                cursorAdapter.swapCursor(data);
                cursorAdapter.notifyDataSetChanged();
                // Runs after the swap so the list is re-sized for the new cursor.
                ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
            }
        }

        public void onLoaderReset(Loader loader) {
            if (loader.getId() == this.id) {
                // Releases the cursor the loader is dropping; count keeps its last value.
                cursorAdapter.swapCursor(null);
            }
        }

        int getCount() {
            return count;
        }
    }
}
