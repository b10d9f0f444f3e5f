/*
 * Enumerates the task kinds and, for each one, the TaskBase subclass to instantiate, whether it
 * repeats and the Calendar field of its period. createTask builds a task reflectively through that
 * subclass's Date constructor. The switch methods map a type to its plain or repeating
 * counterpart, its alarm eligibility and its list-title resource. fromInt resolves a constant by
 * position, so reordering or inserting constants changes which type an existing integer maps to.
 */
package com.cylavik.enums;

import com.cylavik.R;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.database.model.TaskItemMonth;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.database.model.TaskItemSection;
import com.cylavik.database.model.TaskItemWeek;
import com.cylavik.database.model.TaskItemYear;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;

public enum TaskType {
    /**
     * The third value is the Calendar field of the type's period.
     */
    TYPE_DAY(TaskItem.class, false, Calendar.DATE),
    TYPE_WEEK(TaskItemWeek.class, false, Calendar.WEEK_OF_MONTH),
    TYPE_MONTH(TaskItemMonth.class, false, Calendar.MONTH),
    TYPE_YEAR(TaskItemYear.class, false, Calendar.YEAR),
    TYPE_DAY_REPEAT_DAILY(TaskItemRepeat.class, true, Calendar.DATE),
    TYPE_DAY_REPEAT_WEEKLY(TaskItemRepeat.class, true, Calendar.DATE),
    TYPE_DAY_REPEAT_MONTHLY(TaskItemRepeat.class, true, Calendar.DATE),
    TYPE_WEEK_REPEAT(TaskItemRepeat.class, true, Calendar.WEEK_OF_MONTH),
    TYPE_MONTH_REPEAT(TaskItemRepeat.class, true, Calendar.MONTH),
    TYPE_YEAR_REPEAT(TaskItemRepeat.class, true, Calendar.YEAR),
    TYPE_DAY_REPEAT(TaskItemRepeat.class, true, Calendar.DATE),
    TYPE_SECTION(TaskItemSection.class, true, Calendar.DATE);

    /**
     * Must expose a public constructor taking a Date, which createTask looks up with
     * getConstructor.
     */
    private Class<?> taskClass;
    private boolean repeat;
    /**
     * A Calendar field constant such as Calendar.MONTH, returned by getCalendarDiffType.
     */
    private int calendarDiff;

    TaskType(Class<?> generateClass, boolean repeat, int calendarDiff) {
        this.taskClass = generateClass;
        this.repeat = repeat;
        this.calendarDiff = calendarDiff;
    }

    public TaskBase createTask(Date d) {
        TaskBase t;

        try {
            Constructor<?> constructor;
            // getConstructor finds only public constructors; a missing or non-public Date
            // constructor surfaces as NoSuchMethodException wrapped in RuntimeException.
            constructor = taskClass.getConstructor(Date.class);
            Object[] args = {d};
            t = (TaskBase) constructor.newInstance(args);

            // Setting the type after construction overrides whatever the constructor chose. This
            // way the shared TaskItemRepeat class still ends up as the specific repeat constant,
            // for example TYPE_WEEK_REPEAT.
            t.setType(this);

            return t;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collapses the day, week and month variants to their plain type. TYPE_YEAR, TYPE_YEAR_REPEAT
     * and TYPE_SECTION reach the default branch and throw IllegalStateException.
     */
    public TaskType getNonRepeatType() {
        TaskType type;

        switch (this) {
            case TYPE_DAY:
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_DAY_REPEAT:
                type = TYPE_DAY;
                break;
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
                type = TYPE_WEEK;
                break;
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
                type = TYPE_MONTH;
                break;
            default:
                throw new IllegalStateException("Unrecognized type");
        }

        return type;
    }

    /**
     * Maps the day, week and month variants to a repeat type, with every day variant becoming
     * TYPE_DAY_REPEAT_DAILY; for example, TYPE_DAY_REPEAT_MONTHLY also yields
     * TYPE_DAY_REPEAT_DAILY. The year types and TYPE_SECTION throw IllegalStateException.
     */
    public TaskType getRepeatType() {
        TaskType type;

        switch (this) {
            case TYPE_DAY:
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_DAY_REPEAT:
                type = TYPE_DAY_REPEAT_DAILY;
                break;
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
                type = TYPE_WEEK_REPEAT;
                break;
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
                type = TYPE_MONTH_REPEAT;
                break;
            default:
                throw new IllegalStateException("Unrecognized type");
        }

        return type;
    }

    public boolean isRepeatTask() {
        return repeat;
    }

    /**
     * Inverse of ordinal(): fromInt(4) is TYPE_DAY_REPEAT_DAILY. An index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException, and values() copies the array on each call.
     */
    public static TaskType fromInt(int order) {
        return values()[order];
    }

    public int getCalendarDiffType() {
        return calendarDiff;
    }

    /**
     * Only the day family is alarmable; TYPE_SECTION is not listed and throws
     * IllegalStateException.
     */
    public boolean isAlarmable() {
        boolean alarmable;

        switch (this) {
            case TYPE_DAY:
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_DAY_REPEAT:
                alarmable = true;
                break;
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
            case TYPE_YEAR:
            case TYPE_YEAR_REPEAT:
                alarmable = false;
                break;
            default:
                throw new IllegalStateException("Unrecognized type");
        }

        return alarmable;
    }

    /**
     * Picks the list-title string by period; TYPE_SECTION throws IllegalStateException.
     */
    public int getStringRes() {
        int stringRes;
        switch (this) {
            case TYPE_DAY:
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_DAY_REPEAT:
                stringRes = R.string.task_list_title_date;
                break;
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
                stringRes = R.string.task_list_title_week;
                break;
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
                stringRes = R.string.task_list_title_month;
                break;
            case TYPE_YEAR:
            case TYPE_YEAR_REPEAT:
                stringRes = R.string.task_list_title_year;
                break;
            default:
                throw new IllegalStateException("Unrecognized type");
        }
        return stringRes;
    }
}
