/*
 * Lets the user drag-reorder the tasks for one date and TaskType, both read from intent extras,
 * and writes the new order back. onCreate fills mTaskList, either from a repeat-task cursor or
 * from a day, week, month or year range built by getTaskList, and then wires the adapter and the
 * drag helper. Save (toolbar or back) rewrites every task's order in the background and finishes.
 * Reset sets every order to 0. Cancel asks for confirmation and finishes with RESULT_CANCELED.
 */
package com.cylavik.activity.item;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.balrampandey.logy.Logy;

import com.cylavik.R;
import com.cylavik.adapter.decorators.DividerItemDecoration;
import com.cylavik.adapter.listener.OnCustomerListChangedListener;
import com.cylavik.adapter.recycler.TaskListReorderAdapter;
import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.ProviderPaths;
import com.cylavik.provider.TaskProvider;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.Utils;
import com.cylavik.widget.TaskWidgetProvider;
import com.selvoria.component.dragndroplistview.OnStartDragListener;
import com.selvoria.component.dragndroplistview.SimpleItemTouchHelperCallback;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskListReorder extends AppCompatActivity implements OnCustomerListChangedListener,
        OnStartDragListener {

    private RecyclerView mRecyclerView;
    private TaskListReorderAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Filled once in onCreate and passed to the adapter. saveAndFinish and onButtonResetOrder
     * later iterate it to persist the orders.
     */
    private List<TaskBase> mTaskList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasklist_reorder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.adjust_order));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A missing extra gives 0, which places cal at the epoch.
        long dayTimeInMillis = getIntent().getLongExtra("TaskTimeMillis", 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayTimeInMillis);

        TaskType type = TaskType.fromInt(getIntent().getIntExtra("task_type", 0));
        // For repeat types, each cursor row is converted using its own stored "type" column mapped
        // to its non-repeat type, not the requested type.
        if(type.isRepeatTask()){
            mTaskList = new ArrayList<>();
            Cursor c = TaskProviderHelper.getInstance().getRepeatTaskListByCalendar(cal, cal, type).buildCursor();
            // Each row is read before moveToNext is first called, so reading starts wherever the
            // cursor stands when buildCursor returns.
            if(c != null && c.getCount() > 0) {
                do {

                    int typeInt = c.getInt(
                            c.getColumnIndex("type"));
                    TaskType taskType = TaskType.fromInt(typeInt);
                    TaskBase t = TaskFactory.createTaskItem(c, taskType.getNonRepeatType());
                    Logy.i("POMOSYNC_LOG", t.toString());
                    mTaskList.add(t);
                } while (c.moveToNext());
            }
            // The cursor is closed whether or not it returned any rows.
            if (c != null) {
                c.close();
            }

        } else {
            mTaskList = getTaskList(cal, type);
        }

        setupRecyclerView();
    }

    /**
     * Every range is built on clones, so cal is not changed, and both ends keep cal's time of day.
     */
    public List<TaskBase> getTaskList(Calendar cal, TaskType type){
        List<TaskBase> list;
        switch (type){
            case TYPE_DAY:
                list = TaskProviderHelper.getInstance().getTaskByCalendar(cal, type).buildTaskList();
                break;
            case TYPE_WEEK:
                Calendar startDate = (Calendar) cal.clone();
                int dayDiff = startDate.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. For a Wednesday (4), start moves
                // -3 days to Sunday and end moves 7-4=3 days to Saturday, so the range is always
                // Sunday to Saturday.
                startDate.add(Calendar.DATE, -(dayDiff) + 1);

                Calendar endDate = (Calendar) cal.clone();
                dayDiff = cal.get(Calendar.DAY_OF_WEEK);
                endDate.add(Calendar.DATE, 7 - (dayDiff));
                list = TaskProviderHelper.getInstance().getTaskByCalendar(startDate, endDate, type).buildTaskList();
                break;
            case TYPE_MONTH:
                startDate = (Calendar) cal.clone();
                startDate.set(Calendar.DATE, 1);
                endDate = (Calendar) cal.clone();
                // getActualMaximum gives the length of that specific month, so a 30-day month
                // spans days 1 to 30.
                endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                list = TaskProviderHelper.getInstance().getTaskByCalendar(startDate, endDate, type).buildTaskList();
                break;
            case TYPE_YEAR:
                startDate = (Calendar) cal.clone();
                startDate.set(Calendar.DAY_OF_YEAR, 1);
                endDate = (Calendar) cal.clone();
                // The end is day 365, or day 366 in a leap year.
                endDate.set(Calendar.DAY_OF_YEAR, endDate.getActualMaximum(Calendar.DAY_OF_YEAR));
                list = TaskProviderHelper.getInstance().getTaskByCalendar(startDate, endDate, type).buildTaskList();
                break;
            // Any type other than day, week, month or year is rejected here with a
            // RuntimeException.
            default:
                throw new RuntimeException("TaskList error " + type);
        }
        return list;
    }

    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.note_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TaskListReorderAdapter(mTaskList, this, this, this);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        // onStartDrag forwards to mItemTouchHelper, so this helper must exist before the first
        // drag; that is why onCreate calls setupRecyclerView.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onNoteListChanged(List<TaskBase> taskList) {
        // Numbers tasks 0, 1, 2… by list position as rows move. saveAndFinish later overwrites
        // these with descending values.
        for (int i = 0; i < taskList.size(); i++){
            TaskBase t = taskList.get(i);
            t.setOrder(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item;
        int itemId;

        // Item ids are DisplayOption ordinals, and onOptionsItemSelected compares against them.
        itemId = DisplayOption.SAVE.ordinal();
        String saveOption = "Save";
        item = menu.add(Menu.NONE, itemId, Menu.NONE, saveOption);
        IconicFontDrawable drawable = new IconicFontDrawable(this, IconicIcon.ion_ios_checkmark_empty);
        drawable.setIconColor(ContextCompat.getColor(this, android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(this, 21));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(drawable);

        itemId = DisplayOption.CANCEL.ordinal();
        String cancelOption = this.getString(android.R.string.cancel);
        item = menu.add(Menu.NONE, itemId, Menu.NONE, cancelOption);
        IconicFontDrawable drawable1 = new IconicFontDrawable(this, IconicIcon.ion_ios_close_empty);
        drawable1.setIconColor(ContextCompat.getColor(this, android.R.color.white));
        drawable1.setSize(Utils.convertDpToPx(this, 21));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(drawable1);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back saves the order before finishing and is consumed. Other keys, such as volume, go on
        // to the default handling.
        switch (keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                saveAndFinish();
                break;
        }
        // Returning true for back stops the default back handling from also finishing the
        // activity.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the UI thread. It gives every task order 0, upserts and notifies each task, then
     * finishes without setting a result.
     */
    public void onButtonResetOrder(View v) {
        TaskType type = TaskType.fromInt(getIntent().getIntExtra("task_type", 0));
        for (TaskBase t : mTaskList) {
            t.setOrder(0);
            TaskProviderHelper.getInstance().upsertTask(t, ProviderPaths.TASK_INFO);
            notifyTaskUpdate(type, t);
        }
        finish();
    }

    private void saveAndFinish() {
        // The array passed to execute holds the same TaskBase objects as mTaskList, so setOrder
        // also changes the list's items.
        new AsyncTask<TaskBase, Void, Void>() {

            @Override
            protected Void doInBackground(TaskBase... lists) {
                TaskType type = TaskType.fromInt(getIntent().getIntExtra("task_type", 0));

                for (int i = 0; i < lists.length; i++) {
                    TaskBase t = lists[i];
                    // The first item gets the highest value. With 3 tasks the orders are 3, 2 and
                    // 1, so a larger order means an earlier position.
                    t.setOrder(lists.length-i);

                    TaskProviderHelper.getInstance().upsertTask(t, ProviderPaths.TASK_INFO);
                    notifyTaskUpdate(type, t);
                    // The widget refresh is called once per task, inside the loop.
                    TaskWidgetProvider.updateListWidget(TaskListReorder.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // onPostExecute runs on the UI thread, after every task has been written.
                finish();
            }
        }.execute(mTaskList.toArray(new TaskBase[mTaskList.size()]));

    }

    /**
     * Repeat types notify observers of a REPEAT_TASKS content URI whose start and end path
     * segments are both the intent's date as a DB int. Other types upsert t again through the
     * one-argument upsertTask.
     */
    private void notifyTaskUpdate(TaskType type, TaskBase t){
        if(type.isRepeatTask()) {
            long dayTimeInMillis = getIntent().getLongExtra("TaskTimeMillis", 0);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dayTimeInMillis);
            int dateInt = DateUtils.dateToDbInt(cal);

            Uri uri =
                    new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(TaskProvider.AUTHORITY)
                            .appendPath(ProviderPaths.REPEAT_TASKS.path)
                            .appendPath(Long.toString(dateInt))
                            .appendPath(Long.toString(dateInt))
                            .build();
            getContentResolver().notifyChange(uri, null);
        } else {
            TaskProviderHelper.getInstance().upsertTask(t);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == DisplayOption.CANCEL.ordinal()) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(TaskListReorder.this);
            // Yes finishes with RESULT_CANCELED and nothing saved. No only closes the dialog and
            // keeps the user on this screen.
            alert_confirm.setMessage(getString(R.string.cancle_confirm)).setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskListReorder.this.setResult(Activity.RESULT_CANCELED);
                        TaskListReorder.this.finish();
                    }
                }).setNegativeButton(android.R.string.no, null);
            AlertDialog alert = alert_confirm.create();
            alert.show();
            return false;
        } else {
            // Every item other than Cancel saves, including Save and the toolbar's home/up button.
            saveAndFinish();
        }
        return true;
    }

}
