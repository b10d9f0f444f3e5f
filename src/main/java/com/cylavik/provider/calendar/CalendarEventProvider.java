/*
 * Queries the calendar provider's Instances table for one day and turns each row into a
 * CalendarEvent. getEvents puts the day's range into the URI, lets the query filter and sort, then
 * reads the cursor columns by position in PROJECTION order.
 */
package com.cylavik.provider.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Reads calendar instances from CalendarContract; needs READ_CALENDAR.
 */
public class CalendarEventProvider {

    /**
     * getEvents reads the cursor at indexes 0 to 4 in this order, so any change here must be
     * mirrored there.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY
    };

    private Context mContext;

    public CalendarEventProvider(Context context) {
        mContext = context;
    }

    /**
     * The visible instances of the day of the given time, all-day ones first, then by start.
     */
    public List<CalendarEvent> getEvents(DateTime day) {
        // Any time of the day maps to that day's midnight in the DateTime's zone, and the next
        // midnight ends the range.
        DateTime start = day.withTimeAtStartOfDay();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, start.getMillis());
        ContentUris.appendId(builder, start.plusDays(1).getMillis());

        List<CalendarEvent> events = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(builder.build(), PROJECTION,
                CalendarContract.Instances.VISIBLE + " = 1", null,
                CalendarContract.Instances.ALL_DAY + " DESC, " + CalendarContract.Instances.BEGIN);
        // A null cursor gives an empty list rather than an error.
        if (c != null) {
            while (c.moveToNext()) {
                events.add(new CalendarEvent(c.getLong(0), c.getString(1), c.getLong(2),
                        c.getLong(3), c.getInt(4) == 1));
            }
            c.close();
        }
        return events;
    }
}
