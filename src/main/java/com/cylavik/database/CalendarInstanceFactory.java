/*
 * Builds a CalendarInstance from the current row of a calendar Instances cursor, copying the id,
 * event id, title, begin, end, duration and all-day flag by column name.
 */
package com.cylavik.database;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.cylavik.database.model.CalendarInstance;

public class CalendarInstanceFactory {
	//create the Instances info object from Cursor
	public static final CalendarInstance createCalendarInstance(final Cursor cursor){
		// The cursor must already be on a row, and its projection must include every column read
		// here, because each value is looked up by column name.
		CalendarInstance c = new CalendarInstance();

		c.setId(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances._ID)));
		c.setEventId(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)));
		c.setTitle(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE)));
		c.setBegin(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)));
		c.setEnd(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END)));
		c.setDuration(cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.DURATION)));
		// Only a stored value of exactly 1 becomes true; 0 or any other number becomes false.
		c.setAllday(cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) == 1);

		return c;
	}
}
