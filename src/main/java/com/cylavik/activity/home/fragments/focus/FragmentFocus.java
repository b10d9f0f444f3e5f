/*
 * Shows one tab and one pager page per FocusType and keeps the tab strip and the pager in step in
 * both directions. Tab titles, task creation, the shared edit date and the toolbar Today/Prev/Next
 * actions are all handed to a FocusPresenter, which is built from the host activity's floating
 * action buttons. The adapter is created in onCreate, but the presenter and pager only exist after
 * onCreateView, so menu handling and the ITaskEditable calls depend on the view having been
 * created. The inner adapter keeps a slot array of live page fragments so that resume notices and
 * the presenter's date can be pushed to every page that currently exists.
 */
package com.cylavik.activity.home.fragments.focus;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.enums.FocusType;
import com.cylavik.activity.home.factory.FragmentFactory;
import com.cylavik.activity.home.interfaces.IDateUpdatable;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.ITaskEditable;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.DisplayOption;
import com.cylavik.presenter.FocusPresenter;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import java.util.Calendar;
import java.util.Locale;

public class FragmentFocus extends Fragment implements ITaskEditable, IFragmentOnResume, ViewPager.OnPageChangeListener {
    /**
     * Pager positions, tab indexes and FocusType ordinals are the same numbers, so the page count
     * is the number of enum constants.
     */
    private static final int NUM_PAGES = FocusType.values().length;

    private ViewPager mPager;

    private FocusFragmentPager mPagerAdapter;
    private TabLayout mTabLayout;

    private FocusPresenter mFocusPresenter;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        // A screen-view hit, named after the runtime class, is sent only when tracking is enabled
        // in the global settings.
        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
            Tracker tracker = ApplicationCylavik.getInstance().getTracker(ApplicationCylavik.TrackerName.APP_TRACKER);
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The child fragment manager nests the pages inside this fragment. The adapter is built
        // here so that it already exists when onCreateView attaches it and when onResume calls
        // into it.
        mPagerAdapter = new FocusFragmentPager(getChildFragmentManager());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_focus, container, false);

        // Registers this fragment as the home screen's task editor, so createTask and createHabit
        // below are reached through the host.
        Home.getHomeInterface().acceptTaskEditable(this);
        Home.getHomeInterface().setToolbarTitle(R.string.app_name);

        // The floating action buttons belong to the activity layout rather than this fragment's
        // view, so they are looked up on the activity.
        FloatingActionMenu fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);
        FloatingActionButton fabTask = (FloatingActionButton) getActivity().findViewById(R.id.fab_menu_add);
        FloatingActionButton fabRepeat = (FloatingActionButton) getActivity().findViewById(R.id.fab_menu_repeat);
        FloatingActionButton fabCalendar = (FloatingActionButton) getActivity().findViewById(R.id.fab_menu_calendar);

        // The presenter starts from today with the time cleared and is told DAY is selected, which
        // matches the page the pager is set to at the end of this method.
        mFocusPresenter = new FocusPresenter(getContext(), DateUtils.getClearedToday(), fabMenu, fabTask, fabRepeat, fabCalendar);
        mFocusPresenter.onPageSelected(FocusType.DAY.ordinal());

        mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Tabs are added in enum order, so a tab's position is also its pager position.
        for (FocusType type : FocusType.values()) {
            String tabTitle = mFocusPresenter.getTabTitle(type);
            mTabLayout.addTab(mTabLayout.newTab().setText(tabTitle));
        }
        // This callback reads mPager, which is assigned further down, so it only works for
        // selections made after this method has finished.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // Two page listeners: this fragment updates the presenter and the pages, and
        // TabLayoutOnPageChangeListener moves the tab indicator when the user swipes.
        mPager.addOnPageChangeListener(this);
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mPager.setCurrentItem(FocusType.DAY.ordinal());

        return rootView;
    }

    @Override
    public TaskBase createTask(boolean repeat) {
        // The current pager position tells the presenter which FocusType the new task belongs to.
        int currentItemIndex = mPager.getCurrentItem();
        return repeat ? mFocusPresenter.createRepeatTask(currentItemIndex)
                : mFocusPresenter.createTask(currentItemIndex);
    }

    @Override
    public RepeatInfo createHabit(TaskBase taskBase) {
        return mFocusPresenter.createHabit(taskBase);
    }

    @Override
    public Calendar getEditData() {
        return mFocusPresenter.getEditData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items left by other menu contributors before adding four white 21 dp icon
        // actions. Their ids are DisplayOption ordinals, which onOptionsItemSelected compares
        // against.
        menu.clear();

        MenuItem item = menu.add(0, DisplayOption.TODAY.ordinal(), 0, "Today");

        IconicFontDrawable drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_calendar_outline);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(drawable);

        item = menu.add(0, DisplayOption.LEFT.ordinal(), 0, "Prev");

        drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_arrow_left);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(drawable);

        item = menu.add(0, DisplayOption.RIGHT.ordinal(), 0, "Next");

        drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_arrow_right);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(drawable);

        // GO_BUTTONS has no branch in this fragment's onOptionsItemSelected.
        item = menu.add(0, DisplayOption.GO_BUTTONS.ordinal(), 0, "Main");

        drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_keypad);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(drawable);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Prev and Next pass the current position along with the tab layout and adapter, so the
        // presenter can change titles and pages. Today needs no position.
        if (item.getItemId() == DisplayOption.LEFT.ordinal()) {
            mFocusPresenter.onNavLeft(mPager.getCurrentItem(), mTabLayout, mPagerAdapter);
        } else if (item.getItemId() == DisplayOption.RIGHT.ordinal()) {
            mFocusPresenter.onNavRight(mPager.getCurrentItem(), mTabLayout, mPagerAdapter);
        } else if (item.getItemId() == DisplayOption.TODAY.ordinal()) {
            mFocusPresenter.onNavToday(mTabLayout, mPagerAdapter);
        }

        // Reports every item as handled, whatever its id.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only pages whose slots are filled get the resume notice.
        mPagerAdapter.onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        // The host calls this when the fragment is shown again. Besides refreshing the pages, it
        // restores the toolbar title.
        mPagerAdapter.onFragmentResume();

        Home.getHomeInterface().setToolbarTitle(R.string.app_name);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The presenter is updated first, so getEditData returns the date for the newly selected
        // page before that date is pushed out and the pages are refreshed.
        mFocusPresenter.onPageSelected(position);
        // Pages built or restored while another tab was shown take the shared date here.
        mPagerAdapter.setDate(mFocusPresenter.getEditData());
        mPagerAdapter.onFragmentResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class FocusFragmentPager extends FragmentStatePagerAdapter implements IFragmentOnResume, IDateUpdatable {
        /**
         * Slots are indexed by pager position and hold null while a page is not instantiated or
         * after it has been destroyed.
         */
        private Fragment[] fragments = new Fragment[NUM_PAGES];

        FocusFragmentPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // New pages start from today at midnight. The presenter's date reaches them later
            // through setDate when a page is selected.
            Calendar criterionDate = DateUtils.clearTime(Calendar.getInstance(Locale.getDefault()));
            fragments[position] = FragmentFactory.createFocusFragmentByPosition(position, criterionDate);
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages the pager restores from saved state come back here without getItem, so the
            // slot is filled from what is actually shown.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the slot keeps the broadcast loops from reaching a destroyed page.
            fragments[position] = null;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public void onFragmentResume() {
            for (int i = 0; i < NUM_PAGES; ++i) {
                // Every page from the factory must implement IFragmentOnResume, or this cast
                // throws ClassCastException. Casting a null slot does not throw, and null slots
                // are skipped.
                IFragmentOnResume iFragmentOnResume = ((IFragmentOnResume) fragments[i]);
                if (iFragmentOnResume != null) {
                    iFragmentOnResume.onFragmentResume();
                }
            }
        }

        @Override
        public void setDate(Calendar calendar) {
            for (int i = 0; i < NUM_PAGES; ++i) {
                // Same precondition for IDateUpdatable: each live page receives the same Calendar
                // instance.
                IDateUpdatable iDateUpdatable = ((IDateUpdatable) fragments[i]);
                if (iDateUpdatable != null) {
                    iDateUpdatable.setDate(calendar);
                }
            }
        }
    }

}
