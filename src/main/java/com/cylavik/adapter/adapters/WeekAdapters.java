/*
 * Builds the week view's plain and repeating task lists and keeps them filled from the task
 * provider through the support LoaderManager. The constructor pairs each list with a cursor
 * adapter and a loader callback and starts both loaders under IDs derived from the target date.
 * Each callback's onCreateLoader queries the Sunday-to-Saturday week containing targetDay;
 * onLoadFinished swaps in the cursor, stores its row count and re-sizes the list. Header clicks
 * use those counts to open TaskListReorder or show a toast, onFragmentResume and five display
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

public class WeekAdapters implements SharedPreferences.OnSharedPreferenceChangeListener, IFragmentOnResume {
    /**
     * Item and divider heights in pixels, truncated from getDimension, used each time
     * ListHeightUtils re-sizes a list.
     */
    private final int heightTaskItem;
    private final int heightTaskItemDevide;
    private Context mContext;
    /**
     * The caller's Calendar object itself; onCreateLoader clones it before shifting days, so it is
     * never moved here.
     */
    private Calendar targetDay;

    private LoaderManager mLoaderManager;
    private TaskLoaderCallback taskLoaderCallback;
    private RepeatLoaderCallback repeatTaskLoaderCallback;

    /**
     * The click listeners reference the callbacks before they are assigned below; that is fine
     * because the fields are read only when a header is clicked.
     */
    public WeekAdapters(LoaderManager loaderMangaer, View v, Calendar cal) {
        targetDay = cal;
        mContext = v.getContext();
        Resources r = mContext.getResources();

        heightTaskItem = (int) r.getDimension(R.dimen.task_item_height);
        heightTaskItemDevide = (int) r.getDimension(R.dimen.task_item_devide_height);

        // Fixed at construction and sent to the reorder screen on every header click.
        final long dayTimeInMillis = targetDay.getTimeInMillis();

        v.findViewById(R.id.task_list_header).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // count is 0 until the first load finishes, so an early click shows the
                        // EMPTY toast.
                        if (taskLoaderCallback.getCount() > 0)
                            startOrderActivity(TaskType.TYPE_WEEK, dayTimeInMillis);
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
                            startOrderActivity(TaskType.TYPE_WEEK_REPEAT, dayTimeInMillis);
                        else
                            Toast.makeText(view.getContext(),
                                    R.string.EMPTY, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        RecyclerViewEmptySupport taskListView = (RecyclerViewEmptySupport) v.findViewById(R.id.weekly_task_list);
        taskListView.setHasFixedSize(false);
        taskListView.setLayoutManager(new LinearLayoutManager(mContext));

        taskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        TaskListCursorAdapter taskListCursorAdapter =
                new TaskListCursorAdapter(mContext, null, cal, TaskType.TYPE_WEEK);
        taskListView.setAdapter(taskListCursorAdapter);

        taskListView.setEmptyView(v.findViewById(R.id.task_item_empty));

        mLoaderManager = loaderMangaer;
        // Adding 100000 and 200000 gives the plain and repeat loaders for one date different IDs,
        // so restarting one never replaces the other.
        int loadId = DateUtils.dateToDbInt(cal);
        taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListCursorAdapter,
                TaskType.TYPE_WEEK);
        mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);

        RecyclerViewEmptySupport repeatListView =
                (RecyclerViewEmptySupport) v.findViewById(R.id.repeat_task_list);
        // Accepted by the RepeatLoaderCallback constructor as a TaskListCursorAdapter, so it must
        // remain a subtype.
        RepeatTaskListCursorAdapter repeatTaskListAdapter =
                new RepeatTaskListCursorAdapter(mContext, null, cal, TaskType.TYPE_WEEK_REPEAT);
        repeatListView.setAdapter(repeatTaskListAdapter);
        repeatListView.setHasFixedSize(false);
        repeatListView.setLayoutManager(new LinearLayoutManager(mContext));
        repeatListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        repeatListView.setEmptyView(v.findViewById(R.id.repeat_task_item_empty));

        // Sizes the repeat list before its first cursor; onLoadFinished sizes it again after every
        // load.
        ListHeightUtils.setStaticHeight(repeatListView, heightTaskItem, heightTaskItemDevide);
        repeatTaskLoaderCallback = new RepeatLoaderCallback(repeatListView, repeatTaskListAdapter,
                TaskType.TYPE_WEEK_REPEAT);
        mLoaderManager.restartLoader(200000 + loadId, null, repeatTaskLoaderCallback);
        // Registration here is undone only in close; until then matching preference changes
        // restart both loaders.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }


    private void startOrderActivity(TaskType type, long dayTimeInMillis) {
        Intent i = new Intent(mContext, TaskListReorder.class);
        // Sent as the enum ordinal, so the receiving screen depends on the declaration order of
        // TaskType.
        i.putExtra("task_type", type.ordinal());
        i.putExtra("TaskTimeMillis", dayTimeInMillis);
        mContext.startActivity(i);
    }

    public void close(LoaderManager loaderManager) {
        // Destroys by the IDs recorded in onCreateLoader, then stops listening for preference
        // changes.
        loaderManager.destroyLoader(taskLoaderCallback.id);
        loaderManager.destroyLoader(repeatTaskLoaderCallback.id);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onFragmentResume() {
        // Each resume reloads both lists under their existing IDs.
        mLoaderManager.restartLoader(taskLoaderCallback.id, null, taskLoaderCallback);
        mLoaderManager.restartLoader(repeatTaskLoaderCallback.id, null,
                repeatTaskLoaderCallback);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Other keys leave the lists alone. The rebuilt ID equals the constructor's while
        // targetDay is unchanged, so the same loaders are restarted.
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
     * Holds the loader ID assigned in onCreateLoader, the row count of the last cursor and the
     * list whose height follows that cursor.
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
         * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday whatever the locale's first
         * weekday, so the range is Sunday to Saturday: for a Wednesday (4), startDate moves back 3
         * days.
         */
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;
            Calendar cal = targetDay;
            Calendar startDate = (Calendar) cal.clone();
            int dayDiff = startDate.get(Calendar.DAY_OF_WEEK);
            startDate.add(Calendar.DATE, -dayDiff + 1);
            // the week ends on the last day counted from the target day's weekday
            Calendar endDate = (Calendar) cal.clone();
            dayDiff = cal.get(Calendar.DAY_OF_WEEK);
            // For the same Wednesday, 7 - 4 moves endDate forward 3 days to Saturday; both ends
            // keep the target's time of day.
            endDate.add(Calendar.DAY_OF_MONTH, 7 - dayDiff);

            return TaskProviderHelper.getInstance().
                    getTaskByCalendar(startDate, endDate, type).buildLoader();
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Ignores results from loaders under other IDs, so only this callback's latest loader
            // updates the list.
            if (loader.getId() == id) {
                // Read by the header click; a null cursor would throw here.
                count = cursor.getCount();
                cursorAdapter.swapCursor(cursor);
                cursorAdapter.notifyDataSetChanged();
                // Called after the swap so the re-size sees the new cursor.
                ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
            }
        }

        public void onLoaderReset(Loader loader) {
            if (loader.getId() == id) {
                // Drops the cursor the loader is releasing; count keeps its last value.
                cursorAdapter.swapCursor(null);
            }
        }

        int getCount() {
            return count;
        }
    }


    /**
     * Differs from TaskLoaderCallback only in asking for repeating tasks over the same week.
     */
    private class RepeatLoaderCallback extends TaskLoaderCallback {
        RepeatLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter, TaskType type) {
            super(listView, cursorAdapter, type);
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;

            Calendar cal = targetDay;
            Calendar startDate = (Calendar) cal.clone();
            int dayDiff = startDate.get(Calendar.DAY_OF_WEEK);
            startDate.add(Calendar.DATE, -dayDiff + 1);
            // Reaches the same Saturday by a different path: the computed Sunday plus 6 days, so a
            // Wednesday target moves back 3 days, then forward 6.
            Calendar endDate = (Calendar) startDate.clone();
            endDate.add(Calendar.DATE, 6);

            return TaskProviderHelper.getInstance().
                    getRepeatTaskListByCalendar(startDate, endDate, TaskType.TYPE_WEEK_REPEAT).
                    buildLoader();
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            super.onLoadFinished(loader, cursor);
        }
    }
}
