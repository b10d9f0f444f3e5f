/*
 * Supplies an endless ViewPager of month pages, each bound to a MonthAdapters built on the shared
 * loader manager. The page at criterionPosition holds criterionDate's month, and other positions
 * are offset from it by whole months. Views are recycled through a queue, and adapters are closed
 * as their pages are destroyed. As a page-change listener, it reports each newly selected page's
 * date to the ICalendarChangeListener and keeps it as selectedDate for getSelectedDate.
 */
package com.cylavik.adapter.pager;

import android.support.v4.app.LoaderManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylavik.R;
import com.cylavik.activity.home.interfaces.IDateIndicator;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.adapter.adapters.MonthAdapters;
import com.cylavik.adapter.listener.ICalendarChangeListener;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class MonthChoosePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, IDateIndicator, IFragmentOnResume {

    private final SparseArray<View> monthChooseViews = new SparseArray<>();
    private final SparseArray<MonthAdapters> mList = new SparseArray<>();
    /**
     * Middle of the int range, leaving about a billion months of paging on each side of
     * criterionDate.
     */
    private int criterionPosition = Integer.MAX_VALUE / 2;
    private Calendar criterionDate;
    private Calendar selectedDate;
    private Queue<View> mRecycledViewsList = new LinkedList<>();
    private ICalendarChangeListener calendarChangeListner;
    private LoaderManager loaderManager;
    private LayoutInflater mLayoutInflater;

    public MonthChoosePagerAdapter(LoaderManager loaderManager, LayoutInflater inflater, Calendar cal) {
        super();
        this.mLayoutInflater = inflater;
        // Both fields are copies, so later changes to cal do not move the pager.
        this.criterionDate = (Calendar) cal.clone();
        this.selectedDate = (Calendar) cal.clone();
        this.loaderManager = loaderManager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View monthView = inflateOrRecycleView(container);
        monthChooseViews.put(position, monthView);

        Calendar targetDay = getTargetDay(position);

        MonthAdapters monthAdapters = new MonthAdapters(loaderManager, monthView, targetDay);
        mList.put(position, monthAdapters);

        container.addView(monthView);

        return monthView;
    }

    private Calendar getTargetDay(int position) {
        int monthDiff = position - criterionPosition;
        Calendar month = (Calendar) criterionDate.clone();
        // Calendar.add clamps the day: with criterionDate on 31 January, position
        // criterionPosition + 1 gives the last day of February.
        month.add(Calendar.MONTH, monthDiff);
        return month;
    }

    private View inflateOrRecycleView(ViewGroup container) {
        View viewToReturn;
        if (mRecycledViewsList.isEmpty())
            viewToReturn = mLayoutInflater.inflate(
                    R.layout.page_month, container, false);
        else
            viewToReturn = mRecycledViewsList.poll();
        return viewToReturn;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ViewPager pager = (ViewPager) container;
        View recycledView = (View) view;
        pager.removeView(recycledView);
        monthChooseViews.remove(position);
        // Closed on the same loader manager the adapters were built with, before the entry is
        // dropped.
        mList.get(position).close(loaderManager);
        mList.remove(position);
        mRecycledViewsList.add(recycledView);
    }

    @Override
    public void onFragmentResume() {
        for (int i = 0; i < mList.size(); i++) {
            int pos = mList.keyAt(i);
            MonthAdapters adapters = mList.get(pos);

            adapters.onFragmentResume();
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        View dateChooseView = monthChooseViews.get(position);

        // Only a page that has been instantiated is reported.
        if (dateChooseView != null) {
            // The listener must already be set through setCalendarChangeListner, since it is
            // called without a null check. It runs before selectedDate changes, so getSelectedDate
            // still returns the previous date during the callback.
            calendarChangeListner.onUpdateCalendar(getTargetDay(position));
            // A second computation, so the listener and selectedDate hold separate Calendar
            // objects.
            selectedDate = getTargetDay(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Calendar getSelectedDate() {
        // Returns the stored object itself, so a caller that changes it changes this adapter's
        // selection.
        return selectedDate;
    }

    public void setCalendarChangeListner(ICalendarChangeListener calendarChangeListner) {
        this.calendarChangeListner = calendarChangeListner;
    }

}
