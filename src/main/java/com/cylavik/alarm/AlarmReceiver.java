/*
 * Runs when the alarm set by ObAlarmManager fires: it posts a notification for each listed task
 * whose alarm time has come, records this run as the last alarm time, then schedules the next
 * alarm. Each notification carries Done and Fail actions whose one-shot broadcasts go to
 * AlarmButtonReceiver with the chosen status, the task's hash ids and the time they were built.
 */
package com.cylavik.alarm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import co.balrampandey.logy.Logy;

import com.cylavik.R;
import com.cylavik.database.model.TaskBase;
import com.cylavik.util.AlarmUtil;
import com.cylavik.util.Const;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.franklinbutton.TaskStatus;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        ObAlarmManager am = ObAlarmManager.getInstance();
        List<TaskBase> list = am.taskListForAlarm(ctx);

        for (TaskBase t : list) {
            // The list already drops tasks alarmed at or before the last run; tasks whose alarm is
            // still ahead stay for a later alarm.
            if (t.getAlarm() <= AlarmUtil.getNow()) {
                showTaskNotification(ctx, t);
            }
        }

        // Must precede schedule: schedule filters by the last alarm time, so the tasks just shown
        // drop out and the next alarm targets the earliest one still due.
        am.updateLastAlarmTime(ctx);
        ObAlarmManager.getInstance().schedule(ctx);
    }

    private void showTaskNotification(Context context, TaskBase task) {
        Utils.trackerEvent("PAGER", "TASK_ALARM", "BR_NOTIFY");

        PendingIntent doneAction = createPendingIntent(context, task, 11, TaskStatus.DONE);
        PendingIntent failAction = createPendingIntent(context, task, 12, TaskStatus.FAIL);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(task.getTitle())
                .setContentText(context.getString(R.string.expand_notification_guide))
                .setLights(Color.BLUE, 3000, 3000)
                .setSmallIcon(R.drawable.ic_launcher);

        if(GlobalSettings.getInstance().getSettingAlaramVibe()){
            // The pattern alternates off and on in milliseconds: wait 1 s, vibrate 1 s, pause 1 s.
            builder.setVibrate(new long[]{1000, 1000, 1000});
        }

        String ringtonUriStr = GlobalSettings.getInstance().getAlarmRingtonUriString();
        Uri ringtonUri = Uri.parse(ringtonUriStr);
        builder.setSound(ringtonUri);

        // Marshmallow and later build Notification.Action objects with no icon; earlier versions
        // use the icon-id overload with icon 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addACtions(builder, doneAction, failAction);
        } else {
            builder.addAction(0, "Done", doneAction).addAction(0, "Fail", failAction);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify("POMOSYNC_LOG", task.hashCode(), builder.build());
    }

    private PendingIntent createPendingIntent(Context ctx, TaskBase task, int requestCode, TaskStatus status) {
        Intent buttonIntent = new Intent(ctx, AlarmButtonReceiver.class);

        buttonIntent.putExtra("TaskStatus", status.ordinal());
        buttonIntent.putExtra("TaskHashCode", task.hashCode());
        buttonIntent.putExtra("TaskTimeMillis", System.currentTimeMillis());

        // A nonzero parent hash id marks a repeat-task instance, so the receiver is given the
        // parent's id and looks the instance up by day.
        boolean repeatType = task.getParentsHashId() != 0;
        buttonIntent.putExtra("TaskTypeRepeat", repeatType);
        if (repeatType) {
            buttonIntent.putExtra(Const.EXTRA_TASK_ITEM, task.getParentsHashId());
        } else {
            buttonIntent.putExtra(Const.EXTRA_TASK_ITEM, task.getHashId());
        }


        // Keeps the Done and Fail intents of one task apart: hashCode 42 gives 4211 and 4212.
        // FLAG_ONE_SHOT lets each be sent only once.
        int reqCode = task.hashCode() * 100 + requestCode;
        Logy.i("POMOSYNC_LOG", "title : " + task.getTitle() + ", requestCode : " + reqCode);


        return PendingIntent.getBroadcast(ctx,
                reqCode, buttonIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void addACtions(Notification.Builder builder, PendingIntent doneAction, PendingIntent failAction) {
        Notification.Action action = new Notification.Action.Builder(null, "Done", doneAction)
                .build();

        builder.addAction(action);

        action = new Notification.Action.Builder(null, "Fail", failAction)
                .build();

        builder.addAction(action);
    }
}
