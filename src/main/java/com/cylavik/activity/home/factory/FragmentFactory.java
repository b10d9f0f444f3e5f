/*
 * Builds the fragment for a home review screen and the period fragment shown at a given focus
 * pager position. The review path creates a bare fragment for each ReviewType. The focus path
 * resolves the position through FocusType and passes the calendar to the new fragment's init
 * before returning it, so the fragment already holds its period when the caller receives it.
 */
package com.cylavik.activity.home.factory;

import android.support.v4.app.Fragment;

import com.cylavik.activity.home.enums.FocusType;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.activity.home.fragments.focus.FocusDayFragment;
import com.cylavik.activity.home.fragments.focus.FocusMonthFragment;
import com.cylavik.activity.home.fragments.focus.FocusWeekFragment;
import com.cylavik.activity.home.fragments.focus.FocusYearFragment;
import com.cylavik.activity.home.fragments.focus.FragmentFocus;
import com.cylavik.activity.home.fragments.reviews.FragmentButtons;
import com.cylavik.activity.home.fragments.reviews.FragmentMonth;
import com.cylavik.activity.home.fragments.reviews.FragmentToday;
import com.cylavik.activity.home.fragments.reviews.FragmentWeek;
import com.cylavik.activity.home.fragments.reviews.FragmentYear;

import java.util.Calendar;

public class FragmentFactory {
    private static final String ERROR_UNKNOWN_TYPE = "Unknown fragment type";

    /**
     * Every call creates a new instance and nothing is cached, so asking twice for the same screen
     * yields two separate fragments.
     */
    public Fragment createFragment(final ReviewType reviewType) {
        Fragment fragment;
        switch (reviewType) {
            case HOME:                              fragment = new FragmentButtons();               break;
            case DAY:                               fragment = new FragmentToday();                 break;
            case WEEK:                              fragment = new FragmentWeek();                  break;
            case MONTH:                             fragment = new FragmentMonth();                 break;
            case YEAR:                              fragment = new FragmentYear();                  break;
            case FOCUS:                             fragment = new FragmentFocus();                 break;
            // Cannot be reached with the current constants, but it lets the compiler see that
            // fragment is assigned on every path. It also makes a constant without a case fail
            // loudly.
            default:
                throw new IllegalStateException(ERROR_UNKNOWN_TYPE);
        }
        return fragment;
    }

    public ReviewType createFromResId(final int id) {
        return null;
    }

    /**
     * Positions follow FocusType declaration order, so position 0 builds a year fragment and
     * position 3 a day fragment. A position outside 0 to 3 fails inside fromPosition with
     * ArrayIndexOutOfBoundsException before the switch is reached.
     */
    public static Fragment createFocusFragmentByPosition(final int position, final Calendar calendar) {
        final Fragment fragment;
        final FocusType focusType = FocusType.fromPosition(position);
        switch (focusType) {
            // Each case creates the concrete type and casts back to it to call that type's own
            // init with the caller's calendar, then stores it in the shared Fragment variable.
            case DAY:
                fragment = new FocusDayFragment();
                ((FocusDayFragment) fragment).init(calendar);
                break;
            case WEEK:
                fragment = new FocusWeekFragment();
                ((FocusWeekFragment) fragment).init(calendar);
                break;
            case MONTH:
                fragment = new FocusMonthFragment();
                ((FocusMonthFragment) fragment).init(calendar);
                break;
            case YEAR:
                fragment = new FocusYearFragment();
                ((FocusYearFragment) fragment).init(calendar);
                break;
            // Unreachable for any position that fromPosition accepts; it keeps the final variable
            // definitely assigned.
            default:
                throw new IllegalStateException("Position error");
        }
        return fragment;
    }
}
