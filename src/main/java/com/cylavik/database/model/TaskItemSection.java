/*
 * A title-only entry with no date that always reports TYPE_SECTION as its type and is never
 * counted as delayed.
 */
package com.cylavik.database.model;

import com.cylavik.enums.TaskType;

import java.util.Calendar;

public class TaskItemSection extends TaskBase {
	
	public TaskItemSection(String title) {
		super();
		this.setTitle(title);
	}
	
	@Override
	public boolean checkDelay(Calendar targetDate, TaskType type) {
		return false;
	}
	
	@Override
	public TaskType getType() {
		return TaskType.TYPE_SECTION;
	}

}
