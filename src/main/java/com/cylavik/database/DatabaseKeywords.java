/*
 * Holds the SQLite column and table names that DatabaseHelper builds its CREATE, ALTER and UPDATE
 * statements from, imported statically there.
 */
package com.cylavik.database;

public class DatabaseKeywords {

	/**
	 * Differs from COLUMN_ID, which is the primary key column in all three tables DatabaseHelper
	 * creates.
	 */
	public static final String _ID = "_id";

    /**
     * id, created_at, updated_at, hashId and deleted appear in every table DatabaseHelper creates.
     */
    public static final String COLUMN_ID = "id";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_CREATED_AT = "created_at";
	public static final String COLUMN_HASH_ID = "hashId";
	public static final String COLUMN_DELETE = "deleted";


	public static final String COLUMN_N_TIMES = "ntimes";
	public static final String COLUMN_DAYS_OF_WEEK_FLAG = "daysofweek";
	public static final String COLUMN_REPEAT_TYPE = "repeat_type";
	public static final String COLUMN_REPEAT_TASK_DATE = "repeattask_date";
	public static final String COLUMN_REPEAT_ID = "_repeatinfo_id";
	public static final String REPEAT_TASK_ID = "_repeattask_id";
	public static final String REPEAT_TASK_HASH_ID = "repeattask_hashid";
	public static final String COLUMN_REPEAT_STEP = "day_step";
	public static final String COLUMN_UNTIL_DATE = "end_date";
	public static final String COLUMN_START_DATE = "start_date";
	public static final String COLUMN_REPEAT_METHOD = "repeat_method";
	public static final String COLUMN_STEP = "step";
	public static final String COLUMN_CALENDAR_DATE= "calendar";

	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_PARENT_HASHID = "parentsid";
	public static final String COLUMN_STATUS_DATE = "status_date";
	public static final String COLUMN_DELETE_ONCE = "delete_once";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ALARM_ONCE = "alarm_once";
	public static final String COLUMN_ALARM = "alarm";
	public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_CATEGORY_ONCE = "category_once";
	public static final String COLUMN_STATUS_ONCE = "status_once";
	/**
	 * The value matches the literal name DatabaseHelper gives the repeat-info table, and is also
	 * used as a column in taskitem.
	 */
	public static final String COLUMN_REPEAT_INFO= "repeatinfo";
	public static final String COLUMN_DISPLAY_ORDER = "display_order";

	public static final String COLUMN_REPEATINFO_HASHID = "repeatinfo_hash_id";
	public static final String COLUMN_STATUS_TIME = "status_time";

	// table name
	public static final String TABLE_TASK_ITEM_REPEAT = "task_item_repeat";

	public static final String COLUMN_DATE = "date";

}
