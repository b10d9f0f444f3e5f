/*
 * Supplies an effectively endless ViewPager of day pages, each bound to a DayAdapters for one
 * calendar day. Position criterionPosition shows criterionDate, and every other position is offset
 * from it by whole days. instantiateItem reuses or inflates a view, builds that day's adapters and
 * records both by position. destroyItem closes the adapters and queues the view for reuse.
 * setCreteriaDate moves this mapping to the current page, and onFragmentResume passes the resume
 * event to every live page's adapters.
 */
package com.cylavik.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylavik.R;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.adapter.adapters.DayAdapters;
import com.cylavik.util.DateUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class DatePagerAdapter extends PagerAdapter implements IFragmentOnResume {
    /**
     * Page views taken out by destroyItem; inflateOrRecycleView hands them out again before
     * inflating any new one.
     */
    private final Queue<View> mRecycledViewsList = new LinkedList<>();
    private final SparseArray<View> todayViews = new SparseArray<>();
    /**
     * Keyed by pager position and holds adapters only for pages currently instantiated. Each entry
     * is closed when its page is destroyed or re-anchored.
     */
    private final SparseArray<DayAdapters> mList = new SparseArray<>();
    private final Fragment fragment;
    private final LayoutInflater mLayoutInflater;
    /**
     * Middle of the int range, so the user can page roughly a billion days either way from the
     * anchor.
     */
    private int criterionPosition = Integer.MAX_VALUE / 2;
    private Calendar criterionDate;

    public DatePagerAdapter(Fragment fragment) {
        super();

        this.fragment = fragment;
        this.criterionDate = DateUtils.clearTime(Calendar.getInstance(Locale.getDefault()));

        this.mLayoutInflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View todayView = inflateOrRecycleView(container);
        todayViews.put(position, todayView);

        Calendar targetDay = (Calendar) criterionDate.clone();
        // For example, position criterionPosition + 3 shows criterionDate plus three days, and
        // criterionPosition - 1 shows the day before.
        targetDay.add(Calendar.DATE, position - criterionPosition);

        DayAdapters listAdapter = new DayAdapters(fragment, todayView, targetDay);
        mList.put(position, listAdapter);

        container.addView(todayView);

        return todayView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ViewPager pager = (ViewPager) container;
        View recycledView = (View) view;
        pager.removeView(recycledView);
        todayViews.remove(position);
        // Close the day's adapters on the activity's loader manager, where DayAdapters starts their
        // loaders, before dropping them. Every destroyed position must have been instantiated, or
        // get() returns null here.
        mList.get(position).close(fragment.getActivity().getSupportLoaderManager());
        mList.remove(position);
        mRecycledViewsList.add(recycledView);
    }

    private View inflateOrRecycleView(ViewGroup container) {
        View viewToReturn;
        if (mRecycledViewsList.isEmpty())
            viewToReturn = mLayoutInflater.inflate(R.layout.page_date, container, false);
        else
            viewToReturn = mRecycledViewsList.poll();
        return viewToReturn;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setCreteriaDate(Calendar cal) {
        View fragmentView = fragment.getView();
        // Without a fragment view the call does nothing, and the old anchor stays.
        if (fragmentView != null) {
            ViewPager pager = (ViewPager) fragmentView.findViewById(R.id.date_pager);
            // The page on screen becomes the new anchor, so it shows cal without the pager moving,
            // and its neighbours shift around it.
            criterionPosition = pager.getCurrentItem();
            criterionDate = (Calendar) cal.clone();
            for (int i = 0; i < mList.size(); i++) {
                int pos = mList.keyAt(i);
                Calendar c = (Calendar) criterionDate.clone();
                c.add(Calendar.DATE, pos - criterionPosition);
                DayAdapters adapters = mList.get(pos);
                // Live pages keep their view and adapters object; each one is closed and rebound
                // to its new day rather than recreated.
                adapters.close(fragment.getLoaderManager());
                adapters.setCalendar(todayViews.get(pos), c);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        for (int i = 0; i < mList.size(); i++) {
            int pos = mList.keyAt(i);
            DayAdapters adapters = mList.get(pos);

            adapters.onFragmentResume();
        }
    }
}
