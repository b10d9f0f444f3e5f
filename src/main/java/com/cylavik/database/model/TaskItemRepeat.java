/*
 * One occurrence of a repeating task. Its date, status and deletion come from the per-occurrence
 * fields statusDate, statusOnce and deleteOnce rather than the base fields. The base setters for
 * status and deletion are redirected to those fields.
 */
package com.cylavik.database.model;

import com.cylavik.enums.TaskType;
import com.selvoria.component.franklinbutton.TaskStatus;

import java.util.Calendar;
import java.util.Date;

/**
 * 繰り返しのタスクを扱うためのクラス
 * タスクの一部の値に関しては基底クラスの変数ではなく、このクラスの変数を使用する。
 *
 */
public class TaskItemRepeat extends TaskBase {

	private TaskStatus statusOnce;
	private Calendar statusDate;
	private boolean deleteOnce;
	private long parentsHashId;
	
	/**
	 * Sets the type by ordinal and starts the occurrence as GOAL and not deleted, dated at the
	 * given date.
	 */
	public TaskItemRepeat(int taskType, Date date) {
		super(date);
		setType(taskType);
		statusOnce = TaskStatus.GOAL;
		statusDate = Calendar.getInstance();
		statusDate.setTime(date);
		deleteOnce = false;
	}

	/**
	 * Leaves statusOnce unset, so getStatus returns null until setStatus or setStatusOnce is
	 * called.
	 */
	public TaskItemRepeat(Date date) {
		super(date);
		statusDate = Calendar.getInstance();
		statusDate.setTime(date);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		TaskItemRepeat newOne = (TaskItemRepeat)super.clone();
		newOne.statusDate = (Calendar)this.statusDate.clone();
		return newOne;
	}

	@Override
	public boolean checkDelay(Calendar targetDate, TaskType type) {
		// RepeatTaskは遅延チェックを行わない
		return false;
	}

	/**
	 * Returns the occurrence date, so setDate changes only the base field and does not alter what
	 * this returns.
	 */
	@Override
	public Date getDate() {
		return statusDate.getTime();
	}

	@Override
	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		c.setTime(statusDate.getTime());
		return c;
	}

	@Override
	public TaskStatus getStatus() {
		return statusOnce;
	}

	
	/**
	 * このクラスのステータスは、status変数によらず、statusOnceが参照される。
	 * 基底クラスのsetStatusからの呼び出し時も、statusOnceに設定。
	 * 基底クラスのsetDeletedからの呼び出し時はdeleteOnceとして処理。
	 *
	 */
	@Override
	public void setDeleted(boolean deleted) {
		this.setDeleteOnce(deleted);
	}

	public void setStatusOnce(TaskStatus status) {
		this.statusOnce = status;
	}

	@Override
	public void setStatus(TaskStatus status) {
		this.statusOnce = status;
	}
	
	@Override
	public boolean isFail() {
		return this.statusOnce == TaskStatus.FAIL;
	}
	
	@Override
	public boolean isDone() {
		return this.statusOnce == TaskStatus.DONE;
	}

	@Override
	public long getParentsHashId() {
		return parentsHashId;
	}

	@Override
	public void setParentsHashId(long parentsHashId) {
		this.parentsHashId = parentsHashId;
	}

	public Calendar getStatusOnceCalendar() {
		return statusDate;
	}

	public void setStatusOnceDate(Calendar cal) {
		// Stores the caller's calendar itself, not a copy, and getStatusOnceCalendar hands that
		// same object back.
		statusDate = cal;
	}

	public boolean isDeleteOnce() {
		return deleteOnce;
	}
	@Override
	public boolean isDeleted() {
		// Deleted when this occurrence is deleted or the base record's flag is set.
		return deleteOnce || super.isDeleted();
	}
	public void setDeleteOnce(boolean deleted) {
		deleteOnce = deleted;
	}
	
}
