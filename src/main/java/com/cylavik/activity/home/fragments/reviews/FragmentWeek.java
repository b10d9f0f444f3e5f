/*
 * Shows tasks one week at a time in a ViewPager whose adapter holds the selected week and is also
 * notified of page changes directly. When the adapter reports a new calendar, the header is
 * redrawn with the week number and that week's Sunday-to-Saturday range. The left and right
 * buttons move the pager by one page. Task creation and getEditData read the selected date back
 * from the adapter through IDateIndicator, so they depend on onCreateView having run.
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
import com.cylavik.adapter.pager.WeekChoosePagerAdapter;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.database.model.TaskItemWeek;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import java.util.Calendar;
import java.util.Locale;

public class FragmentWeek extends Fragment
        implements ITaskEditable, IFragmentOnResume {

    /**
     * The host activity, cast in onAttach; a host that does not implement IHomeFragment makes
     * attaching throw ClassCastException.
     */
    private IHomeFragment home;
    private WeekChoosePagerAdapter mWeekChoosePagerAdapter;
    /**
     * The same object as the pager adapter, seen only through its selected-date view.
     */
    private IDateIndicator dateIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
            Tracker tracker = ApplicationCylavik.getInstance().getTracker(
                   ApplicationCylavik.TrackerName.APP_TRACKER);
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        home = (IHomeFragment) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        home.acceptTaskEditable(this);

        home.setToolbarTitle(R.string.task_list_title_week);
        // The adapter is created in onCreateView, which the fragment lifecycle runs before
        // onResume.
        mWeekChoosePagerAdapter.onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.activity_pager_week, container, false);
        // Today with the time cleared; it seeds both the adapter and the first header text.
        Calendar date = DateUtils.getClearedToday();

        ViewPager pager = (ViewPager) fragment.findViewById(R.id.week_chooser_pager);
        mWeekChoosePagerAdapter = new WeekChoosePagerAdapter(
                getLoaderManager(), inflater, date);
        mWeekChoosePagerAdapter.setCalendarChangeListner(new ICalendarChangeListener() {
            @Override
            public void onUpdateCalendar(Calendar cal) {
                updateNavText(getView(), cal);
            }
        });

        // Fills the header through the local view, because getView() is still null while
        // onCreateView runs.
        updateNavText(fragment, date);
        pager.setAdapter(mWeekChoosePagerAdapter);
        pager.setCurrentItem(Integer.MAX_VALUE / 2);
        // Because the adapter is the page-change listener, swipes and button clicks both reach it.
        pager.addOnPageChangeListener(mWeekChoosePagerAdapter);
        pager.setOffscreenPageLimit(1);

        PagerNavButtonListner leftButtonListner = new PagerNavButtonListner(pager, -1);

        fragment.findViewById(R.id.button_nav_left)
                .setOnClickListener(leftButtonListner);
        PagerNavButtonListner rightButtonListener = new PagerNavButtonListner(pager, 1);
        fragment.findViewById(R.id.button_nav_right)
                .setOnClickListener(rightButtonListener);

        // From here on, createTask and getEditData read the date that the adapter holds.
        dateIndicator = mWeekChoosePagerAdapter;
        return fragment;
    }

    private void updateNavText(View rootView, Calendar cal) {
        TextView tv = (TextView) rootView.findViewById(R.id.week_of_year);
        // The week number is read before cal is moved, using the calendar's own first-day-of-week
        // rules.
        tv.setText(String.format(Locale.getDefault(), "Week %d", cal.get(Calendar.WEEK_OF_YEAR)));

        // Moves cal in place to the Sunday of its week: a Wednesday (4) gets -4 + 1 = -3 days.
        int dayDiff = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DAY_OF_MONTH, -dayDiff + Calendar.SUNDAY);

        String monthAndDayText = android.text.format.DateUtils.formatDateTime(getContext(), cal.getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR);
        StringBuilder sb = new StringBuilder(monthAndDayText);
        sb.append(" ~ ");
        // Then forward to Saturday: from Sunday (1) it adds 7 - 1 = 6 days, so the range spans
        // seven days and cal is left on that Saturday.
        dayDiff = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DATE, Calendar.SATURDAY - dayDiff);
        monthAndDayText = android.text.format.DateUtils.formatDateTime(getContext(), cal.getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR);
        sb.append(monthAndDayText);
        TextView dateTv = (TextView) rootView.findViewById(R.id.date);
        dateTv.setText(sb.toString());
    }

    @Override
    public TaskBase createTask(boolean isHabit) {
        // Same split as the daily view, but the repeat item carries the week type and the one-off
        // item is a week item.
        return isHabit ?
                new TaskItemRepeat(TaskType.TYPE_WEEK.ordinal(), dateIndicator.getSelectedDate().getTime()) :
                new TaskItemWeek(dateIndicator.getSelectedDate().getTime());
    }

    @Override
    public RepeatInfo createHabit(TaskBase t) {
        RepeatInfo repeatInfo =  new RepeatInfo(t);
        repeatInfo.setType(TaskType.TYPE_WEEK_REPEAT);
        return repeatInfo;
    }

    @Override
    public Calendar getEditData() {
        return dateIndicator.getSelectedDate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before adding the single keypad action.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, DisplayOption.GO_BUTTONS.ordinal(), Menu.NONE, "Main");
        IconicFontDrawable drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_keypad);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(drawable);
    }

    @Override
    public void onFragmentResume() {
        // Unlike onResume, this does not register again as the task editor.
        home.setToolbarTitle(R.string.task_list_title_week);
        mWeekChoosePagerAdapter.onFragmentResume();
    }
}
