/*
 * Edits one task in place: the screen reads title, note, date, period type, category and alarm
 * from the held task, and each button handler writes its change straight into that same object.
 * init(TaskBase) must be called before the fragment resumes, because onResume and onStop read the
 * task without a null check. onPause copies the two text fields into the task. onStop then hands
 * the task to the home interface as DONE, or as CANCEL when the title is empty or finishWithCancel
 * ran first. Deleting only flags the task and pops the back stack, so a deleted task still leaves
 * through that same pause and stop path.
 */
package com.cylavik.activity.home.fragments.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.balrampandey.logy.Logy;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.ITaskEditor;
import com.cylavik.activity.item.TaskCategoryDialog;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.EditFinishStatus;
import com.cylavik.enums.TaskType;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.util.AlarmUtil;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;
import com.selvoria.component.togglebutton.ToggleButton;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import io.realm.Realm;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for task editing.
 */
public class FragmentTaskEdit extends Fragment implements ITaskEditor, IFragmentOnResume {

    /**
     * Indicator for Cancel pending.
     */
    private boolean editCancel;
    /**
     * Task under edit. It is set by init(TaskBase), mutated by every handler, and handed to the
     * home interface in onStop.
     */
    private TaskBase task;

    /**
     * Kept as fields, rather than looked up again, so that onPause can copy their text into the
     * task after the view was built.
     */
    private EditText editTextTitle;
    private EditText editTextNote;

    /**
     * On created.
     *
     * @param savedInstanceState bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save and cancel actions never
        // appear.
        setHasOptionsMenu(true);
    }

    /**
     * On stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Decides the outcome from the state that onPause left behind. An empty title, including
        // one the user cleared, or a pending cancel discards the edit; anything else reports it as
        // done. For example, a title of "" with editCancel false still yields CANCEL.
        if (task.getTitle().length() == 0 || editCancel) {
            Home.getHomeInterface().finishEditTask(EditFinishStatus.CANCEL, task);
        } else {
            Home.getHomeInterface().finishEditTask(EditFinishStatus.DONE, task);
        }
    }

    /**
     * Initializes the FragmentTaskEdit.
     *
     * @param item the TaskBase object
     */
    public void init(final TaskBase item) {
        // A null item fails here at once instead of later in onResume or onStop, where the task is
        // dereferenced.
        if (item == null) {
            throw new RuntimeException("Intentional exception to find NPE");
        } else {
            task = item;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An id of 0 marks a task not yet stored, so the toolbar reads as a new task; any other id
        // reads as an edit.
        Home.getHomeInterface().setToolbarTitle(task.getId() == 0
                ? R.string.task_new
                : R.string.task_edit);
    }

    @Override
    public void onPause() {
        // This runs before onStop, so the typed title and note are already in the task when onStop
        // checks the title and reports the task.
        updateTaskTitle();
        updateTaskNote();
        super.onPause();
    }

    /**
     * When creating this fragment's view.
     *
     * @param inflater       LayoutInflater
     * @param container      ViewGroup
     * @param savedInstance Bundle
     * @return the view for the FragmentTaskEdit
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        // Expands the activity's app bar, animated, so the toolbar and its title are visible while
        // editing.
        final AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true, true);

        final View view = inflater.inflate(R.layout.activity_task_edit, container, false);
        editTextTitle = (EditText) view.findViewById(R.id.title);
        editTextNote = (EditText) view.findViewById(R.id.note);
        // The view overload of init wires every button and fills the fields from the task.
        init(view);
        return view;
    }

    /**
     * Initializes the toggle buttons and edit texts.
     * <p/>
     * Provide an IconicIcon ToggleButton for the category chooser and provide units of time choices.
     * Also, add in a time and date picker.
     *
     * @param vw the view to be initialized
     */
    protected void init(final View vw) {
        /* Analytics */
        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
            // A screen view named after this class is sent only when tracking is enabled in the
            // global settings.
            final Tracker t = ApplicationCylavik.getInstance().getTracker(ApplicationCylavik.TrackerName.APP_TRACKER);
            t.setScreenName(getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        /* Category Button Init */
        final ToggleButton buttonCategory = (ToggleButton) vw.findViewById(R.id.button_category);
        buttonCategory.setOnClickListener(new ToggleButton.OnClickListener() {
            @Override
            public boolean onClick(final ToggleButton toggleButton, final boolean status) {
                onClickCategory(toggleButton);
                return status;
            }
        });

        // Fallback for a missing task: a new item dated from DateUtils.getClearedToday(), so the
        // following lookups have a task to read.
        if (task == null) {
            task = new TaskItem(DateUtils.getClearedToday().getTime());
        }

        final Realm realm = Realm.getDefaultInstance();
        // Looks up the category whose id matches the task's. The Realm is closed only after the
        // button has been drawn from the result, so the result is read while the instance is still
        // open.
        final CategoryInfoVO category = realm.where(CategoryInfoVO.class).equalTo("categoryId", task.getCategory()).findFirst();
        updateCategoryButton(buttonCategory, category);
        realm.close();

        /* Date Button Init */
        final Button buttonDate = (Button) vw.findViewById(R.id.button_date);
        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onButtonTaskDate((Button) v);
            }
        });
        final View datePlus = vw.findViewById(R.id.date_plus);
        datePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Steps the date forward by one unit of the task's period, using the Calendar
                // field that the task type returns. Calendar carries the step across month and
                // year ends; if the field is DAY_OF_MONTH, 31 January plus one becomes 1 February.
                final Calendar calendar = task.getCalendar();
                final int type = task.getType().getCalendarDiffType();
                calendar.add(type, 1);
                task.setDate(calendar.getTime());
                updateDate(buttonDate, calendar.getTime());
            }
        });
        final View dateMinus = vw.findViewById(R.id.date_minus);
        dateMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same as date_plus, but with a step of -1.
                final Calendar calendar = task.getCalendar();
                final int type = task.getType().getCalendarDiffType();
                calendar.add(type, -1);
                task.setDate(calendar.getTime());
                updateDate(buttonDate, calendar.getTime());
            }
        });
        // Shows the task's current date on the button when the screen opens.
        updateDate(buttonDate, task.getDate());

        /* Time Button Init */
        final ToggleButton buttonAlarm = (ToggleButton) vw.findViewById(R.id.button_alarm);
        // Only period types that TaskType marks as alarmable show the alarm button. Other types
        // hide it with GONE, so it takes no space in the layout.
        if (task.getType().isAlarmable()) {
            buttonAlarm.setVisibility(View.VISIBLE);
            buttonAlarm.setOnClickListener(new ToggleButton.OnClickListener() {
                @Override
                public boolean onClick(final ToggleButton toggleButton, final boolean status) {
                    onButtonAlarm(toggleButton);
                    return false;
                }
            });
            updateAlarmLabel(buttonAlarm);
        } else {
            buttonAlarm.setVisibility(View.GONE);
        }

        final ToggleButton buttonTrash = (ToggleButton) vw.findViewById(R.id.button_delete);
        buttonTrash.setOnClickListener(new ToggleButton.OnClickListener() {
            @Override
            public boolean onClick(final ToggleButton toggleButton, final boolean before) {
                onClickTrash();
                return true;
            }
        });

        final ToggleButton buttonTaskType = (ToggleButton) vw.findViewById(R.id.button_task_type);
        // The type button starts labelled with the name of the task's current period.
        final int strRes = task.getType().getStringRes();
        buttonTaskType.setLabel(getString(strRes));
        buttonTaskType.setOnClickListener(new ToggleButton.OnClickListener() {
            @Override
            public boolean onClick(final ToggleButton toggleButton, final boolean before) {

                // The dialog rows are built from this array in order, so a chosen row index i maps
                // directly to taskTypes[i] and to selectionStrings.get(i).
                final TaskType[] taskTypes = new TaskType[]{
                        TaskType.TYPE_DAY,
                        TaskType.TYPE_WEEK,
                        TaskType.TYPE_MONTH,
                        TaskType.TYPE_YEAR,
                };
                final List<String> selectionStrings = new ArrayList<String>();
                for (final TaskType type : taskTypes) {
                    final String typeStr = getContext().getString(type.getStringRes());
                    selectionStrings.add(typeStr);
                }

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_simple_list_item, selectionStrings);

                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.change_type);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        final TaskType type = taskTypes[i];
                        // Only the type and the label change here; the task's date is left as it
                        // was.
                        task.setType(type);
                        buttonTaskType.setLabel(selectionStrings.get(i));
                    }
                });
                builder.show();
                return true;
            }
        });

        // Forces the soft keyboard open so the user can type the title at once.
        final InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        /* Title Text Init */
        final EditText editTitle = (EditText) vw.findViewById(R.id.title);
        editTitle.setText(task.getTitle());
        // Focus is requested now and again after layout through post, so the title field still
        // holds focus once the view is attached.
        editTitle.requestFocus();
        editTitle.post(new Runnable() {
            @Override
            public void run() {
                editTitle.requestFocus();
            }
        });
        /* Note Text Init */
        final EditText editNote = (EditText) vw.findViewById(R.id.note);
        editNote.setText(task.getNote());
    }

    /**
     * On click alarm, set the label for the new alarm.
     * <p/>
     * Set the alarm time as a string e.g. 6:30 pm.
     *
     * @param buttonAlarm the alarm button
     */
    protected void updateAlarmLabel(final ToggleButton buttonAlarm) {
        // -1 means no alarm, the same value onButtonAlarm stores on removal. Any other value is
        // formatted by AlarmUtil as a time label and switches the toggle on; -1 shows the no-alarm
        // text with the toggle off.
        final int alarm = task.getAlarm();
        if (alarm != -1) {
            final String strAlarm = AlarmUtil.toString(getResources(), alarm);
            buttonAlarm.setLabel(strAlarm);
            buttonAlarm.setStatus(true);
        } else {
            final String strNoAlarm = getResources().getString(R.string.no_alarm);
            buttonAlarm.setLabel(strNoAlarm);
            buttonAlarm.setStatus(false);
        }
    }

    /**
     * On click trash. Alert dialog with an ok to delete the task.
     *
     * @return false
     */
    protected boolean onClickTrash() {
        // Deletion happens only on the positive button. The task is flagged as deleted rather than
        // removed, and popping the back stack leaves the screen, so onStop still reports the task
        // to the home interface.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                /* Sets task to deleted */
                                task.setDeleted(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                )
                .setNegativeButton(android.R.string.no, null)
                .show();
        return false;
    }

    /**
     * On click category.
     *
     * @param buttonCategory the category button to reflect updates
     * @return false
     */
    protected boolean onClickCategory(final ToggleButton buttonCategory) {
        // The choice is applied only if the dialog reports one. Dismissing the dialog without
        // choosing leaves the task's category unchanged.
        final TaskCategoryDialog dlg = new TaskCategoryDialog(getContext());
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                if (dlg.checkChoosen()) {
                    final CategoryInfoVO info = dlg.getResult();
                    task.setCategory(info.getCategoryId());
                    updateCategoryButton(buttonCategory, info);
                }
            }
        });
        dlg.show();
        return false;
    }

    /**
     * Update category button.
     *
     * @param buttonCategory button to display category info
     * @param info the category information
     */
    protected void updateCategoryButton(final ToggleButton buttonCategory, final CategoryInfoVO info) {
        Logy.i("POMOSYNC_LOG", "category.getOrder() " + info.toString());
        // Order 0 is drawn as an outline icon in the fixed edit colour with the toggle off. Any
        // other order uses the category's own colour and a filled icon with the toggle on. The
        // label is set in both cases.
        if (info.getOrder() == 0) {
            final int color = ContextCompat.getColor(buttonCategory.getContext(), R.color.task_edit_icon_color);
            buttonCategory.setIconColor(color);
            buttonCategory.setIcon(IconicIcon.ion_ios_circle_outline);
            buttonCategory.setStatus(false);
        } else {
            buttonCategory.setStatus(true);
            buttonCategory.setIconColor(info.getColor());
            buttonCategory.setIcon(IconicIcon.ion_record);
        }
        buttonCategory.setLabel(info.getLabel());
    }

    /**
     * On click alarm. Removes alarm if present, attach alarm if isn't present.
     *
     * @param buttonAlarm the alarm button
     */
    protected void onButtonAlarm(final ToggleButton buttonAlarm) {
        // Works as a toggle. An existing alarm is cleared to -1 with a short toast. Otherwise a
        // time picker opens, and AlarmUtil.toInt packs the chosen hour and minute into the task's
        // alarm before the label is refreshed.
        if (AlarmUtil.hasAlarm(task.getAlarm())) {
            final Context context = buttonAlarm.getContext();
            final Toast toast = Toast.makeText(context, context.getText(R.string.alaram_removed), Toast.LENGTH_SHORT);
            toast.show();
            task.setAlarm(-1);
            updateAlarmLabel(buttonAlarm);
        } else {
            editAlarmWithDialog(task, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(final RadialPickerLayout radialPickerLayout, final int hourOfDay, final int minute) {
                    task.setAlarm(AlarmUtil.toInt(hourOfDay, minute));
                    updateAlarmLabel(buttonAlarm);
                }
            });
        }
    }

    /**
     * On click task date. DatePickerDialog modifies the task's date.
     *
     * @param v the state button to reflect changes
     */
    public void onButtonTaskDate(final Button v) {
        // Seeds the picker with the task's current year, month and day.
        final Calendar calendar = Calendar.getInstance();
        final Date date = task.getDate();
        calendar.setTime(date);

        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePickerDialog datePickerDialog, final int year, final int month, final int day) {
                        // The picked year, month and day are set on the calendar returned by
                        // DateUtils.getClearedToday(), so every other field comes from that
                        // calendar. The month is 0-based, as Calendar expects.
                        final Calendar cal = DateUtils.getClearedToday();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        updateDate(v, cal.getTime());
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true
        );
        datePickerDialog.setVibrate(true);
        // The picker lets the user choose only years from 1985 through 2028.
        datePickerDialog.setYearRange(1985, 2028);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "POMOSYNC_LOG");
    }

    /**
     * Update the date in this fragment rather than through the database.
     *
     * @param v the button to display the date
     * @param date the date to set the task to
     */
    private void updateDate(final Button v, final Date date) {
        // Changes only the task object in memory; nothing is written to storage here, so the
        // change travels with the task that onStop reports.
        task.setDate(date);
        // Update the date toggle button converting date into a readable String.
        updateDateToggleButtonString(v, date);
    }

    /**
     * Copy the title field into the task.
     */
    private void updateTaskTitle() {
        task.setTitle(String.valueOf(editTextTitle.getText()));
    }

    /**
     * Copy the note field into the task.
     */
    private void updateTaskNote() {
        task.setNote(editTextNote.getText().toString());
    }

    /**
     * Update date in a more readable form.
     *
     * @param buttonDate date to display
     * @param date date to set the buttonDate's label to
     */
    protected void updateDateToggleButtonString(final Button buttonDate, final Date date) {
        // FULL style in the default locale, which in English includes the weekday and the full
        // month name.
        final DateFormat localeFormatter = DateFormat.getDateInstance(DateFormat.FULL);
        buttonDate.setText(localeFormatter.format(date));
    }

    /**
     * Edit alarm with time picker.
     *
     * @param task TaskItem
     * @param listener OnTimeSetListener
     */
    protected void editAlarmWithDialog(final TaskBase task, final TimePickerDialog.OnTimeSetListener listener) {
        final Calendar calendar = Calendar.getInstance();
        final Date date = task.getDate();
        calendar.setTime(date);

        final TimePickerDialog picker = TimePickerDialog.newInstance(listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), true);
        picker.setVibrate(true);

        // With an alarm set, the picker starts at that alarm's hour and minute. Otherwise it
        // starts on the hour after AlarmUtil.getHour of the stored value, at minute 0.
        final int alarm = task.getAlarm();
        if (AlarmUtil.hasAlarm(alarm)) {
            picker.setStartTime(AlarmUtil.getHour(alarm), AlarmUtil.getMinute(alarm));
        } else {
            picker.setStartTime(AlarmUtil.getHour(alarm) + 1, 0);
        }
        picker.show(getActivity().getSupportFragmentManager(), "POMOSYNC_LOG");
    }

    @Override
    public void finishWithCancel() {
        // Only sets the flag. The cancel takes effect when onStop runs and reports CANCEL instead
        // of DONE.
        editCancel = true;
    }

    /**
     * For adding in the save and cancel options.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears items that others added, so only save and cancel show. Their item ids are
        // DisplayOption ordinals.
        menu.clear();
        MenuItem menuItem;

        /* SAVE. */
        menuItem = menu.add(Menu.NONE, DisplayOption.SAVE.ordinal(), Menu.NONE, "Save");
        final IconicFontDrawable doneDrawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_checkmark_empty);
        doneDrawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        // Both icons are 21dp, converted to pixels for the current device.
        doneDrawable.setSize(Utils.convertDpToPx(getContext(), 21));
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setIcon(doneDrawable);

        /* CANCEL. */
        menuItem = menu.add(Menu.NONE, DisplayOption.CANCEL.ordinal(), Menu.NONE, "CANCEL");
        final IconicFontDrawable cancelDrawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_close_empty);
        cancelDrawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        cancelDrawable.setSize(Utils.convertDpToPx(getContext(), 21));
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setIcon(cancelDrawable);
    }

    @Override
    public void onFragmentResume() { }
}
