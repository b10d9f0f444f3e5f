/*
 * Shared state for every task kind: title, note, date, type, status, category, repeat rule link,
 * alarm and display order. Subclasses decide lateness through ICheckDelay. TaskItemRepeat
 * overrides the date, status and parent-hash accessors, and equals, toString and the copy
 * constructor read through getters, so they pick up those overrides.
 */
package com.cylavik.database.model;

import android.text.TextUtils;

import com.cylavik.enums.TaskType;
import com.selvoria.component.franklinbutton.TaskStatus;

import java.util.Calendar;
import java.util.Date;

public abstract class TaskBase extends CommonModel implements ICheckDelay {

	/**
	 * Marks a task without an alarm; the no-argument and date constructors both start with it.
	 */
	protected static final int ALARM_NONE = -1;

	protected String title;
	protected String note;
	protected Date date;
	protected TaskType taskType;
	protected TaskStatus status = TaskStatus.GOAL;
	protected long category;
	protected long repeatInfoId;
	protected int alarmTime;
	protected int order;

	public TaskBase() {
		category = 1L;
		alarmTime = ALARM_NONE;
	}

	/**
	 * The source's date is cloned and must be non-null; values come from getters, so a
	 * TaskItemRepeat source contributes its occurrence date and status.
	 */
	public TaskBase(TaskBase t) {
		super(t);
		title = t.getTitle();
		note = t.getNote();
		date = (Date) t.getDate().clone();
		taskType = t.getType();
		setStatus(t.getStatus());
		category = t.getCategory();
		repeatInfoId = t.getRepeatInfoId();
		alarmTime = t.getAlarm();
		order = t.getOrder();
	}

	public TaskBase(Date d) {
		date = d;
		category = 1L;
		alarmTime = ALARM_NONE;
	}

	public TaskStatus getStatus() {
		return status;
	}
	
	//RepeatTaskにOverrideされる
	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
	}

	public boolean isDone() {
		return status == TaskStatus.DONE;
	}

	public boolean isFail() {
		return status == TaskStatus.FAIL;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String n) {
		note = n;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date d) {
		date = d;
	}
	
	public Calendar getCalendar() {
		// Each call builds a new Calendar, so changing it does not move the task's date; a null
		// date fails here.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public TaskType getType() {
		return taskType;
	}
	
	public void setType(TaskType t) {
		taskType = t;
	}
	
	/**
	 * Maps an index through TaskType.values(), the same ordinal TaskFactory writes to the type
	 * column.
	 */
	public void setType(int index) {
		taskType = TaskType.values()[index];
	}

	public void setCategory(long cat) {
		category = cat;
	}
	
	public long getCategory() {
		// A stored category of 0 reads as 1, the default the constructors set.
		return category == 0 ? 1L : category;
	}
	
	/**
	 * Plain tasks have no parent: this returns 0 and the setter ignores its value; TaskItemRepeat
	 * overrides both.
	 */
	public long getParentsHashId() {
		return 0;
	}
	public void setParentsHashId(long parentsHashId) {
		
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != this.getClass()) {
			return false;
		}

		TaskBase t = (TaskBase) o;
		// Requires the same concrete class; hash ids, parent hash and timestamps are not compared.
		return (this.id == t.getId()
				&& TextUtils.equals(this.title, t.getTitle())
				&& TextUtils.equals(this.note, t.getNote())
				&& this.getStatus() == t.getStatus()
				&& this.getDate().getTime() == t.getDate().getTime()
				&& this.getAlarm() == t.getAlarm()
				&& this.isDeleted() == t.isDeleted()
				&& this.isFail() == t.isFail()
				&& this.getType() == t.getType()
				&& this.getCategory() == t.getCategory()
				&& this.getRepeatInfoId() == t.getRepeatInfoId()
				&& this.getOrder() == t.getOrder());
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TaskBase : ");
		sb.append("id: ").append(getId());
		sb.append(", hashId: ").append(getHashId());
		sb.append(", title: ").append(getTitle());
		sb.append(", note: ").append(getNote());
		sb.append(", done: ").append(isDone());
		sb.append(", fail: ").append(isFail());
		sb.append(", type: ").append(getType());
		sb.append(", deleted: ").append(isDeleted());
		sb.append(", repeatinfo: ").append(getRepeatInfoId());
		sb.append(", alarm: ").append(getAlarm());
		sb.append(", parentsHashId: ").append(getParentsHashId());
		sb.append(", order: ").append(order);

		return sb.toString();
	}

	public long getRepeatInfoId() {
		return repeatInfoId;
	}

	public void setRepeatInfoId(long repeatInfoId) {
		this.repeatInfoId = repeatInfoId;
	}

	public int getAlarm() {
		return alarmTime;
	}
	
	public void setAlarm(int hourMin) {
		alarmTime = hourMin;
	}
}
