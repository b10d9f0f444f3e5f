/*
 * Runs a home-screen list widget that shows tasks for one chosen day. Every broadcast goes through
 * onReceive. A row click is routed by its extras either to a status change or to opening Home, the
 * date arrows move the day stored in GlobalSettings, and update broadcasts ask for a refresh.
 * Refreshes run on one static worker thread, which tells AppWidgetManager that the list's data
 * changed so the rows reload. onUpdate builds each widget's RemoteViews through buildLayout and
 * then colours them with a WidgetThemeManager, which initThemeManager must create first.
 * onAppWidgetOptionsChanged picks the shared large-layout flag from the widget's width and
 * rebuilds.
 */
package com.cylavik.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.cylavik.BuildConfig;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.GlobalSettings;
import com.selvoria.component.franklinbutton.TaskStatus;

import java.text.DateFormat;
import java.util.Calendar;

public class TaskWidgetProvider extends AppWidgetProvider {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.cylavik.widget.TaskWidgetProvider");
    /**
     * Action set on the list's click template. onReceive tells checkbox clicks from label clicks
     * by the two boolean ON_CLICK extras below.
     */
    public static String CLICK_ACTION = "com.cylavik.widget.tasklistwidget.CLICK";
    public static String EXTRA_ROW_INDEX = "com.cylavik.widget.tasklistwidget.ROW_INDEX";
    public static String EXTRA_TASK_ID = "com.cylavik.widget.tasklistwidget.TASK_ID";
    public static String EXTRA_WIDGET_ONCLICK_CHECKBOX = "com.cylavik.widget.tasklistwidget.ON_CLICK_CHECKBOX";
    public static String EXTRA_WIDGET_ONCLICK_LABEL = "com.cylavik.widget.tasklistwidget.ON_CLICK_LABEL";
    public static String EXTRA_IS_REPEAT = "com.cylavik.widget.tasklistwidget.IS_REPEAT";
    public static String ACTION_WIDGET_DATE_LEFT = "com.cylavik.widget.tasklistwidget.WIDGET_DATE_LEFT";
    public static String ACTION_WIDGET_DATE_RIGHT = "com.cylavik.widget.tasklistwidget.WIDGET_DATE_RIGHT";
    public static String EXTRA_TASK_TIME = "com.cylavik.widget.tasklistwidget.TASK_TIME";
    public static String EXTRA_TASK_STATUS = "com.cylavik.widget.tasklistwidget.TASK_STATUS";
    public static String EXTRA_TASK_TYPE = "com.cylavik.widget.tasklistwidget.TASK_TYPE";

    /**
     * Rebuilt from preferences at the start of every onUpdate, so it holds nothing before that
     * call and picks up theme changes on each update.
     */
    private WidgetThemeManager themeManager;

    /**
     * Static so that it outlives each short-lived provider instance. It is null until the
     * constructor first runs, and onReceive and onClickRowCheckbox both use it.
     */
    private static Handler sWorkerQueue;
    private static HandlerThread sWorkerThread;

    /**
     * The broadcast carries no EXTRA_APPWIDGET_IDS, so AppWidgetProvider's dispatch does not call
     * onUpdate. Its only effect is the list-data reload that onReceive queues for the update
     * action.
     */
    public static void updateListWidget(Context context) {
        Intent intent = new Intent(context, TaskWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * The first instance starts the worker thread and its static queue; later instances, one per
     * broadcast, share them, so refresh work runs off the main thread on that one looper.
     */
    public TaskWidgetProvider() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("WeatherWidgetProvider-worker");
            sWorkerThread.start();
            sWorkerQueue = new Handler(sWorkerThread.getLooper());
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        final String action = intent.getAction();

        boolean shouldRefresh = false;

        // The checkbox extra is tested first, so it wins if both are set. A click with neither
        // extra does nothing.
        if (action.equals(CLICK_ACTION)) {
            if (intent.getBooleanExtra(EXTRA_WIDGET_ONCLICK_CHECKBOX, false))
                onClickRowCheckbox(intent, ctx);
            else if (intent.getBooleanExtra(EXTRA_WIDGET_ONCLICK_LABEL, false))
                onClickRowLabel(intent, ctx);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // Only the list data is reloaded here. When the broadcast also carries widget ids,
            // super.onReceive rebuilds the layout through onUpdate.
            shouldRefresh = true;
        } else if (action.equals(ACTION_WIDGET_DATE_LEFT)) {
            Calendar cal = GlobalSettings.getInstance().getWidgetDisplayCalendar();
            // Calendar.add carries across month and year, so stepping back from the first of a
            // month lands on the last day of the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            // Written back so that later broadcasts, each handled by a new instance, read the
            // shifted day.
            GlobalSettings.getInstance().setWidgetDisplayCalendar(cal);
            // The title is patched directly because onUpdate does not run for this custom action.
            updateWidgetTitle(ctx, cal);
            shouldRefresh = true;
        } else if (action.equals(ACTION_WIDGET_DATE_RIGHT)) {
            Calendar cal = GlobalSettings.getInstance().getWidgetDisplayCalendar();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            GlobalSettings.getInstance().setWidgetDisplayCalendar(cal);
            updateWidgetTitle(ctx, cal);
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            final Context context = ctx;
            // Posted runnables carry what 0, so this drops a refresh that is still pending, and
            // rapid clicks collapse into one reload.
            sWorkerQueue.removeMessages(0);
            sWorkerQueue.post(new Runnable() {
                @Override
                public void run() {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    ComponentName cn = new ComponentName(context, TaskWidgetProvider.class);
                    // Marks the list stale in every instance of this widget, so each one's
                    // RemoteViewsFactory reruns onDataSetChanged and refetches its rows.
                    mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.widget_task_list);
                }
            });
        }


        // Lets AppWidgetProvider dispatch the standard actions to onUpdate,
        // onAppWidgetOptionsChanged and the rest; the custom actions pass through it unmatched.
        super.onReceive(ctx, intent);
    }

    /**
     * Builds views that hold only the title text. partiallyUpdateAppWidget merges them into every
     * instance, keeping each instance's adapter and click intents.
     */
    private void updateWidgetTitle(Context ctx, Calendar cal) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);
        updateWidgetTitle(rv, ctx, cal);
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        ComponentName cn = new ComponentName(ctx, TaskWidgetProvider.class);
        appWidgetManager.partiallyUpdateAppWidget(mgr.getAppWidgetIds(cn), rv);
    }

    private void updateWidgetTitle(RemoteViews rv, Context ctx, Calendar cal) {
        DateFormat df;

        // Large layouts get a medium-length date and small ones a short numeric date, both in the
        // default locale.
        if (GlobalSettings.getInstance().isLargeLayout()) {
            df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        } else {
            df = DateFormat.getDateInstance(DateFormat.SHORT);
        }

        String monthAndDayText = df.format(cal.getTime());

        rv.setTextViewText(R.id.widget_title, monthAndDayText);
    }

    private void onClickRowLabel(Intent intent, Context ctx) {
        // Reuses the incoming broadcast intent, so the row's extras (task id, time, status, type)
        // travel on to Home. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an
        // activity.
        intent.setClass(ctx, Home.class);
        intent.setAction("com.cylavik.action.task_edit");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Advances a task to its next status and stores it. Missing extras default to 0. Repeat tasks
     * are looked up by type, displayed day and hash id, and start from the status carried in the
     * click's extra; one-off tasks start from their stored status. In the eng flavor a missing
     * task throws; elsewhere the click is dropped.
     */
    private void onClickRowCheckbox(Intent intent, Context ctx) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        long taskHashId = intent.getLongExtra(EXTRA_TASK_ID, 0);
        final Calendar cal = GlobalSettings.getInstance().getWidgetDisplayCalendar();

        boolean isRepeatTask = intent.getBooleanExtra(EXTRA_IS_REPEAT, false);
        int taskTypeInt = intent.getIntExtra(EXTRA_TASK_TYPE, 0);
        TaskType type = TaskType.fromInt(taskTypeInt);

        if (isRepeatTask) {
            TaskBase task = TaskProviderHelper.getInstance().getRepeatTaskByHashId(type, cal, taskHashId).buildTask();

            if (task != null) {
                int statusInt = intent.getIntExtra(EXTRA_TASK_STATUS, 0);
                TaskStatus status = TaskStatus.fromInt(statusInt);
                status = status.nextStatus();

                task.setStatus(status);
                TaskProviderHelper.getInstance().upsertRepeatTask(task);

            } else if ("eng".equals(BuildConfig.FLAVOR)) {
                throw new IllegalStateException("Error!");
            }
        } else {
            TaskBase task = TaskProviderHelper.getInstance().getTaskByHasid(taskHashId).buildTask();
            if (task != null) {
                task.setStatus(task.getStatus().nextStatus());
                // Passes the displayed day along with the changed task.
                TaskProviderHelper.getInstance().updateTask(task, cal);
            }
            else if ("eng".equals(BuildConfig.FLAVOR)) {
                throw new IllegalStateException("Error!");
            }
        }

        // The checkbox path does not set shouldRefresh in onReceive, so it queues the same
        // collapsed reload itself.
        final Context context = ctx;
        sWorkerQueue.removeMessages(0);
        sWorkerQueue.post(new Runnable() {
            @Override
            public void run() {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, TaskWidgetProvider.class);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.widget_task_list);
            }
        });
    }

    private RemoteViews buildLayout(Context context, int appWidgetId,
                                    boolean largeLayout) {
        // Specify the service to provide data for the collection widget.  Note that we need to
        // embed the appWidgetId via the data otherwise it will be ignored.
        Intent intent = new Intent(context, TaskListRemoteViewService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        final RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        rv.setRemoteAdapter(R.id.widget_task_list, intent);
        rv.setEmptyView(R.id.widget_task_list, R.id.empty_view);

        // Bind a click listener template for the contents of the task list.  Note that we
        // need to update the intent's data if we set an extra, since the extras will be
        // ignored otherwise.
        final Intent onClickIntent = new Intent(context, TaskWidgetProvider.class);
        onClickIntent.setAction(CLICK_ACTION);
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // The data URI carries the widget id, so Intent.filterEquals keeps each widget's template
        // separate. With request code 0 and FLAG_UPDATE_CURRENT, equal intents would otherwise
        // share one PendingIntent and overwrite its extras.
        final PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,
                onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.widget_task_list, onClickPendingIntent);

        // The add button exists only on the large layout and opens Home with the task_add action.
        if (GlobalSettings.getInstance().isLargeLayout()) {
            rv.setViewVisibility(R.id.widget_button_add, View.VISIBLE);

            Intent taskAddIntent = new Intent(context, Home.class);
            taskAddIntent.setAction("com.cylavik.action.task_add");
            // Differs from launchIntent below only by its action, which is enough to keep the two
            // PendingIntents distinct despite both using request code 0.
            PendingIntent taskAddPendingIntent = PendingIntent.getActivity(context, 0, taskAddIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_button_add, taskAddPendingIntent);
        } else {
            rv.setViewVisibility(R.id.widget_button_add, View.GONE);
        }

        // Bind the click intent for the date title on the widget
        Calendar cal = GlobalSettings.getInstance().getWidgetDisplayCalendar();
        updateWidgetTitle(rv, context, cal);

        final Intent launchIntent = new Intent(context, Home.class);
        final PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_title, launchPendingIntent);
        // Taps on the title and on the background both open Home with no action.
        rv.setOnClickPendingIntent(R.id.layout_background, launchPendingIntent);

        // The arrows show only on the large layout. Each sends a broadcast back to this provider,
        // and onReceive shifts the displayed day by one.
        if (GlobalSettings.getInstance().isLargeLayout()) {
            rv.setViewVisibility(R.id.widget_button_right, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_button_left, View.VISIBLE);

            final Intent dateLeftIntent = new Intent(context, TaskWidgetProvider.class);
            dateLeftIntent.setAction(ACTION_WIDGET_DATE_LEFT);
            final PendingIntent dateLeftPendingIntent = PendingIntent.getBroadcast(context, 0,
                    dateLeftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_button_left, dateLeftPendingIntent);

            final Intent dateRightIntent = new Intent(context, TaskWidgetProvider.class);
            // The two arrow intents differ only by action, which keeps their PendingIntents apart.
            dateRightIntent.setAction(ACTION_WIDGET_DATE_RIGHT);
            final PendingIntent dateRightPendingIntent = PendingIntent.getBroadcast(context, 0,
                    dateRightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_button_right, dateRightPendingIntent);
        } else {
            rv.setViewVisibility(R.id.widget_button_right, View.GONE);
            rv.setViewVisibility(R.id.widget_button_left, View.GONE);
        }


        return rv;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Must run before the loop, because the loop reads colours from themeManager.
        initThemeManager(context);
        // Update each of the widgets with the remote adapter
        for (int appWidgetId : appWidgetIds) {
            RemoteViews layout = buildLayout(context, appWidgetId, GlobalSettings.getInstance().isLargeLayout());

            // RemoteViews calls setBackgroundColor by name on the remote view, with the
            // scaled-alpha colour.
            layout.setInt(R.id.layout_background, "setBackgroundColor", themeManager.getBackgroundColor());

            if (GlobalSettings.getInstance().getSettingDisplayWidgetHeader()) {
                layout.setViewVisibility(R.id.toolbar, View.VISIBLE);
                layout.setInt(R.id.toolbar, "setBackgroundColor", themeManager.getToolbarBackgroundColor());
            } else {
                layout.setViewVisibility(R.id.toolbar, View.GONE);
            }

            appWidgetManager.updateAppWidget(appWidgetId, layout);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void initThemeManager(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a whole percentage; the default 75 gives a factor of 0.75.
        float transparency = preferences.getInt("widget_transparency", 75) / 100f;
        boolean lightTheme = preferences.getBoolean("widget_theme_light", true);

        themeManager = new WidgetThemeManager(context, lightTheme, transparency);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Get min width and height.
        final int minWidth = newOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        final int maxWidth = newOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        final int minHeight = newOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        final int maxHeight = newOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // OPTION_APPWIDGET_MIN_WIDTH is in dp. For example, 250 selects the small layout and 320
        // the large one. The flag lives in GlobalSettings, so it is shared by every instance of
        // the widget.
        if (minWidth < 300) {
            GlobalSettings.getInstance().setLargeLayout(false);
        } else {
            GlobalSettings.getInstance().setLargeLayout(true);
        }

        // Rebuilt as onUpdate builds it, so the theme colours and header setting are kept.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    public static class Columns {
        public static final String ID = "_id";
        public static final String TEMPERATURE = "temperature";
        public static final String DAY = "day";
    }


}
