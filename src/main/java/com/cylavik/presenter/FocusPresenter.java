/*
 * Keeps one target date shared by the day, week, month and year tabs of a focus screen. Task
 * creation builds the tab's TaskBase subclass from that date. The navigation methods move the date
 * by one period of the selected tab, or reset it to today, then retitle every tab and push the new
 * date to the pager adapter. Page selection closes the fab menu, sets button visibility 200 ms
 * later through a Handler, and sends an analytics screen view when tracking is enabled.
 */
package com.cylavik.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.enums.FocusType;
import com.cylavik.activity.home.interfaces.IDateUpdatable;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.database.model.TaskItemMonth;
import com.cylavik.database.model.TaskItemWeek;
import com.cylavik.database.model.TaskItemYear;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FocusPresenter {
    /**
     * Created with new Handler(), so it posts to the looper of the thread that built the
     * presenter, and that thread must have one.
     */
    private Handler mHandler;
    private Context mContext;
    private FloatingActionMenu mFabMenu;
    private FloatingActionButton mFabTask;
    private FloatingActionButton mFabRepeat;
    private FloatingActionButton mFabCalendar;
    /**
     * Replaced by a clone before each navigation step, so a Calendar already passed to setDate or
     * returned by getEditData is never mutated by this class. The constructor's argument is used
     * directly until the first step.
     */
    private Calendar mTargetCalendar;

    public FocusPresenter(Context context, Calendar targetDate,
                          FloatingActionMenu fabMenu, FloatingActionButton fabTask,
                          FloatingActionButton fabRepeat, FloatingActionButton fabCalendar) {
        mHandler = new Handler();

        mContext = context;
        mTargetCalendar = targetDate;
        mFabMenu = fabMenu;
        mFabTask = fabTask;
        mFabRepeat = fabRepeat;
        mFabCalendar = fabCalendar;
    }

    /**
     * INVISIBLE hides a button but keeps its space, while GONE removes it: DAY keeps three slots,
     * WEEK and MONTH drop the calendar slot, and YEAR keeps only the task slot.
     */
    private void onPageSelectedDelayed(int position) {
        FocusType focusType = FocusType.fromPosition(position);

        switch (focusType) {
            case DAY:
                mFabTask.setVisibility(View.INVISIBLE);
                mFabRepeat.setVisibility(View.INVISIBLE);
                mFabCalendar.setVisibility(View.INVISIBLE);
                break;

            case WEEK:
                mFabTask.setVisibility(View.INVISIBLE);
                mFabRepeat.setVisibility(View.INVISIBLE);
                mFabCalendar.setVisibility(View.GONE);
                break;

            case MONTH:
                mFabTask.setVisibility(View.INVISIBLE);
                mFabRepeat.setVisibility(View.INVISIBLE);
                mFabCalendar.setVisibility(View.GONE);
                break;

            case YEAR:
                mFabTask.setVisibility(View.INVISIBLE);
                mFabRepeat.setVisibility(View.GONE);
                mFabCalendar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void onPageSelected(final int position) {
        mFabMenu.close(true);

        // update the fab visibility once the menu has closed
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelectedDelayed(position);
            }
        }, 200);

        // Checked on each selection, so turning tracking on or off takes effect at the next page
        // change.
        if(GlobalSettings.getInstance().checkTrackerEnabled()) {
            Tracker tracker = ApplicationCylavik.getInstance()
                    .getTracker(ApplicationCylavik.TrackerName.APP_TRACKER);

            tracker.setScreenName(FocusType.values()[position].name());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Builds the plain task class matching the tab, dated at the current target date. A position
     * whose FocusType is not one of the four cases throws IllegalStateException.
     */
    public TaskBase createTask(int position) {
        FocusType focusType = FocusType.fromPosition(position);
        TaskBase base;

        switch (focusType) {
            case DAY:
                base = new TaskItem(mTargetCalendar.getTime());
                break;

            case WEEK:
                base = new TaskItemWeek(mTargetCalendar.getTime());
                break;

            case MONTH:
                base = new TaskItemMonth(mTargetCalendar.getTime());
                break;

            case YEAR:
                base = new TaskItemYear(mTargetCalendar.getTime());
                break;

            default:
                throw new IllegalStateException("Task error");
        }
        return base;
    }

    /**
     * Uses the same classes as createTask, but sets each type explicitly after construction. The
     * result therefore carries the plain type that createHabit then maps through getRepeatType.
     */
    public TaskBase createRepeatTask(int position) {
        FocusType focusType = FocusType.fromPosition(position);
        TaskBase task;

        switch (focusType) {
            case DAY:
                task = new TaskItem(mTargetCalendar.getTime());
                task.setType(TaskType.TYPE_DAY);
                break;

            case WEEK:
                task = new TaskItemWeek(mTargetCalendar.getTime());
                task.setType(TaskType.TYPE_WEEK);
                break;

            case MONTH:
                task = new TaskItemMonth(mTargetCalendar.getTime());
                task.setType(TaskType.TYPE_MONTH);
                break;

            case YEAR:
                task = new TaskItemYear(mTargetCalendar.getTime());
                task.setType(TaskType.TYPE_YEAR);
                break;

            default:
                throw new IllegalStateException("Task error");
        }

        return task;
    }

    /**
     * The repeat type comes from getRepeatType, which throws IllegalStateException for year tasks,
     * so only day, week and month tasks produce a habit here.
     */
    public RepeatInfo createHabit(TaskBase taskBase) {
        RepeatInfo ri = new RepeatInfo(taskBase);
        ri.setType(taskBase.getType().getRepeatType());
        return ri;
    }

    /**
     * Formats the target date with a per-focus pattern read from string resources, in the default
     * locale. Every tab shows the same target date through its own pattern, for example the day
     * pattern for DAY and the year pattern for YEAR.
     */
    public String getTabTitle(FocusType focusType) {
        String s;

        switch (focusType) {
            case DAY:
                String DATE_FORMAT_SIMPLE = mContext.getString(R.string.date_format_date_only);
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SIMPLE, Locale.getDefault());
                s = sdf.format(mTargetCalendar.getTime());
                break;
            case WEEK:
                String DATE_FORMAT_WEEK = mContext.getString(R.string.date_format_week_only);
                SimpleDateFormat sdfw = new SimpleDateFormat(DATE_FORMAT_WEEK, Locale.getDefault());
                s = sdfw.format(mTargetCalendar.getTime());
                break;
            case MONTH:
                String DATE_FORMAT_MONTH = mContext.getString(R.string.date_format_month_only);
                SimpleDateFormat sdfm = new SimpleDateFormat(DATE_FORMAT_MONTH, Locale.getDefault());
                s = sdfm.format(mTargetCalendar.getTime());
                break;
            case YEAR:
                String DATE_FORMAT_YEAR = mContext.getString(R.string.date_format_year_only);
                SimpleDateFormat sdfy = new SimpleDateFormat(DATE_FORMAT_YEAR, Locale.getDefault());
                s = sdfy.format(mTargetCalendar.getTime());
                break;
            default:
                throw new IllegalStateException("Unknown type focus");
        }

        return s;
    }

    /**
     * Steps the target back one period of the given tab, and Calendar.add normalizes any overflow.
     * Adding -1 to DAY_OF_WEEK on 1 March lands on the last day of February, and a MONTH step from
     * 31 March lands on 28 or 29 February because the day is clamped.
     */
    public void onNavLeft(int position, TabLayout tabLayout, IDateUpdatable pagerAdapter) {
        FocusType focusType = FocusType.fromPosition(position);
        mTargetCalendar = (Calendar) mTargetCalendar.clone();

        switch (focusType) {
            case DAY:
                mTargetCalendar.add(Calendar.DAY_OF_WEEK, -1);
                break;

            case WEEK:
                mTargetCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                break;

            case MONTH:
                mTargetCalendar.add(Calendar.MONTH, -1);
                break;

            case YEAR:
                mTargetCalendar.add(Calendar.YEAR, -1);
                break;

            default:
                break;
        }

        // Titles are refreshed before the adapter hears of the change. Every tab is retitled, not
        // just the selected one, because all titles derive from the same target date.
        updateTabTitle(tabLayout);
        pagerAdapter.setDate(mTargetCalendar);
    }

    /**
     * Mirror of onNavLeft, moving forward one period; a MONTH step from 31 January ends on the
     * last day of February.
     */
    public void onNavRight(int position, TabLayout tabLayout, IDateUpdatable pagerAdapter) {
        FocusType focusType = FocusType.fromPosition(position);
        mTargetCalendar = (Calendar) mTargetCalendar.clone();

        switch (focusType) {
            case DAY:
                mTargetCalendar.add(Calendar.DAY_OF_WEEK, 1);
                break;

            case WEEK:
                mTargetCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                break;

            case MONTH:
                mTargetCalendar.add(Calendar.MONTH, 1);
                break;

            case YEAR:
                mTargetCalendar.add(Calendar.YEAR, 1);
                break;

            default:
                break;
        }

        updateTabTitle(tabLayout);
        pagerAdapter.setDate(mTargetCalendar);
    }

    /**
     * The tab index is taken as the FocusType ordinal; a tab the layout lacks is skipped rather
     * than failing.
     */
    private void updateTabTitle(TabLayout tabLayout) {
        for (FocusType focusType : FocusType.values()) {
            TabLayout.Tab tab = tabLayout.getTabAt(focusType.ordinal());
            if(tab != null) {
                String tabTitle = getTabTitle(focusType);

                tab.setText(tabTitle);
            }
        }
    }

    /**
     * Assigns the fresh Calendar from DateUtils.getClearedToday() instead of mutating the current
     * one.
     */
    public void onNavToday(TabLayout tabLayout, IDateUpdatable pagerAdapter) {
        mTargetCalendar = DateUtils.getClearedToday();

        updateTabTitle(tabLayout);
        pagerAdapter.setDate(mTargetCalendar);
    }

    /**
     * Returns the live target Calendar, not a copy; changing it in place changes the date that
     * later tasks and titles use.
     */
    public Calendar getEditData() {
        return mTargetCalendar;
    }
}
