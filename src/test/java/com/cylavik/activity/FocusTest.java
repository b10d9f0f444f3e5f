package com.cylavik.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.fragments.focus.FocusDayFragment;
import com.cylavik.activity.home.fragments.focus.FocusMonthFragment;
import com.cylavik.activity.home.fragments.focus.FocusWeekFragment;
import com.cylavik.activity.home.fragments.focus.FocusYearFragment;
import com.cylavik.activity.home.fragments.focus.FragmentFocus;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    private Home home;
    private FragmentFocus focus;

    private int count(Class<? extends Fragment> page, int listId) {
        Fragment f = Ui.find(focus.getChildFragmentManager(), page);
        return ((RecyclerView) f.getView().findViewById(listId)).getAdapter().getItemCount();
    }

    /** Selects a tab; the pager's smooth scroll ends at the next drawing, as on a device. */
    private void tab(int i) {
        TabLayout tabs = focus.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(i).select();
        Ui.idle();
        View pager = focus.getView().findViewById(R.id.pager);
        pager.computeScroll();
        pager.computeScroll();
        Ui.idle();
    }

    private void menu(DisplayOption option) {
        shadowOf(home).clickMenuItem(option.ordinal());
        Ui.idle();
    }

    @Test
    public void tabsShareOneDateMovedByTodayLeftRight() {
        Calendar today = DateUtils.getClearedToday();
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.YEAR, 1);
        Ui.task(TaskType.TYPE_DAY, "today", today);
        Ui.habit("habit", today);
        for (TaskType type : new TaskType[]{TaskType.TYPE_DAY, TaskType.TYPE_WEEK, TaskType.TYPE_MONTH, TaskType.TYPE_YEAR})
            Ui.task(type, "next year", next);
        home = Ui.home();
        menu(DisplayOption.GO_BUTTONS);
        home.findViewById(R.id.card_view_focus).performClick();
        Ui.idle();
        focus = Ui.find(home.getSupportFragmentManager(), FragmentFocus.class);
        TabLayout tabs = focus.getView().findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(3, tabs.getSelectedTabPosition());
        String year = tabs.getTabAt(0).getText().toString(), day = tabs.getTabAt(3).getText().toString();
        assertEquals(1, count(FocusDayFragment.class, R.id.daily_task_list));
        assertEquals(1, count(FocusDayFragment.class, R.id.repeat_task_list));
        assertEquals(0, count(FocusWeekFragment.class, R.id.weekly_task_list));

        // RIGHT on the year tab moves every tab a year on, also the pages built later
        tab(0);
        menu(DisplayOption.RIGHT);
        assertNotEquals(year, tabs.getTabAt(0).getText().toString());
        assertEquals(1, count(FocusYearFragment.class, R.id.yearly_task_list));
        tab(1);
        assertEquals(1, count(FocusMonthFragment.class, R.id.monthly_task_list));
        tab(3);
        assertEquals(1, count(FocusWeekFragment.class, R.id.weekly_task_list));
        // the task of that day and the delayed one of today; the daily habit
        assertEquals(2, count(FocusDayFragment.class, R.id.daily_task_list));
        assertEquals(1, count(FocusDayFragment.class, R.id.repeat_task_list));
        menu(DisplayOption.LEFT);
        assertEquals(1, count(FocusDayFragment.class, R.id.daily_task_list));
        menu(DisplayOption.TODAY);
        assertEquals(day, tabs.getTabAt(3).getText().toString());
        assertEquals(year, tabs.getTabAt(0).getText().toString());
        assertEquals(0, count(FocusWeekFragment.class, R.id.weekly_task_list));

        shadowOf(home).clearNextStartedActivities();
        Fragment dayPage = Ui.find(focus.getChildFragmentManager(), FocusDayFragment.class);
        dayPage.getView().findViewById(R.id.task_list_header).performClick();
        Intent reorder = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskListReorder.class.getName(), reorder.getComponent().getClassName());
        assertEquals(TaskType.TYPE_DAY.ordinal(), reorder.getIntExtra("task_type", -1));
        assertEquals(today.getTimeInMillis(), reorder.getLongExtra("TaskTimeMillis", 0));
        Fragment weekPage = Ui.find(focus.getChildFragmentManager(), FocusWeekFragment.class);
        weekPage.getView().findViewById(R.id.task_list_header).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.EMPTY), ShadowToast.getTextOfLatestToast());
    }
}
