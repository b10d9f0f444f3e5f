package com.cylavik.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cylavik.activity.home.Home;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the UI tests: start Home, let loaders and async tasks finish, add data. */
class Ui {
    static Home home() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cylavik", Home.class.getName());
        Home home = Robolectric.buildActivity(Home.class, launcher).setup().get();
        idle();
        return home;
    }

    /** Runs the main looper until the loaders' and AsyncTasks' background threads are done. */
    static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(15); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static TaskBase task(TaskType type, String title, Calendar date) {
        TaskBase t = type.createTask(date.getTime());
        t.setTitle(title);
        t.setId(TaskProviderHelper.getInstance().upsertTask(t));
        return t;
    }

    /** A daily habit from the date on, stored as the habit editor does through Home. */
    static void habit(String title, Calendar date) {
        TaskBase t = new TaskItemRepeat(TaskType.TYPE_DAY.ordinal(), date.getTime());
        t.setTitle(title);
        RepeatInfo ri = new RepeatInfo(t);
        ri.setType(TaskType.TYPE_DAY_REPEAT_DAILY);
        TaskProviderHelper.getInstance().upsertRepeatInfo(ri);
        t.setRepeatInfoId(ri.getHashId());
        TaskProviderHelper.getInstance().upsertTask(t);
    }

    /** The titles of a day's tasks in the order the review lists query them. */
    static String titles(Calendar day) {
        List<String> l = new ArrayList<>();
        for (TaskBase t : TaskProviderHelper.getInstance().getTaskByCalendar(day, TaskType.TYPE_DAY).buildTaskList())
            l.add(t.getTitle());
        return l.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) if (c.isInstance(f)) return (T) f;
        return null;
    }
}
