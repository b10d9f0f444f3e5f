/*
 * Shows the month that contains the target day as two lists, one-off month tasks and repeating
 * month tasks, each loaded through a cursor loader whose query spans the first to the last day of
 * that month. onAttach resolves the row heights, onCreate builds the adapters and loader
 * callbacks, and onCreateView binds each list, hands its view to its callback and restarts both
 * loaders. Each finished cursor is swapped into its adapter and the list height recomputed.
 * setDate reloads only when the month or year changes, and a fresh instance needs init before
 * onCreate.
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

public class FocusMonthFragment extends Fragment
		implements IFragmentOnResume, IDateUpdatable{

	private TaskListCursorAdapter taskListAdapter;
	private RecyclerViewEmptySupport taskListView;
	private TaskLoaderCallback taskLoaderCallback;

	private RepeatTaskListCursorAdapter repeatTaskListAdapter;
	private RecyclerViewEmptySupport repeatTaskListView;
	private RepeatLoaderCallback repeatTaskLoaderCallback;

	/**
	 * Any day inside the shown month; the loaders derive the month's first and last day from it on
	 * each restart.
	 */
	private Calendar mTargetDay;

	private int heightTaskItem;
	private int heightTaskItemDevide;

	private FocusFragmentPresenter presenter = new FocusFragmentPresenter();


	//region LifeCycle

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// Resolved once the fragment is attached, because getResources needs the host; both
		// onCreateView and onLoadFinished use these values.
		heightTaskItem = (int) getResources().getDimension(R.dimen.task_item_height);
		heightTaskItemDevide = (int) getResources().getDimension(R.dimen.task_item_devide_height);
	}

	public void init(Calendar calendar) {
		this.mTargetDay = calendar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated fragment rebuilds its target day from the millis written in
		// onSaveInstanceState instead of relying on init.
		if (savedInstanceState != null) {
			mTargetDay = Calendar.getInstance();
			long millis = savedInstanceState.getLong("TARGET_DAY");
			mTargetDay.setTimeInMillis(millis);
		}

		/** Task List **/
		Cursor taskCursor = null;
		// This early cursor queries the target day alone with TYPE_MONTH, while the loader later
		// queries the whole month; on a day of year other than today's the adapter starts with a
		// null cursor.
		if(mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)){
			taskCursor = TaskProviderHelper.getInstance().getTaskByCalendar(
					mTargetDay, TaskType.TYPE_MONTH).buildCursor();
		}

		taskListAdapter = new TaskListCursorAdapter(getContext(), taskCursor, mTargetDay, TaskType.TYPE_MONTH);

		// The list view is null here because onCreateView has not run; onCreateView hands it over
		// through setListView.
		taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListAdapter);


		/** Repeat Task List **/
		Cursor repeatTaskCursor = null;
		if(mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)){
			repeatTaskCursor = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(
					mTargetDay, mTargetDay, TaskType.TYPE_MONTH_REPEAT).buildCursor();
		}
		repeatTaskListAdapter = new RepeatTaskListCursorAdapter(getContext(), repeatTaskCursor, mTargetDay, TaskType.TYPE_MONTH_REPEAT);
		repeatTaskLoaderCallback = new RepeatLoaderCallback(repeatTaskListView, repeatTaskListAdapter);


	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putLong("TARGET_DAY", mTargetDay.getTimeInMillis());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_focus_month, container, false);

		taskListView = fragment.findViewById(R.id.monthly_task_list);

		taskListView.setHasFixedSize(false);
		taskListView.setLayoutManager(new LinearLayoutManager(getContext()));

		taskListView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
		taskListView.setEmptyView(fragment.findViewById(R.id.task_item_empty));
		// The view is handed over before the loader is restarted below, so the callback already
		// holds it when it sizes the list.
		taskLoaderCallback.setListView(taskListView);

		taskListView.setAdapter(taskListAdapter);

		// Unlike the day fragment, the loaders start here rather than in onCreate; the list uses
		// the MONTH ordinal as its id and the repeat list that ordinal plus 10.
		getLoaderManager().restartLoader(FocusType.MONTH.ordinal(), null, taskLoaderCallback);

		// Sizes the list from whatever cursor the adapter already holds; onLoadFinished sizes it
		// again once the loader delivers.
		ListHeightUtils.setStaticHeight(taskListView, heightTaskItem, heightTaskItemDevide);


		repeatTaskListView = fragment.findViewById(R.id.repeat_task_list);

		repeatTaskListView.setHasFixedSize(false);
		repeatTaskListView.setLayoutManager(new LinearLayoutManager(getContext()));

		repeatTaskListView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
		repeatTaskListView.setEmptyView(fragment.findViewById(R.id.repeat_task_item_empty));
		repeatTaskLoaderCallback.setListView(repeatTaskListView);


		repeatTaskListView.setAdapter(repeatTaskListAdapter);
		getLoaderManager().restartLoader(FocusType.MONTH.ordinal() + 10, null, repeatTaskLoaderCallback);

		ListHeightUtils.setStaticHeight(repeatTaskListView, heightTaskItem, heightTaskItemDevide);


		fragment.findViewById(R.id.task_list_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reorder uses the row count of the last finished load, which is 0 before any load
				// completes.
				presenter.onButtonReorder(getContext(), taskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_MONTH);
			}
		});

		fragment.findViewById(R.id.repeat_task_list_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.onButtonReorder(getContext(), repeatTaskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_MONTH_REPEAT);
			}
		});

		return fragment;
	}

	@Override
	public void onFragmentResume() {
		// Restarting makes both callbacks run onCreateLoader again, so the month range is
		// recomputed from the current target day.
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.restartLoader(FocusType.MONTH.ordinal(), null, taskLoaderCallback);
		loaderManager.restartLoader(FocusType.MONTH.ordinal() + 10, null, repeatTaskLoaderCallback);
	}

	//endregion


	@Override
	public void setDate(Calendar calendar) {
		// Only the month and year are compared. A new day in the same month does not reload.
		if (this.mTargetDay.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && this.mTargetDay.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) return;
		// Adapters receive the new date, then both loaders restart for the new month.
		this.mTargetDay = calendar;
		this.taskListAdapter.setDate(calendar);
		this.repeatTaskListAdapter.setDate(calendar);
		this.onFragmentResume();
	}

	/**
	 * One instance per list; it builds the month-range query and keeps the loader id and the last
	 * row count.
	 */
	class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

		protected int id;
		private int count;
		private RecyclerView listView;
		private TaskListCursorAdapter cursorAdapter;

		TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter) {
			this.listView = listView;
			this.cursorAdapter = cursorAdapter;
		}
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			this.id = id;
			// Read at each loader creation so a restart after setDate picks up the new month.
			Calendar cal = FocusMonthFragment.this.mTargetDay;

			// Cloned so that moving to the first or last day leaves the fragment's target day
			// unchanged.
			Calendar startDate = (Calendar) cal.clone();
			startDate.set(Calendar.DATE, 1);

			Calendar endDate = (Calendar) cal.clone();
			// getActualMaximum gives the real length of the month, e.g. 30 for April or 29 for a
			// leap-year February, so the range covers every day; the time of day stays that of the
			// target.
			endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE));

			return TaskProviderHelper.getInstance().getTaskByCalendar(startDate, endDate, TaskType.TYPE_MONTH).buildLoader();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Only the loader this callback created updates the count, the adapter and the list
			// height.
			if ( loader.getId() == id ) {
				count = cursor.getCount();
				cursorAdapter.swapCursor(cursor);
				cursorAdapter.notifyDataSetChanged();
				ListHeightUtils.setStaticHeight(listView, heightTaskItem, heightTaskItemDevide);
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
			if (loader.getId() == id) {
				// Drops the adapter's reference to the cursor the reset loader owned.
				cursorAdapter.swapCursor(null);
			}
		}

		int getCount() {
			return count;
		}

		void setListView(RecyclerViewEmptySupport listView){
			this.listView = listView;
		}
	}

	/**
	 * Same month range and cursor handling as the base callback; only the query changes to
	 * repeating month tasks.
	 */
	class RepeatLoaderCallback extends TaskLoaderCallback {

		RepeatLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter) {
			super(listView, cursorAdapter);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			this.id = id;
			Calendar cal = FocusMonthFragment.this.mTargetDay;

			Calendar startDate = (Calendar) cal.clone();
			startDate.set(Calendar.DATE, 1);

			Calendar endDate = (Calendar) cal.clone();
			endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE));

			return TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(startDate, endDate, TaskType.TYPE_MONTH_REPEAT).buildLoader();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			super.onLoadFinished(loader, cursor);
		}
	}
}
