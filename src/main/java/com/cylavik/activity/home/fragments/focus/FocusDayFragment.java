/*
 * Shows two lists for one target day, plain day tasks and repeating day tasks, and feeds each list
 * from a cursor loader whose query is built from the fragment's target Calendar. onCreate builds
 * both adapters and loader callbacks and restarts the loaders. onCreateView then binds each
 * adapter to its RecyclerView and hands that view to its callback, which swaps every finished
 * cursor into the adapter and resizes the list. setDate and onFragmentResume restart both loaders
 * so the queries are rebuilt from the current target day, and a fresh instance needs init before
 * onCreate because onCreate reads the target day.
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

public class FocusDayFragment extends Fragment
		implements IFragmentOnResume, IDateUpdatable {

	private Context mContext;

	private TaskListCursorAdapter taskListAdapter;

	private RecyclerViewEmptySupport taskListView;

	private TaskLoaderCallback taskLoaderCallback;

	private RepeatTaskListCursorAdapter repeatTaskListAdapter;

	private RecyclerViewEmptySupport repeatTaskListView;

	private RepeatLoaderCallback repeatTaskLoaderCallback;

	/**
	 * Pixel height of one task row, resolved in onCreate and passed to ListHeightUtils after each
	 * load together with the divider height below.
	 */
	private int heightTaskItem;

	private int heightTaskItemDevide;

	/**
	 * Set by init, restored from "TARGET_DAY" or replaced by setDate, and read by both callbacks
	 * every time a loader is created.
	 */
	private Calendar mTargetDay;

	private FocusFragmentPresenter presenter = new FocusFragmentPresenter();


	//region Life_Cycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captured once and reused for both adapters, layout managers and divider decorations.
		mContext = getContext();

		heightTaskItem = (int) getResources().getDimension(R.dimen.task_item_height);
		heightTaskItemDevide = (int) getResources().getDimension(R.dimen.task_item_devide_height);

		LoaderManager loaderManager = getLoaderManager();

		// A recreated fragment rebuilds its target day from the millis written in
		// onSaveInstanceState, so init is not needed on that path.
		if (savedInstanceState != null) {
			mTargetDay = Calendar.getInstance();
			long millis = savedInstanceState.getLong("TARGET_DAY");
			mTargetDay.setTimeInMillis(millis);
		}

		/** Task List **/
		Cursor taskCursor = null;
		// When the target's day of year matches today's, a cursor is queried at once so the
		// adapter has rows before the loader delivers; on any other day the adapter starts with a
		// null cursor and stays empty until onLoadFinished.
		if (mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			taskCursor = TaskProviderHelper.getInstance().getTaskByCalendar(mTargetDay, TaskType.TYPE_DAY).buildCursor();
		}
		taskListAdapter = new TaskListCursorAdapter(mContext, taskCursor, mTargetDay, TaskType.TYPE_DAY);
		// The list view is still null here because onCreateView has not run yet; onCreateView
		// later passes the real view in through setListView.
		taskLoaderCallback = new TaskLoaderCallback(taskListView, taskListAdapter);
		// The list loader's id is the DAY ordinal and the repeat list uses that ordinal plus 10,
		// so for ordinal n the two ids are n and n+10 and the callbacks can tell their loaders
		// apart.
		loaderManager.restartLoader(FocusType.DAY.ordinal(), null, taskLoaderCallback);

		/** Repeat Task List **/
		Cursor repeatTaskCursor = null;
		if (mTargetDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			repeatTaskCursor = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(
					mTargetDay, mTargetDay, TaskType.TYPE_DAY_REPEAT).buildCursor();
		}
		repeatTaskListAdapter = new RepeatTaskListCursorAdapter(mContext, repeatTaskCursor, mTargetDay, TaskType.TYPE_DAY_REPEAT);
		repeatTaskLoaderCallback = new RepeatLoaderCallback(repeatTaskListView, repeatTaskListAdapter);
		loaderManager.restartLoader(FocusType.DAY.ordinal() + 10, null, repeatTaskLoaderCallback);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored as epoch millis under the same key onCreate reads back.
		savedInstanceState.putLong("TARGET_DAY", mTargetDay.getTimeInMillis());
	}

	/**
	 * Must run before onCreate on a new fragment, otherwise onCreate dereferences a null target
	 * day.
	 */
	public void init(Calendar calendar) {
		this.mTargetDay = calendar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View fragment = inflater.inflate(R.layout.fragment_focus_date, container, false);


		taskListView = fragment.findViewById(R.id.daily_task_list);

		taskListView.setHasFixedSize(false);
		taskListView.setLayoutManager(new LinearLayoutManager(mContext));

		taskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
		taskListView.setEmptyView(fragment.findViewById(R.id.task_item_empty));

		taskListView.setAdapter(taskListAdapter);
		// From here on, the height recalculation after each load is applied to this list.
		taskLoaderCallback.setListView(taskListView);


		repeatTaskListView = fragment.findViewById(R.id.repeat_task_list);

		repeatTaskListView.setHasFixedSize(false);
		repeatTaskListView.setLayoutManager(new LinearLayoutManager(mContext));

		repeatTaskListView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider));
		repeatTaskListView.setEmptyView(fragment.findViewById(R.id.repeat_task_item_empty));

		repeatTaskListView.setAdapter(repeatTaskListAdapter);
		repeatTaskLoaderCallback.setListView(repeatTaskListView);

		fragment.findViewById(R.id.task_list_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The count comes from the last finished load and stays 0 until the first load
				// arrives.
				presenter.onButtonReorder(getContext(), taskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_DAY);
			}
		});

		fragment.findViewById(R.id.repeat_task_list_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.onButtonReorder(getContext(), repeatTaskLoaderCallback.getCount(), mTargetDay, TaskType.TYPE_DAY_REPEAT);
			}
		});

		return fragment;
	}

	@Override
	public void onFragmentResume() {
		// Restarting rather than initializing drops the previous loader, so onCreateLoader runs
		// again and reads the current target day.
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.restartLoader(FocusType.DAY.ordinal(), null, taskLoaderCallback);
		loaderManager.restartLoader(FocusType.DAY.ordinal() + 10, null, repeatTaskLoaderCallback);
	}

	//endregion


	@Override
	public void setDate(Calendar calendar) {
		// The same day of the same year is unchanged and nothing reloads.
		if (this.mTargetDay.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) && this.mTargetDay.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) return;
		// The adapters get the new date as well, then onFragmentResume reloads both lists for it.
		this.mTargetDay = calendar;
		this.taskListAdapter.setDate(calendar);
		this.repeatTaskListAdapter.setDate(calendar);
		this.onFragmentResume();
	}

	/**
	 * One instance per list; it keeps the id of the loader it created and the row count of the
	 * last cursor it received.
	 */
	class TaskLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

		protected int id;
		private int count;
		private TaskListCursorAdapter cursorAdapter;
		private RecyclerView listView;


		TaskLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter) {
			this.listView = listView;
			this.cursorAdapter = cursorAdapter;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Recorded so onLoadFinished and onLoaderReset only act on the loader this callback
			// created.
			this.id = id;
			return TaskProviderHelper.getInstance().getTaskByCalendar(mTargetDay, TaskType.TYPE_DAY).buildLoader();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if ( loader.getId() == id ) {
				// Kept for the header click, which passes it to the presenter's reorder action.
				count = cursor.getCount();
				cursorAdapter.swapCursor(cursor);
				cursorAdapter.notifyDataSetChanged();
				// With the new rows in place, the list height is recomputed from the row height
				// and the divider height.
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
	 * Reuses all cursor handling of the base callback and only changes the query to repeating
	 * tasks, with the target day as both start and end; the RepeatTaskListCursorAdapter passed in
	 * is accepted as a TaskListCursorAdapter.
	 */
	class RepeatLoaderCallback extends TaskLoaderCallback {

		RepeatLoaderCallback(RecyclerView listView, TaskListCursorAdapter cursorAdapter) {
			super(listView, cursorAdapter);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			this.id = id;
			return TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(mTargetDay, mTargetDay, TaskType.TYPE_DAY_REPEAT).buildLoader();
		}
	}
}
