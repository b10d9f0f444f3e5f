/*
 * Handles the floating action menu of a home screen. The add and habit buttons ask the
 * ITaskEditable caller for a new task and hand it to the IHomeFragment editor. They then close the
 * menu without animation and hide its button until showMenu restores it. The schedule button opens
 * a calendar insert screen prefilled from the caller's edit date, and onAddReviewFragment decides
 * which buttons keep their layout space. setTaskEditCaller must run before onButtonAdd,
 * onButtonHabit or onButtonSchedule, since each of them dereferences that caller.
 */
package com.cylavik.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.activity.home.interfaces.IHomeFragment;
import com.cylavik.activity.home.interfaces.ITaskEditable;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;

import java.util.Calendar;

public class FabPresenter {
    private Context mContext;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabTask;
    private FloatingActionButton fabRepeat;
    private FloatingActionButton fabCalendar;
    private IHomeFragment iHomeFragment;
    /**
     * Source of new tasks, habits and the edit date; null until setTaskEditCaller runs.
     */
    private ITaskEditable taskEditCaller;

    public FabPresenter(Context context, IHomeFragment iHomeFragment,
                        FloatingActionMenu fabMenu, FloatingActionButton fabTask,
                        FloatingActionButton fabRepeat, FloatingActionButton fabCalendar) {
        mContext = context;
        this.iHomeFragment = iHomeFragment;
        this.fabMenu = fabMenu;
        this.fabTask = fabTask;
        this.fabRepeat = fabRepeat;
        this.fabCalendar = fabCalendar;
    }

    public void setTaskEditCaller(ITaskEditable taskEditCaller) {
        this.taskEditCaller = taskEditCaller;
    }

    public void onButtonAdd() {
        TaskBase task = taskEditCaller.createTask(false);
        iHomeFragment.startEditTask(task, true);

        fabMenu.close(false);
        fabMenu.hideMenuButton(true);
    }

    public void onButtonHabit() {
        TaskBase task = taskEditCaller.createTask(true);

        // A null task aborts the whole action, leaving the menu open and its button visible.
        if(task != null) {
            RepeatInfo repeatInfo = taskEditCaller.createHabit(task);
            iHomeFragment.startEditHabit(task, repeatInfo, true);

            fabMenu.close(false);
            fabMenu.hideMenuButton(true);
        }
    }

    public void onButtonMenu() {
        fabMenu.close(false);
        fabMenu.hideMenuButton(true);
    }

    public void onEditTask() {
        fabMenu.close(false);
        fabMenu.hideMenuButton(true);
    }

    public void onEditHabit() {
        fabMenu.close(false);
        fabMenu.hideMenuButton(true);
    }

    /**
     * Begins the event at the hour after the current clock hour, but on the edit date and keeping
     * the edit date's minutes. At 23:40 the hour wraps to 0 on that same date, not the next day.
     * The end is exactly one hour (3600000 ms) later.
     */
    public void onButtonSchedule() {
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTimeInMillis(taskEditCaller.getEditData().getTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, (hour + 1) % 24);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis()
                + 3600000L);
        calIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Without an app that handles the insert intent, nothing launches but the menu still
        // closes; the menu button is not hidden here.
        ComponentName componentName = calIntent.resolveActivity(mContext.getPackageManager());
        if (componentName != null) {
            mContext.startActivity(calIntent);
        }
        fabMenu.close(false);
    }

    public void showMenu() {
        fabMenu.showMenuButton(true);
    }

    /**
     * Every branch hides all three buttons. INVISIBLE keeps a button's layout space and GONE
     * removes it, so DAY keeps all three slots, WEEK and MONTH drop the calendar slot, and YEAR
     * keeps only the task slot. Other types leave visibility unchanged.
     */
    public void onAddReviewFragment(ReviewType type) {
        switch (type) {
            case DAY:
                fabTask.setVisibility(View.INVISIBLE);
                fabRepeat.setVisibility(View.INVISIBLE);
                fabCalendar.setVisibility(View.INVISIBLE);
                break;

            case WEEK:
            case MONTH:
                fabTask.setVisibility(View.INVISIBLE);
                fabRepeat.setVisibility(View.INVISIBLE);
                fabCalendar.setVisibility(View.GONE);
                break;

            case YEAR:
                fabTask.setVisibility(View.INVISIBLE);
                fabRepeat.setVisibility(View.GONE);
                fabCalendar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
