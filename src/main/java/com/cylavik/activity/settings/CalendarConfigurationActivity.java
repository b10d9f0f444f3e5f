/*
 * Shows the calendar preference screen under a white-titled toolbar and, when tracking is enabled,
 * reports one screen view to analytics. A CalendarPreferencesFragment fills the content frame, and
 * any menu item or the back key just closes the activity.
 */
package com.cylavik.activity.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.util.GlobalSettings;

public class CalendarConfigurationActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pref_with_actionbar);

		// Obtain the shared Tracker instance.
		if (GlobalSettings.getInstance().checkTrackerEnabled()) {
			ApplicationCylavik application = (ApplicationCylavik) getApplication();
			Tracker mTracker = application.getTracker(
					ApplicationCylavik.TrackerName.APP_TRACKER);
			mTracker.setScreenName(getLocalClassName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(0xFFFFFFFF);
		String title = this.getResources().getString(R.string.display_calendar);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// replace() swaps in a fresh fragment, so when onCreate runs again after recreation the
		// frame still holds a single preferences fragment and not a stack of them.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new CalendarPreferencesFragment())
				.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is not checked, so the up arrow and any other menu item all close the
		// screen.
		this.finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		switch (keyCode)  {

			case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;

			default:
				break;
		}

		// Every key reports as handled, including keys other than back, so none of them reach the
		// default handling.
		return true;
	}
}
