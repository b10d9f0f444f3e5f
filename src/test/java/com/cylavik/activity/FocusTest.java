/*
 * Robolectric tests of the focus screen of Home and of the reorder screen it opens. Each test
 * stores tasks, builds Home and opens the focus fragment through the go-buttons card. It then
 * moves the shown date with menu options and reads item counts from the pages' adapters. The
 * reorder tests build TaskListReorder from the intent the presenter fires and drag a row with
 * touch events. They then check which ways of leaving the screen keep the new order.
 */
package com.cylavik.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.fragments.focus.*;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.presenter.FocusFragmentPresenter;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from the current day at
     * midnight.
     */
    private final Calendar today = DateUtils.getClearedToday();
    private Home home;
    private FragmentFocus focus;
    private TabLayout tabs;

    private View page(Class<? extends Fragment> c) {
        return Ui.find(focus.getChildFragmentManager(), c).getView();
    }

    private int count(Class<? extends Fragment> c, int listId) {
        // The count comes from the adapter, not from the drawn rows, so rows scrolled out of view
        // still count.
        return ((RecyclerView) page(c).findViewById(listId)).getAdapter().getItemCount();
    }

    /** Selects a tab; the pager's smooth scroll ends with the next drawn frames, as on a device. */
    private void tab(int i) {
        tabs.getTabAt(i).select();
        Ui.idle();
        View pager = focus.getView().findViewById(R.id.pager);
        pager.computeScroll();
        pager.computeScroll();
        Ui.idle();
    }

    private String title(int i) {
        return tabs.getTabAt(i).getText().toString();
    }

    @Test
    public void tabsShareOneDateThatTodayLeftRightMove() {
        // A year ahead, so the four next-year tasks are outside every period shown at the start.
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.YEAR, 1);
        Ui.task(TaskType.TYPE_DAY, "today", today);
        Ui.habit("habit", today);
        for (TaskType type : new TaskType[]{TaskType.TYPE_DAY, TaskType.TYPE_WEEK, TaskType.TYPE_MONTH, TaskType.TYPE_YEAR})
            Ui.task(type, "next year", next);
        home = Ui.home();
        openFocus();
        tabs = focus.getView().findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // The last tab, the day page, is selected at the start; the titles of tabs 0 and 3 are
        // kept to check how the date moves.
        assertEquals(3, tabs.getSelectedTabPosition());
        String year = title(0), day = title(3);
        // Today shows only today's task and the habit, and the week page does not reach next year.
        assertEquals(1, count(FocusDayFragment.class, R.id.daily_task_list));
        assertEquals(1, count(FocusDayFragment.class, R.id.repeat_task_list));
        assertEquals(0, count(FocusWeekFragment.class, R.id.weekly_task_list));

        // a year on from the year tab: every tab follows, also pages built or kept meanwhile
        tab(0);
        Ui.menu(home, DisplayOption.RIGHT);
        assertNotEquals(year, title(0));
        // One RIGHT step on the year tab moves the year, and the year page now lists the next-year
        // year task.
        assertEquals(1, count(FocusYearFragment.class, R.id.yearly_task_list));
        tab(1);
        // The month page has followed the same date and shows its next-year task.
        assertEquals(1, count(FocusMonthFragment.class, R.id.monthly_task_list));
        tab(3);
        assertEquals(1, count(FocusWeekFragment.class, R.id.weekly_task_list));
        // that day's task and today's, now delayed; the daily habit
        assertEquals(2, count(FocusDayFragment.class, R.id.daily_task_list));
        assertEquals(1, count(FocusDayFragment.class, R.id.repeat_task_list));
        Ui.menu(home, DisplayOption.LEFT);
        assertEquals(1, count(FocusDayFragment.class, R.id.daily_task_list));
        Ui.menu(home, DisplayOption.TODAY);
        // TODAY brings the day tab's title back to the one seen at the start.
        assertEquals(day, title(3));

        // Clearing first means the next read returns only the intent fired by this click.
        shadowOf(home).clearNextStartedActivities();
        page(FocusDayFragment.class).findViewById(R.id.task_list_header).performClick();
        Intent reorder = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskListReorder.class.getName(), reorder.getComponent().getClassName());
        assertEquals(TaskType.TYPE_DAY.ordinal(), reorder.getIntExtra("task_type", -1));
        // The intent carries the type as its ordinal and the shown day as midnight millis, here
        // today's.
        assertEquals(today.getTimeInMillis(), reorder.getLongExtra("TaskTimeMillis", 0));
        page(FocusWeekFragment.class).findViewById(R.id.task_list_header).performClick();
        // The week list is empty at today's date, so its header starts nothing and shows the EMPTY
        // toast instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.EMPTY), ShadowToast.getTextOfLatestToast());
    }

    private void openFocus() {
        // GO_BUTTONS comes first so the focus card is there to click.
        Ui.menu(home, DisplayOption.GO_BUTTONS);
        home.findViewById(R.id.card_view_focus).performClick();
        Ui.idle();
        focus = Ui.find(home.getSupportFragmentManager(), FragmentFocus.class);
    }

    @Test
    public void weekPageFollowsSaturdayToSundayWhereWeeksStartOnMonday() {
        // UK weeks start on Monday, yet the week page is expected to change between Saturday and
        // Sunday, as DateUtils counts weeks from Sunday.
        Locale.setDefault(Locale.UK);
        Calendar sunday = (Calendar) today.clone();
        // The number of days to the coming Saturday, 0 on a Saturday: a Wednesday (4) gives (7 - 4
        // + 7) % 7 = 3, so the task lands 4 days on, on a Sunday.
        int toSaturday = (Calendar.SATURDAY - today.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        sunday.add(Calendar.DATE, toSaturday + 1);
        Ui.task(TaskType.TYPE_WEEK, "next week", sunday);
        home = Ui.home();
        openFocus();
        // These steps are expected to reach Saturday, where the Sunday task still belongs to the
        // next week; one more step reaches Sunday.
        for (int i = 0; i < toSaturday; i++) Ui.menu(home, DisplayOption.RIGHT);
        assertEquals(0, count(FocusWeekFragment.class, R.id.weekly_task_list));
        Ui.menu(home, DisplayOption.RIGHT);
        assertEquals(1, count(FocusWeekFragment.class, R.id.weekly_task_list));
    }

    @Test
    public void pagesRestoredOnRecreateFollowTheDate() {
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        Ui.task(TaskType.TYPE_DAY, "tomorrow", tomorrow);
        home = Ui.home();
        openFocus();
        // recreate builds a new Home and new fragments, so both references are fetched again
        // before use.
        home.recreate();
        Ui.idle();
        home = (Home) Home.getHomeInterface();
        focus = Ui.find(home.getSupportFragmentManager(), FragmentFocus.class);
        // The restored day page must follow the moved date to show tomorrow's task.
        Ui.menu(home, DisplayOption.RIGHT);
        assertEquals(1, count(FocusDayFragment.class, R.id.daily_task_list));
    }

    /** Opens the reorder screen as the review list headers do; drags the first row by its handle below the second. */
    private TaskListReorder openAndDrag(TaskType type) {
        // Fires the same reorder intent as a list header, and the started intent is then used to
        // build TaskListReorder directly.
        new FocusFragmentPresenter().onButtonReorder(home, 3, today, type);
        TaskListReorder r = Robolectric.buildActivity(TaskListReorder.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Ui.idle();
        RecyclerView list = r.findViewById(R.id.note_recycler_view);
        View row = list.getChildAt(0), handle = row.findViewById(R.id.handle_view);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Event 0 is DOWN, events 1 to 6 are MOVE and event 7 is UP, 20 ms apart. y grows by a
        // quarter row per step up to 1.5 rows, so a touch starting at h/2 ends at 2h, the second
        // row's bottom. That is past the second row's centre, so the rows swap.
        for (int i = 0; i <= 7; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y + Math.min(i, 6) * row.getHeight() / 4f, 0));
            Ui.idle();
        }
        return r;
    }

    @Test
    public void dragStoresTheOrderTheListsFollow() {
        for (String title : new String[]{"a", "b", "c"}) Ui.task(TaskType.TYPE_DAY, title, today);
        home = Ui.home();
        assertEquals("[a, b, c]", Ui.titles(today));
        TaskListReorder r = openAndDrag(TaskType.TYPE_DAY);
        // On screen, the drag has swapped the first two rows.
        assertEquals("[b, a, c]", Ui.texts((RecyclerView) r.findViewById(R.id.note_recycler_view), R.id.task_title));
        Ui.menu(r, DisplayOption.SAVE);
        // SAVE finishes the screen, and the stored order follows the drag.
        assertTrue(r.isFinishing());
        assertEquals("[b, a, c]", Ui.titles(today));

        r = openAndDrag(TaskType.TYPE_DAY);
        Ui.menu(r, DisplayOption.CANCEL);
        // CANCEL asks first: the screen stays open until the dialog is confirmed, and the saved
        // order is left as it was.
        assertFalse(r.isFinishing());
        Ui.confirm();
        assertTrue(r.isFinishing());
        assertEquals("[b, a, c]", Ui.titles(today));

        r = openAndDrag(TaskType.TYPE_DAY);
        ((ViewGroup) r.findViewById(R.id.note_recycler_view).getParent()).getChildAt(2).performClick();
        assertTrue(r.isFinishing());
        assertEquals("[a, b, c]", Ui.titles(today));

        r = openAndDrag(TaskType.TYPE_DAY);
        // Back stores the dragged order as well: [a, b, c] becomes [b, a, c].
        r.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Ui.idle();
        assertEquals("[b, a, c]", Ui.titles(today));
    }

    @Test
    public void habitsKeepTheirNewOrder() {
        Ui.habit("h1", today);
        Ui.habit("h2", today);
        home = Ui.home();
        Ui.menu(openAndDrag(TaskType.TYPE_DAY_REPEAT), DisplayOption.SAVE);
        Calendar later = (Calendar) today.clone();
        // Three days on, the repeat list still follows the saved order, so the order is not tied
        // to the day it was saved on.
        later.add(Calendar.DATE, 3);
        assertEquals("[h2, h1]", Ui.titles(TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(later, later, TaskType.TYPE_DAY_REPEAT)));
    }
}
