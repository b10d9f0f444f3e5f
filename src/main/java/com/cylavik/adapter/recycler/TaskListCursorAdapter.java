/*
 * Shows tasks from a database cursor for one target date. Each bind builds a TaskBase from the
 * current cursor row and updates every part of the row from it: category colour, checkbox status,
 * delay badge, title style, note and alarm markers and detail button. Then onBindTask attaches the
 * click handling. Delay highlighting needs both the task's checkDelay for the target date and the
 * global highlight setting. Subclasses replace onBindTask to change what the checkbox and a tap
 * do.
 */
package com.cylavik.adapter.recycler;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.interfaces.IDateUpdatable;
import com.cylavik.adapter.listener.IOnTaskItemActionListener;
import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.AlarmUtil;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.widget.TaskWidgetProvider;
import com.selvoria.component.franklinbutton.FranklinButton;
import com.selvoria.component.franklinbutton.TaskStatus;
import com.selvoria.component.iconfont.IconView;
import com.selvoria.component.recyclerView.CursorRecyclerViewAdapter;

import io.realm.Realm;

import java.util.Calendar;

public class TaskListCursorAdapter extends CursorRecyclerViewAdapter<TaskListCursorAdapter.ListItemViewHolder> implements IDateUpdatable {


    /**
     * The date every delay check is made against; setDate only replaces it, so rows already on
     * screen keep their old styling until they are bound again.
     */
    private Calendar targetDate;
    private Context mContext;
    protected TaskType taskType;


    public TaskListCursorAdapter(Context context, Cursor cursor,
                                 Calendar targetDate, TaskType taskType) {
        super(context, cursor);
        mContext = context;
        this.targetDate = targetDate;
        this.taskType = taskType;
    }


    /**
     * The detail icon takes the delay colour only when the task is late and highlighting is on.
     */
    private void updateDetailButton(IconView detailButton, TaskBase t) {
        if (t.checkDelay(this.targetDate, taskType) && GlobalSettings.getInstance().getSettingHighlightDelay()) {
            detailButton.setTextColor(ContextCompat.getColor(mContext, R.color.cardTaskDelayText));
        } else {
            detailButton.setTextColor(ContextCompat.getColor(mContext, R.color.cardTaskText));

        }
    }

    private void updateDelayDate(TextView taskDelay, TaskBase t) {

        // A late task shows a badge of "+" and the difference from DateUtils.getDiffByType between
        // the target date and the task's date, for example "+2". The badge appears even with
        // highlighting off, just in the normal colour.
        if (t.checkDelay(this.targetDate, taskType)) {
            taskDelay.setVisibility(View.VISIBLE);

            String delay = "+" + DateUtils.getDiffByType(t.getType(), this.targetDate, t.getCalendar());
            taskDelay.setText(delay);
            if (GlobalSettings.getInstance().getSettingHighlightDelay()) {
                taskDelay.setTextColor(ContextCompat.getColor(mContext, R.color.cardTaskDelayText));
            } else {
                taskDelay.setTextColor(ContextCompat.getColor(mContext, R.color.cardTaskText));

            }
        } else {
            taskDelay.setVisibility(View.GONE);
        }
    }

    /**
     * The status sets the icon; its colour is the delay colour when the task is late and
     * highlighting is on, and otherwise the colour the status names.
     */
    private void updateCheckbox(FranklinButton checkbox, TaskBase item) {
        checkbox.setStatus(item.getStatus());
        if (item.checkDelay(this.targetDate, this.taskType) && GlobalSettings.getInstance().getSettingHighlightDelay()) {
            checkbox.setIconColor(
                    ContextCompat.getColor(checkbox.getContext(), R.color.cardTaskDelayText)
            );
        } else {
            checkbox.setIconColor(
                    ContextCompat.getColor(checkbox.getContext(), item.getStatus().getColor())
            );
        }
    }

    /**
     * Opens and closes the default Realm on every bind to look up the category; the icon is hidden
     * when no category matches or the match is the no-category entry.
     */
    private void updateCategoryIcon(TextView categoryView, TaskBase item, Context c) {

        long cat = item.getCategory();

        Realm realm = Realm.getDefaultInstance();


        CategoryInfoVO infoVO = realm.where(CategoryInfoVO.class)
                .equalTo("categoryId", cat).findFirst();


        if (infoVO != null && !infoVO.isNoCategory()) {
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setTextColor(infoVO.getColor());
        } else {
            categoryView.setVisibility(View.GONE);
        }
        // Closed only after the last read of infoVO, because a managed Realm object can't be read
        // once its instance is closed.
        realm.close();
    }

    private void updateNoteIcon(View noteView, TaskBase item) {
        String note = item.getNote();
        // Null and empty notes both hide the marker.
        if (note != null && note.length() > 0) {
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }
    }

    private void updateAlarmIcon(View alarmView, TaskBase item) {
        if (AlarmUtil.hasAlarm(item)) {
            alarmView.setVisibility(View.VISIBLE);
        } else {
            alarmView.setVisibility(View.GONE);
        }
    }

    protected Calendar getTargetDate() {
        return this.targetDate;
    }

    /**
     * Static because the static holder class calls it from its status listener.
     */
    private static void updateTextView(TextView textView,
                                       Calendar targetDate,
                                       TaskType taskType,
                                       TaskBase item) {

        Context c = textView.getContext();

        // Strike-through is added for done and failed tasks and cleared otherwise; the clear
        // matters because a recycled view keeps its paint flags.
        if (item.isDone()) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView.setTextColor(ContextCompat.getColor(c, R.color.cardTaskText));
        } else if (item.isFail()) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView.setTextColor(ContextCompat.getColor(c, R.color.cardTaskFailText));
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textView.setTextColor(ContextCompat.getColor(c, R.color.cardTaskText));
        }

        // The delay colour overrides the status colour, including for done or failed tasks.
        if (item.checkDelay(targetDate, taskType) &&
                GlobalSettings.getInstance().getSettingHighlightDelay()) {
            textView.setTextColor(
                    ContextCompat.getColor(c, R.color.cardTaskDelayText)
            );
        }
        textView.setText(item.getTitle());
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder viewHolder, Cursor cursor) {
        // Reads the row the base adapter has positioned the cursor on; onBindTask reads the same
        // row again for its own task object.
        TaskBase t = TaskFactory.createTaskItem(cursor);


        updateCategoryIcon(viewHolder.category, t, this.mContext);
        updateCheckbox(viewHolder.franklinButton, t);
        updateDelayDate(viewHolder.delay, t);
        updateTextView(viewHolder.title, this.targetDate, this.taskType, t);
        updateNoteIcon(viewHolder.note, t);
        updateAlarmIcon(viewHolder.alarm, t);
        updateDetailButton(viewHolder.detail, t);
        onBindTask(viewHolder, cursor);
    }

    /**
     * Default handling: a checkbox change is saved through updateTask for the target date, a tap
     * opens the task editor, and repeatInfo is passed as null.
     */
    protected void onBindTask(final ListItemViewHolder viewHolder, Cursor cursor) {
        final TaskBase taskItem = TaskFactory.createTaskItem(cursor);
        viewHolder.bindActions(taskItem, null, this.targetDate, taskType, new IOnTaskItemActionListener() {
                    @Override
                    public void onClickCheckbox(TaskBase originTask, Calendar targetDate) {
                        TaskProviderHelper.getInstance().updateTask(originTask, targetDate);
                    }

                    @Override
                    public void onTaskItemClick(TaskBase item, RepeatInfo repeatInfo) {
                        Home.getHomeInterface().startEditTask(item, true);
                    }
                }
        );
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflating the layout
        final int layout_id = R.layout.row_task_item;
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layout_id, parent, false);
        //Returns the view holder
        return new ListItemViewHolder(mContext, view);

    }

    @Override
    public void setDate(Calendar calendar) {
        this.targetDate = calendar;
    }

    static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The adapter's context, used for colours inside the status listener.
         */
        Context innerContext;
        FranklinButton franklinButton;
        TextView title;
        TextView delay;
        IconView alarm;
        IconView note;
        IconView category;
        IconView detail;

        private ListItemViewHolder(Context context, View itemView) {
            super(itemView);
            innerContext = context;
            franklinButton = itemView.findViewById(R.id.task_check_box);
            title = itemView.findViewById(R.id.task_title);
            delay = itemView.findViewById(R.id.task_delay);
            alarm = itemView.findViewById(R.id.alarm_exists);
            note = itemView.findViewById(R.id.note_exists);
            category = itemView.findViewById(R.id.category);
            detail = itemView.findViewById(R.id.button_detail);
        }

        /**
         * Both listeners are replaced on each bind, so a recycled holder acts on the task it now
         * shows.
         */
        void bindActions(final TaskBase task, final RepeatInfo repeatInfo, final Calendar targetDate, final TaskType taskType, final IOnTaskItemActionListener actionListener) {
            this.franklinButton.setStatusChangeListener(new FranklinButton.OnStatusChangeListener() {
                @Override
                public void onStatusChanged(View view, TaskStatus newStatus) {
                    // The status is set on the task before the listener saves it; the title and
                    // icon are then restyled from that status, and the list widget is refreshed
                    // last.
                    task.setStatus(newStatus);
                    actionListener.onClickCheckbox(task, targetDate);
                    updateTextView(title, targetDate, taskType, task);
                    if (task.checkDelay(targetDate, taskType) &&
                            GlobalSettings.getInstance().getSettingHighlightDelay()) {
                        franklinButton.setIconColor(ContextCompat.getColor(innerContext, R.color.cardTaskDelayText));
                    } else {
                        franklinButton.setIconColor(ContextCompat.getColor(innerContext, task.getStatus().getColor()));
                    }
                    TaskWidgetProvider.updateListWidget(ApplicationCylavik.getInstance().getApplicationContext());
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onTaskItemClick(task, repeatInfo);
                }
            });
        }

    }


}
