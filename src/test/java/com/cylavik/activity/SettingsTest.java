/*
 * Robolectric tests that drive Home's settings screens and check both what is stored and what Home
 * then shows. The category test opens CategoryLabelEdit from the intent Home starts for a result
 * and edits rows through row(), which reads the list field that open() sets. It then saves and
 * hands the result back to Home. The preference tests open a settings activity from the intent
 * Home started, keep its PreferenceFragment in a field, and toggle entries by key with click().
 * Every step that starts background work is followed by Ui.idle(), so loaders and tasks finish
 * before the assertions read the database or the views.
 */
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
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.item.TaskCategoryDialog;
import com.cylavik.activity.settings.CalendarConfigurationActivity;
import com.cylavik.activity.settings.CategoryLabelEdit;
import com.cylavik.activity.settings.ConfigurationActivity;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application whose recorded broadcasts widgetUpdates() counts and whose permissions the
     * preference test grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(IntentForResult) and read by row(), so open must run first; each reopen replaces
     * it.
     */
    private RecyclerView list;
    /**
     * Set by open(Class, Home) and read by click(); it holds the fragment of the settings screen
     * opened last.
     */
    private PreferenceFragment fragment;

    private CategoryLabelEdit open(ShadowActivity.IntentForResult started) {
        // Builds the editor from the very intent Home started and runs it to resumed through
        // setup().
        CategoryLabelEdit edit = Robolectric.buildActivity(CategoryLabelEdit.class, started.intent).setup().get();
        list = edit.findViewById(R.id.recyclerView);
        return edit;
    }

    private View row(int i, int id) {
        // Reads from the i-th laid-out child, not the i-th adapter position, so after scrolling
        // child 0 is whatever row sits at the top.
        return list.getChildAt(i).findViewById(id);
    }

    /** The first colour item of the palette. */
    private static View colour(View v) {
        // Depth-first search: a view whose class is named ColorItem is returned itself, otherwise
        // the first match among its children in order, or null when none matches; a view that is
        // no ViewGroup ends the loop at once.
        if (v.getClass().getSimpleName().equals("ColorItem")) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = colour(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    private static List<CategoryInfoVO> stored() {
        // Every category stored in the default Realm; the test reads entries by index, so it
        // relies on findAll giving them in stored order.
        return Realm.getDefaultInstance().where(CategoryInfoVO.class).findAll();
    }

    @Test
    public void editedCategoriesAreStoredAndShown() {
        Home home = Ui.home();
        home.onButtonEditCategoryLabel(null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The start is checked by its request code, and started.intent is reused below both to
        // reopen the editor and to hand the result back to Home.
        assertEquals(6, started.requestCode);
        CategoryLabelEdit edit = open(started);
        // The six seeded labels; row 0, No category, can be neither deleted nor renamed, as its
        // hidden trash button and disabled label show.
        assertEquals("[No category, Work, Personal, Health, Study, Family]", Ui.texts(list, R.id.edit_label));
        assertEquals(View.GONE, row(0, R.id.button_trash).getVisibility());
        assertFalse(row(0, R.id.edit_label).isEnabled());

        ((EditText) row(1, R.id.edit_label)).setText("Job");
        // Row 1 was renamed just above; unticking it is stored as isEnabled false, checked after
        // saving.
        row(1, R.id.category_selected).performClick();
        row(2, R.id.buton_icon).performClick();
        // The colour dialog is added by a fragment transaction, so the looper must run before
        // findFragmentByTag can see it.
        Ui.idle();
        colour(((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog_color")).getDialog()
                .getWindow().getDecorView()).performClick();
        // Deleting row 3, Health, asks for confirmation first; Ui.confirm presses the positive
        // button.
        row(3, R.id.button_trash).performClick();
        Ui.confirm();
        Ui.menu(edit, DisplayOption.ADD);
        Ui.menu(edit, DisplayOption.SAVE);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<CategoryInfoVO> stored = stored();
        // Six entries: the five kept rows plus the added one, so the deleted row is gone from
        // storage, not just hidden.
        assertEquals(6, stored.size());
        assertEquals("Job", stored.get(1).getLabel());
        assertFalse(stored.get(1).isEnabled());
        // Picking the first colour item stores the first entry of task_category_color_more on row
        // 2.
        assertEquals(home.getResources().getIntArray(R.array.task_category_color_more)[0], stored.get(2).getColor());
        CategoryInfoVO added = stored.get(5);
        // The added row is stored last, labelled New Item, with category id 7 and order 5.
        assertEquals("New Item 7 5", added.getLabel() + " " + added.getCategoryId() + " " + added.getOrder());

        // Hands Home the saved result through the same intent, after which Home's drawer and
        // category dialog show the new labels.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        Ui.idle();
        // The unticked Job still shows in both lists and the deleted Health does not.
        String shown = "[No category, Job, Personal, Study, Family, New Item]";
        assertEquals(shown, Ui.texts((RecyclerView) home.findViewById(R.id.drawer_category), R.id.text));
        TaskCategoryDialog dialog = new TaskCategoryDialog(home);
        dialog.show();
        Ui.idle();
        assertEquals(shown, Ui.texts((RecyclerView) dialog.findViewById(R.id.drawer_category), R.id.text));

        edit = open(started);
        ((EditText) row(1, R.id.edit_label)).setText("Other");
        // With an unsaved edit, cancelling asks first: the editor stays open until the
        // confirmation, and the edit is then discarded.
        Ui.menu(edit, DisplayOption.CANCEL);
        assertFalse(edit.isFinishing());
        Ui.confirm();
        assertTrue(edit.isFinishing());
        assertEquals("Job", stored().get(1).getLabel());
    }

    @Test
    public void firstRowGetsNoColourPickerAfterScrollingBack() {
        Home home = Ui.home();
        home.onButtonEditCategoryLabel(null);
        CategoryLabelEdit edit = open(shadowOf(home).getNextStartedActivityForResult());
        // Six seeded rows plus 30 added make 36, so position 35 is the last, and scrolling there
        // and back rebinds recycled views to the first rows.
        for (int i = 0; i < 30; i++) shadowOf(edit).clickMenuItem(DisplayOption.ADD.ordinal());
        Ui.idle();
        list.scrollToPosition(35);
        Ui.idle();
        list.scrollToPosition(0);
        Ui.idle();
        // Row 0 is No category again, which must not open a colour picker even when its view was
        // recycled from another row.
        row(0, R.id.buton_icon).performClick();
        Ui.idle();
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("dialog_color"));
    }

    private void open(Class<? extends Activity> c, Home home) {
        // Builds the settings activity from the last intent Home started, so the caller must press
        // Home's button first.
        Activity a = Robolectric.buildActivity(c, shadowOf(home).getNextStartedActivity()).setup().get();
        fragment = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Matches the list item to the very Preference object for the key and clicks it as a tap
        // would, toggling a checkbox or starting a picker; an absent key clicks nothing.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == fragment.findPreference(key)) list.performItemClick(null, i, i);
        Ui.idle();
    }

    private int widgetUpdates() {
        // Counts every widget-update broadcast sent so far; callers compare two counts.
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void preferencesChangeWhatTheirReadersDo() {
        Calendar today = DateUtils.getClearedToday(), yesterday = (Calendar) today.clone(), tomorrow = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        tomorrow.add(Calendar.DATE, 1);
        TaskProviderHelper db = TaskProviderHelper.getInstance();
        // updateTask is given yesterday, so the open task late is stored on that date and shows on
        // today as delayed.
        db.updateTask(Ui.task(TaskType.TYPE_DAY, "late", yesterday), yesterday);
        TaskBase done = Ui.task(TaskType.TYPE_DAY, "a", today);
        done.setStatus(TaskStatus.DONE);
        db.upsertTask(done);
        Ui.task(TaskType.TYPE_DAY, "b", today);
        // The calendar permission makes the schedule header visible, which the last step hides
        // through the calendar settings.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Home home = Ui.home();
        View schedule = home.findViewById(R.id.schedule_list_header);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        // By default the delayed task leads, before a and b.
        assertEquals("[late, a, b]", Ui.titles(today));

        home.onButtonSettingsGeneral(null);
        open(ConfigurationActivity.class, home);
        // Each click flips one checkbox preference, and the next provider query already applies
        // it: delayTaskFirst puts late behind today's tasks, collectDoneDown moves the done a to
        // the end.
        click("delayTaskFirst");
        assertEquals("[a, b, late]", Ui.titles(today));
        click("collectDoneDown");
        assertEquals("[b, late, a]", Ui.titles(today));
        assertEquals("[b, late]", Ui.titles(tomorrow));
        // Turning showDelayTask off empties tomorrow and leaves today unchanged; turning
        // showDelayTaskOnToday off then drops late from today.
        click("showDelayTask");
        assertEquals("[]", Ui.titles(tomorrow));
        assertEquals("[b, late, a]", Ui.titles(today));
        click("showDelayTaskOnToday");
        assertEquals("[b, a]", Ui.titles(today));

        // Four widget settings change from here, highlight, theme, header and transparency, so at
        // two broadcasts each the count grows by 8.
        int updates = widgetUpdates();
        click("highlightDelayTask");
        assertFalse(GlobalSettings.getInstance().getSettingHighlightDelay());
        click("widget_theme_light");
        click("widget_control_header");
        assertFalse(GlobalSettings.getInstance().getSettingDisplayWidgetHeader());
        ((SeekBar) fragment.findPreference("widget_transparency").getView(null, null).findViewById(R.id.prefs_seekBar)).setProgress(50);
        Ui.idle();
        // The progress set on the preference's own seek bar is written under its key to the
        // default shared preferences.
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(app).getInt("widget_transparency", 0));
        // Home tells the widget twice per change
        assertEquals(updates + 8, widgetUpdates());

        click("taskAlarmVibrate");
        assertFalse(GlobalSettings.getInstance().getSettingAlaramVibe());
        // The ringtone entry starts the system picker; the picked URI fed back to the settings
        // activity is stored as a string.
        click("taskAlarmRingTone");
        Activity screen = fragment.getActivity();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), GlobalSettings.getInstance().getAlarmRingtonUriString());

        // Clicking the schedule header opens the calendar settings, whose displayDaySchedule
        // switch hides the header on Home.
        schedule.performClick();
        open(CalendarConfigurationActivity.class, home);
        click("displayDaySchedule");
        assertEquals(View.GONE, schedule.getVisibility());
    }
}
