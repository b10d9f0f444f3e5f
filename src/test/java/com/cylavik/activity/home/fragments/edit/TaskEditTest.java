/*
 * Robolectric tests of the single-task editor opened from the add FAB or by tapping a row of the
 * Day list. Edits are saved through the SAVE menu item, the Up button or Back, and the tests then
 * check both the Day list rows and the tasks TaskProviderHelper returns for today by type. Tasks a
 * test needs in advance are stored straight through upsertTask before start(), so Home lists them
 * on launch. Other cases cover cancelling, an empty title and deleting.
 */
package com.cylavik.activity.home.fragments.edit;

import static org.junit.Assert.*;

import android.view.View;

import com.cylavik.R;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.AlarmUtil;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskEditTest extends EditTestBase {
    private List<TaskBase> stored(TaskType type) {
        // Tasks of the given type dated today.
        return TaskProviderHelper.getInstance().getTaskByCalendar(today, type).buildTaskList();
    }

    private TaskBase store(String title) {
        // Stored without the UI before start(), so Home lists it when it opens; the id comes back
        // from upsertTask.
        TaskBase t = new TaskItem(today.getTime());
        t.setTitle(title);
        t.setNote("note");
        t.setId(TaskProviderHelper.getInstance().upsertTask(t));
        return t;
    }

    @Test
    public void addKeepsEveryFieldAndShowsInList() throws Exception {
        start();
        fab(R.id.fab_menu_add);
        View v = editor("edit");
        type(v, R.id.title, "Buy milk");
        type(v, R.id.note, "2 l");
        click(v, R.id.button_category);
        long cat = category(1);
        click(v, R.id.button_date);
        // The task editor's date and alarm pickers both use the tag "POMOSYNC_LOG".
        DatePickerDialog.OnDateSetListener date = picker("POMOSYNC_LOG", "mCallBack");
        Calendar c = plus(1);
        date.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(v, R.id.date_plus);
        click(v, R.id.date_minus);
        // Picking tomorrow, then one plus and two minuses, lands back on today, which the date
        // assertion below expects.
        click(v, R.id.date_minus);
        click(v, R.id.button_alarm);
        TimePickerDialog.OnTimeSetListener time = picker("POMOSYNC_LOG", "mCallback");
        time.onTimeSet(null, 7, 30);
        menu(DisplayOption.SAVE.ordinal());
        waitFor(() -> !titles(R.id.daily_task_list, 0).isEmpty());
        assertEquals(Collections.singletonList("Buy milk"), titles(R.id.daily_task_list, 0));
        TaskBase t = stored(TaskType.TYPE_DAY).get(0);
        assertEquals("2 l", t.getNote());
        assertEquals(AlarmUtil.toInt(7, 30), t.getAlarm());
        assertEquals(today.getTime(), t.getDate());
        assertEquals(cat, t.getCategory());
    }

    @Test
    public void tapRowEditsSameRow() {
        TaskBase t = store("Call");
        start();
        waitFor(() -> !titles(R.id.daily_task_list, 0).isEmpty());
        tapRow(R.id.daily_task_list, "Call");
        View v = editor("edit");
        assertEquals("note", text(v, R.id.note));
        type(v, R.id.title, "Call dad");
        // The Up button also saves the edit.
        menu(android.R.id.home);
        waitFor(() -> titles(R.id.daily_task_list, 0).contains("Call dad"));
        assertEquals(Collections.singletonList("Call dad"), titles(R.id.daily_task_list, 0));
        tapRow(R.id.daily_task_list, "Call dad");
        click(editor("edit"), R.id.button_task_type);
        // Row 1 of the type dialog turns the task into a week task, which then leaves the daily
        // list.
        answer(1);
        home.onBackPressed();
        waitFor(() -> titles(R.id.daily_task_list, 0).isEmpty());
        assertTrue(titles(R.id.daily_task_list, 0).isEmpty());
        TaskBase w = stored(TaskType.TYPE_WEEK).get(0);
        // The week task keeps the id of the stored daily task, so the same row was changed rather
        // than copied.
        assertEquals(t.getId(), w.getId());
        assertEquals("Call dad", w.getTitle());
    }

    @Test
    public void emptyTitleOrCancelStoresNothing() {
        start();
        fab(R.id.fab_menu_add);
        // Back with an empty title stores nothing, as the last assertion expects.
        home.onBackPressed();
        idle();
        fab(R.id.fab_menu_add);
        type(editor("edit"), R.id.title, "Nope");
        menu(DisplayOption.CANCEL.ordinal());
        // Cancel with text asks first; the editor stays open until the question is confirmed.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("edit"));
        answer(-1);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("edit"));
        assertTrue(stored(TaskType.TYPE_DAY).isEmpty());
    }

    @Test
    public void deleteAsksAndMarksDeleted() {
        TaskBase t = store("Old");
        start();
        waitFor(() -> !titles(R.id.daily_task_list, 0).isEmpty());
        tapRow(R.id.daily_task_list, "Old");
        click(editor("edit"), R.id.button_delete);
        answer(-1);
        waitFor(() -> titles(R.id.daily_task_list, 0).isEmpty());
        assertTrue(titles(R.id.daily_task_list, 0).isEmpty());
        // The task is still found by hash id, only flagged deleted.
        assertTrue(TaskProviderHelper.getInstance().getTaskByHasid(t.getHashId()).buildTask().isDeleted());
    }
}
