/*
 * Shows the TYPE_YEAR tasks that fall in the calendar year of mTargetDay in one list fed by a
 * cursor loader. The target day comes from init before creation or from saved state. onCreate
 * builds the adapter and loader callback, and onCreateView gives the callback its list view and
 * starts the loader under FocusType.YEAR.ordinal(). The callback reads mTargetDay each time a
 * loader is created, so setDate replaces it and restarts the loader only when the year changes. A
 * click on the list header sends the last loaded row count to the presenter.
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
import com.cylavik.activity.home.interfaces.IHomeFragment;
import com.cylavik.adapter.decorators.DividerItemDecoration;
import com.cylavik.adapter.recycler.TaskListCursorAdapter;
import com.cylavik.enums.TaskType;
import com.cylavik.presenter.FocusFragmentPresenter;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.ListHeightUtils;
import com.selvoria.component.recyclerView.RecyclerViewEmptySupport;

import java.util.Calendar;

public class FocusYearFragment extends Fragment implements IFragmentOnResume, IDateUpdatable {
    private int heightTaskItem;
    private int heightTaskItemDevide;

    private RecyclerViewEmptySupport taskListView;
    private TaskListCursorAdapter taskListAdapter;
    private TaskLoaderCallback taskLoaderCallback;

    private Calendar mTargetDay;

    private FocusFragmentPresenter presenter = new FocusFragmentPresenter();

    /**
     * Taken in onAttach, then used in onCreate and onCreateView for the adapter, the layout
     * manager and the divider.
     */
    private Context mContext;

    private IHomeFragment home;

    public FocusYearFragment() {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mContext = getContext();
        // Read once attached, so both heights are set before any list is sized.
        heightTaskItem = (int) getResources().getDimension(R.dimen.task_item_height);
        heightTaskItemDevide = (int) getResources().getDimension(R.dimen.task_item_devide_height);
    }

    /**
     * Must be called before onCreate for a new fragment, because onCreate dereferences mTargetDay
     * unless saved state supplies it.
     */
    public void init(Calendar calendar) {
        mTargetDay = calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mTargetDay = Calendar.getInstance();
            long millis = savedInstanceState.getLong("TARGET_DAY");
            mTargetDay.setTimeInMillis(millis);
        }

        // A cursor covering the target day alone is built at once when its day of year equals
        // today's. Otherwise the adapter starts empty until the loader's whole-year cursor
        // arrives.
        Cursor taskCursor = null;
        if (mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            taskCursor = TaskProviderHelper.getInstance().getTaskByCalendar(mTargetDay, TaskType.TYPE_YEAR).buildCursor();
        taskListAdapter = new TaskListCursorAdapter(mContext, taskCursor, mTargetDay, TaskType.TYPE_YEAR);
        // taskListView is still null here; onCreateView sets the real view on the callback before
        // it starts the loader.
        taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_focus_year, container, false);

        {
            taskListView = (RecyclerViewEmptySupport) fragment.findViewById(R.id.yearly_task_list);
            taskListView.setHasFixedSize(false);
            taskListView.setLayoutManager(new LinearLayoutManager(mContext));
            taskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
            taskListView.setEmptyView(fragment.findViewById(R.id.task_item_empty));

            taskLoaderCallback.setListView(taskListView);
            taskListView.setAdapter(taskListAdapter);
            // restartLoader discards any earlier loader under this id and builds one for the
            // current mTargetDay; onFragmentResume must use the same id so it replaces this
            // loader.
            getLoaderManager().restartLoader(FocusType.YEAR.ordinal(), null, taskLoaderCallback);
            ListHeightUtils.setStaticHeight(taskListView, heightTaskItem, heightTaskItemDevide);
        }
        {
            fragment.findViewById(R.id.task_list_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row count of the last finished load, which is 0 before the first
                    // load.
                    presenter.onButtonReorder(getContext(), taskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_YEAR);
                }
            });
        }
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved as epoch millis under the key that onCreate restores from.
        savedInstanceState.putLong("TARGET_DAY", mTargetDay.getTimeInMillis());
    }
    @Override
    public void onFragmentResume() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(FocusType.YEAR.ordinal(), null, taskLoaderCallback);
    }

    @Override
    public void setDate(Calendar calendar) {
        // Any other day in the same year leaves the list as it is. Only a different year replaces
        // mTargetDay, retargets the adapter and reloads.
        if (mTargetDay.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            mTargetDay = calendar;
            taskListAdapter.setDate(calendar);
            onFragmentResume();
        }
    }

    /**
     * Loads the TYPE_YEAR tasks of the target year and keeps the adapter, the row count and the
     * list height in step with each finished load.
     */
    class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private int count;
        /**
         * Recorded in onCreateLoader; onLoadFinished and onLoaderReset act only for a loader whose
         * id matches it.
         */
        protected  int id;
        private RecyclerView listView;
        private TaskListCursorAdapter cursorAdapter;

        TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter) {
            this.listView = listView;
            this.cursorAdapter = cursorAdapter;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.id = id;
            Calendar cal = mTargetDay;
            // Range covers the whole year of the target day
            Calendar startDate = (Calendar) cal.clone();
            // Both ends keep the target's time of day. endDate becomes day 365, or 366 in a leap
            // year, because getActualMaximum is taken for that year.
            startDate.set(Calendar.DAY_OF_YEAR, 1);

            Calendar endDate = (Calendar) cal.clone();
            endDate.set(Calendar.DAY_OF_YEAR, endDate.getActualMaximum(Calendar.DAY_OF_YEAR));
            return TaskProviderHelper.getInstance().getTaskByCalendar(startDate, endDate, TaskType.TYPE_YEAR).buildLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == id) {
                // The count is kept for the header click; the new cursor then replaces the old
                // one, the rows are refreshed and the list is resized to the loaded rows.
                count = cursor.getCount();
                cursorAdapter.swapCursor(cursor);
                cursorAdapter.notifyDataSetChanged();
                ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Removes the cursor from the adapter when the loader is reset.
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
}
