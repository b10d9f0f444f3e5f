/*
 * Shows one day at a time through two linked ViewPagers: a week strip whose pages are weeks and
 * whose day labels can be tapped, and a date pager whose pages are single days. Both pagers start
 * at Integer.MAX_VALUE / 2 so they can scroll either way. Each listener turns a change of page
 * position into a shift of the shared selectedDate, which is then pushed to the adapters. The
 * updateFromDatePager flag keeps a week change caused by the date pager from being applied twice.
 * The toolbar title and new tasks both follow selectedDate.
 */
package com.cylavik.activity.home.fragments.reviews;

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

import co.balrampandey.logy.Logy;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.ITaskEditable;
import com.cylavik.adapter.pager.DatePagerAdapter;
import com.cylavik.adapter.pager.DayOfWeekChoosePagerAdapter;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class FragmentToday extends Fragment implements ITaskEditable,
        IFragmentOnResume {

    private DayOfWeekChoosePagerAdapter weekPagerAdapter;
    private DatePagerAdapter datePagerAdapter;
    /**
     * View ids of the seven day labels, loaded in onCreateView; the tap handler treats index i as
     * DAY_OF_WEEK - 1, so index 0 pairs with Sunday.
     */
    private int[] DAY_NAME_VIEWS;
    /**
     * The one date every part of the fragment reads and moves in place; adapters receive it
     * through setCreteriaDate, and getEditData hands out this same object.
     */
    private Calendar selectedDate = DateUtils.getClearedToday();
    /**
     * Set by the date pager just before it moves the week pager itself, so the week listener skips
     * its own week shift once and then clears the flag.
     */
    private boolean updateFromDatePager;
    private ViewPager.OnPageChangeListener weekPagerListener;
    private ViewPager.OnPageChangeListener datePagerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
            Tracker tracker = ApplicationCylavik.getInstance().getTracker(
                   ApplicationCylavik.TrackerName.APP_TRACKER);
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        datePagerAdapter = new DatePagerAdapter(this);
        weekPagerAdapter = new DayOfWeekChoosePagerAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                for (int i = 0; i < DAY_NAME_VIEWS.length; i++) {
                    if (DAY_NAME_VIEWS[i] != viewId) {
                        continue;
                    }

                    // Days to move within the current week. For example, with a Wednesday selected
                    // (DAY_OF_WEEK 4), a tap on index 1 gives 1 - 3 = -2, landing on Monday.
                    int diff = i - (selectedDate.get(Calendar.DAY_OF_WEEK) - 1);

                    selectedDate.add(Calendar.DAY_OF_MONTH, diff);
                    weekPagerAdapter.setDay(i);
                    datePagerAdapter.setCreteriaDate(selectedDate);
                    break;
                }
            }
        });
        weekPagerListener = new ViewPager.OnPageChangeListener() {
            // Starts at the same middle position the pager is given in onCreateView, so the first
            // real page change yields a diff of -1 or 1 rather than a huge jump.
            private int weekPagerOldPosition = Integer.MAX_VALUE / 2;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (weekPagerOldPosition != position) {
                    final int selectedDay = selectedDate.get(Calendar.DAY_OF_WEEK);
                    int diff = position - weekPagerOldPosition; // -1 left scroll, 1 right scroll.
                    weekPagerOldPosition = position;

                    // A page change started by the date pager has already had its day added there;
                    // adding a whole week here as well would overshoot by seven days.
                    if (updateFromDatePager) {
                        updateFromDatePager = false;
                    } else {
                        selectedDate.add(Calendar.WEEK_OF_MONTH, diff);
                        // Keeps the same weekday highlighted after the jump, since adding whole
                        // weeks leaves DAY_OF_WEEK unchanged.
                        weekPagerAdapter.setDay(selectedDay - 1);
                        datePagerAdapter.setCreteriaDate(selectedDate);
                    }
                }

                // Runs even when the position did not change, so a reselected page still refreshes
                // the title.
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        datePagerListener = new ViewPager.OnPageChangeListener() {

            private int datePagerOldPosition = Integer.MAX_VALUE / 2;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (datePagerOldPosition != position) {
                    int diff = position - datePagerOldPosition; // -1 left scroll, 1 right scroll.
                    int selectedDay = selectedDate.get(Calendar.DAY_OF_WEEK);

                    // Moving forward from Saturday or back from Sunday leaves the current week, so
                    // the week strip must follow by one page. For example, Saturday (7) with a
                    // diff of 1 becomes Sunday of the next week.
                    if (diff > 0 && selectedDay == Calendar.SATURDAY || diff < 0 && selectedDay == Calendar.SUNDAY) {
                        // Set before setCurrentItem, because the week listener reacts to that call
                        // and must see the flag in order to skip its own week shift.
                        updateFromDatePager = true;
                        View view = getView();
                        if (view != null) {
                            final ViewPager weekPager = (ViewPager) view.findViewById(R.id.week_pager);
                            weekPager.setCurrentItem(weekPager.getCurrentItem() + diff);
                            weekPagerAdapter.setDay(selectedDay - 1);
                        }
                    }

                    datePagerOldPosition = position;

                    // The day shift is applied here in every case, including when the week pager
                    // was moved above.
                    selectedDate.add(Calendar.DAY_OF_MONTH, diff);
                    weekPagerAdapter.setDay(selectedDate.get(Calendar.DAY_OF_WEEK) - 1);

                    // The title shows month and year only (FORMAT_SHOW_YEAR with
                    // FORMAT_NO_MONTH_DAY), so its text changes only when the day crosses into
                    // another month.
                    String title = android.text.format.DateUtils.formatDateTime(getContext(),
                            selectedDate.getTimeInMillis(),
                            android.text.format.DateUtils.FORMAT_SHOW_YEAR
                                    | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
                    Home.getHomeInterface().setToolbarTitle(title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilds the toolbar title from selectedDate in the same month-and-year form that the date
     * listener uses.
     */
    private void updateTitle() {
        String title = android.text.format.DateUtils.formatDateTime(getContext(), selectedDate.getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
        Home.getHomeInterface().setToolbarTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logy.i("POMOSYNC_LOG", "on resume fragment today");
        // Registers this fragment with the home screen as the source of new tasks and edit dates
        // while it is shown.
        Home.getHomeInterface().acceptTaskEditable(this);

        // Uses selectedDate, as onFragmentResume does, so the title matches the date shown.
        String title = android.text.format.DateUtils.formatDateTime(getContext(), selectedDate.getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
        Home.getHomeInterface().setToolbarTitle(title);
        datePagerAdapter.onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Loaded here because it needs resources; the tap handler created in onCreate reads it
        // only once the label views exist.
        DAY_NAME_VIEWS = Utils.getIdArray(getResources(), R.array.days_title_view_ids);

        View fragment = inflater.inflate(R.layout.activity_pager_today, container, false);

        initDayOfWeekTitle(fragment);

        final ViewPager weekPager = (ViewPager) fragment.findViewById(
                R.id.week_pager);
        weekPager.setAdapter(weekPagerAdapter);
        // This middle start position matches the old-position fields in both listeners; changing
        // one without the other makes the first computed diff huge.
        weekPager.setCurrentItem(Integer.MAX_VALUE / 2);
        weekPager.addOnPageChangeListener(weekPagerListener);
        weekPager.setOffscreenPageLimit(1);

        final ViewPager datePager = (ViewPager) fragment.findViewById(R.id.date_pager);
        datePager.setAdapter(datePagerAdapter);
        datePager.setCurrentItem(Integer.MAX_VALUE / 2);
        datePager.addOnPageChangeListener(datePagerListener);
        weekPager.setOffscreenPageLimit(1);

        return fragment;
    }

    private void initDayOfWeekTitle(View fragment) {
        // getShortWeekdays is indexed by the Calendar day constants, with SUNDAY = 1 and index 0
        // unused, hence i + 1 below.
        final String[] dayNames = new DateFormatSymbols().getShortWeekdays();

        int[] dayNameViews = new int[]{
                R.id.week_sun, R.id.week_mon, R.id.week_tue, R.id.week_wed,
                R.id.week_thu, R.id.week_fri, R.id.week_sat
        };

        for (int i = 0; i < dayNameViews.length; i++) {
            TextView tv = (TextView) fragment.findViewById(dayNameViews[i]);
            tv.setText(dayNames[i + 1]);
        }
    }

    @Override
    public TaskBase createTask(boolean isHabit) {
        // A habit becomes a repeat item of the day type, and anything else becomes a plain one-off
        // item; both are dated selectedDate.
        return isHabit ?
                new TaskItemRepeat(TaskType.TYPE_DAY.ordinal(), selectedDate.getTime()) :
                new TaskItem(selectedDate.getTime());
    }

    @Override
    public RepeatInfo createHabit(TaskBase t) {
        RepeatInfo repeatInfo =  new RepeatInfo(t);
        repeatInfo.setType(TaskType.TYPE_DAY_REPEAT_DAILY);
        return repeatInfo;
    }

    @Override
    public Calendar getEditData() {
        // Returns the live field, not a copy, so a caller that changes it also moves the
        // fragment's date.
        return selectedDate;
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled, whatever its id.
        return true;
    }

    @Override
    public void onFragmentResume() {
        // Same refresh as onResume, without registering again as the task editor.
        updateTitle();
        datePagerAdapter.onFragmentResume();
    }
}
