/*
 * Models a week task covering the Sunday-to-Saturday week that contains its date. Both
 * constructors compute the first and last day as DateUtils.dateToDbInt values, and checkDelay
 * reports whether a target day falls outside that span.
 */
package com.cylavik.database.model;

import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class TaskItemWeek extends TaskBase {
    private int start;
    private int end;

    public TaskItemWeek(Date date) {
        super(date);

        setType(TaskType.TYPE_WEEK);

        setupStartEnd();
    }

    public TaskItemWeek(TaskBase base) {
        super(base);

        setupStartEnd();
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For a Wednesday (4), the
     * first add moves back 3 days to Sunday and the second moves forward 3 days to Saturday.
     */
    private void setupStartEnd() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayDiff = cal.get(Calendar.DAY_OF_WEEK);

        cal.add(Calendar.DAY_OF_MONTH, -dayDiff + 1);
        start = DateUtils.dateToDbInt(cal);

        cal.setTime(date);
        dayDiff = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DAY_OF_MONTH, 7 - dayDiff);
        end = DateUtils.dateToDbInt(cal);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TaskItemWeek newOne = (TaskItemWeek) super.clone();
        setupStartEnd();
        return newOne;
    }

    @Override
    public boolean checkDelay(Calendar targetDate, TaskType type) {
        int dateInt = DateUtils.dateToDbInt(targetDate);
        return start > dateInt || dateInt > end;
    }
}
