/*
 * Shows an integer setting as a seek bar preference whose bar runs from 0 to maximum minus
 * minimum, so the bar works in offsets from minimum while stored values and the change listener
 * use absolute values. init reads range, step and suffix from XML, and onSetInitialValue loads or
 * persists the starting value, clamps or snaps it, and keeps it as an offset in oldValue.
 * onCreateView builds the row and moves the bar to that offset. Each progress change is snapped to
 * the interval, offered to the change listener and, if accepted, written to shared preferences at
 * once.
 */
package com.selvoria.component.seekbarprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvoria.component.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener{

	private static final String TAG = "SeekBarPrefs";
	private static final boolean DEBUG_PREFS = false;

	private int maximum = 100;
	private int minimum = 0;
	private int interval = 20;
	private int defaultValue = -1;
	private String postfix = "secs";
	/**
	 * Current bar offset from minimum, not the stored value; onCreateView reads it and a rejected
	 * change restores it.
	 */
	private float oldValue = 25;

	private TextView titleView;
	private TextView monitorBox;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		devlog("SeekBarPerf::SeekBarPerf");
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		devlog("SeekBarPerf::init");
		TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, 0, 0);
		try {
			maximum = t.getInt(R.styleable.SeekBarPreference_seekbar_maximum, 100);
			minimum = t.getInt(R.styleable.SeekBarPreference_seekbar_minimum, 0);
			// The XML fallback step is 5, which replaces the field's initial 20.
			interval = t.getInt(R.styleable.SeekBarPreference_seekbar_interval, 5);
			if (t.hasValue(R.styleable.SeekBarPreference_seekbar_postfix)) {
				postfix = t.getString(R.styleable.SeekBarPreference_seekbar_postfix);
			}
		} finally {
			t.recycle();
		}
	}

	/**
	 * Inflates the seek bar layout and binds it to the current value.
	 * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		devlog("SeekBarPerf::onCreateView");
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.seek_bar_pref, parent, false);
		monitorBox = (TextView)view.findViewById(R.id.prefs_seekbar_monitor);
		monitorBox.setText(minimum + postfix);
		TextView title = (TextView)view.findViewById(R.id.prefs_seekbar_title);
		title.setText(getTitle().toString());
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.prefs_seekBar);
		// For example, minimum 10 and maximum 110 give a bar of 0 to 100.
		seekBar.setMax(maximum - minimum);
		// The listener is attached before setProgress, so a non-zero saved offset runs
		// onProgressChanged, which fills in the monitor text; at offset 0 the minimum already
		// shown is correct.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress((int) oldValue);

		devlog(String.format("onCreateView : %s : %d", getTitle(), (int) oldValue ));
		return view;
	}

	private void devlog(String message) {
		if(DEBUG_PREFS) {
			Log.v(TAG, message);
		}
	}


	/**
	 * Snaps the progress to the interval and persists it if the change
	 * listener accepts the new value.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		devlog ("SeekBarPerf::onProgressChanged");
		// Snaps to the nearest multiple of interval, e.g. progress 23 with interval 5 gives
		// round(4.6) = 5, so 25. A snap past the end of the bar stops at the end.
		int newValue = Math.min(Math.round((float)progress / (float)interval) * interval, maximum - minimum);
		// The listener sees the absolute value that would be stored. If it rejects the value, the
		// previous offset is restored and nothing is stored.
		if (!callChangeListener(newValue + minimum)) {
			seekBar.setProgress((int) oldValue);
			return;
		}
		seekBar.setProgress(newValue);
		oldValue = newValue;
		monitorBox.setText(String.valueOf(minimum + newValue) + postfix);
		updatePreference(newValue + minimum);
		
		devlog(String.format("onProgressChanged : %s : %d", getTitle(), newValue + minimum ));
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads android:defaultValue as an int, falling back to 50.
		int dv = a.getInt(index, 50);
		devlog("SeekBarPerf::onGetDefaultValue : " + dv);
		return dv;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {              
		// A stored value falls back to 25 when the key is absent; a fresh default is persisted as
		// given, before validation.
		int temp = restoreValue ? getPersistedInt(25) : (Integer) defaultValue;
		if (!restoreValue){
			persistInt(temp);
		}
		temp = validateValue(temp);
		// Converts to a bar offset; for example, minimum 10 and value 23 with interval 5 snap to
		// 25, kept as 15.
		temp -= minimum;
		oldValue = temp;

		devlog(String.format("SeekBarPerf::onSetInitialValue - %s : %d", getKey(), temp ));
	}

	private int validateValue(int value) {
		devlog("SeekBarPerf::validateValue");
		// Out-of-range values are clamped and not snapped, and interval must be non-zero for the
		// modulo below.
		if ((value) > maximum){
			value = maximum;
		} else if ((value) < minimum){
			value = minimum;
		} else if (((value) % interval) != 0){
			value = Math.round((float)value / (float)interval) * interval;
		}
		return value;
	}

	private void updatePreference(int newValue) {
		devlog(String.format("updatePreference : %s, %d", getTitle(), newValue ));
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(getKey(), newValue);
		// commit writes the change synchronously.
		editor.commit();
	}


}
