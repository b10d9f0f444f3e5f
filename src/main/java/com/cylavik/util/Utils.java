/*
 * Static helpers for joining arrays, converting dp to pixels, reading resource id arrays, choosing
 * per-type date patterns and sending analytics events.
 */
package com.cylavik.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.google.android.gms.analytics.HitBuilders;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.enums.TaskType;

import java.util.Arrays;
import java.util.Calendar;

public class Utils {

    /**
     * b may be null, then a itself is returned.
     */
    public static String[] concat(String[] a, String[] b) {
        if (b == null) {
            return a;
        }
        // copyOf pads the new slots with null, and arraycopy then fills them from b; [x] and [y,
        // z] give [x, y, z].
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The resource ids of a typed array of @id references.
     */
    public static int[] getIdArray(Resources res, int arrayRes) {
        TypedArray ta = res.obtainTypedArray(arrayRes);
        int[] ids = new int[ta.length()];
        for (int i = 0; i < ids.length; i++) {
            // An entry that is not a resource reference gives 0.
            ids[i] = ta.getResourceId(i, 0);
        }
        // TypedArrays are pooled and must be recycled once read.
        ta.recycle();
        return ids;
    }

    /**
     * SimpleDateFormat pattern for the type's period.
     */
    public static String getStringFormat(Resources res, TaskType type) {
        // Chooses by the same unit as DateUtils.getDiffByType, with the date pattern as the
        // default.
        switch (type.getCalendarDiffType()) {
            case Calendar.WEEK_OF_MONTH:
                return res.getString(R.string.date_format_week_only);
            case Calendar.MONTH:
                return res.getString(R.string.date_format_month_only);
            case Calendar.YEAR:
                return res.getString(R.string.date_format_year_only);
            default:
                return res.getString(R.string.date_format_date_only);
        }
    }

    public static void trackerEvent(String category, String action, String label) {
        // Nothing is sent while the global tracker setting is off; otherwise the event goes to the
        // app tracker.
        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
            ApplicationCylavik.getInstance()
                    .getTracker(ApplicationCylavik.TrackerName.APP_TRACKER)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory(category).setAction(action).setLabel(label).build());
        }
    }
}
