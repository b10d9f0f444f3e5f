/*
 * Converts between Android Cursor rows, the task model objects and ContentValues used to write
 * them back. createTaskItem(Cursor) reads the row's type column. It sends the four plain types to
 * the date/_id/hashId column set, and the repeat types to the repeattask_ column set, which builds
 * a TaskItemRepeat. createRepeatInfo reads a repeat rule and prefers aliased column names when the
 * cursor carries them. The update methods stamp updated_at with the current time and write enums
 * as ordinals. The create methods first give the model a fresh random hash id, then reuse the
 * matching update method and add created_at.
 */
package com.cylavik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.database.model.TaskItemMonth;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.database.model.TaskItemWeek;
import com.cylavik.database.model.TaskItemYear;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;
import com.cylavik.util.EnumUtils;
import com.selvoria.component.franklinbutton.TaskStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * TaskFactory is for creation of task elements depending on type.
 */
public class TaskFactory {

	/**
	 * Builds an empty task of one of the four plain types for the given date; repeat and section
	 * types throw IllegalStateException, so callers must not pass them here.
	 */
	public static TaskBase create(TaskType type, Date date) {
		switch (type) {
		case TYPE_DAY:
			return new TaskItem(date);
		case TYPE_WEEK:
			return new TaskItemWeek(date);
		case TYPE_MONTH:
			return new TaskItemMonth(date);
		case TYPE_YEAR:
			return new TaskItemYear(date);
		default:
			throw new IllegalStateException("Unknown task type");
		}
	}
	
	/**
	 * The cursor must be positioned on a row with a type column; that integer, mapped by
	 * TaskType.fromInt, decides which column set is read, and types outside both groups throw
	 * RuntimeException.
	 */
	public static TaskBase createTaskItem(Cursor c) {
		TaskBase t;
		int type = c.getInt(c.getColumnIndex("type"));
		TaskType taskType = TaskType.fromInt(type);
				
		switch (taskType) {
		case TYPE_DAY:
		case TYPE_WEEK:
		case TYPE_MONTH:
		case TYPE_YEAR:
			t = createTaskItem(c, taskType);
			break;
		case TYPE_DAY_REPEAT_DAILY:
		case TYPE_DAY_REPEAT_WEEKLY:
		case TYPE_DAY_REPEAT_MONTHLY:
		case TYPE_DAY_REPEAT:
		case TYPE_WEEK_REPEAT:
		case TYPE_MONTH_REPEAT:
			t = createRepeatTaskItem(c, taskType);
			break;
		default:
			throw new RuntimeException(
					"Unknown type type creation " + taskType.name());
		}
		return t;
		
	}
	//CommonModelの各フィールドに読み込んだ値をセットし返す
	public static RepeatInfo createRepeatInfo(Cursor cursor) {
		RepeatInfo ri = new RepeatInfo();	
		// getColumnIndex returns -1 for an absent column, so the aliased name is used when the
		// cursor exposes it and the plain id column otherwise; the hash id below follows the same
		// rule.
		if(cursor.getColumnIndex("_repeatinfo_id") >= 0)
			ri.setId(cursor.getLong(cursor.getColumnIndex("_repeatinfo_id")));
		else
			ri.setId(cursor.getLong(cursor.getColumnIndex("id")));
		if(cursor.getColumnIndex("repeatinfo_hash_id") >= 0)
			ri.setHashId(cursor.getLong(cursor.getColumnIndex("repeatinfo_hash_id")));
		else
			ri.setHashId(cursor.getLong(cursor.getColumnIndex("hashId")));
		// The type is set before the dates on purpose: the RepeatInfo date setters align week and
		// month repeats by the type they already hold, so reading the dates first would leave them
		// unaligned.
		ri.setType(TaskType.fromInt(cursor.getInt(cursor.getColumnIndex("repeat_type"))));
		ri.setNTimes(cursor.getInt(cursor.getColumnIndex("ntimes")));
		ri.setRepeatMethod(cursor.getInt(cursor.getColumnIndex("repeat_method")));
		// The stored integer is turned into a WeekFlag set by setFlag(int), the counterpart of the
		// EnumUtils.encodeEnumSet call used when writing.
		int daysOfWeekFlag = cursor.getInt(cursor.getColumnIndex("daysofweek"));
		ri.setFlag(daysOfWeekFlag);
		int startDateInt = cursor.getInt(cursor.getColumnIndex("start_date"));
		ri.setStartDate(DateUtils.dbIntToCalendar(startDateInt));
		int untilDateInt = cursor.getInt(cursor.getColumnIndex("end_date"));
		ri.setUntilDate(DateUtils.dbIntToCalendar(untilDateInt));
		ri.setStep(cursor.getInt(cursor.getColumnIndex("day_step")));
		
		return ri;
	}

		
	/**
	 * Reads one repeat occurrence row; its date, id and hash come from the repeattask_ prefixed
	 * columns and its rule link from repeatinfo_hash_id.
	 */
	private static TaskBase createRepeatTaskItem(Cursor c, TaskType taskType) {
		Date d = DateUtils.dbIntToDate(c.getInt(c.getColumnIndex("repeattask_date")));
		TaskItemRepeat t = new TaskItemRepeat(taskType.ordinal(), d);
		t.setDate(d);
		t.setId(c.getInt(c.getColumnIndex("_repeattask_id")));
		t.setCreated_at(new Date(c.getLong(c.getColumnIndex("created_at"))));
		t.setUpdated_at(new Date(c.getLong(c.getColumnIndex("updated_at"))));
		t.setParentsHashId(c.getLong(c.getColumnIndex("parentsid")));
		t.setHashId(c.getLong(c.getColumnIndex("repeattask_hashid")));
		// On a TaskItemRepeat this setter stores into deleteOnce, and setStatus below stores into
		// statusOnce, so these columns describe this single occurrence only.
		t.setDeleted((c.getInt(c.getColumnIndex("deleted")) == 1) ? true
				: false);
		t.setTitle(c.getString(c.getColumnIndex("title")));
		t.setNote(c.getString(c.getColumnIndex("note")));
		t.setStatus(TaskStatus
				.fromInt(c.getInt(c.getColumnIndex("status"))));
		t.setType(taskType);
		t.setAlarm((c.getInt(c.getColumnIndex("alarm"))));
		t.setCategory(c.getInt(c.getColumnIndex("category")));
		t.setRepeatInfoId(c.getLong(c.getColumnIndex("repeatinfo_hash_id")));
		t.setOrder((c.getInt(c.getColumnIndex("display_order"))));
		return t;
	}

	/**
	 * Reads a plain task row; taskType.createTask builds the object for the date before the shared
	 * fields are filled in.
	 */
	public static TaskBase createTaskItem(Cursor c, TaskType taskType) {
		
		Date d = DateUtils.dbIntToDate(c.getInt(c.getColumnIndex("date")));
		TaskBase t = taskType.createTask(d);
		t.setId(c.getInt(c.getColumnIndex("_id")));
		t.setCreated_at(new Date(c.getLong(c.getColumnIndex("created_at"))));
		t.setUpdated_at(new Date(c.getLong(c.getColumnIndex("updated_at"))));
		t.setHashId(c.getLong(c.getColumnIndex("hashId")));
		// Only a stored 1 counts as deleted; any other integer reads as not deleted.
		t.setDeleted((c.getInt(c.getColumnIndex("deleted")) == 1) ? true
				: false);
		t.setTitle(c.getString(c.getColumnIndex("title")));
		t.setNote(c.getString(c.getColumnIndex("note")));
		t.setStatus(TaskStatus
				.fromInt(c.getInt(c.getColumnIndex("status"))));
		t.setType(taskType);
		t.setAlarm((c.getInt(c.getColumnIndex("alarm"))));
		t.setCategory(c.getInt(c.getColumnIndex("category")));
		t.setOrder((c.getInt(c.getColumnIndex("display_order"))));
		// A joined query names the repeat link repeatinfo_hash_id; the plain task table names it
		// repeatinfo.
		if(c.getColumnIndex("repeatinfo_hash_id") >= 0)
			t.setRepeatInfoId(c.getLong(c.getColumnIndex("repeatinfo_hash_id")));
		else
			t.setRepeatInfoId(c.getLong(c.getColumnIndex("repeatinfo")));
		t.setDate(d);	
		return t;
	}

	/**
	 * Builds update values for a plain task; id and created_at are left out, so an update leaves
	 * them untouched. Status and type are written as ordinals, so their stored meaning depends on
	 * the enums' declaration order.
	 */
	public static ContentValues updateConventValues(TaskBase task) {
		ContentValues values = new ContentValues();
		values.put("updated_at", System.currentTimeMillis());
		values.put("hashId", task.getHashId());
		values.put("deleted", task.isDeleted());
		values.put("title", task.getTitle());
		values.put("note", task.getNote());
		values.put("status", task.getStatus().ordinal());
		values.put("type", task.getType().ordinal());
		values.put("alarm", task.getAlarm());
		values.put("category", task.getCategory());
		values.put("date", DateUtils.dateToDbInt(task.getDate()));
		values.put("repeatinfo", task.getRepeatInfoId());
		values.put("display_order", task.getOrder());
		return values;
	}

	/**
	 * Adds the status calendar in two forms: status_date as a DateUtils day integer and
	 * status_time as epoch milliseconds.
	 */
	public static ContentValues updateConventValues(TaskBase task, Calendar cal) {
		ContentValues values = updateConventValues(task);
		values.put("status_date", DateUtils.dateToDbInt(cal));
		values.put("status_time", cal.getTimeInMillis());
		return values;
	}
	
	public static ContentValues createContentValues(TaskBase task) {
		// The hash comes from the low 64 bits of a random UUID passed through Math.abs. It is
		// stored on the task before updateConventValues runs because that method reads getHashId,
		// so the caller's task keeps the new hash. The status columns get
		// DateUtils.getClearedToday().
		long hashId = Math.abs(UUID.randomUUID().getLeastSignificantBits());
		task.setHashId(Math.abs(hashId));
		ContentValues values = updateConventValues(task,
																	DateUtils.getClearedToday());
		values.put("created_at", System.currentTimeMillis());
		return values;
	}

	/**
	 * Writes only the hash, parent hash, occurrence date and status; for a TaskItemRepeat getDate
	 * and getStatus return statusDate and statusOnce rather than the base fields.
	 */
	public static ContentValues updateRepeatConventValues(TaskBase task) {
		ContentValues values = new ContentValues();
		values.put("updated_at", System.currentTimeMillis());
		values.put("hashId", task.getHashId());
		values.put("parentsid",
				task.getParentsHashId());
		values.put("status_date",
				DateUtils.dateToDbInt(task.getDate()));
		values.put("status_once", task.getStatus()
				.ordinal());
		return values;
	}

	public static ContentValues createRepeatContentValues(TaskBase task) {
		// Same hash scheme as for plain tasks; the hash is set before updateRepeatConventValues
		// reads it.
		long hashId = Math.abs(UUID.randomUUID().getLeastSignificantBits());
		task.setHashId(hashId);
		ContentValues values = updateRepeatConventValues(task);
		values.put("created_at", System.currentTimeMillis());
		return values;
	}

	/**
	 * Type, repeat method, start date and until date must be non-null, since each is dereferenced.
	 * The calendar column repeats the start date as an eight-digit year-month-day string.
	 */
	public static ContentValues updateContentValues(RepeatInfo ri) {
		ContentValues values = new ContentValues();
		values.put("updated_at", System.currentTimeMillis());
		values.put("hashId", ri.getHashId());
		values.put("deleted", ri.isDeleted());
		values.put("repeat_type", ri.getType().ordinal());
		values.put("day_step", ri.getStep());
		values.put("repeat_method", ri.getRepeatMethod().ordinal());
		values.put("ntimes", ri.getNTimes());
		values.put("daysofweek", EnumUtils.encodeEnumSet(ri.getDayFlag()));
		values.put("start_date", DateUtils.dateToDbInt(ri.getStartDate()));
		values.put("end_date", DateUtils.dateToDbInt(ri.getUntilDate()));
		values.put("calendar", DATE_FORMAT.format(ri.getStartDate().getTime()));
		return values;
	}
		
	/**
	 * The passed RepeatInfo is changed in place to carry the new hash before its values are built.
	 */
	public static ContentValues createContentValues(RepeatInfo ri) {
		//ランダムなHash値生成
		long hashId = Math.abs(UUID.randomUUID().getLeastSignificantBits());
		ri.setHashId(hashId);		
		ContentValues values = updateContentValues(ri);	
		values.put("created_at", System.currentTimeMillis());
		return values;
	}
		
	/**
	 * Uses the default locale and time zone; it only formats the start date for the calendar
	 * column.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

}
