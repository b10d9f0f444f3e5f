/*
 * Supplies the rows of the task list widget. onDataSetChanged reloads the theme settings and
 * rebuilds mTaskList for the GlobalSettings display date: day tasks and day repeats come first,
 * then week, month and year groups, each headed by a section item only when it has entries.
 * getViewAt turns each entry into a section row or a task row with checkbox state, repeat and
 * category icons, and click fill-in intents whose extras tell TaskWidgetProvider which task and
 * action were hit. themeManager is created in onCreate and recreated on every data change.
 */
package com.cylavik.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cylavik.R;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemSection;
import com.cylavik.enums.TaskType;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.selvoria.component.iconfont.IconicFontBitmap;
import com.selvoria.component.iconfont.icon.IconicIcon;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Its order is the display order; positions from the host index into it directly.
     */
    private List<TaskBase> mTaskList = new ArrayList<>();
    private Context mContext;
    private WidgetThemeManager themeManager;

    StackRemoteViewsFactory(Context ctxt, Intent intent) {
        mContext = ctxt;
    }

    @Override
    public void onCreate() {
        initThemeManager(mContext);
    }

    private void initThemeManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored percentage becomes a 0-to-1 float: the default 75 gives 0.75 and a stored 40
        // gives 0.4.
        float alpha = prefs.getInt("widget_transparency", 75) / 100.0F;
        boolean isLightTheme = prefs.getBoolean("widget_theme_light", true);

        themeManager = new WidgetThemeManager(context, isLightTheme, alpha);
    }

    @Override
    public void onDestroy() {
        mTaskList.clear();
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv;

        // A position past the end of the list, for example after it shrank, gets the empty layout
        // instead of throwing.
        if (position < mTaskList.size()) {
            TaskBase taskBase = mTaskList.get(position);

            if (taskBase.getType() == TaskType.TYPE_SECTION) {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_section);
                rv.setTextViewText(R.id.task_title, taskBase.getTitle());
            } else {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_item);

                setupTitleCheckBox(rv, taskBase);

                // The repeat icon appears both for repeat-type tasks and for tasks carrying a
                // nonzero repeat info id.
                setupIcons(rv, (taskBase.getType().isRepeatTask() || taskBase.getRepeatInfoId() != 0),
                        taskBase.getCategory());

                setupCheckboxEvent(rv, taskBase);
                setupEditEvent(rv, taskBase);
            }

        } else {
            rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_empty);
        }

        return(rv);
    }

    private void setupCheckboxEvent(RemoteViews rv, TaskBase taskBase) {
        // EXTRA_IS_REPEAT reflects only the task type, while the id choice also counts a nonzero
        // repeatInfoId, in which case the parent's hash id is sent instead of the task's own.
        Bundle extras = new Bundle();
        extras.putBoolean(TaskWidgetProvider.EXTRA_WIDGET_ONCLICK_CHECKBOX, true);
        extras.putBoolean(TaskWidgetProvider.EXTRA_IS_REPEAT, taskBase.getType().isRepeatTask());
        extras.putLong(TaskWidgetProvider.EXTRA_TASK_TIME, taskBase.getCalendar().getTimeInMillis());
        if (taskBase.getType().isRepeatTask() || taskBase.getRepeatInfoId() != 0)
            extras.putLong(TaskWidgetProvider.EXTRA_TASK_ID, taskBase.getParentsHashId());
        else
            extras.putLong(TaskWidgetProvider.EXTRA_TASK_ID, taskBase.getHashId());

        extras.putInt(TaskWidgetProvider.EXTRA_TASK_TYPE, taskBase.getType().ordinal());
        extras.putInt(TaskWidgetProvider.EXTRA_TASK_STATUS, taskBase.getStatus().ordinal());
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The fill-in extras are merged into the pending intent template that the widget provider
        // sets on the collection view, so clicks do nothing without that template.
        rv.setOnClickFillInIntent(R.id.task_check_box, fillInIntent);
    }

    /**
     * Unlike the checkbox event, this sends the label flag and no type extra, and is attached to
     * the title view.
     */
    private void setupEditEvent(RemoteViews rv, TaskBase taskBase) {
        Bundle extras = new Bundle();
        extras.putBoolean(TaskWidgetProvider.EXTRA_WIDGET_ONCLICK_LABEL, true);
        extras.putBoolean(TaskWidgetProvider.EXTRA_IS_REPEAT, taskBase.getType().isRepeatTask());
        extras.putLong(TaskWidgetProvider.EXTRA_TASK_TIME, taskBase.getCalendar().getTimeInMillis());
        if (taskBase.getType().isRepeatTask() || taskBase.getRepeatInfoId() != 0)
            extras.putLong(TaskWidgetProvider.EXTRA_TASK_ID, taskBase.getParentsHashId());
        else
            extras.putLong(TaskWidgetProvider.EXTRA_TASK_ID, taskBase.getHashId());

        extras.putInt(TaskWidgetProvider.EXTRA_TASK_STATUS, taskBase.getStatus().ordinal());
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.task_title, fillInIntent);
    }

    private void setupIcons(RemoteViews rv, boolean isRpeatTask, long category) {
        if (isRpeatTask) {
            rv.setViewVisibility(R.id.task_repeat_icon, View.VISIBLE);
            rv.setImageViewResource(R.id.task_repeat_icon, themeManager.getRepeatIcon());
        } else {
            rv.setViewVisibility(R.id.task_repeat_icon, View.GONE);
        }

        // Set icon for category color if the task has a category
        Realm realm = Realm.getDefaultInstance();

        // A missing category, or the entry marked as no category, hides the color icon.
        CategoryInfoVO infoVO = realm.where(CategoryInfoVO.class).equalTo("categoryId", category).findFirst();

        if (infoVO != null && !infoVO.isNoCategory()) {
            rv.setViewVisibility(R.id.task_category_icon, View.VISIBLE);
            IconicIcon icon = IconicIcon.ion_record;
            // The dot bitmap is sized to the text_size_medium dimension in pixels and tinted with
            // the category color.
            int size = mContext.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
            Bitmap bitmap = IconicFontBitmap.get(mContext, icon, infoVO.getColor(), size);
            rv.setImageViewBitmap(R.id.task_category_icon, bitmap);
        } else {
            rv.setViewVisibility(R.id.task_category_icon, View.GONE);
        }
        realm.close();
    }

    private void setupTitleCheckBox(RemoteViews rv, TaskBase taskBase) {
        String title = taskBase.getTitle();

        // Done and failed tasks both get a struck-through title; done uses the checked icon and
        // normal text color, while failed uses the multiply icon and the fail color.
        if (taskBase.isDone()) {
            rv.setImageViewResource(R.id.task_check_box, themeManager.getIconChecked());
            rv.setTextColor(R.id.task_title, themeManager.getWidgetColorText());

            SpannableString spannableString = new SpannableString(title);
            // The span covers the whole title, from 0 to its length.
            spannableString.setSpan(new StrikethroughSpan(), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.task_title, spannableString);
        } else  if (taskBase.isFail()) {
            rv.setImageViewResource(R.id.task_check_box, themeManager.getIconMultiply());
            rv.setTextColor(R.id.task_title, themeManager.getWidgetColorTextFail());

            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new StrikethroughSpan(), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.task_title, spannableString);
        } else {
            int diff = 0;
            rv.setTextViewText(R.id.task_title, title);
            // Compares the task date with the widget display date by task type; any nonzero result
            // counts as delayed.
            diff = DateUtils.getDiffByType(taskBase.getType(), taskBase.getCalendar(),
                    GlobalSettings.getInstance().getWidgetDisplayCalendar());

            boolean delayTask = diff != 0 ? true : false;
            // Delayed styling is used only when the task is delayed and the highlight setting is
            // on.
            if (delayTask && GlobalSettings.getInstance().getSettingHighlightDelay()) {
                rv.setImageViewResource(R.id.task_check_box, themeManager.getIconCheckboxDelayed());
                rv.setTextColor(R.id.task_title, themeManager.getTextColorDelayed());
            } else {
                rv.setImageViewResource(R.id.task_check_box, themeManager.getIconCheckbox());
                rv.setTextColor(R.id.task_title, themeManager.getTextColor());
            }
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(2);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a refresh the same id can refer to a different task; they
        // are therefore not declared stable.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(false);
    }

    @Override
    public void onDataSetChanged() {
        // Reloaded here so transparency and theme changes take effect on the next widget refresh,
        // not only on creation.
        initThemeManager(mContext);

        // Clearing the binder identity makes the queries run with this app's identity instead of
        // the calling process's; the finally block restores it even if a query throws.
        long identityToken = Binder.clearCallingIdentity();

        try {
            // Cleared before rebuilding, so an exception partway through leaves only the entries
            // added so far.
            mTaskList.clear();
            // A copy of the display date, so this rebuild works from one fixed date.
            Calendar cal = GlobalSettings.getInstance().getWidgetDisplayCalendar();

            // Daily task
            List<TaskBase> taskList = TaskProviderHelper.getInstance().getTaskByCalendar(cal, TaskType.TYPE_DAY).buildTaskList();
            mTaskList.addAll(taskList);

            // Start and end are the same calendar, so day repeats are fetched for the display date
            // alone.
            taskList = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(cal, cal, TaskType.TYPE_DAY_REPEAT).buildTaskList();
            mTaskList.addAll(taskList);

            Calendar startCal = DateUtils.startOfWeek(cal);
            Calendar endCal = DateUtils.endOfWeek(cal);
            List<TaskBase> taskWeekList = TaskProviderHelper.getInstance().getTaskByCalendar(startCal, endCal, TaskType.TYPE_WEEK).buildTaskList();
            List<TaskBase> taskWeekRepeatList = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(startCal, endCal, TaskType.TYPE_WEEK_REPEAT).buildTaskList();
            // The header is added only when either list has entries, so empty groups use no rows;
            // one-off and repeat tasks share a single header.
            if (taskWeekList.size() > 0 || taskWeekRepeatList.size() > 0) {
                mTaskList.add(new TaskItemSection(mContext.getString(R.string.task_list_title_week)));
                mTaskList.addAll(taskWeekList);
                mTaskList.addAll(taskWeekRepeatList);
            }

            startCal = DateUtils.startOfMonth(cal);
            endCal = DateUtils.endOfMonth(cal);
            taskWeekList = TaskProviderHelper.getInstance().getTaskByCalendar(startCal, endCal, TaskType.TYPE_MONTH).buildTaskList();
            taskWeekRepeatList = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(startCal, endCal, TaskType.TYPE_MONTH_REPEAT).buildTaskList();

            if (taskWeekList.size() > 0 || taskWeekRepeatList.size() > 0) {
                mTaskList.add(new TaskItemSection(mContext.getString(R.string.task_list_title_month)));
                mTaskList.addAll(taskWeekList);
                mTaskList.addAll(taskWeekRepeatList);
            }

            // The year group queries only TYPE_YEAR tasks, with no repeat list.
            startCal = DateUtils.startOfYear(cal);
            endCal = DateUtils.endOfYear(cal);
            taskWeekList = TaskProviderHelper.getInstance().getTaskByCalendar(startCal, endCal, TaskType.TYPE_YEAR).buildTaskList();
            if (taskWeekList.size() > 0) {
                mTaskList.add(new TaskItemSection(mContext.getString(R.string.task_list_title_year)));
                mTaskList.addAll(taskWeekList);
            }
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }
    }
}
