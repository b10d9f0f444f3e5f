/*
 * Supplies an endless ViewPager of year pages, each bound to a YearAdapters created with the
 * shared loader manager. Position criterionPosition holds criterionDate, and each step away from
 * it moves one year. Destroyed pages have their adapters closed and their views queued for reuse.
 * Acting as a page-change listener, it passes the selected page's date to the
 * ICalendarChangeListener and keeps it for getSelectedDate.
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
import com.cylavik.adapter.adapters.YearAdapters;
import com.cylavik.adapter.listener.ICalendarChangeListener;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class YearChoosePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, IDateIndicator {

   private final SparseArray<View> yearChooseViews = new SparseArray<>();
    private final SparseArray<YearAdapters> mList = new SparseArray<>();
    /**
     * Middle of the int range, giving about a billion years of paging on each side of the anchor.
     */
    private int criterionPosition = Integer.MAX_VALUE / 2;
    private Calendar criterionDate;
    private Calendar selectedDate;
    private LoaderManager loaderManager;
    private Queue<View> mRecycledViewsList = new LinkedList<>();
    private ICalendarChangeListener calendarChangeListner;
    private LayoutInflater mLayoutInflater;

    public YearChoosePagerAdapter(LoaderManager loaderManager, LayoutInflater inflater, Calendar cal) {
        super();
        this.mLayoutInflater = inflater;
        this.criterionDate = (Calendar) cal.clone();
        this.selectedDate = (Calendar) cal.clone();
        this.loaderManager = loaderManager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View yearView = inflateOrRecycleView(container);
        yearChooseViews.put(position, yearView);

        Calendar targetDay = getTargetDay(position);

        YearAdapters yearAdapters = new YearAdapters(loaderManager, yearView, targetDay);
        mList.put(position, yearAdapters);

        container.addView(yearView);

        return yearView;
    }

    private Calendar getTargetDay(int position) {
        int yearDiff = position - criterionPosition;
        Calendar year = (Calendar) criterionDate.clone();
        // Clamped like other Calendar.add calls: from 29 February, one position to the right gives
        // 28 February of the next year.
        year.add(Calendar.YEAR, yearDiff);
        return year;
    }

    private View inflateOrRecycleView(ViewGroup container) {
        View viewToReturn;
        if (mRecycledViewsList.isEmpty())
            viewToReturn = mLayoutInflater.inflate(
                    R.layout.page_year, container, false);
        else
            viewToReturn = mRecycledViewsList.poll();
        return viewToReturn;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ViewPager pager = (ViewPager) container;
        View recycledView = (View) view;
        pager.removeView(recycledView);
        yearChooseViews.remove(position);
        // Closed on the loader manager the adapters were built with, before the position's entry
        // is removed and the view queued.
        mList.get(position).close(loaderManager);
        mList.remove(position);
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        View dateChooseView = yearChooseViews.get(position);
        
        // Ignores selections of pages not yet instantiated.
        if (dateChooseView != null) {
            // No null check: the listener must be set beforehand. It sees the old value from
            // getSelectedDate, because selectedDate is updated afterwards.
            calendarChangeListner.onUpdateCalendar(getTargetDay(position));
            // A fresh Calendar, separate from the one given to the listener.
            selectedDate = getTargetDay(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Calendar getSelectedDate() {
        // The stored object itself is returned, so a caller's changes alter the selection.
        return selectedDate;
    }

    public void setCalendarChangeListner(ICalendarChangeListener calendarChangeListner) {
        this.calendarChangeListner = calendarChangeListner;
    }
}
