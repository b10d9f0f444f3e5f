/*
 * Supplies an endless ViewPager of week pages, each bound to a WeekAdapters that shares one loader
 * manager. The page at criterionPosition holds criterionDate, and every other position is offset
 * from it by whole weeks. Page views go into a queue on destroy and are reused on instantiate,
 * with their adapters closed first. As a page-change listener, it sends each selected page's date
 * to the ICalendarChangeListener and stores it as selectedDate.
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
import com.cylavik.adapter.adapters.WeekAdapters;
import com.cylavik.adapter.listener.ICalendarChangeListener;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class WeekChoosePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, IDateIndicator, IFragmentOnResume {

    private final SparseArray<View> weekChooseViews = new SparseArray<>();
    private final SparseArray<WeekAdapters> mList = new SparseArray<>();
    /**
     * Middle of the int range, so paging can run about a billion weeks either way from
     * criterionDate.
     */
    private int criterionPosition = Integer.MAX_VALUE / 2;
    private Calendar criterionDate;
    private Calendar selectedDate;
    private LoaderManager loaderManager;
    private LayoutInflater inflater;
    private Queue<View> mRecycledViewsList = new LinkedList<>();
    private ICalendarChangeListener calendarChangeListner;

    public WeekChoosePagerAdapter(LoaderManager loaderManager, LayoutInflater inflater, Calendar cal) {
        super();
        this.inflater = inflater;
        // Copies of cal, so the caller's object can change without affecting the pager.
        this.criterionDate = (Calendar) cal.clone();
        this.selectedDate = (Calendar) cal.clone();
        this.loaderManager = loaderManager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View weekView = inflateOrRecycleView(container);
        weekChooseViews.put(position, weekView);

        Calendar targetDay = getTargetDay(position);

        WeekAdapters weekAdapters = new WeekAdapters(loaderManager, weekView, targetDay);
        mList.put(position, weekAdapters);

        container.addView(weekView);

        return weekView;
    }

    private Calendar getTargetDay(int position) {
        int weekDiff = position - criterionPosition;
        Calendar week = (Calendar) criterionDate.clone();
        // Adding WEEK_OF_MONTH moves seven days per unit and keeps the weekday: position
        // criterionPosition - 2 lands 14 days before criterionDate.
        week.add(Calendar.WEEK_OF_MONTH, weekDiff);
        return week;
    }

    private View inflateOrRecycleView(ViewGroup container) {
        View viewToReturn;
        if (mRecycledViewsList.isEmpty())
            viewToReturn = inflater.inflate(
                    R.layout.page_week, container, false);
        else
            viewToReturn = mRecycledViewsList.poll();
        return viewToReturn;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ViewPager pager = (ViewPager) container;
        View recycledView = (View) view;
        pager.removeView(recycledView);
        weekChooseViews.remove(position);
        // The adapters are closed on the loader manager they were created with, then forgotten.
        // The view is queued only after it has left the pager.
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
        View dateChooseView = weekChooseViews.get(position);

        // Pages that were never instantiated are not reported.
        if (dateChooseView != null) {
            // setCalendarChangeListner has to be called first, because the listener is used
            // without a null check. It fires before selectedDate is replaced, so it still reads
            // the previous selection.
            calendarChangeListner.onUpdateCalendar(getTargetDay(position));
            // Recomputed, so the listener's Calendar and the stored one are different objects.
            selectedDate = getTargetDay(position);
        }
    }

    @Override
    public void onFragmentResume() {
        for (int i = 0; i < mList.size(); i++) {
            int pos = mList.keyAt(i);
            WeekAdapters adapters = mList.get(pos);

            adapters.onFragmentResume();
        }
    }

    @Override
    public Calendar getSelectedDate() {
        // Hands out the field itself rather than a copy, so changes made by the caller affect
        // later reads.
        return selectedDate;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setCalendarChangeListner(ICalendarChangeListener calendarChangeListner) {
        this.calendarChangeListner = calendarChangeListner;
    }
}
