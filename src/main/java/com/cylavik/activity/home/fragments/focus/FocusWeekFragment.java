/*
 * Shows the tasks of the Sunday-to-Saturday week that holds mTargetDay in two lists, one for plain
 * week tasks and one for repeating week tasks, each fed by its own cursor loader. The target day
 * comes from init before creation or from saved state. onCreate builds both adapters and loader
 * callbacks, and onCreateView hands each callback its list view and starts its loader. Each
 * callback works out the week range from the shared mTargetDay when a loader is created, so
 * setDate only has to replace that field and restart both loaders through onFragmentResume. A
 * click on either list header passes that list's last loaded row count to the presenter.
 */
package com.cylavik.activity.home.fragments.focus;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylavik.R;
import com.cylavik.activity.home.enums.FocusType;
import com.cylavik.activity.home.interfaces.IDateUpdatable;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.adapter.decorators.DividerItemDecoration;
import com.cylavik.adapter.recycler.RepeatTaskListCursorAdapter;
import com.cylavik.adapter.recycler.TaskListCursorAdapter;
import com.cylavik.enums.TaskType;
import com.cylavik.presenter.FocusFragmentPresenter;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.ListHeightUtils;
import com.selvoria.component.recyclerView.RecyclerViewEmptySupport;

import java.util.Calendar;

public class FocusWeekFragment extends Fragment implements IFragmentOnResume, IDateUpdatable {
    /**
     * Pixel heights read from dimension resources in onAttach and passed to ListHeightUtils each
     * time a list is sized; the int cast drops any fraction of a pixel.
     */
    private int heightTaskItem;
    private int heightTaskItemDevide;

    private RecyclerViewEmptySupport taskListView;
    private TaskListCursorAdapter taskListAdapter;
    private TaskLoaderCallback taskLoaderCallback;

    private RecyclerViewEmptySupport repeatTaskListView;
    private RepeatTaskListCursorAdapter repeatTaskListAdapter;
    private RepeatLoaderCallback repeatTaskLoaderCallback;

    /**
     * The day whose week is shown, shared by both loader callbacks and the header click handlers;
     * the callbacks read it each time a loader is created.
     */
    private Calendar mTargetDay;

    private FocusFragmentPresenter presenter = new FocusFragmentPresenter();

    public FocusWeekFragment() {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Resources are reachable once the fragment is attached, so both heights are set before
        // onCreateView or any load callback sizes a list.
        heightTaskItem = (int) getResources().getDimension(R.dimen.task_item_height);
        heightTaskItemDevide = (int) getResources().getDimension(R.dimen.task_item_devide_height);
    }

    /**
     * Must be called before onCreate on a new fragment, because onCreate reads mTargetDay and only
     * sets it itself when restoring saved state.
     */
    public void init(Calendar calendar) {
        mTargetDay = calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the day is rebuilt from the millis that onSaveInstanceState stored under
        // TARGET_DAY, in the default time zone of Calendar.getInstance.
        if (savedInstanceState != null) {
            mTargetDay = Calendar.getInstance();
            long millis = savedInstanceState.getLong("TARGET_DAY");
            mTargetDay.setTimeInMillis(millis);
        }

        // A first cursor is built at once only when the target day's day of year equals today's,
        // and it covers the target day alone. Otherwise the adapter starts with no cursor until
        // the loader delivers the whole week.
        Cursor taskCursor = null;
        if (mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            taskCursor = TaskProviderHelper.getInstance().getTaskByCalendar(mTargetDay, TaskType.TYPE_WEEK).buildCursor();
        taskListAdapter = new TaskListCursorAdapter(getContext(), taskCursor, mTargetDay, TaskType.TYPE_WEEK);
        // taskListView is still null here because onCreateView has not run yet; onCreateView sets
        // the real view through setListView before it starts the loader.
        taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListAdapter, TaskType.TYPE_WEEK);

        Cursor repeatTaskCursor = null;
        if (mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            repeatTaskCursor = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(mTargetDay, mTargetDay, TaskType.TYPE_WEEK_REPEAT).buildCursor();
        // RepeatTaskListCursorAdapter is accepted by a constructor that takes
        // TaskListCursorAdapter, so it is a subtype of it.
        repeatTaskListAdapter = new RepeatTaskListCursorAdapter(getContext(), repeatTaskCursor, mTargetDay, TaskType.TYPE_WEEK_REPEAT);
        repeatTaskLoaderCallback = new RepeatLoaderCallback(repeatTaskListView, repeatTaskListAdapter, TaskType.TYPE_WEEK_REPEAT);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the target day as epoch millis under the key that onCreate reads back.
        savedInstanceState.putLong("TARGET_DAY", mTargetDay.getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_focus_week, container, false);

        {
            taskListView = (RecyclerViewEmptySupport) fragment.findViewById(R.id.weekly_task_list);
            taskListView.setHasFixedSize(false);
            taskListView.setLayoutManager(new LinearLayoutManager(getContext()));
            taskListView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
            taskListView.setEmptyView(fragment.findViewById(R.id.task_item_empty));

            // Without this the callback would still hold the null view from onCreate when it
            // resizes the list in onLoadFinished. restartLoader drops any earlier loader under
            // this id and builds a new one for the current mTargetDay.
            taskLoaderCallback.setListView(taskListView);
            taskListView.setAdapter(taskListAdapter);
            getLoaderManager().restartLoader(FocusType.WEEK.ordinal(), null, taskLoaderCallback);
            // Sizes the list for the adapter's first rows; onLoadFinished sizes it again once the
            // loaded cursor is in place.
            ListHeightUtils.setStaticHeight(taskListView, heightTaskItem, heightTaskItemDevide);
        }
        {
            repeatTaskListView = (RecyclerViewEmptySupport) fragment.findViewById(R.id.repeat_task_list);
            repeatTaskListView.setHasFixedSize(false);
            repeatTaskListView.setLayoutManager(new LinearLayoutManager(getContext()));
            repeatTaskListView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
            repeatTaskListView.setEmptyView(fragment.findViewById(R.id.repeat_task_item_empty));

            repeatTaskLoaderCallback.setListView(repeatTaskListView);
            repeatTaskListView.setAdapter(repeatTaskListAdapter);
            // Repeat tasks use their own loader id, offset from the regular task loader
            getLoaderManager().restartLoader(FocusType.WEEK.ordinal() + 10, null, repeatTaskLoaderCallback);
            ListHeightUtils.setStaticHeight(repeatTaskListView, heightTaskItem, heightTaskItemDevide);
        }

        {
            fragment.findViewById(R.id.task_list_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is the row total from the last finished load, or 0 before any load
                    // has finished.
                    presenter.onButtonReorder(getContext(), taskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_WEEK);
                }
            });
            fragment.findViewById(R.id.repeat_task_list_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onButtonReorder(getContext(), repeatTaskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_WEEK_REPEAT);
                }
            });

        }

        return fragment;
    }

    @Override
    public void onFragmentResume() {
        LoaderManager loaderManager = getLoaderManager();
        // These ids must match the ones used in onCreateView, so these restarts replace those
        // loaders rather than adding new ones.
        loaderManager.restartLoader(FocusType.WEEK.ordinal(), null, taskLoaderCallback);
        loaderManager.restartLoader(FocusType.WEEK.ordinal() + 10, null, repeatTaskLoaderCallback);
    }

    @Override
    public void setDate(Calendar calendar) {
        // Only a change of the Sunday-to-Saturday week the loaders query, or of year, reloads: day
        // of year minus day of week is the same on every day of that week, whatever the locale's
        // first day of week. Another day in the same week leaves mTargetDay and both lists as
        // they are.
        if (mTargetDay.get(Calendar.DAY_OF_YEAR) - mTargetDay.get(Calendar.DAY_OF_WEEK) != calendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_WEEK) || mTargetDay.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            mTargetDay = calendar;
            taskListAdapter.setDate(calendar);
            repeatTaskListAdapter.setDate(calendar);
            onFragmentResume();
        }
    }

    /**
     * Loads one kind of week task for one list and keeps that list's adapter, row count and height
     * in step with each finished load.
     */
    class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private int count;
        /**
         * Set in onCreateLoader and compared with the finished loader's id, so results from a
         * loader with any other id are ignored. It is protected so RepeatLoaderCallback can set it
         * too.
         */
        protected  int id;
        private RecyclerView listView;
        private TaskListCursorAdapter cursorAdapter;
        private TaskType type;

        TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter, TaskType type) {
            this.listView = listView;
            this.cursorAdapter = cursorAdapter;
            this.type = type;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;
            Calendar cal = mTargetDay;
            // Move back to the first day of the week
            Calendar startDate = (Calendar) cal.clone();
            // Calendar.SUNDAY is 1, so a Wednesday (DAY_OF_WEEK 4) moves back 3 days to Sunday,
            // and endDate lands six days later on Saturday.
            int dayDiff = startDate.get(Calendar.DAY_OF_WEEK);
            startDate.add(Calendar.DATE, -dayDiff + 1);

            Calendar endDate = (Calendar) startDate.clone();
            endDate.add(Calendar.DATE, 6);
            // Here the task kind comes from type alone; RepeatLoaderCallback replaces this query
            // with the repeat-task one.
            return TaskProviderHelper.getInstance().getTaskByCalendar(startDate, endDate, type).buildLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == id) {
                // The count is kept for the reorder click. Swapping the cursor and notifying the
                // adapter refreshes the rows, and the list is then resized to fit them.
                count = cursor.getCount();
                cursorAdapter.swapCursor(cursor);
                cursorAdapter.notifyDataSetChanged();
                ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Detaches the cursor so the adapter no longer uses it after the loader releases it.
            if (loader.getId() == id)
                cursorAdapter.swapCursor(null);
        }

        int getCount() {
            return count;
        }

        void setListView(RecyclerViewEmptySupport listView) {
            this.listView = listView;
        }
    }
    /**
     * Uses the same Sunday-to-Saturday range and result handling as TaskLoaderCallback, but its
     * loader queries repeating tasks for the week.
     */
    class RepeatLoaderCallback extends TaskLoaderCallback {
        RepeatLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter, TaskType type) {
            super(listView, cursorAdapter, type);
        }
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        this.id = id;
        Calendar cal = mTargetDay;
        Calendar startDate = (Calendar) cal.clone();
        int dayDiff = startDate.get(Calendar.DAY_OF_WEEK);
        startDate.add(Calendar.DATE, -dayDiff + 1);

        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DATE, 6);
        // The task type is fixed to TYPE_WEEK_REPEAT here; the type passed to the constructor sits
        // in a private superclass field and plays no part in this query.
        return TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(startDate, endDate, TaskType.TYPE_WEEK_REPEAT).buildLoader();
    }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Only delegates, so the id check, count and resizing all come from
            // TaskLoaderCallback.
            super.onLoadFinished(loader, cursor);
        }
    }
}
