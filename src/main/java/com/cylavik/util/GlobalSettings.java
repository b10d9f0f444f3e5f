/*
 * Keeps app-wide preferences behind a static instance that the constructor registers. Construction
 * reads the analytics flag from resources, and reads the last review type, the widget display date
 * and the large-layout flag from the default SharedPreferences into fields. The setters for those
 * cached values update the field first, then write through with apply(). The remaining getters
 * cache nothing: on every call they reopen the default SharedPreferences through the application
 * instance, so they see changes made elsewhere at once. getInstance returns null until the
 * constructor has run, and each later construction replaces the registered instance.
 */
package com.cylavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.enums.ReviewType;

import java.util.Calendar;

public class GlobalSettings {

    /**
     * Set only by the constructor, so the most recently constructed object wins.
     */
    private static GlobalSettings sInstance;
    private boolean trackerEnabled;
    private SharedPreferences prefs;
    private ReviewType lastViewReview;
    private Calendar widgetDisplayCalendar;
    private boolean mLargeLayout;

    public GlobalSettings(Context context) {
        Resources res = context.getResources();
        sInstance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Fixed for the life of this object; no setter changes it.
        trackerEnabled = res.getBoolean(R.bool.googleAnalysisEnabled);

        // Defaults to DAY; a stored string that names no ReviewType constant makes valueOf throw
        // IllegalArgumentException during construction.
        String lastViewReviewStr = prefs.getString("last_view_reviews", ReviewType.DAY.name());
        lastViewReview = ReviewType.valueOf(lastViewReviewStr);

        // When the key is absent, the default is the millisecond value of
        // DateUtils.getClearedToday().
        long l = prefs.getLong("widgetDisplayCalendar",
                DateUtils.getClearedToday().getTimeInMillis());
        widgetDisplayCalendar = Calendar.getInstance();
        widgetDisplayCalendar.setTimeInMillis(l);

        mLargeLayout = prefs.getBoolean("widgetLargeLayout", false);
    }

    /**
     * Only reads the field, so callers get null if no GlobalSettings has been built in this
     * process yet.
     */
    public static synchronized GlobalSettings getInstance() {
        return sInstance;
    }

    public boolean checkTrackerEnabled() {
        return trackerEnabled;
    }

    public ReviewType getLastViewReview() {
        return lastViewReview;
    }

    /**
     * The field changes before the write, so getLastViewReview returns the new value even while
     * apply() is still persisting it; a null review throws NullPointerException at name() after
     * the field is set.
     */
    public void setLastViewReview(ReviewType review) {
        this.lastViewReview = review;

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("last_view_reviews", lastViewReview.name());
        ed.apply();
    }

    /**
     * Returns a fresh Calendar, so a caller that mutates the result cannot alter the stored
     * display date.
     */
    public Calendar getWidgetDisplayCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(widgetDisplayCalendar.getTimeInMillis());
        return cal;
    }

    /**
     * Copies only the milliseconds into the existing field, so later changes to the caller's
     * Calendar do not leak in.
     */
    public void setWidgetDisplayCalendar(Calendar time) {
        long t = time.getTimeInMillis();
        widgetDisplayCalendar.setTimeInMillis(t);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("widgetDisplayCalendar", t);
        ed.apply();
    }

    public boolean isLargeLayout() {
        return mLargeLayout;
    }

    public void setLargeLayout(boolean largeLayout) {
        // Skips the preference write when the value is unchanged.
        if (mLargeLayout != largeLayout) {
            mLargeLayout = largeLayout;

            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("widgetLargeLayout", largeLayout);
            ed.apply();
        }
    }

    /**
     * Read fresh on each call, defaulting to true when the key was never written.
     */
    public boolean getSettingAlaramVibe() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("taskAlarmVibrate", true);
    }

    public String getAlarmRingtonUriString() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        // Falls back to the system notification sound content URI when no ringtone has been
        // chosen.
        return prefs.getString("taskAlarmRingTone", "content://settings/system/notification_sound");
    }

    public boolean getSettingShowDelayTask() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("showDelayTask", true);
    }

    public boolean getSettingShowDelayOnToday() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("showDelayTaskOnToday", true);
    }

    public boolean getSettingAlarmDelayTask() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("alaramDelayTask", true);
    }

    public boolean getDelayTaskFirst() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("delayTaskFirst", true);
    }

    public boolean getDisplaySchedule() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("displayDaySchedule", true);
    }

    public boolean getSettingCollectDoneDown() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The only one of these boolean settings whose default is false.
        return prefs.getBoolean("collectDoneDown", false);
    }

    public boolean getSettingHighlightDelay() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("highlightDelayTask", true);
    }

    public boolean getSettingDisplayWidgetHeader() {
        Context context = ApplicationCylavik.getInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("widget_control_header", true);
    }
}
