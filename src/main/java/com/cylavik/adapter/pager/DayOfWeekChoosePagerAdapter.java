/*
 * Supplies an endless ViewPager of week strips for picking a day. Each page shows the day-of-month
 * numbers of one week, starting at Calendar's day-of-week 1. The page at criterionPosition holds
 * the week of criterionDate, and each position step moves one week. Today is marked only on the
 * anchor week, while the weekday kept in selectedDate is marked on every week; today's marker wins
 * where both fall on one cell. setDay changes the selected weekday and redraws the current page.
 * Views are recycled through a queue as pages are destroyed.
 */
package com.cylavik.adapter.pager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavik.BuildConfig;
import com.cylavik.R;
import com.cylavik.activity.home.fragments.reviews.FragmentToday;
import com.cylavik.util.DateUtils;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class DayOfWeekChoosePagerAdapter extends PagerAdapter {
    /**
     * Destroyed page views. A recycled view keeps the click listeners set when it was inflated, so
     * they are attached once per view.
     */
    private Queue<View> mRecycledViewsList = new LinkedList<>();
    private SparseArray<View> dateChooseViews = new SparseArray<>();
    private int criterionPosition = Integer.MAX_VALUE / 2;
    private LayoutInflater mLayoutInflater;
    private final FragmentToday fragment;
    private Calendar criterionDate;
    /**
     * Only its DAY_OF_WEEK field is read when drawing, so the selection is a weekday rather than a
     * specific date.
     */
    private Calendar selectedDate;
    private View.OnClickListener onClickListener;
    /**
     * Parallel id arrays read from resources: index i is the icon and the label for day-of-week i
     * + 1 of the strip, so the icon array must be at least as long as the label array.
     */
    private int[] DAY_ICON_VIEW;
    private int[] DAY_NAME_VIEWS;

    public DayOfWeekChoosePagerAdapter(FragmentToday fragment, View.OnClickListener onClickListener) {
        super();
        this.fragment = fragment;
        this.onClickListener = onClickListener;
        this.mLayoutInflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.criterionDate = DateUtils.clearTime(Calendar.getInstance());
        this.selectedDate = DateUtils.clearTime(Calendar.getInstance());
        this.DAY_ICON_VIEW = Utils.getIdArray(fragment.getResources(), R.array.days_icon_view_ids);
        this.DAY_NAME_VIEWS = Utils.getIdArray(fragment.getResources(), R.array.days_title_view_ids);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View dateChooseView = inflateOrRecycleView(container);
        dateChooseViews.put(position, dateChooseView);

        // Filled in before addView, so a recycled view is rewritten with this position's week
        // before it is shown.
        updateDateChooseView(dateChooseView, position);

        container.addView(dateChooseView);

        return dateChooseView;
    }

    private View inflateOrRecycleView(ViewGroup container) {
        View viewToReturn;
        if (mRecycledViewsList.isEmpty()) {
            viewToReturn = mLayoutInflater.inflate(R.layout.page_choose_date, container, false);
            for (int viewId : DAY_NAME_VIEWS) {
                TextView tv = (TextView) viewToReturn.findViewById(viewId);
                tv.setOnClickListener(onClickListener);
            }
        } else {
            viewToReturn = mRecycledViewsList.poll();
        }
        return viewToReturn;
    }

    private void updateDateChooseView(View dateChooseView, int position) {
        int weekDiff = position - criterionPosition;
        Calendar nextWeekDay = (Calendar) criterionDate.clone();
        // A weekDiff of -2, for example, moves criterionDate back 14 days, into the week two pages
        // to the left.
        nextWeekDay.add(Calendar.DATE, weekDiff * 7);
        Calendar startDate = (Calendar) nextWeekDay.clone();
        // Steps back to day-of-week 1. From a Wednesday (day-of-week 4) this adds -4 + 1 = -3
        // days.
        startDate.add(Calendar.DATE, -nextWeekDay.get(Calendar.DAY_OF_WEEK) + 1);

        int todayDayOfWeek = criterionDate.get(Calendar.DAY_OF_WEEK);
        int selectedDayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK);

        for (int i = 0; i < DAY_NAME_VIEWS.length; i++) {
            TextView tv = (TextView) dateChooseView.findViewById(DAY_NAME_VIEWS[i]);
            tv.setText(String.format(Locale.getDefault(), "%d", startDate.get(Calendar.DAY_OF_MONTH)));
            startDate.add(Calendar.DATE, 1);

            IconView icon = (IconView) dateChooseView.findViewById(DAY_ICON_VIEW[i]);

            Context ctx = fragment.getContext();

            // i + 1 matches Calendar's day-of-week numbering because the strip starts at
            // day-of-week 1. The weekDiff check keeps the today marker off every week except the
            // anchor.
            if (weekDiff == 0 && i + 1 == todayDayOfWeek) {
                icon.setVisibility(View.VISIBLE);
                icon.setTextColor(ContextCompat.getColor(ctx, R.color.today_marker));
                tv.setTextColor(ContextCompat.getColor(ctx, R.color.today_marker_text));
            } else if (i + 1 == selectedDayOfWeek) {
                icon.setVisibility(View.VISIBLE);
                icon.setTextColor(ContextCompat.getColor(ctx, R.color.otherday_marker));
                tv.setTextColor(ContextCompat.getColor(ctx, R.color.otherday_marker_text));
            } else {
                icon.setVisibility(View.INVISIBLE);
                tv.setTextColor(ContextCompat.getColor(ctx, R.color.day_not_choosen));
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ViewPager pager = (ViewPager) container;
        View recycledView = (View) view;
        pager.removeView(recycledView);
        dateChooseViews.remove(position);
        mRecycledViewsList.add(recycledView);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setDay(int day) {
        View view = fragment.getView();
        if (view != null) {
            ViewPager pager = (ViewPager) view.findViewById(R.id.week_pager);
            int position = pager.getCurrentItem();
            View dateChooseView = dateChooseViews.get(position);
            // day is zero-based, so 0 selects day-of-week 1. Only the page on screen is redrawn;
            // other live pages keep their old marker until they are instantiated again.
            selectedDate.set(Calendar.DAY_OF_WEEK, day + 1);
            if (dateChooseView != null) {
                updateDateChooseView(dateChooseView, position);
            }
        } else if ("eng".equals(BuildConfig.FLAVOR)) {
            throw new IllegalStateException("Error!");
        }
    }
}
