/*
 * Models a task bound to a calendar year: the Date constructor sets the year type, and checkDelay
 * reports true whenever the stored date's year differs from the target's year.
 */
package com.cylavik.database.model;

import com.cylavik.enums.TaskType;

import java.util.Calendar;
import java.util.Date;

public class TaskItemYear extends TaskBase {
    public TaskItemYear(Date date) {
        super(date);

        setType(TaskType.TYPE_YEAR);
    }

    public TaskItemYear(TaskBase base) {
        super(base);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean checkDelay(Calendar targetDate, TaskType type) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.get(Calendar.YEAR) < targetDate.get(Calendar.YEAR)
                || cal.get(Calendar.YEAR) > targetDate.get(Calendar.YEAR);
    }
}
