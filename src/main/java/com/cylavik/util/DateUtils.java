/*
 * Converts between Calendars and the stored day numbers, and finds the start, end and difference
 * of days, weeks, months and years for a task type. Day numbers are built from the calendar's
 * year, month and day alone, so the time of day and the zone offset do not shift them. The period
 * helpers return new Calendars and leave the argument untouched. Their weeks run Sunday to
 * Saturday, whatever the locale's first day.
 */
package com.cylavik.util;

import com.cylavik.enums.TaskType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Dates are stored as local day numbers counted from Friday 1899-12-29 (day 0), so Sundays are
 * 2 mod 7 and "(d + 5) / 7" is the Sunday-based week number used by TaskProvider.
 */
public class DateUtils {
    private static final long DAY = 86400000L;
    private static final int EPOCH_OFFSET = 25570; // days from 1899-12-29 to 1970-01-01

    public static int dateToDbInt(Calendar c) {
        // Setting the date in UTC makes the millis an exact multiple of DAY, with no zone or
        // daylight-saving offset; the epoch day gives 0 + 25570 = 25570.
        Calendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        u.clear();
        u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return (int) (u.getTimeInMillis() / DAY) + EPOCH_OFFSET;
    }

    public static int dateToDbInt(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return dateToDbInt(c);
    }

    public static Calendar dbIntToCalendar(int d) {
        Calendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The inverse of dateToDbInt: 25570 gives millis 0, which is read in UTC as the epoch day
        // and then set as that date at local midnight, since clear zeroes the time fields.
        u.setTimeInMillis((d - EPOCH_OFFSET) * DAY);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(u.get(Calendar.YEAR), u.get(Calendar.MONTH), u.get(Calendar.DAY_OF_MONTH));
        return c;
    }

    public static Date dbIntToDate(int d) {
        return dbIntToCalendar(d).getTime();
    }

    public static Calendar getClearedToday() {
        return clearTime(Calendar.getInstance());
    }

    /**
     * Changes c itself; callers that must keep the original pass a clone, as the period helpers
     * below do.
     */
    public static Calendar clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The day type and any unmatched unit fall to the default: a copy of c at midnight, so startOf
     * and endOf give the same value for a day.
     */
    public static Calendar startOf(TaskType type, Calendar c) {
        switch (type.getCalendarDiffType()) {
            case Calendar.WEEK_OF_MONTH:
                return startOfWeek(c);
            case Calendar.MONTH:
                return startOfMonth(c);
            case Calendar.YEAR:
                return startOfYear(c);
            default:
                return clearTime((Calendar) c.clone());
        }
    }

    public static Calendar endOf(TaskType type, Calendar c) {
        switch (type.getCalendarDiffType()) {
            case Calendar.WEEK_OF_MONTH:
                return endOfWeek(c);
            case Calendar.MONTH:
                return endOfMonth(c);
            case Calendar.YEAR:
                return endOfYear(c);
            default:
                return clearTime((Calendar) c.clone());
        }
    }

    public static Calendar startOfWeek(Calendar c) {
        Calendar r = clearTime((Calendar) c.clone());
        // Calendar.SUNDAY is 1, so a Wednesday (4) moves by -3 to the Sunday before it, and a
        // Sunday moves by 0.
        r.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - r.get(Calendar.DAY_OF_WEEK));
        return r;
    }

    public static Calendar endOfWeek(Calendar c) {
        Calendar r = clearTime((Calendar) c.clone());
        // A Wednesday moves +3 to Saturday, the last day of the same Sunday-based week.
        r.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - r.get(Calendar.DAY_OF_WEEK));
        return r;
    }

    public static Calendar startOfMonth(Calendar c) {
        Calendar r = clearTime((Calendar) c.clone());
        r.set(Calendar.DAY_OF_MONTH, 1);
        return r;
    }

    public static Calendar endOfMonth(Calendar c) {
        Calendar r = clearTime((Calendar) c.clone());
        // Uses the month's own length, e.g. 29 for a leap-year February.
        r.set(Calendar.DAY_OF_MONTH, r.getActualMaximum(Calendar.DAY_OF_MONTH));
        return r;
    }

    public static Calendar startOfYear(Calendar c) {
        Calendar r = clearTime((Calendar) c.clone());
        r.set(Calendar.DAY_OF_YEAR, 1);
        return r;
    }

    public static Calendar endOfYear(Calendar c) {
        Calendar r = clearTime((Calendar) c.clone());
        r.set(Calendar.DAY_OF_YEAR, r.getActualMaximum(Calendar.DAY_OF_YEAR));
        return r;
    }

    /**
     * a minus b in the type's unit: days, Sunday-based weeks, months or years.
     */
    public static int getDiffByType(TaskType type, Calendar a, Calendar b) {
        switch (type.getCalendarDiffType()) {
            case Calendar.WEEK_OF_MONTH:
                // Day numbers are used instead of the locale's week fields, so the result is the
                // same in every locale. A Sunday 9 and the Saturday 8 before it give 14 / 7 - 13 /
                // 7 = 1.
                return (dateToDbInt(a) + 5) / 7 - (dateToDbInt(b) + 5) / 7;
            case Calendar.MONTH:
                // A December and the January after it give 1 * 12 + 0 - 11 = 1.
                return (a.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12
                        + a.get(Calendar.MONTH) - b.get(Calendar.MONTH);
            case Calendar.YEAR:
                return a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            default:
                return dateToDbInt(a) - dateToDbInt(b);
        }
    }
}
