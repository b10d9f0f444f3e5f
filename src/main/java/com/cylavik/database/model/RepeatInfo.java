/*
 * Holds one repeat rule: type, step, count, method, weekday set, and a start and until date. Set
 * the type before the dates. The date setters align a week repeat to run Sunday to Saturday and a
 * month repeat to run from the first to the last day of its month. TaskFactory fills it from a
 * cursor and writes it back as ContentValues.
 */
package com.cylavik.database.model;

import com.cylavik.enums.RepeatMethod;
import com.cylavik.enums.TaskType;
import com.cylavik.enums.WeekFlag;
import com.cylavik.util.EnumUtils;
import com.cylavik.util.RepeatStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

/**
 * 繰り返し情報の保持に対するクラスです。
 * 繰り返しテーブルの各情報を保持します。
 * 
 */
public class RepeatInfo extends CommonModel {
	private TaskType type;
	/**
	 * Defaults until a cursor or caller sets them: step and count of 1, the infinite method, and
	 * no weekdays.
	 */
	private int step = 1;
	private int nTimes = 1;
	private RepeatMethod repeatMethod = RepeatMethod.METHOD_INFINITE;
	private EnumSet<WeekFlag> dayflag = EnumSet.noneOf(WeekFlag.class);
	private Calendar startDate;
	private Calendar untilDate;

	public RepeatInfo() {
		
	}

	/**
	 * Starts and ends the rule on the task's date and copies its type; the fields are assigned
	 * directly, so no week or month alignment happens here.
	 */
	public RepeatInfo(TaskBase task) {
		this.startDate = Calendar.getInstance();
		this.startDate.setTimeInMillis(task.getDate().getTime());
		this.untilDate =  Calendar.getInstance();	
		this.untilDate.setTimeInMillis(task.getDate().getTime());
		this.type = task.getType();
	}

	public TaskType getType() {
		return type;
	}


	public void setType(TaskType type) {
		this.type = type;
	}

	public int getStep() {
		return step;
	}


	public void setStep(int step) {
		this.step = step;
	}


	public int getNTimes() {
		return nTimes;
	}


	public void setNTimes(int times) {
		nTimes = times;
	}


	public RepeatMethod getRepeatMethod() {
		return repeatMethod;
	}

	/**
	 * Maps a stored index through RepeatMethod.values(); an index outside the enum throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRepeatMethod(int methodIndex){
		repeatMethod = RepeatMethod.values()[methodIndex];
	}
	
	public void setRepeatMethod(RepeatMethod method) {
		repeatMethod = method;
	}

	public EnumSet<WeekFlag> getDayFlag(){
		return dayflag;
	}
	
	public void setFlag(EnumSet<WeekFlag>flag){
		dayflag = flag;
	}
	
	public void setFlag(int rawValue){
		dayflag = EnumUtils.decodeWeekEnumSet(rawValue);					
	}
	public Calendar getStartDate() {
		return startDate;
	}
	public void setStartDate(Calendar cal) { 
		// Cloning leaves the caller's calendar unchanged; passing the copy's time to
		// setStartDate(Date) then applies the type-based alignment to it.
		this.startDate = (Calendar) cal.clone();
		this.setStartDate(startDate.getTime());
	}
	public Calendar getUntilDate() {
		return untilDate;
	}
	public void setUntilDate(Calendar cal) {
		this.untilDate = (Calendar) cal.clone();
		this.setUntilDate(cal.getTime());
	}
	
	//週間繰り返しの場合は開始日をその週の日曜日に、
	//月間繰り返しの場合は開始日をその月の1日に揃える。
	public void setStartDate(Date d) {
		if(startDate == null)
			startDate = Calendar.getInstance();
		startDate.setTime(d); //ここでTypeと時間に応じたStartDateを確保する

		if(type == TaskType.TYPE_WEEK_REPEAT){
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so moving back dayDiff - 1
			// days lands on Sunday; a Wednesday (4) moves back 3 days, keeping the time of day.
			int dayDiff = startDate.get(Calendar.DAY_OF_WEEK);
			startDate.add(Calendar.DAY_OF_MONTH, -dayDiff + 1);
		}else if(type == TaskType.TYPE_MONTH_REPEAT){
			startDate.set(Calendar.DAY_OF_MONTH, 1);
		}
	}
	public void setUntilDate(Date d) {
		if(untilDate == null)
			untilDate = Calendar.getInstance();
		untilDate.setTime(d);
		if(type==TaskType.TYPE_WEEK_REPEAT){
			// Saturday, the end of the week started on Sunday.
			untilDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		}
	
		else if(type == TaskType.TYPE_MONTH_REPEAT){
			// getActualMaximum gives that month's length, so February in a leap year ends on the
			// 29th.
			untilDate.set(Calendar.DAY_OF_MONTH, untilDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	public String toString() {
		String result;
		// Only the repeat types listed here have a text form; plain types or a null type throw
		// RuntimeException.
		if (type == TaskType.TYPE_DAY_REPEAT_DAILY) {
			result = RepeatStringUtils.dayTypeToString(this);
		} else if (type == TaskType.TYPE_DAY_REPEAT_WEEKLY) {
			result = RepeatStringUtils.dayRepeatWeeklyToString(this, true);
		} else if (type == TaskType.TYPE_WEEK_REPEAT) {
			result = RepeatStringUtils.dayRepeatWeeklyToString(this, false);
		} else if (type == TaskType.TYPE_DAY_REPEAT_MONTHLY
				|| type == TaskType.TYPE_MONTH_REPEAT) {
			result = RepeatStringUtils.monthlyToString(this);
		} else {
			throw new RuntimeException("error occur");
		}

		return result;
	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		RepeatInfo newOne = (RepeatInfo)super.clone();
		// The calendars and weekday set are copied so edits to the clone leave this rule intact;
		// both dates must be non-null.
		newOne.startDate = (Calendar) this.startDate.clone();
		newOne.untilDate = (Calendar) this.untilDate.clone();
		newOne.dayflag = this.dayflag.clone();
		return newOne;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != this.getClass()) {
			return false;
		}

		RepeatInfo info = (RepeatInfo) o;

		// Ids and hash ids are not compared, so two rows with identical rule settings are equal.
		return 	(this.type == info.getType()
			&& this.deleted == info.isDeleted()
			&& this.step == info.getStep()
			&& this.nTimes == info.getNTimes()
			&& this.repeatMethod == info.getRepeatMethod()
			&& this.getDayFlag().equals(info.getDayFlag())
			&& this.startDate.equals(info.getStartDate())
			&& this.untilDate.equals(info.getUntilDate()));
	}
}
