/*
 * Builds the month view's two task lists, one for plain monthly tasks and one for repeating
 * monthly tasks, and keeps them filled from the task provider through the support LoaderManager.
 * The constructor wires each list to a cursor adapter and a loader callback, then starts both
 * loaders under IDs derived from the target date. Each callback's onCreateLoader queries the
 * calendar month around targetDay, and onLoadFinished swaps the cursor in, records its row count
 * and re-sizes the list. The header clicks read those counts; onFragmentResume and five display
 * preferences restart the loaders, and close destroys them and unregisters the preference
 * listener.
 */
package com.cylavik.adapter.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.cylavik.R;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.adapter.decorators.DividerItemDecoration;
import com.cylavik.adapter.recycler.RepeatTaskListCursorAdapter;
import com.cylavik.adapter.recycler.TaskListCursorAdapter;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.ListHeightUtils;
import com.selvoria.component.recyclerView.RecyclerViewEmptySupport;

import java.util.Calendar;

public class MonthAdapters implements SharedPreferences.OnSharedPreferenceChangeListener, IFragmentOnResume {
    /**
     * Item and divider heights in pixels, truncated to int from getDimension and passed to
     * ListHeightUtils whenever a list is re-sized.
     */
    private final int heightTaskItem;
    private final int heightTaskItemDevide;
    private Context mContext;
    /**
     * Holds the caller's Calendar itself, not a copy; the callbacks clone it before moving to the
     * month's first or last day, so this object is left unchanged.
     */
    private Calendar targetDay;
    private LoaderManager mLoaderManager;

    private RepeatLoaderCallback repeatTaskLoaderCallback;
    private TaskLoaderCallback taskLoaderCallback;

    /**
     * The header listeners are installed before the callbacks are assigned, which works because
     * they read taskLoaderCallback and repeatTaskLoaderCallback only when clicked.
     */
    public MonthAdapters(LoaderManager loaderMangaer, View v, Calendar cal) {
        targetDay = cal;
        mContext = v.getContext();
        Resources r = mContext.getResources();

        heightTaskItem = (int) r.getDimension(R.dimen.task_item_height);
        heightTaskItemDevide = (int) r.getDimension(R.dimen.task_item_devide_height);

        // Captured once, so the reorder screen gets the target day as it was at construction even
        // if the caller later changes cal.
        final long dayTimeInMillis = targetDay.getTimeInMillis();

        v.findViewById(R.id.task_list_header).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // count stays 0 until the first load finishes, so a click before then
                        // shows the EMPTY toast instead of opening the reorder screen.
                        if (taskLoaderCallback.getCount() > 0)
                            startOrderActivity(TaskType.TYPE_MONTH, dayTimeInMillis);
                        else
                            Toast.makeText(view.getContext(),
                                    R.string.EMPTY, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        v.findViewById(R.id.repeat_task_list_header).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (repeatTaskLoaderCallback.getCount() > 0)
                            startOrderActivity(TaskType.TYPE_MONTH_REPEAT, dayTimeInMillis);
                        else
                            Toast.makeText(view.getContext(),
                                    R.string.EMPTY, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        RecyclerViewEmptySupport taskListView = (RecyclerViewEmptySupport) v.findViewById(R.id.monthly_task_list);
        taskListView.setHasFixedSize(false);
        taskListView.setLayoutManager(new LinearLayoutManager(mContext));
        taskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        TaskListCursorAdapter taskListCursorAdapter = new TaskListCursorAdapter(mContext, null, cal,
                TaskType.TYPE_MONTH);
        taskListView.setAdapter(taskListCursorAdapter);
        taskListView.setEmptyView(v.findViewById(R.id.task_item_empty));

        mLoaderManager = loaderMangaer;
        // The 100000 and 200000 offsets keep the plain and repeat loaders for the same date under
        // different IDs; restartLoader drops any earlier loader with that ID and calls
        // onCreateLoader again.
        int loadId = DateUtils.dateToDbInt(cal);
        taskLoaderCallback =
                new TaskLoaderCallback(taskListView, taskListCursorAdapter, TaskType.TYPE_MONTH);
        mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);

        RecyclerViewEmptySupport repeatListView =
                (RecyclerViewEmptySupport) v.findViewById(R.id.repeat_task_list);
        repeatListView.setHasFixedSize(false);
        repeatListView.setLayoutManager(new LinearLayoutManager(mContext));
        repeatListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));

        // Passed where a TaskListCursorAdapter is expected, so RepeatTaskListCursorAdapter must
        // stay a subtype of it.
        RepeatTaskListCursorAdapter repeatTaskListAdapter =
                new RepeatTaskListCursorAdapter(mContext, null, cal, TaskType.TYPE_MONTH_REPEAT);

        repeatListView.setAdapter(repeatTaskListAdapter);
        repeatListView.setEmptyView(v.findViewById(R.id.repeat_task_item_empty));

        // Sizes the repeat list once before any cursor arrives; onLoadFinished sizes it again
        // after each load.
        ListHeightUtils.setStaticHeight(repeatListView, heightTaskItem, heightTaskItemDevide);

        repeatTaskLoaderCallback =
                new RepeatLoaderCallback(repeatListView, repeatTaskListAdapter, TaskType.TYPE_MONTH_REPEAT);
        mLoaderManager.restartLoader(200000 + loadId, null, repeatTaskLoaderCallback);

        // Paired with the unregister call in close; until close runs, matching preference changes
        // keep restarting both loaders.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    private void startOrderActivity(TaskType type, long dayTimeInMillis) {
        Intent i = new Intent(mContext, TaskListReorder.class);
        // The type travels as its ordinal, so reordering the TaskType constants changes which type
        // the reorder screen receives.
        i.putExtra("task_type", type.ordinal());
        i.putExtra("TaskTimeMillis", dayTimeInMillis);
        mContext.startActivity(i);
    }

    /**
     * Uses the IDs the callbacks stored in onCreateLoader; a callback whose loader was never
     * created still holds 0.
     */
    public void close(LoaderManager loaderManager) {
        loaderManager.destroyLoader(taskLoaderCallback.id);
        loaderManager.destroyLoader(repeatTaskLoaderCallback.id);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onFragmentResume() {
        mLoaderManager.restartLoader(taskLoaderCallback.id, null, taskLoaderCallback);
        mLoaderManager.restartLoader(repeatTaskLoaderCallback.id, null,
                repeatTaskLoaderCallback);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Any other key is ignored. The ID is rebuilt from targetDay with the constructor's
        // offsets, so it matches the stored one while targetDay is unchanged.
        if ("display_category".equals(s) ||
                "showDelayTask".equals(s) ||
                "delayTaskFirst".equals(s) ||
                "showDelayTaskOnToday".equals(s) ||
                "collectDoneDown".equals(s)) {
            int loadId = DateUtils.dateToDbInt(this.targetDay);
            mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);
            mLoaderManager.restartLoader(200000 + loadId, null, repeatTaskLoaderCallback);
        }
    }

    /**
     * Remembers the ID it was created under, the last cursor's row count for the header check, and
     * the list to re-size after each load.
     */
    class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        protected int id;
        private int count;
        private RecyclerView listView;
        private TaskListCursorAdapter cursorAdapter;
        private TaskType type;

        TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter,
                           TaskType type) {
            this.listView = listView;
            this.cursorAdapter = cursorAdapter;
            this.type = type;
        }

        /**
         * For a target on day 14 of a 30-day month, startDate becomes day 1 and endDate day 30,
         * both keeping the target's time of day.
         */
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;
            Calendar cal = targetDay;
            Calendar startDate = (Calendar) cal.clone();
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            Calendar endDate = (Calendar) cal.clone();
            endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            return TaskProviderHelper.getInstance().
                    getTaskByCalendar(startDate, endDate, TaskType.TYPE_MONTH).buildLoader();
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Only results from the loader this callback last created reach the list; other IDs
            // are ignored.
            if (loader.getId() == this.id) {
                // A null cursor would throw here before the adapter is touched.
                count = cursor.getCount();
                cursorAdapter.swapCursor(cursor);
                cursorAdapter.notifyDataSetChanged();
                ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
            }
        }

        public void onLoaderReset(Loader loader) {
            if (loader.getId() == this.id) {
                // Lets go of the cursor the loader is about to release; count keeps its last
                // value.
                cursorAdapter.swapCursor(null);
            }
        }

        int getCount() {
            return count;
        }
    }


    /**
     * Same result handling as TaskLoaderCallback; only the query differs, asking for repeating
     * tasks over the same month range.
     */
    private class RepeatLoaderCallback extends TaskLoaderCallback {

        RepeatLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter,
                             TaskType type) {
            super(listView, cursorAdapter, type);
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;
            Calendar cal = targetDay;
            Calendar startDate = (Calendar) cal.clone();
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            Calendar endDate = (Calendar) cal.clone();
            endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            return TaskProviderHelper.getInstance().
                    getRepeatTaskListByCalendar(startDate, endDate, TaskType.TYPE_MONTH_REPEAT).
                    buildLoader();
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            super.onLoadFinished(loader, cursor);
        }
    }
}
