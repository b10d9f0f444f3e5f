/*
 * Declares how an editor supplies its edit date and builds a TaskBase, and a RepeatInfo from it.
 */
package com.cylavik.activity.home.interfaces;

import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;

import java.util.Calendar;

public interface ITaskEditable {

    Calendar getEditData();

    TaskBase createTask(boolean isNew);

    RepeatInfo createHabit(TaskBase taskBase);
}
