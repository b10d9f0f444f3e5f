/*
 * Binds one day's view to three lists: calendar schedule entries, one-off tasks and repeating
 * tasks. setCalendar builds each RecyclerView and adapter, fills the task lists at once when the
 * target day is today, and restarts loaders whose ids come from the date. The inner callbacks swap
 * each loaded cursor into its adapter and resize the list. As a default shared-preferences
 * listener it reloads the task lists or shows and hides the schedule section when a display
 * setting changes. close() destroys both loaders and unregisters that listener.
 */
package com.cylavik.adapter.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.cylavik.R;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.activity.settings.CalendarConfigurationActivity;
import com.cylavik.adapter.decorators.DividerItemDecoration;
import com.cylavik.adapter.recycler.RepeatTaskListCursorAdapter;
import com.cylavik.adapter.recycler.ScheduleListAdapter;
import com.cylavik.adapter.recycler.TaskListCursorAdapter;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.CalendarProvider;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.ListHeightUtils;
import com.selvoria.component.recyclerView.RecyclerViewEmptySupport;

import java.util.Calendar;

import org.joda.time.DateTime;

public class DayAdapters implements SharedPreferences.OnSharedPreferenceChangeListener, IFragmentOnResume {

    /**
     * Pixel heights of one task row and one divider. They are passed to
     * ListHeightUtils.setStaticHeight each time a list's contents change.
     */
    private int heightTaskItem;
    private int heightTaskItemDevide;

    /**
     * The day being shown. The loader callbacks read it in onCreateLoader, so a restarted loader
     * queries whatever day is set at that moment.
     */
    private Calendar targetDay;
    private Context mContext;

    private RepeatTaskListCursorAdapter repeatTaskListAdapter;
    private TaskListCursorAdapter taskListAdapter;
    private ScheduleListAdapter scheduleListAdapter;
    private RecyclerViewEmptySupport taskListView;
    private RecyclerViewEmptySupport repeatTaskListView;
    private RecyclerViewEmptySupport scheduleListView;
    private LoaderManager mLoaderManager;
    private TaskLoaderCallback taskLoaderCallback;
    private RepeatLoaderCallback repeatTaskLoaderCallback;
    private View scheduleListHeader;
    private View scheduleListUnderline;
    private View scheduleEmpty;

    public DayAdapters(Fragment fragment, View view, Calendar target) {

        Resources resources = view.getContext().getResources();
        heightTaskItem = (int) resources.getDimension(R.dimen.task_item_height);
        heightTaskItemDevide = (int) resources.getDimension(R.dimen.task_item_devide_height);
        mContext = view.getContext();

        mLoaderManager = fragment.getActivity().getSupportLoaderManager();

        // The schedule views must be found before setCalendar, which sets up scheduleListView and
        // passes through updateScheduleDisplay.
        scheduleListHeader = view.findViewById(R.id.schedule_list_header);
        scheduleListUnderline = view.findViewById(R.id.schedule_list_header_underline);
        scheduleEmpty = view.findViewById(R.id.schedule_item_empty);
        scheduleListView = (RecyclerViewEmptySupport) view.findViewById(R.id.daily_schedule_list);
        scheduleListView.setEmptyView(scheduleEmpty);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        setCalendar(view, target);

        // Captured once, so the header clicks keep reordering the constructor's day even if
        // setCalendar later changes targetDay.
        final long dayTimeInMillis = target.getTimeInMillis();
        view.findViewById(R.id.task_list_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the last finished load. Before the first load arrives it is
                // 0, so a tap shows the empty toast.
                if (DayAdapters.this.taskLoaderCallback.getCount() > 0) {
                    startOrderActivity(TaskType.TYPE_DAY, dayTimeInMillis);
                } else {
                    Toast.makeText(v.getContext(), R.string.EMPTY, Toast.LENGTH_SHORT).show();
                }
            }
        });

        view.findViewById(R.id.repeat_task_list_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DayAdapters.this.repeatTaskLoaderCallback.getCount() > 0) {
                    startOrderActivity(TaskType.TYPE_DAY_REPEAT, dayTimeInMillis);
                } else {
                    Toast.makeText(v.getContext(), R.string.EMPTY, Toast.LENGTH_SHORT).show();
                }
            }
        });

        scheduleListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CalendarConfigurationActivity.class);
                mContext.startActivity(i);
            }
        });
    }

    private void startOrderActivity(TaskType type, long dayTimeInMillis) {
        Intent i = new Intent(mContext, TaskListReorder.class);
        // The task type goes in as its ordinal, so the receiving activity has to map it back
        // through TaskType.values().
        i.putExtra("task_type", type.ordinal());
        i.putExtra("TaskTimeMillis", dayTimeInMillis);
        mContext.startActivity(i);
    }

    public void setCalendar(View view, Calendar target) {

        targetDay = target;

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // -------------------------------------------------------------------------------------------
        // Initialize the list views

        scheduleListView.setLayoutManager(layoutManager);
        scheduleListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        scheduleListAdapter = new ScheduleListAdapter(mContext, new DateTime(target.getTime()));
        scheduleListView.setAdapter(scheduleListAdapter);
        ListHeightUtils.setStaticHeight(scheduleListView, heightTaskItem, heightTaskItemDevide);

        CalendarProvider cp = new CalendarProvider(mContext);
        // The schedule section is made visible here first. updateScheduleDisplay then hides it
        // again if the setting is off or calendar permission is missing.
        view.findViewById(R.id.schedule_list_header).setVisibility(View.VISIBLE);
        scheduleListView.setVisibility(View.VISIBLE);
        updateScheduleDisplay(cp.hasCalendarPermission());


        taskListView = (RecyclerViewEmptySupport) view.findViewById(R.id.daily_task_list);
        taskListView.setHasFixedSize(false);
        taskListView.setLayoutManager(new LinearLayoutManager(mContext));
        taskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        taskListView.setEmptyView(view.findViewById(R.id.task_item_empty));

        Cursor taskCursor = null;
        // For today, the list starts with a cursor built on this thread so rows show before the
        // loader delivers. Any other day starts with a null cursor and waits for the loader.
        if(targetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            taskCursor = TaskProviderHelper.getInstance().getTaskByCalendar(targetDay, TaskType.TYPE_DAY).buildCursor();
        }
        taskListAdapter = new TaskListCursorAdapter(mContext, taskCursor, targetDay, TaskType.TYPE_DAY);
        taskListView.setAdapter(taskListAdapter);


        // Task and repeat loaders share the activity's LoaderManager. Given a date key L, they use
        // ids 100000+L and 200000+L, which keeps the two kinds of list apart and separates
        // different days.
        int loadId = DateUtils.dateToDbInt(targetDay);
        taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListAdapter, TaskType.TYPE_DAY);
        // restartLoader drops any existing loader with this id, so the query runs again against
        // the current targetDay rather than reusing old results.
        mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);
        ListHeightUtils.setStaticHeight(taskListView, heightTaskItem, heightTaskItemDevide);

        repeatTaskListView = (RecyclerViewEmptySupport) view.findViewById(R.id.repeat_task_list);
        repeatTaskListView.setHasFixedSize(false);
        repeatTaskListView.setLayoutManager(new LinearLayoutManager(mContext));
        repeatTaskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
        repeatTaskListView.setEmptyView(view.findViewById(R.id.repeat_task_item_empty));

        Cursor repeatTaskCursor = null;
        if(targetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            repeatTaskCursor = TaskProviderHelper.getInstance()
                    .getRepeatTaskListByCalendar(targetDay, targetDay, TaskType.TYPE_DAY_REPEAT).buildCursor();
        }
        repeatTaskListAdapter = new RepeatTaskListCursorAdapter(mContext, repeatTaskCursor, targetDay, TaskType.TYPE_DAY_REPEAT);
        repeatTaskListView.setAdapter(repeatTaskListAdapter);

        repeatTaskLoaderCallback = new RepeatLoaderCallback(repeatTaskListView, repeatTaskListAdapter, TaskType.TYPE_DAY_REPEAT);
        mLoaderManager.restartLoader(200000 + loadId, null, repeatTaskLoaderCallback);

        ListHeightUtils.setStaticHeight(repeatTaskListView, heightTaskItem, heightTaskItemDevide);
    }

    private void updateScheduleDisplay(boolean hasPermission) {
        // The schedule list is shown only when both the setting and calendar permission allow it.
        // Inside that, the empty view appears only when the adapter has no items.
        boolean visible = GlobalSettings.getInstance().getDisplaySchedule();
        if (visible && hasPermission) {
            scheduleListView.setVisibility(View.VISIBLE);
            if (scheduleListAdapter.getItemCount() > 0) {
                scheduleEmpty.setVisibility(View.GONE);
            } else {
                scheduleEmpty.setVisibility(View.VISIBLE);
            }
            scheduleListHeader.setVisibility(View.VISIBLE);
            scheduleListUnderline.setVisibility(View.VISIBLE);
        } else {
            scheduleListView.setVisibility(View.GONE);
            scheduleEmpty.setVisibility(View.GONE);
            scheduleListHeader.setVisibility(View.GONE);
            scheduleListUnderline.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the ids the callbacks recorded in onCreateLoader. A callback that never had a loader
     * created still holds 0.
     */
    public void close(LoaderManager loaderManager) {
        if (taskLoaderCallback != null) {
            loaderManager.destroyLoader(taskLoaderCallback.id);
        }
        if (repeatTaskLoaderCallback != null) {
            loaderManager.destroyLoader(repeatTaskLoaderCallback.id);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onFragmentResume() {
        // Reruns both queries on resume. This relies on setCalendar having created both callbacks,
        // which the constructor does.
        mLoaderManager.restartLoader(taskLoaderCallback.id, null, taskLoaderCallback);
        mLoaderManager.restartLoader(repeatTaskLoaderCallback.id, null, repeatTaskLoaderCallback);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // These keys change what the task queries return, so both loaders restart.
        // displayDaySchedule only re-evaluates the schedule section's visibility, and other keys
        // are ignored.
        if ("display_category".equals(key) || "showDelayTask".equals(key) ||
                "delayTaskFirst".equals(key) || "showDelayTaskOnToday".equals(key) ||
                "collectDoneDown".equals(key)) {

            int loadId = DateUtils.dateToDbInt(targetDay);
            mLoaderManager.restartLoader(100000 + loadId, null, taskLoaderCallback);
            mLoaderManager.restartLoader(200000 + loadId, null, repeatTaskLoaderCallback);

        } else if ("displayDaySchedule".equals(key)) {
            CalendarProvider cp = new CalendarProvider(mContext);
            updateScheduleDisplay(cp.hasCalendarPermission());
        }
    }

    /**
     * Same handling as its parent, but the query is for repeating tasks, with targetDay as both
     * the start and end of the range.
     */
    private class RepeatLoaderCallback extends TaskLoaderCallback {
        RepeatLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter, TaskType type) {
            super(listView, cursorAdapter, type);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Records the id so that onLoadFinished and onLoaderReset ignore results for other
            // loaders.
            this.id = id;
            return TaskProviderHelper.getInstance()
                    .getRepeatTaskListByCalendar(targetDay, targetDay, TaskType.TYPE_DAY_REPEAT).buildLoader();
        }
    }

    class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        protected int id;
        private TaskListCursorAdapter cursorAdapter;
        private RecyclerView listView;
        private TaskType type;
        private int count;

        TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter, TaskType type) {
            this.listView = listView;
            this.cursorAdapter = cursorAdapter;
            this.type = type;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;
            return TaskProviderHelper.getInstance().getTaskByCalendar(targetDay, type).buildLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == id) {
                // The count is updated before the swap, so the header tap check sees the size of
                // the latest result.
                count = cursor.getCount();
                cursorAdapter.swapCursor(cursor);
                cursorAdapter.notifyDataSetChanged();
                ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == id) {
                // On reset the adapter lets go of the cursor, which is not to be used after this.
                cursorAdapter.swapCursor(null);
            }
        }

        int getCount() {
            return count;
        }
    }
}
