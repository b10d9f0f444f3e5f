/*
 * Schedules task alarms through the system AlarmManager from one shared instance. init sets a
 * daily repeating broadcast to DateChangeReceiver; schedule(Context) asks taskListForAlarm for
 * today's remaining alarmed tasks and sets one alarm to AlarmReceiver at the earliest one's time.
 * taskListForAlarm gathers today's day and repeat tasks, keeps those with an alarm that are
 * neither done nor failed and fall after the last alarm time, optionally drops delayed ones, and
 * sorts by alarm. The last alarm time lives in the lastalaram preference, written by
 * updateLastAlarmTime and read by getLastAlarm.
 */
package com.cylavik.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.balrampandey.logy.Logy;

import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.AlarmUtil;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.widget.DateChangeReceiver;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ObAlarmManager {

    private static ObAlarmManager sInstance;

    /**
     * Lazy singleton; synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ObAlarmManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObAlarmManager();
        }

        return sInstance;
    }

    public ObAlarmManager init(Context context) {
        Intent i = new Intent(context, DateChangeReceiver.class);
        i.setAction("com.cylavik.action.DATE_CHANGED");
        // Fixed request code 15 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so calling
        // init again replaces the daily alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 15, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // HOUR 0 and AM give midnight today, which is already past. AlarmManager fires a past
        // first trigger at once, then once a day.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
        return this;
    }

    public void schedule(Context ctx, Calendar cal) {
        Intent i = new Intent(ctx, AlarmReceiver.class);

        i.setAction("ACTION_ALARM");
        i.putExtra("ALARM_TIME", cal.getTimeInMillis());

        // Request code 10 and the fixed action make every call reuse one PendingIntent, so each
        // schedule replaces the previous pending alarm rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 10, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device; the alarm fires when the device is next awake.
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
    }

    public void schedule(Context ctx) {
        List<TaskBase> list = taskListForAlarm(ctx);

        Calendar alarmCalendar = DateUtils.getClearedToday();

        // With no task left nothing is set, and an alarm set earlier stays as it was.
        if (list.size() > 0) {
            // The list is sorted ascending, so index 0 holds the earliest alarm; setupCalendar
            // applies it to the start of today.
            int alarmInt = list.get(0).getAlarm();

            alarmCalendar = AlarmUtil.setupCalendar(alarmCalendar, alarmInt);

            schedule(ctx, alarmCalendar);
        }
    }

    /**
     * 1. get today's tasks
     * 2. filter by lastalarm
     * 3. filter by delay
     * 4. sort by alarm ASC
     *
     * @param ctx : context
     * @return list
     */
    List<TaskBase> taskListForAlarm(Context ctx) {
        // Package-private so AlarmReceiver can reuse the same filtered list that scheduling is
        // based on.
        Calendar today = DateUtils.getClearedToday();

        List<TaskBase> list = getTodayTasks(today);
        Calendar lastAlarmTime = getLastAlarm(ctx);

        Logy.i("POMOSYNC_LOG", "taskListForAlarm count before filter : " + list.size());

        list = filterList(list, lastAlarmTime);

        Logy.i("POMOSYNC_LOG", "taskListForAlarm count after filter : " + list.size());

        Collections.sort(list, new Comparator<TaskBase>() {
            @Override
            public int compare(TaskBase f1, TaskBase f2) {
                return f1.getAlarm() - f2.getAlarm();
            }
        });
        return list;
    }

    private Calendar getLastAlarm(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // On first run the time of this first read is stored, so alarms from earlier today count as
        // already shown and the later ones stay due when their alarm fires.
        if (!prefs.contains("lastalaram")) updateLastAlarmTime(ctx);
        long t = prefs.getLong("lastalaram", System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);

        // A last alarm from another day resets to the start of today, so every alarm of today is
        // treated as not yet shown.
        if (cal.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) { // if date changed
            cal = DateUtils.getClearedToday();
        }

        return cal;
    }

    private List<TaskBase> getTodayTasks(Calendar cal) {
        TaskProviderHelper helper = TaskProviderHelper.getInstance();
        List<TaskBase> taskList = helper.getTaskByCalendar(cal, TaskType.TYPE_DAY).buildTaskList();
        // Passing cal as both range ends limits repeat tasks to today's instances.
        taskList.addAll(helper.getRepeatTaskListByCalendar(cal, cal, TaskType.TYPE_DAY_REPEAT)
                                                .buildTaskList());
        return taskList;
    }

    private List<TaskBase> filterList(List<TaskBase> taskList, Calendar lastAlarmTime) {

        String lastAlarmDate = DateFormat.getDateInstance(DateFormat.FULL).format(lastAlarmTime.getTime());
        Logy.i("POMOSYNC_LOG", String.format("Last alarm dateTime : %s", lastAlarmDate));

        // Converted to the same int form as task alarms so the two compare directly.
        int lastAlaramInt = AlarmUtil.toInt(lastAlarmTime);
        Calendar today = DateUtils.getClearedToday();

        boolean removeDelayTask = !GlobalSettings.getInstance()
                .getSettingAlarmDelayTask();

        Iterator<TaskBase> iter = taskList.iterator();

        while (iter.hasNext()) {
            TaskBase t = iter.next();
            // A task stays only if it has an alarm, is neither done nor failed, and its alarm is
            // after the last alarm; a delayed task is then dropped too when the delay-task setting
            // is off.
            if (AlarmUtil.hasAlarm(t) && !t.isDone() && !t.isFail() && t.getAlarm() > lastAlaramInt) {

                if (removeDelayTask && t.checkDelay(today, TaskType.TYPE_DAY)) {
                    // Removing through the iterator filters the list in place without a
                    // ConcurrentModificationException.
                    iter.remove();
                }

            } else {
                iter.remove();
            }
        }

        return taskList;
    }

    void updateLastAlarmTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastalaram", System.currentTimeMillis());
        editor.apply();
    }

}
