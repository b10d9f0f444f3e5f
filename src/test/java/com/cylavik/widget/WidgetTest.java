/*
 * Drives the home-screen widget under Robolectric. place() creates a TaskWidgetProvider widget
 * through the shadow AppWidgetManager and sends it an options broadcast with a minimum width.
 * Tests put tasks and habits dated relative to today straight into the database through
 * TaskProviderHelper. They then read rows from a fresh RemoteViewsFactory of
 * TaskListRemoteViewService, or click widget buttons and list rows. They check stored statuses,
 * the GlobalSettings display date, or the Home editor a click started. The main looper is idled
 * after broadcasts and clicks so queued work runs before assertions.
 */
package com.cylavik.widget;

import static com.cylavik.enums.TaskType.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** A widget placed (and widened) through ShadowAppWidgetManager; its rows come from the service's factory. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskProviderHelper db = TaskProviderHelper.getInstance();
    private AppWidgetManager awm;
    /**
     * Set in place before each test; every broadcast and view lookup addresses the widget by this
     * id.
     */
    private int id;

    @Before
    public void place() {
        idle();
        awm = AppWidgetManager.getInstance(app);
        id = shadowOf(awm).createWidget(TaskWidgetProvider.class, R.layout.widget_layout);
        // 320 is the starting width; settingsChangeLook later narrows it to 200.
        resize(320);
    }

    private void resize(int minWidth) {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        app.sendBroadcast(new Intent(app, TaskWidgetProvider.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        // Broadcasts are delivered on the main looper, so idling runs the provider's handling
        // before resize returns.
        idle();
    }

    @Test
    public void listsDayTasksHabitsThenWeekMonthYear() {
        task(TYPE_YEAR, 0, "y");
        task(TYPE_MONTH, 0, "m");
        task(TYPE_WEEK, 0, "w");
        habit("h");
        task(TYPE_DAY, 0, "d");
        task(TYPE_DAY, 1, "later");
        task(TYPE_DAY, -1, "old");
        // Yesterday's open task comes first, then today's task and the habit, then section rows
        // titled Week, Month and Year, each followed by its task; tomorrow's task is absent.
        assertEquals(Arrays.asList("old", "d", "h", "Week", "w", "Month", "m", "Year", "y"), titles());
        // Row 0 is the overdue task, drawn in the delay colour.
        assertEquals(app.getColor(R.color.widget_color_text_delay), row(0).getCurrentTextColor());
    }

    @Test
    public void checkBoxAdvancesAndStoresStatus() {
        TaskBase t = task(TYPE_DAY, 0, "d");
        TaskBase h = habit("h");
        // From the ordering above, row 0 is the task and row 1 the habit.
        click(0, R.id.task_check_box);
        click(1, R.id.task_check_box);
        assertEquals(TaskStatus.DONE, db.getTaskByHasid(t.getHashId()).buildTask().getStatus());
        assertEquals(TaskStatus.DONE, db.getRepeatTaskByHashId(TYPE_DAY, day(0), h.getHashId()).buildTask().getStatus());
        // Only today's occurrence of the habit is DONE; tomorrow's keeps GOAL.
        assertEquals(TaskStatus.GOAL, db.getRepeatTaskByHashId(TYPE_DAY, day(1), h.getHashId()).buildTask().getStatus());
    }

    @Test
    public void titleOpensTaskOrHabitEditor() {
        task(TYPE_DAY, 0, "d");
        habit("h");
        click(0, R.id.task_title);
        // A task opens under fragment tag "edit", a habit under "habit", each showing the title.
        assertEquals("d", editor("edit", R.id.title));
        click(1, R.id.task_title);
        assertEquals("h", editor("habit", R.id.title));
    }

    @Test
    public void addOpensTaskEditorOnDisplayDate() {
        GlobalSettings.getInstance().setWidgetDisplayCalendar(day(2));
        widget().findViewById(R.id.widget_button_add).performClick();
        // The editor's date button shows the widget's display date, two days ahead, in the FULL
        // date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(day(2).getTime()), editor("edit", R.id.button_date));
    }

    @Test
    public void arrowsMoveDisplayDateByADay() {
        task(TYPE_DAY, 1, "tomorrow");
        widget().findViewById(R.id.widget_button_right).performClick();
        idle();
        assertEquals(DateUtils.dateToDbInt(day(1)), displayDay());
        assertEquals(Arrays.asList("tomorrow"), titles());
        widget().findViewById(R.id.widget_button_left).performClick();
        idle();
        assertEquals(DateUtils.dateToDbInt(day(0)), displayDay());
        // Back on today, nothing is dated today, so the list is empty.
        assertEquals(0, titles().size());
    }

    @Test
    public void settingsChangeLook() {
        Robolectric.buildActivity(Home.class).setup();
        task(TYPE_DAY, 0, "d");
        // Dark theme, transparency 50 and no header.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("widget_theme_light", false)
                .putInt("widget_transparency", 50).putBoolean("widget_control_header", false).commit();
        idle();
        View w = widget();
        // A setting of 50 comes out as alpha 128 over the dark 0x444444 background.
        assertEquals(Color.argb(128, 0x44, 0x44, 0x44),
                ((ColorDrawable) w.findViewById(R.id.layout_background).getBackground()).getColor());
        assertEquals(View.GONE, w.findViewById(R.id.toolbar).getVisibility());
        assertEquals(Color.WHITE, row(0).getCurrentTextColor());
        resize(200);
        // After narrowing and rebuilding the views as on rotation, the header stays hidden and the
        // background keeps its alpha, so the look is reapplied from the settings.
        shadowOf(awm).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(View.GONE, widget().findViewById(R.id.toolbar).getVisibility());
        assertEquals(Color.argb(128, 0x44, 0x44, 0x44),
                ((ColorDrawable) widget().findViewById(R.id.layout_background).getBackground()).getColor());
    }

    @Test
    public void dateChangeReturnsToToday() {
        GlobalSettings.getInstance().setWidgetDisplayCalendar(day(-3));
        task(TYPE_DAY, 0, "d");
        // A date change sends the display date from three days back to today.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals(DateUtils.dateToDbInt(day(0)), displayDay());
        assertEquals(Arrays.asList("d"), titles());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar day(int offset) {
        Calendar c = DateUtils.getClearedToday();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private int displayDay() {
        // Compared as day numbers so the time of day is ignored.
        return DateUtils.dateToDbInt(GlobalSettings.getInstance().getWidgetDisplayCalendar());
    }

    private TaskBase task(TaskType type, int offset, String title) {
        TaskBase t = type.createTask(day(offset).getTime());
        t.setTitle(title);
        db.upsertTask(t);
        return t;
    }

    /** Stored as Home.finishEditHabit stores a daily habit. */
    private TaskBase habit(String title) {
        TaskBase t = TYPE_DAY.createTask(day(0).getTime());
        t.setTitle(title);
        RepeatInfo ri = new RepeatInfo(t);
        // Only the type is set, so step, method and week days keep RepeatInfo's defaults.
        ri.setType(TYPE_DAY_REPEAT_DAILY);
        db.upsertRepeatInfo(ri);
        t.setRepeatInfoId(ri.getHashId());
        db.upsertTask(t);
        return t;
    }

    private View widget() {
        // The view the shadow manager built for id, reflecting the latest update.
        return shadowOf(awm).getViewFor(id);
    }

    private RemoteViewsFactory factory() {
        // A new service and factory on each call, so each read sees the current database.
        RemoteViewsFactory f = Robolectric.setupService(TaskListRemoteViewService.class).onGetViewFactory(new Intent());
        f.onCreate();
        // onCreate and then onDataSetChanged, as a host calls them, before getCount or getViewAt
        // are used.
        f.onDataSetChanged();
        return f;
    }

    private TextView row(int i) {
        return factory().getViewAt(i).apply(app, null).findViewById(R.id.task_title);
    }

    private List<String> titles() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < factory().getCount(); i++) list.add(row(i).getText().toString());
        return list;
    }

    /** As a host: the factory's rows in the list under the widget's click template, then a tap. */
    private void click(int row, int viewId) {
        RemoteViewsFactory f = factory();
        // The built collection may hold at most two distinct row layouts.
        RemoteViews.RemoteCollectionItems.Builder items = new RemoteViews.RemoteCollectionItems.Builder().setViewTypeCount(2);
        for (int i = 0; i < f.getCount(); i++) items.addItem(i, f.getViewAt(i));
        RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.widget_layout);
        // The template is read from the rendered list's tag, where this code expects the
        // PendingIntent that row fill-in intents merge into.
        rv.setPendingIntentTemplate(R.id.widget_task_list, (PendingIntent) widget().findViewById(R.id.widget_task_list).getTag());
        rv.setRemoteAdapter(R.id.widget_task_list, items.build());
        AppWidgetHostView host = new AppWidgetHostView(app);
        host.addView(rv.apply(app, host));
        // Without measure and layout the ListView creates no children and getChildAt returns null.
        host.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 480, 800);
        ((ListView) host.findViewById(R.id.widget_task_list)).getChildAt(row).findViewById(viewId).performClick();
        idle();
    }

    /** Home started by the widget: the text of a view in its editor fragment. */
    private String editor(String tag, int viewId) {
        idle();
        // The intent of the activity the click started is replayed into a freshly built Home.
        Home home = Robolectric.buildActivity(Home.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // A missing tag gives null here and the test fails with an exception.
        TextView t = home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(viewId);
        return t.getText().toString();
    }
}
