/*
 * Lets each task kind decide whether it counts as delayed against a target date.
 */
package com.cylavik.database.model;

import com.cylavik.enums.TaskType;

import java.util.Calendar;

public interface ICheckDelay {
	public boolean checkDelay(Calendar targetDate, TaskType type);
}
