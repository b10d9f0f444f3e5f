/*
 * Static steps that tests in this package call in turn. home() launches Home as the launcher
 * would, and idle() follows each action so background loaders and AsyncTasks can deliver. task()
 * and habit() store data through TaskProviderHelper before Home starts. titles(), texts() and
 * find() read the results back from the provider, a RecyclerView or a FragmentManager.
 */
package com.cylavik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cylavik.activity.home.Home;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.ProviderResult;
import com.cylavik.provider.TaskProviderHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the UI tests: start Home, wait for loaders and async tasks, add and read data. */
class Ui {
    static Home home() {
        // An explicit launcher intent; after setup() the activity is resumed, and idle() lets its
        // first loads arrive.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cylavik", Home.class.getName());
        Home home = Robolectric.buildActivity(Home.class, launcher).setup().get();
        idle();
        return home;
    }

    /** Runs the main looper while the loaders' and AsyncTasks' background threads finish. */
    static void idle() {
        // Fifteen rounds of 100 ms of looper time plus a 15 ms real sleep, 1.5 s of looper time in
        // all: the looper runs posted work and timers, the sleep lets other threads post back. No
        // condition is checked, so slower work is not awaited.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(15); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static void menu(Activity a, DisplayOption option) {
        // Menu item ids are DisplayOption ordinals, so the ordinal is the id clicked.
        shadowOf(a).clickMenuItem(option.ordinal());
        idle();
    }

    /** Answers yes to the last confirmation. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the pressed button's action finish; the cast above fails when the latest dialog is
        // no support AlertDialog.
        idle();
    }

    static TaskBase task(TaskType type, String title, Calendar date) {
        TaskBase t = type.createTask(date.getTime());
        t.setTitle(title);
        // upsertTask returns the stored id, which is set back on the task so later upserts change
        // the same row.
        t.setId(TaskProviderHelper.getInstance().upsertTask(t));
        return t;
    }

    /** A daily habit from the date on, stored as Home.finishEditHabit does. */
    static void habit(String title, Calendar date) {
        TaskBase t = new TaskItemRepeat(TaskType.TYPE_DAY.ordinal(), date.getTime());
        t.setTitle(title);
        RepeatInfo ri = new RepeatInfo(t);
        ri.setType(TaskType.TYPE_DAY_REPEAT_DAILY);
        // The repeat info is built from the task and stored, and its hash id is set on the task
        // before the task itself is stored, linking the two.
        TaskProviderHelper.getInstance().upsertRepeatInfo(ri);
        t.setRepeatInfoId(ri.getHashId());
        TaskProviderHelper.getInstance().upsertTask(t);
    }

    /** The titles in the order the review lists get them. */
    static String titles(ProviderResult r) {
        List<String> l = new ArrayList<>();
        // buildTaskList gives the order the review lists use, so the string shows the display
        // order.
        for (TaskBase t : r.buildTaskList()) l.add(t.getTitle());
        return l.toString();
    }

    static String titles(Calendar day) {
        // Day tasks of that one calendar day only.
        return titles(TaskProviderHelper.getInstance().getTaskByCalendar(day, TaskType.TYPE_DAY));
    }

    /** The texts of a view in each shown row. */
    static String texts(RecyclerView list, int id) {
        List<String> l = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled away are missing, and each row must
        // hold a TextView with the id.
        for (int i = 0; i < list.getChildCount(); i++)
            l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return l.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        // The first added fragment of the class or a subclass, or null when there is none.
        for (Fragment f : fm.getFragments()) if (c.isInstance(f)) return (T) f;
        return null;
    }
}
