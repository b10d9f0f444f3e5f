/*
 * Binds repeating tasks by letting the base class style each row and then replacing onBindTask.
 * From the same cursor row it builds the occurrence on the target date, the same task as its
 * non-repeat base type, and the repeat info. Checkbox changes are upserted as repeat tasks. A tap
 * opens the habit editor with the base-type task instead of the single occurrence.
 */
package com.cylavik.adapter.recycler;

import android.content.Context;
import android.database.Cursor;

import com.cylavik.activity.home.Home;
import com.cylavik.adapter.listener.IOnTaskItemActionListener;
import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;

import java.util.Calendar;

public class RepeatTaskListCursorAdapter extends TaskListCursorAdapter {

    public RepeatTaskListCursorAdapter(Context context, Cursor cursor, Calendar targetDate, TaskType taskType) {
        super(context, cursor, targetDate, taskType);
        this.taskType = taskType;
    }

    @Override
    protected void onBindTask(ListItemViewHolder viewHolder, Cursor cursor) {
        // The type comes from the row's own type column, not from the adapter's taskType, so rows
        // of mixed types each map to their own base type.
        final TaskType taskType = TaskType.fromInt(cursor.getInt(cursor.getColumnIndex("type")));
        final TaskBase taskOrigin = TaskFactory.createTaskItem(cursor, taskType.getNonRepeatType());
        final TaskBase taskOnce = TaskFactory.createTaskItem(cursor);
        final RepeatInfo info = TaskFactory.createRepeatInfo(cursor);

        viewHolder.bindActions(taskOnce, info, getTargetDate(), taskType, new IOnTaskItemActionListener() {

                    @Override
                    public void onClickCheckbox(TaskBase task, Calendar targetDate) {
                        TaskProviderHelper.getInstance().upsertRepeatTask(task);
                    }

                    @Override
                    public void onTaskItemClick(TaskBase item, RepeatInfo repeatInfo) {
                        Home.getHomeInterface().startEditHabit(taskOrigin, repeatInfo, true);
                    }
                }
        );
    }
}
