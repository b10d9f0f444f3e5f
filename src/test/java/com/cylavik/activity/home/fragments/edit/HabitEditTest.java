/*
 * Robolectric tests of the habit editor. Each test starts Home, opens the editor from the repeat
 * FAB, sets a title and repeat options, and saves through the menu item whose id is the SAVE
 * ordinal. Results are checked two ways: in the rows of the Day review pages, and in the repeat
 * occurrences TaskProviderHelper builds for single days or months. Other tests cover editing a
 * habit from its row, deleting it, saving across a stop and restart, and the Year review's FAB
 * state.
 */
package com.cylavik.activity.home.fragments.edit;

import static org.junit.Assert.*;

import android.view.View;

import com.cylavik.R;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.AlarmUtil;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HabitEditTest extends EditTestBase {
    private List<TaskBase> on(int days) {
        // Gives the daily-repeat occurrences that fall on the day plus(days); start and end of the
        // range are the same day.
        return TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(plus(days), plus(days), TaskType.TYPE_DAY_REPEAT).buildTaskList();
    }

    private String day(int days) {
        // Same pattern as the editor's labels, formatted in the default locale.
        return new SimpleDateFormat("EEE, MMM d, yyyy").format(plus(days).getTime());
    }

    private View newHabit(String title) {
        fab(R.id.fab_menu_repeat);
        View v = editor("habit");
        type(v, R.id.title, title);
        return v;
    }

    @Test
    public void dailyHabitKeepsStepEndCategoryAlarm() throws Exception {
        start();
        View v = newHabit("Run");
        click(v, R.id.repeat_step_up);
        click(v, R.id.repeat_step_up);
        click(v, R.id.repeat_step_down);
        // Two ups and one down give a net step of one, so the step that starts at 1 reads 2.
        assertEquals("Every 2 day(s)", text(v, R.id.repeat_step));
        click(v, R.id.radio_until);
        assertEquals(View.VISIBLE, v.findViewById(R.id.until_option_on).getVisibility());
        click(v, R.id.until_button_on);
        // The until button's date picker sits under the tag "Picker", and its listener field is
        // mCallBack.
        DatePickerDialog.OnDateSetListener date = picker("Picker", "mCallBack");
        Calendar c = plus(9);
        date.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The down button moves the picked end date back one day, from plus(9) to plus(8).
        click(v, R.id.until_button_down);
        assertEquals("Until " + day(8), text(v, R.id.until_button_on));
        click(v, R.id.radio_ntimes);
        click(v, R.id.occurence_up);
        click(v, R.id.occurence_up);
        // Occurrence count 3 with step 2 falls on days 0, 2 and 4, so the label ends on day(4).
        assertEquals("3 times, until " + day(4), text(v, R.id.until_ntime));
        click(v, R.id.action_btn_category);
        long cat = category(1);
        click(v, R.id.action_btn_alarm);
        // The alarm's time picker uses a different tag and a field named mCallback.
        TimePickerDialog.OnTimeSetListener time = picker("POMOSYNC_LOG", "mCallback");
        time.onTimeSet(null, 6, 15);
        menu(DisplayOption.SAVE.ordinal());
        waitFor(() -> !titles(R.id.repeat_task_list, 0).isEmpty());
        assertEquals(Collections.singletonList("Run"), titles(R.id.repeat_task_list, 0));
        assertTrue(titles(R.id.repeat_task_list, 1).isEmpty());
        // Day -1 is before the start, day 1 is off-step, day 4 is the third occurrence, and day 6
        // is empty because the three-times limit ends the habit before the day-8 end date.
        assertEquals(Arrays.asList(0, 1, 0, 1, 0), Arrays.asList(on(-1).size(), on(0).size(), on(1).size(), on(4).size(), on(6).size()));
        TaskBase t = on(0).get(0);
        // The alarm is stored as the packed int AlarmUtil.toInt gives for 6:15.
        assertEquals(AlarmUtil.toInt(6, 15), t.getAlarm());
        assertEquals(cat, t.getCategory());
    }

    @Test
    public void weeklyOnPickedDaysMonthlyOnItsDate() {
        start();
        View v = newHabit("Swim");
        click(v, R.id.selector_weekly);
        assertEquals(View.VISIBLE, v.findViewById(R.id.days_picker).getVisibility());
        // The days_title_view_ids array maps the day-of-week toggles to view ids.
        int[] days = Utils.getIdArray(home.getResources(), R.array.days_title_view_ids);
        // DAY_OF_WEEK runs 1 for Sunday to 7, so subtracting 1 gives the array index.
        int dow = today.get(Calendar.DAY_OF_WEEK) - 1;
        click(v, days[dow]);
        // % 7 wraps Saturday's next day to Sunday at index 0.
        click(v, days[(dow + 1) % 7]);
        menu(DisplayOption.SAVE.ordinal());
        v = newHabit("Pay rent");
        click(v, R.id.selector_monthly);
        click(v, R.id.radio_infinite);
        menu(DisplayOption.SAVE.ordinal());
        // Waits until the second save has reached tomorrow's page.
        waitFor(() -> titles(R.id.repeat_task_list, 1).contains("Swim"));
        assertEquals(Collections.singletonList("Pay rent"), titles(R.id.repeat_task_list, 0));
        assertEquals(Collections.singletonList("Swim"), titles(R.id.repeat_task_list, 1));
        // Day 8 is tomorrow's weekday a week later, so Swim shows there, while the monthly Pay
        // rent never lands eight days after its date.
        assertEquals(1, on(8).size());
    }

    @Test
    public void monthlyAfterThreeTimesShowsOnThreeMonthlyDays() {
        start();
        View v = newHabit("Pay rent");
        click(v, R.id.selector_monthly);
        click(v, R.id.radio_ntimes);
        click(v, R.id.occurence_up);
        click(v, R.id.occurence_up);
        Calendar last = plus(0);
        // Three monthly occurrences fall on today, one month on and two months on, so the label
        // ends two months from today.
        last.add(Calendar.MONTH, 2);
        assertEquals("3 times, until " + new SimpleDateFormat("EEE, MMM d, yyyy").format(last.getTime()), text(v, R.id.until_ntime));
        menu(DisplayOption.SAVE.ordinal());
        // Months 0 to 2 each hold one occurrence and the two after hold none.
        assertArrayEquals(new int[]{1, 1, 1, 0, 0}, shownInMonths(TaskType.TYPE_DAY_REPEAT, 5));
    }

    /** How many habits each of the n months from today's date shows. */
    private int[] shownInMonths(TaskType type, int n) {
        int[] shown = new int[n];
        for (int m = 0; m < n; m++) {
            Calendar c = plus(0);
            // Calendar.add clamps to the month's last day when the date doesn't exist there, as in
            // January 31 plus one month.
            c.add(Calendar.MONTH, m);
            shown[m] = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(c, c, type).buildTaskList().size();
        }
        return shown;
    }

    @Test
    public void monthHabitAfterThreeTimesShowsInThreeMonths() {
        // Opening on the Month review before start makes the repeat FAB create a month habit,
        // which is why the check below counts TYPE_MONTH_REPEAT.
        GlobalSettings.getInstance().setLastViewReview(ReviewType.MONTH);
        start();
        View v = newHabit("Dues");
        click(v, R.id.radio_ntimes);
        click(v, R.id.occurence_up);
        click(v, R.id.occurence_up);
        menu(DisplayOption.SAVE.ordinal());
        assertArrayEquals(new int[]{1, 1, 1, 0}, shownInMonths(TaskType.TYPE_MONTH_REPEAT, 4));
    }

    @Test
    public void tapHabitRowReopensAndDeleteRemovesIt() {
        start();
        newHabit("Read");
        menu(DisplayOption.SAVE.ordinal());
        waitFor(() -> !titles(R.id.repeat_task_list, 0).isEmpty());
        tapRow(R.id.repeat_task_list, "Read");
        View v = editor("habit");
        assertEquals("Read", text(v, R.id.title));
        type(v, R.id.title, "Read more");
        // Back stores the edited title; the next assertion expects the row renamed.
        home.onBackPressed();
        waitFor(() -> titles(R.id.repeat_task_list, 0).contains("Read more"));
        assertEquals(Collections.singletonList("Read more"), titles(R.id.repeat_task_list, 0));
        tapRow(R.id.repeat_task_list, "Read more");
        click(editor("habit"), R.id.action_btn_trash);
        answer(-1);
        waitFor(() -> titles(R.id.repeat_task_list, 0).isEmpty());
        assertTrue(titles(R.id.repeat_task_list, 0).isEmpty());
        // Tomorrow is also empty, so the whole repeat is gone, not only today's row.
        assertTrue(on(1).isEmpty());
    }

    @Test
    public void stoppingHomeWhileEditingStoresOnce() {
        start();
        newHabit("Walk");
        // A full pause to resume cycle while the habit editor is open; the count below expects the
        // later save to store one habit, not a second copy.
        controller.pause().stop().restart().resume();
        idle();
        menu(DisplayOption.SAVE.ordinal());
        fab(R.id.fab_menu_add);
        type(editor("edit"), R.id.title, "Walk");
        // The same cycle is repeated with the task editor open.
        controller.pause().stop().restart().resume();
        idle();
        menu(DisplayOption.SAVE.ordinal());
        assertEquals(1, on(0).size());
        assertEquals(1, TaskProviderHelper.getInstance().getTaskByCalendar(today, TaskType.TYPE_DAY).buildTaskList().size());
    }

    @Test
    public void yearReviewOffersNoHabit() {
        GlobalSettings.getInstance().setLastViewReview(ReviewType.YEAR);
        start();
        assertEquals(View.GONE, home.findViewById(R.id.fab_menu_repeat).getVisibility());
        // The Year review hides the repeat FAB (GONE) but leaves the add FAB merely INVISIBLE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fab_menu_add).getVisibility());
    }
}
