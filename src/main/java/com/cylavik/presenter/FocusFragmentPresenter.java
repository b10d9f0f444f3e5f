/*
 * Opens the TaskListReorder screen for a day and task type when there is at least one task,
 * passing the type's ordinal and the day's millis as extras; otherwise shows a short toast.
 */
package com.cylavik.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cylavik.R;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.enums.TaskType;

import java.util.Calendar;

public class FocusFragmentPresenter {
    public void onButtonReorder(Context context, int count, Calendar targetDay, TaskType taskType) {
        if (count > 0) {
            long dayTimeInMillis = targetDay.getTimeInMillis();
            Intent i = new Intent(context, TaskListReorder.class);
            i.putExtra("task_type", taskType.ordinal());
            i.putExtra("TaskTimeMillis", dayTimeInMillis);
            context.startActivity(i);
        } else {
            Toast.makeText(context, R.string.EMPTY, Toast.LENGTH_SHORT).show();
        }
    }
}
