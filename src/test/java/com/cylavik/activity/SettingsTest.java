package com.cylavik.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.settings.CalendarConfigurationActivity;
import com.cylavik.activity.settings.ConfigurationActivity;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PreferenceFragment fragment;

    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == fragment.findPreference(key)) list.performItemClick(null, i, i);
        Ui.idle();
    }

    private static int widgetUpdates() {
        int n = 0;
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void preferencesChangeWhatTheirReadersDo() {
        Calendar today = DateUtils.getClearedToday(), yesterday = (Calendar) today.clone(), tomorrow = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        tomorrow.add(Calendar.DATE, 1);
        TaskProviderHelper.getInstance().updateTask(Ui.task(TaskType.TYPE_DAY, "late", yesterday), yesterday);
        TaskBase done = Ui.task(TaskType.TYPE_DAY, "a", today);
        done.setStatus(TaskStatus.DONE);
        TaskProviderHelper.getInstance().upsertTask(done);
        Ui.task(TaskType.TYPE_DAY, "b", today);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Home home = Ui.home();
        View schedule = home.findViewById(R.id.schedule_list_header);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        assertEquals("[late, a, b]", Ui.titles(today));

        home.onButtonSettingsGeneral(null);
        Activity screen = Robolectric.buildActivity(ConfigurationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        click("delayTaskFirst");
        assertEquals("[a, b, late]", Ui.titles(today));
        click("collectDoneDown");
        assertEquals("[b, late, a]", Ui.titles(today));
        assertEquals("[b, late]", Ui.titles(tomorrow));
        click("showDelayTask");
        assertEquals("[]", Ui.titles(tomorrow));
        assertEquals("[b, late, a]", Ui.titles(today));
        click("showDelayTaskOnToday");
        assertEquals("[b, a]", Ui.titles(today));

        int updates = widgetUpdates();
        click("highlightDelayTask");
        assertFalse(GlobalSettings.getInstance().getSettingHighlightDelay());
        click("widget_theme_light");
        click("widget_control_header");
        assertFalse(GlobalSettings.getInstance().getSettingDisplayWidgetHeader());
        ((SeekBar) fragment.findPreference("widget_transparency").getView(null, null).findViewById(R.id.prefs_seekBar)).setProgress(50);
        Ui.idle();
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(home).getInt("widget_transparency", 0));
        assertEquals(updates + 8, widgetUpdates());

        click("taskAlarmVibrate");
        assertFalse(GlobalSettings.getInstance().getSettingAlaramVibe());
        click("alaramDelayTask");
        assertFalse(GlobalSettings.getInstance().getSettingAlarmDelayTask());
        click("taskAlarmRingTone");
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), GlobalSettings.getInstance().getAlarmRingtonUriString());

        schedule.performClick();
        Activity calendar = Robolectric.buildActivity(CalendarConfigurationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        fragment = (PreferenceFragment) calendar.getFragmentManager().findFragmentById(R.id.content_frame);
        click("displayDaySchedule");
        assertEquals(View.GONE, schedule.getVisibility());
    }
}
