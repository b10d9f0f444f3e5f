/*
 * Checks that saving tasks or running ObAlarmManager leaves one AlarmManager alarm aimed at
 * AlarmReceiver at the earliest pending alarm of today, and that firing it posts notifications
 * whose Done and Fail actions store statuses and refresh the widget. noon() moves the default time
 * zone before each test and restore() puts it back afterwards. next() picks the receiver's alarm
 * out of the shadow alarm manager's list.
 */
package com.cylavik.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cylavik.activity.home.Home;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.EditFinishStatus;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.AlarmUtil;
import com.cylavik.util.DateUtils;
import com.cylavik.widget.TaskWidgetProvider;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Task alarms on a fresh install; the default time zone puts the local clock at 12:01:56 when each
 * test starts, so the app's first scheduling falls in 12:01 and the clock turns to 12:02 soon after.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskProviderHelper db = TaskProviderHelper.getInstance();
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationManager nm;
    private ShadowAlarmManager am;

    @Before
    public void noon() {
        // now % DAY is the time of day in UTC, so local time = that + offset = DAY/2 + 116000 ms,
        // which is 12:00 plus 116 s, giving 12:01:56.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 + 116000 - System.currentTimeMillis() % DAY), "noon"));
        idle();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void savingTaskSchedulesEarliestPendingAlarmOfToday() {
        // Home must exist, because save() goes through Home's interface.
        Robolectric.buildActivity(Home.class).setup();
        save(task("late", 1400));
        save(task("past", 1100));
        TaskBase done = task("done", 1230);
        done.setStatus(TaskStatus.DONE);
        save(done);
        TaskBase overdue = task("overdue", 1215);
        overdue.setDate(new Date(overdue.getDate().getTime() - DAY));
        save(overdue);
        // 11:00 has passed, the done task and yesterday's overdue task are skipped, so 12:15 is
        // earliest ahead of 14:00.
        assertEquals(at(1215), next().triggerAtTime);
        // With this preference off, the next assertion expects the 13:00 task just saved to set
        // the alarm, not the earlier 12:15 one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alaramDelayTask", false).commit();
        save(task("next", 1300));
        assertEquals(at(1300), next().triggerAtTime);
    }

    /** Task and habit 12:02 are due at the 12:02 alarm, 13:00 is next; 11:00 was before the install. */
    @Test
    public void receiverNotifiesDueTasksAndItsButtonsStoreStatus() throws Exception {
        db.upsertTask(task("past", 1100));
        TaskBase pay = task("pay", 1202);
        db.upsertTask(pay);
        TaskBase run = task("run", 1202);
        RepeatInfo ri = new RepeatInfo(run);
        ri.setType(TaskType.TYPE_DAY_REPEAT_DAILY);
        db.upsertRepeatInfo(ri);
        run.setRepeatInfoId(ri.getHashId());
        db.upsertTask(run);
        db.upsertTask(task("call", 1300));
        // Scheduling runs straight from the alarm manager, with no activity built.
        ObAlarmManager.getInstance().schedule(app);
        // The 12:02 task and the 12:02 daily habit share the first alarm.
        assertEquals(at(1202), next().triggerAtTime);
        while (AlarmUtil.getNow() < 1202) Thread.sleep(20);
        // Fires only after the clock reaches 12:02, so both 12:02 alarms count as due.
        am.fireAlarm(next());
        idle();
        // Handling the alarm moves the schedule on to the 13:00 task.
        assertEquals(at(1300), next().triggerAtTime);
        Set<String> titles = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            titles.add(title);
            assertEquals("Done", n.actions[0].title);
            assertEquals("Fail", n.actions[1].title);
            // pay is answered Done (action 0) and run Fail (action 1).
            n.actions[title.equals("pay") ? 0 : 1].actionIntent.send();
        }
        assertEquals(new HashSet<>(Arrays.asList("pay", "run")), titles);
        idle();
        assertEquals(TaskStatus.DONE, db.getTaskByHasid(pay.getHashId()).buildTask().getStatus());
        Calendar c = DateUtils.getClearedToday();
        assertEquals(TaskStatus.FAIL, db.getRepeatTaskByHashId(TaskType.TYPE_DAY, c, run.getHashId()).buildTask().getStatus());
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Failing today's habit occurrence leaves tomorrow's still at GOAL.
        assertEquals(TaskStatus.GOAL, db.getRepeatTaskByHashId(TaskType.TYPE_DAY, c, run.getHashId()).buildTask().getStatus());
        assertEquals(0, shadowOf(nm).size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent refresh = sent.get(sent.size() - 1);
        // The last broadcast sent is the widget update for TaskWidgetProvider.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(TaskWidgetProvider.class.getName(), refresh.getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TaskBase task(String title, int alarm) {
        // A day task dated today with the given alarm; 1202 in the tests means 12:02.
        TaskBase t = TaskType.TYPE_DAY.createTask(DateUtils.getClearedToday().getTime());
        t.setTitle(title);
        t.setAlarm(alarm);
        return t;
    }

    private static void save(TaskBase t) {
        // Goes through the same finish path the editor's save uses.
        Home.getHomeInterface().finishEditTask(EditFinishStatus.DONE, t);
    }

    private static long at(int alarm) {
        // Epoch millis of that alarm time today in the shifted default zone.
        return AlarmUtil.setupCalendar(DateUtils.getClearedToday(), alarm).getTimeInMillis();
    }

    /** The one task alarm ObAlarmManager keeps (for AlarmReceiver). */
    private ScheduledAlarm next() {
        for (ScheduledAlarm a : am.getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        }
        // null when no alarm targets AlarmReceiver.
        return null;
    }
}
