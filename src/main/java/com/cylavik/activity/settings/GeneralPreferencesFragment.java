package com.cylavik.activity.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.cylavik.R;

/**
 * General settings; the calendar setting is shown here too, so it can be turned back on.
 */
public class GeneralPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_calendar);
    }
}
