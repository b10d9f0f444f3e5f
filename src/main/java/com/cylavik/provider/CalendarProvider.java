/*
 * Builds Android calendar queries for event instances, either from a given moment to the next
 * midnight or across a span of whole days. Each query returns a CursorLoader that loads
 * asynchronously instead of returning rows. Both queries keep only visible instances and put
 * all-day entries first, then sort by start time. It also checks and requests read-calendar
 * permission, which the queries need.
 */
package com.cylavik.provider;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.cylavik.ApplicationCylavik;
import com.cylavik.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class CalendarProvider {

    /**
     * Shared column list for both queries: instance id, event id, title, begin, end, duration,
     * calendar time zone and all-day flag.
     */
    private static final String[] projection = new String[]{
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.DURATION,
            CalendarContract.Instances.CALENDAR_TIME_ZONE,
            CalendarContract.Events.ALL_DAY
    };

    private Context mContext;

    /**
     * Uses the application context from the app singleton, so the provider does not hold an
     * Activity.
     */
    public CalendarProvider() {
        mContext = ApplicationCylavik.getInstance().getApplicationContext();
    }

    public CalendarProvider(Context context) {
        mContext = context;
    }

    public boolean hasCalendarPermission() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing if permission is already granted. When a rationale is due, it only shows a
     * toast and does not request, so the caller must call again. Otherwise it requests with code
     * 100, which the activity's permission result callback receives.
     */
    public void requestPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CALENDAR)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Toast.makeText(activity, activity.getString(R.string.calendar_permission_request), Toast.LENGTH_SHORT).show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CALENDAR},
                        100);
            }
        }

    }

    public Loader getDayCalendar(Date date) {
        return getDayCalendar(new DateTime(date));
    }

    /**
     * The range starts at the given moment, not at the start of the day, and ends at the next
     * midnight in the date's own zone. Example: 14:30 gives 14:30 until 00:00 the following day.
     */
    public Loader getDayCalendar(DateTime date) {

        // Used only to format the log lines below.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        DateTime startOfTimeRange = date;
        DateTime endOfTimeRange = date.withTimeAtStartOfDay().plusDays(1);

        Log.i("POMOSYNC_LOG", "CALENDAR start : " + df.format(startOfTimeRange.toDate()));
        Log.i("POMOSYNC_LOG", "CALENDAR end : " + df.format(endOfTimeRange.toDate()));

        Log.i("POMOSYNC_LOG", "Calendar start : " + startOfTimeRange.getMillis() + ", end : " + endOfTimeRange.getMillis());
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the begin and end times in epoch milliseconds as two extra path
        // segments, in that order.
        ContentUris.appendId(builder, startOfTimeRange.getMillis());
        ContentUris.appendId(builder, endOfTimeRange.getMillis());

        String selection = CalendarContract.Instances.VISIBLE + " = 1";
        String[] selectionArgs = null;
        return new CursorLoader(mContext, builder.build(), projection, selection,
                selectionArgs, CalendarContract.Instances.ALL_DAY + " DESC, " + CalendarContract.Instances.BEGIN);

    }

    /**
     * Uses whole-day granularity. Both endpoints are turned into Julian day numbers and appended
     * as "from/to".
     */
    public Loader getCalendars(DateTime from, DateTime to) {
        // getRawOffset returns milliseconds and getJulianDay takes the offset in seconds, hence
        // the division by 1000. The raw offset is the zone's standard offset.
        int julianDateFrom = Time.getJulianDay(from.getMillis(), TimeZone.getDefault().getRawOffset() / 1000);

        int julianDateTo = Time.getJulianDay(to.getMillis(), TimeZone.getDefault().getRawOffset() / 1000);
        Uri calendarUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_BY_DAY_URI,
                julianDateFrom + "/" + julianDateTo);
        return new CursorLoader(mContext,
                calendarUri, projection, CalendarContract.Instances.VISIBLE + " = 1",
                null, CalendarContract.Instances.ALL_DAY + " DESC, " + CalendarContract.Instances.BEGIN);
    }

}
