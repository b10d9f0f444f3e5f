/*
 * Moves a ViewPager by a fixed number of pages per click with a smooth scroll; -1 gives the
 * previous page and 1 the next.
 */
package com.cylavik.activity.home.fragments.reviews;

import android.support.v4.view.ViewPager;
import android.view.View;

class PagerNavButtonListner implements View.OnClickListener {

    private ViewPager pager;
    private int diff;

    PagerNavButtonListner(ViewPager pager, int diff) {
        this.pager = pager;
        this.diff = diff;
    }

    @Override
    public void onClick(View v) {
        // The move goes through the pager itself, so its page-change listeners run just as for a
        // swipe.
        int index = pager.getCurrentItem();
        pager.setCurrentItem(index + diff, true);
    }
}
