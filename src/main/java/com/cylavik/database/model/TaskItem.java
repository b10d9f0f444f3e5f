/*
 * A single-day task whose delay test compares exact instants.
 */
package com.cylavik.database.model;

import android.text.TextUtils;

import com.cylavik.enums.TaskType;

import java.util.Calendar;
import java.util.Date;

public class TaskItem extends TaskBase {
	
	public TaskItem() {
		super();
	}
	
	/**
	 * Only this constructor sets TYPE_DAY; the no-argument one leaves the type unset and the copy
	 * constructor keeps the source's type.
	 */
	public TaskItem(Date date) {
		super(date);
		setType(TaskType.TYPE_DAY);
	}
	
	public TaskItem(TaskBase base) {
		super(base);
	}

	@Override
	public boolean equals(Object o) {

		if (super.equals(o)) {

			TaskBase t = (TaskBase) o;
			return (this.id == t.getId()
					&& TextUtils.equals(this.title, t.getTitle())
					&& TextUtils.equals(this.note, t.getNote())
					&& this.status == t.getStatus()
					&& this.date.getTime() == t.getDate().getTime()
					&& this.isDeleted() == t.isDeleted() 
					&& this.isFail() == t.isFail()
					&& this.getType() == t.getType()
					&& this.getCategory() == t.getCategory());
		}
		return false;
	}
	@Override
	public boolean checkDelay(Calendar targetDate, TaskType type) {
		// Late whenever the task's instant is strictly before the target's, even earlier on the
		// same day; the type argument is ignored.
		return this.getDate().getTime() < targetDate.getTimeInMillis();
	}

}
