package com.cylavik.activity;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.presenter.FocusFragmentPresenter;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReorderTest {
    private final Calendar today = DateUtils.getClearedToday();
    private Home home;

    private TaskListReorder open() {
        return open(TaskType.TYPE_DAY);
    }

    private TaskListReorder open(TaskType type) {
        new FocusFragmentPresenter().onButtonReorder(home, 3, today, type);
        TaskListReorder r = Robolectric.buildActivity(TaskListReorder.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Ui.idle();
        return r;
    }

    private static String shown(TaskListReorder r) {
        RecyclerView list = r.findViewById(R.id.note_recycler_view);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            l.add(((TextView) list.getChildAt(i).findViewById(R.id.task_title)).getText().toString());
        return l.toString();
    }

    /** Drags the first row by its handle below the second. */
    private static void dragFirstDown(TaskListReorder r) {
        RecyclerView list = r.findViewById(R.id.note_recycler_view);
        View row = list.getChildAt(0), handle = row.findViewById(R.id.handle_view);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() / 4f, 0));
            Ui.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 1.5f * row.getHeight(), 0));
        Ui.idle();
    }

    @Test
    public void dragStoresTheOrderAndResetDropsIt() {
        for (String title : new String[]{"a", "b", "c"}) Ui.task(TaskType.TYPE_DAY, title, today);
        home = Ui.home();
        assertEquals("[a, b, c]", Ui.titles(today));
        TaskListReorder r = open();
        assertEquals("[a, b, c]", shown(r));
        dragFirstDown(r);
        assertEquals("[b, a, c]", shown(r));
        shadowOf(r).clickMenuItem(DisplayOption.SAVE.ordinal());
        Ui.idle();
        assertTrue(r.isFinishing());
        assertEquals("[b, a, c]", Ui.titles(today));

        r = open();
        assertEquals("[b, a, c]", shown(r));
        dragFirstDown(r);
        r.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Ui.idle();
        assertEquals("[a, b, c]", Ui.titles(today));

        r = open();
        dragFirstDown(r);
        shadowOf(r).clickMenuItem(DisplayOption.CANCEL.ordinal());
        assertFalse(r.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(r.isFinishing());
        assertEquals("[a, b, c]", Ui.titles(today));

        r = open();
        dragFirstDown(r);
        shadowOf(r).clickMenuItem(DisplayOption.SAVE.ordinal());
        Ui.idle();
        assertEquals("[b, a, c]", Ui.titles(today));
        r = open();
        ViewGroup screen = (ViewGroup) r.findViewById(R.id.note_recycler_view).getParent();
        screen.getChildAt(2).performClick();
        assertTrue(r.isFinishing());
        assertEquals("[a, b, c]", Ui.titles(today));
    }

    @Test
    public void habitsKeepTheirNewOrder() {
        Ui.habit("h1", today);
        Ui.habit("h2", today);
        home = Ui.home();
        TaskListReorder r = open(TaskType.TYPE_DAY_REPEAT);
        assertEquals("[h1, h2]", shown(r));
        dragFirstDown(r);
        shadowOf(r).clickMenuItem(DisplayOption.SAVE.ordinal());
        Ui.idle();
        Calendar later = (Calendar) today.clone();
        later.add(Calendar.DATE, 3);
        List<String> l = new ArrayList<>();
        for (TaskBase t : TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(later, later, TaskType.TYPE_DAY_REPEAT).buildTaskList())
            l.add(t.getTitle());
        assertEquals("[h2, h1]", l.toString());
    }
}
