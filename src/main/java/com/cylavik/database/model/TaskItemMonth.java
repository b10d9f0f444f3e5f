/*
 * A month-level task that is late only once its calendar month has passed.
 */
package com.cylavik.database.model;

import com.cylavik.enums.TaskType;

import java.util.Calendar;
import java.util.Date;

public class TaskItemMonth extends TaskBase {

	public TaskItemMonth(Date date) {
		super(date);
		setType(TaskType.TYPE_MONTH);
	}
	
	public TaskItemMonth(TaskBase base) {
		super(base);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean checkDelay(Calendar targetDate, TaskType type) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.date);
		// Compares year, then month, ignoring the day: a December task is late against any date in
		// the next January, but not against a later day of its own month.
		return cal.get(Calendar.YEAR) < targetDate.get(Calendar.YEAR) ||
					 (cal.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR)
					 && cal.get(Calendar.MONTH) < targetDate.get(Calendar.MONTH));
		
	}

}
