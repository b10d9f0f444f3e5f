/* Stand-in for a Google Analytics tracker (see GoogleAnalytics.java): logs each hit. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        // Null if unset; the real tracker leaves unset fields out.
        params.put("screenName", screenName);
        Log.i("Analytics", trackingId + " would send " + params);
    }
}
