/*
 * Settings screen that shows the calendar preferences, inflated from the pref_calendar XML
 * resource when the fragment is created.
 */
package com.cylavik.activity.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.cylavik.R;

public class CalendarPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_calendar);
    }
}
