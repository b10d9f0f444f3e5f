/*
 * Shows a month chooser pager with labels for the current, next and previous month, and creates
 * month tasks or monthly repeat tasks for the month the adapter reports as selected. The
 * MonthChoosePagerAdapter serves three roles: pages, page change listener and date indicator, and
 * its calendar change callback rewrites the labels. The host activity is taken from the context in
 * onAttach, and onResume registers this fragment as the task editor. createTask and getEditData
 * rely on onCreateView having set dateIndicator.
 */
package com.cylavik.activity.home.fragments.reviews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.interfaces.IDateIndicator;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.IHomeFragment;
import com.cylavik.activity.home.interfaces.ITaskEditable;
import com.cylavik.adapter.listener.ICalendarChangeListener;
import com.cylavik.adapter.pager.MonthChoosePagerAdapter;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemMonth;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FragmentMonth extends Fragment implements ITaskEditable,
		IFragmentOnResume {

	/**
	 * "MMMM" with Locale.US gives the full English month name, for example "March", whatever the
	 * device locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MMMM", Locale.US);

	private MonthChoosePagerAdapter mMonthChoosePagerAdapter;
	private IHomeFragment home;
	private IDateIndicator dateIndicator;

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setHasOptionsMenu(true);
        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
			Tracker tracker = ApplicationCylavik.getInstance()
					.getTracker(ApplicationCylavik.TrackerName.APP_TRACKER);
			tracker.setScreenName(getClass().getName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// The host activity must implement IHomeFragment, or attaching throws ClassCastException.
		home = (IHomeFragment) ctx;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering on every resume makes this fragment the task editor again after another
		// screen has held that role.
		home.acceptTaskEditable(this);
		home.setToolbarTitle(R.string.task_list_title_month);
		mMonthChoosePagerAdapter.onFragmentResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.activity_pager_month,
				container, false);

		// Today at midnight is the starting month for both the adapter and the labels.
		Calendar date = DateUtils.getClearedToday();

		ViewPager pager = (ViewPager) fragment
				.findViewById(R.id.month_chooser_pager);
		mMonthChoosePagerAdapter = new MonthChoosePagerAdapter(
				getLoaderManager(), inflater, date);

		mMonthChoosePagerAdapter
				.setCalendarChangeListner(new ICalendarChangeListener() {

					@Override
					public void onUpdateCalendar(Calendar cal) {
						// getView() is used because the callback fires after this method has
						// returned.
						updateNavText(getView(), cal);
					}

				});

		updateNavText(fragment, date);

		pager.setAdapter(mMonthChoosePagerAdapter);

		// Start in the middle so the user can page in both directions
		pager.setCurrentItem(Integer.MAX_VALUE / 2);
		// The adapter listens for page changes itself, so swipes update the selected month it
		// reports.
		pager.addOnPageChangeListener(mMonthChoosePagerAdapter);
		pager.setOffscreenPageLimit(1);


		// The left arrow and the previous-month label share one listener built with -1, and the
		// right pair share one built with 1.
		PagerNavButtonListner l_left = new PagerNavButtonListner(pager, -1);
		fragment.findViewById(R.id.button_nav_left).setOnClickListener(l_left);
		fragment.findViewById(R.id.month_prev).setOnClickListener(l_left);

		PagerNavButtonListner l_right = new PagerNavButtonListner(pager, 1);
		fragment.findViewById(R.id.button_nav_right).setOnClickListener(l_right);
		fragment.findViewById(R.id.month_next).setOnClickListener(l_right);

		// The adapter also serves as the IDateIndicator, so task creation reads the month selected
		// in the pager.
		dateIndicator = mMonthChoosePagerAdapter;

		return fragment;
	}

	/**
	 * Moves cal while reading it: for March it writes March, then April to the next label, then
	 * February to the previous label. The caller's Calendar is left one month earlier than it was
	 * passed in.
	 */
	private void updateNavText(View rootView, Calendar cal) {
		TextView tv = (TextView) rootView.findViewById(R.id.month);
		tv.setText(DATE_FORMAT.format(cal.getTime()));

		cal.add(Calendar.MONTH, 1);

		tv = (TextView) rootView.findViewById(R.id.month_next);
		tv.setText(DATE_FORMAT.format(cal.getTime()));

		cal.add(Calendar.MONTH, -2);
		tv = (TextView) rootView.findViewById(R.id.month_prev);
		tv.setText(DATE_FORMAT.format(cal.getTime()));
	}

	@Override
	public TaskBase createTask(boolean repeat) {
		// A repeat task gets the TYPE_MONTH ordinal and the selected date in milliseconds. A plain
		// task is a TaskItemMonth for that date.
		return repeat ? new TaskItemRepeat(TaskType.TYPE_MONTH.ordinal(),
				dateIndicator.getSelectedDate().getTime())
				: new TaskItemMonth(dateIndicator.getSelectedDate().getTime());
	}

	@Override
	public RepeatInfo createHabit(TaskBase t) {
		RepeatInfo repeatInfo = new RepeatInfo(t);
		// The habit copies the task and is marked as a monthly repeat.
		repeatInfo.setType(TaskType.TYPE_MONTH_REPEAT);
		return repeatInfo;
	}

	@Override
	public Calendar getEditData() {
		return dateIndicator.getSelectedDate();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Unlike the focus screen, only "Main" is offered, and it is shown as an action only if
		// there is room.
		menu.clear();

		MenuItem item = menu.add(0, DisplayOption.GO_BUTTONS.ordinal(), 0,
				"Main");

		IconicFontDrawable drawable = new IconicFontDrawable(getContext(),
				IconicIcon.ion_ios_keypad);
		drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
		drawable.setSize(Utils.convertDpToPx(getContext(), 21));

		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(drawable);
	}

	@Override
	public void onFragmentResume() {
		// Same as onResume except that it does not re-register the task editor.
		home.setToolbarTitle(R.string.task_list_title_month);
		mMonthChoosePagerAdapter.onFragmentResume();
	}

}
