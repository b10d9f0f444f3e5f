/*
 * Converts between the packed alarm integer and hours, minutes, Calendars and localized time text.
 * A task without an alarm carries -1, which hasAlarm checks for.
 */
package com.cylavik.util;

import android.content.res.Resources;

import com.cylavik.database.model.TaskBase;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * An alarm is the time of day as hour * 100 + minute (18:30 is 1830); -1 is no alarm.
 */
public class AlarmUtil {

    public static boolean hasAlarm(int alarm) {
        return alarm != -1;
    }

    public static boolean hasAlarm(TaskBase task) {
        return hasAlarm(task.getAlarm());
    }

    public static int toInt(int hour, int minute) {
        // 18 and 30 give 1830; a minute of 100 or more would spill into the hour part.
        return hour * 100 + minute;
    }

    public static int toInt(Calendar c) {
        return toInt(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Integer division drops the minutes: 1830 / 100 = 18, while getMinute gives 1830 % 100 = 30.
     */
    public static int getHour(int alarm) {
        return alarm / 100;
    }

    public static int getMinute(int alarm) {
        return alarm % 100;
    }

    public static int getNow() {
        return toInt(Calendar.getInstance());
    }

    /**
     * The short time of the resources' locale, e.g. "6:30 PM".
     */
    public static String toString(Resources res, int hour, int minute) {
        // Only hour and minute are set on the current moment; the short time pattern prints
        // nothing else.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeInstance(DateFormat.SHORT, res.getConfiguration().locale).format(c.getTime());
    }

    public static String toString(Resources res, int alarm) {
        return toString(res, getHour(alarm), getMinute(alarm));
    }

    /**
     * Changes c in place and returns it. Seconds and millis are zeroed so the result is exactly
     * the alarm's minute on c's date.
     */
    public static Calendar setupCalendar(Calendar c, int alarm) {
        c.set(Calendar.HOUR_OF_DAY, getHour(alarm));
        c.set(Calendar.MINUTE, getMinute(alarm));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
