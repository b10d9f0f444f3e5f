/*
 * Handles a Done or Fail press on a task alarm notification: it loads the task named by the intent
 * extras, sets the chosen status, saves it, cancels the notification and refreshes the list
 * widget. The extra keys must match those written in AlarmReceiver.createPendingIntent.
 */
package com.cylavik.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.Const;
import com.cylavik.widget.TaskWidgetProvider;
import com.selvoria.component.franklinbutton.TaskStatus;

import java.util.Calendar;

public class AlarmButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        // Time the pending intent was built; for repeat tasks it selects that day's instance. A
        // missing extra gives the epoch.
        cal.setTimeInMillis(intent.getLongExtra("TaskTimeMillis", 0));

        int statusInt = intent.getIntExtra("TaskStatus", 0);
        TaskStatus status = TaskStatus.fromInt(statusInt);

        boolean isRepeat = intent.getBooleanExtra("TaskTypeRepeat", false);
        long hashId = intent.getLongExtra(Const.EXTRA_TASK_ITEM, 0);

        // For repeat tasks hashId holds the parent's hash id, not the instance's own.
        if (isRepeat) {
            TaskBase task = TaskProviderHelper
                    .getInstance()
                    .getRepeatTaskByHashId(TaskType.TYPE_DAY, cal, hashId)
                    .buildTask();
            if (task != null) {
                task.setStatus(status);
                TaskProviderHelper
                        .getInstance()
                        .upsertRepeatTask(task);
            }
        } else {
            TaskBase task = TaskProviderHelper
                    .getInstance()
                    .getTaskByHasid(hashId)
                    .buildTask();
            if (task != null) {
                task.setStatus(status);
                TaskProviderHelper
                        .getInstance()
                        .upsertTask(task);
            }
        }

        int alarmId = intent.getIntExtra("TaskHashCode", 0);
        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id must be the same pair AlarmReceiver passed to notify; the cancel runs even
        // when no task was found.
        notificationMgr.cancel("POMOSYNC_LOG", alarmId);

        TaskWidgetProvider.updateListWidget(context);
    }
}
