/*
 * Android fragment for creating or editing a repeating habit: its title, repeat type, step, end
 * condition, weekdays, category, alarm and deletion. All working state lives in originTask and
 * repeatInfo. The host either supplies them through init before the view exists, or initIfTaskNull
 * builds a fresh pair from the last viewed review. Every click handler changes these two objects
 * in place and then redraws the affected labels through the update* methods. onPause copies the
 * title into the task, and onStop then hands both objects to the Home interface as DONE, or as
 * CANCEL when the title is empty or finishWithCancel was called; the delete button reports DELETE
 * on its own.
 */
package com.cylavik.activity.home.fragments.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.ITaskEditor;
import com.cylavik.activity.item.TaskCategoryDialog;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.EditFinishStatus;
import com.cylavik.enums.RepeatMethod;
import com.cylavik.enums.TaskType;
import com.cylavik.enums.WeekFlag;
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

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Editor screen for one habit. Through ITaskEditor it gets a cancel signal, and through
 * IFragmentOnResume a resume hook that it leaves empty. It keeps references to its model objects
 * and key views for the whole fragment lifetime.
 */
@SuppressWarnings({"FieldCanBeLocal", "DefaultFileTemplate"})
public class FragmentHabitEdit extends Fragment
        implements ITaskEditor,
        IFragmentOnResume {
    // Title input. Its text reaches originTask only in onPause, so until then originTask's title
    // can differ from what the field shows.
    private EditText editTextTitle;
    // Same view that updateRepeatStep finds again by R.id.repeat_step; the step up and step down
    // handlers write to it directly.
    private TextView textViewRepeatStep;

    // Task being edited, changed in place by the category, alarm and delete actions and handed
    // back on finish. It stays null until init or initIfTaskNull assigns it.
    private TaskBase originTask;
    // Repeat rule of the habit. getId() == 0 marks a rule not stored yet: the toolbar shows the
    // new-habit title and the delete button is hidden.
    private RepeatInfo repeatInfo;

    //--- day of week relative data
    private int[] DAY_ICON_VIEW;
    // Ids of the weekday letter views, read from a resource array. Index i pairs with
    // DAY_ICON_VIEW[i], dayIconViews[i] and WeekFlag.values()[i].
    private int[] DAY_NAME_VIEWS;
    // Icon views cached in DAY_ICON_VIEW order, so a weekday click can flip visibility without a
    // fresh view lookup.
    private View[] dayIconViews;

    //--- set if editing action is cancelled... means no update record
    private boolean editCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the Save and Cancel actions.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppBarLayout appBarLayout =
                (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        // Expands the host's app bar, with animation, each time the editor opens.
        appBarLayout.setExpanded(true, true);

        // For new habit add
        initIfTaskNull();

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.activity_habit, container, false);

        // day of week icons
        DAY_ICON_VIEW = Utils.getIdArray(getResources(), R.array.days_icon_view_ids);
        // Sized to the icon id array; the loop below resolves each id inside the freshly inflated
        // layout.
        dayIconViews = new View[DAY_ICON_VIEW.length];
        for (int i = 0; i < DAY_ICON_VIEW.length; i++) {
            View iconView = v.findViewById(DAY_ICON_VIEW[i]);
            dayIconViews[i] = iconView;
        }

        // day of week name views
        DAY_NAME_VIEWS = Utils.getIdArray(getResources(), R.array.days_title_view_ids);

        editTextTitle = (EditText) v.findViewById(R.id.title);
        textViewRepeatStep = (TextView) v.findViewById(R.id.repeat_step);

        // Layout setup runs before event wiring. setupLayout sets the initial repeat method and
        // labels from repeatInfo, and setupEvents only attaches handlers that read that state
        // later.
        setupLayout(v);
        setupEvents(v);

        return v;
    }

    @Override
    public void onPause() {
        // Captures the typed title before onStop runs, because onStop decides between DONE and
        // CANCEL from originTask's title and nothing else writes it.
        originTask.setTitle(String.valueOf(editTextTitle.getText()));
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An empty title cancels even when the user never pressed cancel. For example, leaving
        // with a blank field reports CANCEL and passes both objects unchanged in status.
        if (originTask.getTitle().length() == 0 || editCancel) {
            Home.getHomeInterface().finishEditHabit(EditFinishStatus.CANCEL, originTask, repeatInfo);
        } else {
            Home.getHomeInterface().finishEditHabit(EditFinishStatus.DONE, originTask, repeatInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Id 0 means the rule has not been stored, so the toolbar reads as a new habit; any other
        // id reads as an edit.
        int titleId = repeatInfo.getId() == 0
                ?
                R.string.habit_new
                :
                R.string.habit_edit;
        Home.getHomeInterface().setToolbarTitle(titleId);
    }

    // Has no body; the host's resume signal changes nothing here.
    @Override
    public void onFragmentResume() {

    }

    // Wires the occurrence, step and until-date buttons. Each handler changes repeatInfo first and
    // then redraws its label from getView(), which by click time is the fragment's root.
    private void setupEvents(View v) {
        v.findViewById(R.id.occurence_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound. updateOccurenceLabel then recomputes the until date from the new
                // count; for example, weekly with step 1 going from 3 to 4 occurrences moves the
                // end date three weeks after the start.
                int occurenceTimes = repeatInfo.getNTimes() + 1;
                repeatInfo.setNTimes(occurenceTimes);
                updateOccurenceLabel(getView());
            }
        });

        v.findViewById(R.id.occurence_down).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int occurenceTimes = repeatInfo.getNTimes();
                        // Decrements only from 3 upward, so this button never takes the count
                        // below 2; at 2 a click does nothing.
                        if (occurenceTimes > 2) {       // allow only > 1
                            occurenceTimes--;
                            repeatInfo.setNTimes(occurenceTimes);
                            updateOccurenceLabel(getView());
                        }
                    }
                }
        );

        v.findViewById(R.id.repeat_step_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label unit comes from the repeat type reduced to day, week or month. For
                // example, TYPE_DAY_REPEAT_WEEKLY at step 2 becomes step 3 shown with the week
                // unit.
                int repeatStep = repeatInfo.getStep() + 1;
                String format = getString(R.string.habit_repeat_cycle_format);
                TaskType removedType = removeDailyRepeatType(repeatInfo.getType());
                String unit = convertUnitString(removedType);
                textViewRepeatStep.setText(String.format(format, repeatStep, unit));

                // The new step is stored after the label is drawn; both use the same computed
                // value.
                repeatInfo.setStep(repeatStep);
            }
        });

        v.findViewById(R.id.repeat_step_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step floor is 1: at step 1 the click leaves both label and model unchanged.
                if (repeatInfo.getStep() > 1) {
                    int repeatStep = repeatInfo.getStep() - 1;
                    String format = getString(R.string.habit_repeat_cycle_format);
                    TaskType removedType = removeDailyRepeatType(repeatInfo.getType());
                    String unit = convertUnitString(removedType);
                    textViewRepeatStep.setText(String.format(format, repeatStep, unit));

                    repeatInfo.setStep(repeatStep);
                }
            }
        });

        v.findViewById(R.id.until_button_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shifts the until date back by one unit of the current repeat type (day, week or
                // month) and redraws the until button.
                Calendar untilDate = onClickUntilUpOrDown(repeatInfo.getUntilDate(), -1);
                repeatInfo.setUntilDate(untilDate);
                updateUntilButtonText(getView());
            }
        });

        v.findViewById(R.id.until_button_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the down button, one unit forward.
                Calendar untilDate = onClickUntilUpOrDown(repeatInfo.getUntilDate(), 1);
                repeatInfo.setUntilDate(untilDate);
                updateUntilButtonText(getView());
            }
        });


        // Until
        v.findViewById(R.id.until_button_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the picker with the current until date; the month is zero-based, as
                // Calendar uses.
                Calendar untilDate = repeatInfo.getUntilDate();
                DatePickerDialog dlg = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int y, int m, int d) {
                                // Only year, month and day are replaced on the Calendar from
                                // getUntilDate, so any time-of-day fields it holds are kept before
                                // it is set back.
                                Calendar untilDate = repeatInfo.getUntilDate();
                                untilDate.set(Calendar.YEAR, y);
                                untilDate.set(Calendar.MONTH, m);
                                untilDate.set(Calendar.DAY_OF_MONTH, d);

                                repeatInfo.setUntilDate(untilDate);
                                updateUntilButtonText(getView());
                            }
                        },
                        untilDate.get(Calendar.YEAR),
                        untilDate.get(Calendar.MONTH),
                        untilDate.get(Calendar.DAY_OF_MONTH)
                );

                // Shown through the activity's support fragment manager under the tag "Picker".
                dlg.show(getActivity().getSupportFragmentManager(), "Picker");
            }
        });
    }

    // Fills every control from the model. Until options must run before the label updates because
    // they apply the repeat method those updates branch on, and the action toggles come last.
    private void setupLayout(View v) {
        // show soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the title can be typed at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        editTextTitle.setText(originTask.getTitle());
        editTextTitle.setFocusableInTouchMode(true);
        editTextTitle.requestFocus();
        // Focus is requested again after the current layout pass, since a request made while the
        // view is still being built may not stick.
        editTextTitle.post(new Runnable() {
            @Override
            public void run() {
                editTextTitle.requestFocus();
            }
        });

        // setup day of week options
        initDayOfWeekTitle(v);
        // Runs after initDayOfWeekTitle. For a new rule it also adds today's weekday to the flag
        // set before drawing the icons.
        initDayIconState(v);

        setupRepeatTypeButtons(v);
        // Sets repeatInfo's method to match the stored one. Without this step,
        // updateOccurenceLabel below would not know whether it is in occurrence mode.
        setupUntilOptions(v);

        // In occurrence mode this recomputes and stores the until date, so the until button text
        // drawn next shows that computed date.
        updateOccurenceLabel(v);
        updateUntilButtonText(v);
        updateRepeatStep(v);

        initActionToggle(v);
    }

    // Called by the host before the view is created. Passing a null task makes initIfTaskNull
    // replace both objects, including the repeatInfo passed in.
    public void init(RepeatInfo repeatInfo, TaskBase originTask) {
        this.repeatInfo = repeatInfo;
        this.originTask = originTask;

        initIfTaskNull();
    }

    private void initIfTaskNull() {
        // Runs only when no task was supplied. The new task takes its type from the last viewed
        // review and its editing date from DateUtils.getClearedToday.
        if (originTask == null) {
            // 新しタスクを追加
            ReviewType reviewType = GlobalSettings.getInstance().getLastViewReview();
            TaskType taskType = reviewType.getTaskType();

            originTask = new TaskItemRepeat(
                    taskType.ordinal(),
                    DateUtils.getClearedToday().getTime() // editingDate
            );

            // The new rule is built from the new task, and its repeat type is the task type's
            // getRepeatType value.
            repeatInfo = new RepeatInfo(originTask);
            repeatInfo.setType(taskType.getRepeatType());
        }
    }

    // Sets up the category, alarm and delete toggles from originTask and repeatInfo.
    private void initActionToggle(View v) {
        // Category
        ToggleButton actionCategoryButton = (ToggleButton) v.findViewById(R.id.action_btn_category);
        actionCategoryButton.setOnClickListener(new ToggleButton.OnClickListener() {
            @Override
            public boolean onClick(final ToggleButton buttonView, boolean oldStatus) {
                // The task category changes only in the dismiss handler, and only when the dialog
                // reports a choice; dismissing without one leaves task and button as they were.
                final TaskCategoryDialog dlg = new TaskCategoryDialog(getContext());
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.checkChoosen()) {
                            CategoryInfoVO categoryInfoVO = dlg.getResult();
                            originTask.setCategory(categoryInfoVO.getCategoryId());
                            // Order 0 is the no-category entry and is shown with the button off.
                            buttonView.setStatus(categoryInfoVO.getOrder() != 0);
                            updateCategoryButton(buttonView, categoryInfoVO);
                        }
                    }
                });
                dlg.show();

                return oldStatus;
            }
        });


        if (originTask != null) {
            // Loads the task's category row from the default Realm to draw the button. A missing
            // row throws and aborts view creation. The row is read before realm.close(), since a
            // managed Realm object can't be read after its Realm is closed.
            Realm realm = Realm.getDefaultInstance();
            CategoryInfoVO infoVO = realm.where(CategoryInfoVO.class)
                    .equalTo("categoryId", originTask.getCategory())
                    .findFirst();

            if (infoVO == null) {
                throw new RuntimeException("categoryId : " + originTask.getCategory());
            }

            actionCategoryButton.setStatus(infoVO.getOrder() != 0);
            updateCategoryButton(actionCategoryButton, infoVO);
            realm.close();
        }


        // Alarm
        final ToggleButton actionAlarmButton = (ToggleButton) v.findViewById(R.id.action_btn_alarm);
        // The alarm button appears only for task types that report isAlarmable; for other types it
        // is removed from the layout.
        if (originTask.getType().isAlarmable()) {
            // 表示アラム
            actionAlarmButton.setVisibility(View.VISIBLE);

            actionAlarmButton.setOnClickListener(new ToggleButton.OnClickListener() {
                @Override
                public boolean onClick(final ToggleButton buttonView, boolean oldStatus) {
                    // Tapping toggles the alarm. An existing alarm is cleared to -1 with a toast,
                    // and the label is reset to no alarm. Otherwise a time picker opens, and the
                    // picked hour and minute are stored through AlarmUtil.toInt.
                    if (AlarmUtil.hasAlarm(originTask.getAlarm())) {
                        Context c = getContext();
                        Toast toast = Toast.makeText(c, c.getText(R.string.alaram_removed), Toast.LENGTH_SHORT);
                        toast.show();

                        originTask.setAlarm(-1);
                        buttonView.setLabel(getResources().getString(R.string.no_alarm));
                        buttonView.setStatus(false);
                    } else {
                        editAlarmWithDialog(originTask, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout layout, int h, int m) {
                                originTask.setAlarm(AlarmUtil.toInt(h, m));
                                Resources res = getResources();
                                buttonView.setLabel(AlarmUtil.toString(res, h, m));
                                buttonView.setStatus(true);
                            }
                        });
                    }

                    return false;
                }
            });

            // Initial label and on state come from the stored alarm's hour and minute.
            if (originTask != null && AlarmUtil.hasAlarm(originTask)) {
                actionAlarmButton.setStatus(true);
                int alarm = originTask.getAlarm();
                int h = AlarmUtil.getHour(alarm);
                int m = AlarmUtil.getMinute(alarm);
                actionAlarmButton.setLabel(AlarmUtil.toString(getResources(), h, m));
            }
        } else {
            actionAlarmButton.setVisibility(View.GONE);
        }


        // Delete
        ToggleButton actionDeleteButton = (ToggleButton) v.findViewById(R.id.action_btn_trash);
        // CASE:新しタスクを追加の場合 (its RepeatInfo is not stored yet)
        if (repeatInfo.getId() == 0) {
            // 削除ボタンはdisplayしない
            actionDeleteButton.setVisibility(View.GONE);
        } else {
            // Asks for confirmation first. Yes marks the task deleted, reports DELETE with both
            // objects and pops the back stack. No only closes the dialog.
            actionDeleteButton.setOnClickListener(new ToggleButton.OnClickListener() {
                @Override
                public boolean onClick(final ToggleButton buttonView, boolean oldStatus) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.delete_confirm)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Delete task
                                    originTask.setDeleted(true);
                                    Home.getHomeInterface().finishEditHabit(
                                            EditFinishStatus.DELETE,
                                            originTask,
                                            repeatInfo
                                    );
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();

                    return oldStatus;
                }
            });

            // A stored rule shows the delete button in its on state.
            actionDeleteButton.setStatus(true);
        }
    }

    // Order 0 draws an outline icon in the default edit color with the button off; any other order
    // draws a filled icon in the category's color with the button on. Both cases set the category
    // label.
    public void updateCategoryButton(ToggleButton toggleButton, CategoryInfoVO category) {
        if (category.getOrder() == 0) {
            toggleButton.setStatus(false);
            int c = ContextCompat.getColor(toggleButton.getContext(), R.color.task_edit_icon_color);
            toggleButton.setIconColor(c);
            toggleButton.setIcon(IconicIcon.ion_ios_circle_outline);
        } else {
            toggleButton.setStatus(true);
            toggleButton.setIconColor(category.getColor());
            toggleButton.setIcon(IconicIcon.ion_record);
        }
        toggleButton.setLabel(category.getLabel());
    }

    // Opens a time picker for the alarm. A target with an alarm starts the picker at that alarm's
    // time; otherwise it starts at minute 0 of the hour after the task date's Calendar.HOUR value.
    private void editAlarmWithDialog(TaskBase target, TimePickerDialog.OnTimeSetListener listener) {
        //-- show time picker for alarm time
        Calendar calendar = Calendar.getInstance();
        if (target != null) {
            Date taskDate = target.getDate();
            calendar.setTime(taskDate);
        }


        // The time the picker opens at is set by setStartTime below.
        TimePickerDialog picker = TimePickerDialog.newInstance(
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                true);

        picker.setVibrate(true);

        if (target != null && AlarmUtil.hasAlarm(target)) {
            int alarm = target.getAlarm();
            picker.setStartTime(AlarmUtil.getHour(alarm), AlarmUtil.getMinute(alarm));
        } else {
            picker.setStartTime(calendar.get(Calendar.HOUR) + 1, 0);
        }

        // Shown under the tag "POMOSYNC_LOG".
        picker.show(getActivity().getSupportFragmentManager(),
                "POMOSYNC_LOG");
    }

    // For a rule whose hash id is 0, today's weekday is added. Calendar.DAY_OF_WEEK runs 1 to 7,
    // so day - 1 indexes WeekFlag.values(); for example, DAY_OF_WEEK 4 selects values()[3].
    private void initDayIconState(View v) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        EnumSet<WeekFlag> dayflag = repeatInfo.getDayFlag();

        // for new added task, set today
        if (repeatInfo.getHashId() == 0) {
            dayflag.add(WeekFlag.values()[day - 1]);        // today
        }

        updateDayIconState(v, dayflag);
    }

    // Shows icon i only when WeekFlag.values()[i] is in the set. It loops over DAY_NAME_VIEWS'
    // length and finds each icon again by id in v.
    private void updateDayIconState(View v, EnumSet<WeekFlag> dayflag) {
        WeekFlag[] FLAGS = WeekFlag.values();
        for (int i = 0; i < DAY_NAME_VIEWS.length; i++) {
            View iconView = v.findViewById(DAY_ICON_VIEW[i]);
            if (dayflag.contains(FLAGS[i])) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    // The three radio buttons pick the end condition: infinite, until a date, or N occurrences.
    // Each click swaps the visible panel and repeatInfo's method, then redraws. The initial state
    // is applied to v, because getView() is still null while onCreateView runs.
    private void setupUntilOptions(View v) {
        AppCompatRadioButton btnInfinite = (AppCompatRadioButton) v.findViewById(R.id.radio_infinite);
        AppCompatRadioButton btnNTimes = (AppCompatRadioButton) v.findViewById(R.id.radio_ntimes);
        AppCompatRadioButton btnUntilOn = (AppCompatRadioButton) v.findViewById(R.id.radio_until);

        btnInfinite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUntilInfinite(getView());
                updateUntilButtonText(getView());
            }
        });

        btnNTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUntilNtime(getView());
                updateOccurenceLabel(getView());
                updateUntilButtonText(getView());
            }
        });

        btnUntilOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUntilOn(getView());
                updateOccurenceLabel(getView());
                updateUntilButtonText(getView());
            }
        });

        RepeatMethod method = repeatInfo.getRepeatMethod();
        switch (method) {
            case METHOD_INFINITE:
                btnInfinite.setChecked(true);
                setUntilInfinite(v);
                break;
            case METHOD_UNTIL:
                btnUntilOn.setChecked(true);
                setUntilOn(v);
                break;
            case METHOD_NTIMES:
                btnNTimes.setChecked(true);
                setUntilNtime(v);
                break;
            // Any other method leaves all three panels and radios as the layout set them.
            default:break;
        }
    }

    // For example, step 2 with TYPE_DAY_REPEAT_WEEKLY is reduced to TYPE_WEEK and formatted with 2
    // and the week unit string.
    private void updateRepeatStep(View v) {
        TaskType type = repeatInfo.getType();

        // map daily repeat types to their base unit type
        type = removeDailyRepeatType(type);
        String unit = convertUnitString(type);
        String format = getString(R.string.habit_repeat_cycle_format);
        String str = String.format(format, repeatInfo.getStep(), unit);

        TextView tv = (TextView) v.findViewById(R.id.repeat_step);
        tv.setText(str);
    }

    // Used only in occurrence mode. It also stores the computed end date into repeatInfo, so
    // calling it changes the model and not just the label.
    private void updateOccurenceLabel(View v) {
        RepeatMethod method = repeatInfo.getRepeatMethod();
        if(method != RepeatMethod.METHOD_NTIMES) {
            // only for occurence ntimes type
            return;
        }

        int times = repeatInfo.getNTimes();

        // CREATE END DATE BY TASK START DATE & OCCURRENCE TIMES
        TaskType[] types = TaskType.values();
        // Indexing values() by the type's own ordinal yields that same constant; it picks the unit
        // family in calcEndDate.
        TaskType parentType = types[originTask.getType().ordinal()];
        // For example, step 2 and 4 occurrences in weeks give start plus (4 - 1) * 2 = 6 weeks.
        Calendar untilDate = calcEndDate(parentType, repeatInfo.getStartDate(), repeatInfo.getStep(), repeatInfo.getNTimes());

        // SETUP END DATE TO REPEAT INFO
        repeatInfo.setUntilDate(untilDate);

        // UPDATE LABEL IN EDITING DIALOG
        String dateFormat = Utils.getStringFormat(getResources(), repeatInfo.getType());
        // The date pattern here follows repeatInfo's type, while updateUntilButtonText uses
        // originTask's type.
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String untilDateStr = sf.format(untilDate.getTime());
        Resources r = getResources();
        String str = r.getString(
                R.string.habit_repeat_until_occurence_format, times, untilDateStr);

        TextView tv = (TextView) v.findViewById(R.id.until_ntime);
        tv.setText(str);
    }

    // Shows only the until-date panel and sets METHOD_UNTIL; the three setUntil* methods each show
    // exactly one panel.
    private void setUntilOn(View v) {
        View viewOn = v.findViewById(R.id.until_option_on);
        viewOn.setVisibility(View.VISIBLE);

        View viewNTime = v.findViewById(R.id.until_option_ntimes);
        viewNTime.setVisibility(View.GONE);

        View viewIninite = v.findViewById(R.id.until_option_infinite);
        viewIninite.setVisibility(View.GONE);

        repeatInfo.setRepeatMethod(RepeatMethod.METHOD_UNTIL);
    }

    // Shows only the occurrence panel and sets METHOD_NTIMES, which turns on updateOccurenceLabel.
    private void setUntilNtime(View v) {
        View viewOn = v.findViewById(R.id.until_option_on);
        viewOn.setVisibility(View.GONE);

        View viewNTime = v.findViewById(R.id.until_option_ntimes);
        viewNTime.setVisibility(View.VISIBLE);

        View viewIninite = v.findViewById(R.id.until_option_infinite);
        viewIninite.setVisibility(View.GONE);

        repeatInfo.setRepeatMethod(RepeatMethod.METHOD_NTIMES);
    }

    // Shows only the infinite panel and sets METHOD_INFINITE.
    private void setUntilInfinite(View v) {
        View viewOn = v.findViewById(R.id.until_option_on);
        viewOn.setVisibility(View.GONE);

        View viewNTime = v.findViewById(R.id.until_option_ntimes);
        viewNTime.setVisibility(View.GONE);

        View viewIninite = v.findViewById(R.id.until_option_infinite);
        viewIninite.setVisibility(View.VISIBLE);

        repeatInfo.setRepeatMethod(RepeatMethod.METHOD_INFINITE);
    }

    // The daily, weekly and monthly sub-selector appears only when the repeat type is one of the
    // three TYPE_DAY_REPEAT_* values; for any other type its label and selector are hidden.
    private void setupRepeatTypeButtons(final View v) {
        // add the task type which repeat style < daily, weekly, monthly >
        EnumSet<TaskType> dailyTypes = EnumSet.noneOf(TaskType.class);
        dailyTypes.add(TaskType.TYPE_DAY_REPEAT_DAILY);
        dailyTypes.add(TaskType.TYPE_DAY_REPEAT_WEEKLY);
        dailyTypes.add(TaskType.TYPE_DAY_REPEAT_MONTHLY);
        TaskType repeatType = repeatInfo.getType();

        boolean isDaily = dailyTypes.contains(repeatType);
        if(isDaily) {
            final ToggleButton buttonDaily = (ToggleButton) v.findViewById(R.id.selector_daily);
            final ToggleButton buttonWeekly = (ToggleButton) v.findViewById(R.id.selector_weekly);
            final ToggleButton buttonMonth = (ToggleButton) v.findViewById(R.id.selector_monthly);

            final ToggleButton[] toggleButtons = new ToggleButton[]{
                    buttonDaily, buttonWeekly, buttonMonth
            };

            // One shared click listener serves all three buttons; the real work happens in the
            // change listeners below.
            ToggleButton.OnClickListener toggleListener = new ToggleButton.OnClickListener() {
                @Override
                public boolean onClick(ToggleButton buttonView, boolean oldStatus) {
                    return true;
                }
            };

            buttonDaily.setOnClickListener(toggleListener);
            buttonWeekly.setOnClickListener(toggleListener);
            buttonMonth.setOnClickListener(toggleListener);


            buttonDaily.setOnChangeListener(new ToggleButton.OnChangeListener() {
                @Override
                public void onChange(ToggleButton buttonView, boolean newStatus) {
                    // Each change listener turns on only its own button, sets the matching repeat
                    // type and shows the weekday picker only for weekly. It then redraws step,
                    // occurrences and until date in that order, so the until text reflects any
                    // date the occurrence step recomputed.
                    updateButtonStatus(toggleButtons, buttonView);
                    repeatInfo.setType(TaskType.TYPE_DAY_REPEAT_DAILY);
                    setDaysViewVisiable(getView(), View.GONE);

                    updateRepeatStep(getView());
                    updateOccurenceLabel(getView());
                    updateUntilButtonText(getView());
                }
            });

            buttonWeekly.setOnChangeListener(new ToggleButton.OnChangeListener() {
                @Override
                public void onChange(ToggleButton buttonView, boolean newStatus) {
                    updateButtonStatus(toggleButtons, buttonView);
                    repeatInfo.setType(TaskType.TYPE_DAY_REPEAT_WEEKLY);
                    setDaysViewVisiable(getView(), View.VISIBLE);

                    updateRepeatStep(getView());
                    updateOccurenceLabel(getView());
                    updateUntilButtonText(getView());
                }
            });

            buttonMonth.setOnChangeListener(new ToggleButton.OnChangeListener() {
                @Override
                public void onChange(ToggleButton buttonView, boolean newStatus) {
                    updateButtonStatus(toggleButtons, buttonView);
                    repeatInfo.setType(TaskType.TYPE_DAY_REPEAT_MONTHLY);
                    setDaysViewVisiable(getView(), View.GONE);

                    updateRepeatStep(getView());
                    updateOccurenceLabel(getView());
                    updateUntilButtonText(getView());
                }
            });


            // Marks the stored type's button on; only weekly also shows the weekday picker at
            // start.
            switch (repeatType) {
                case TYPE_DAY_REPEAT_DAILY:
                    updateButtonStatus(toggleButtons, buttonDaily);
                    break;
                case TYPE_DAY_REPEAT_WEEKLY:
                    updateButtonStatus(toggleButtons, buttonWeekly);
                    setDaysViewVisiable(v, View.VISIBLE);
                    break;
                case TYPE_DAY_REPEAT_MONTHLY:
                    updateButtonStatus(toggleButtons, buttonMonth);
                    break;
                default:
                    break;
            }
        } else {
            View label = v.findViewById(R.id.label_repeat_daily_type);
            label.setVisibility(View.GONE);

            View selector = v.findViewById(R.id.selector_repeat_daily_type);
            selector.setVisibility(View.GONE);
        }
    }

    // Compares by reference, so exactly the chosen button ends up on and the rest off.
    private void updateButtonStatus(ToggleButton[] buttons, ToggleButton choose) {
        for (ToggleButton b : buttons) {
            b.setStatus(b == choose);
        }
    }

    // Keeps the weekday label and picker in the same visibility.
    private void setDaysViewVisiable(View v, int visiable) {
        View label = v.findViewById(R.id.days_picker_label);
        View daysPicker = v.findViewById(R.id.days_picker);

        label.setVisibility(visiable);
        daysPicker.setVisibility(visiable);
    }

    // getShortWeekdays is indexed by Calendar day constants and leaves index 0 empty, hence i + 1.
    // Each view shows the first character of the default locale's short name.
    private void initDayOfWeekTitle(View v) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getShortWeekdays();

        for (int i = 0; i < DAY_NAME_VIEWS.length; i++) {
            TextView tv = (TextView) v.findViewById(DAY_NAME_VIEWS[i]);
            tv.setText(dayNames[i + 1].substring(0,1));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    // Arrays.binarySearch expects DAY_NAME_VIEWS in ascending order; a
                    // non-negative result means the clicked id is one of the weekday views.
                    if(Arrays.binarySearch(DAY_NAME_VIEWS, id) >= 0) {
                        onClickDaysView(view);
                    }
                }
            });
        }
    }

    // Finds the clicked view's index and toggles that WeekFlag in the set from getDayFlag, showing
    // or hiding the matching cached icon to match.
    private void onClickDaysView(View view) {
        WeekFlag[] FLAGS = WeekFlag.values();
        int id = view.getId();
        for (int i = 0; i < DAY_NAME_VIEWS.length; i++) {
            if (id == DAY_NAME_VIEWS[i]) {
                View v = dayIconViews[i];
                EnumSet<WeekFlag> dayFlag = repeatInfo.getDayFlag();
                if (dayFlag.contains(FLAGS[i])) {
                    dayFlag.remove(FLAGS[i]);
                    v.setVisibility(View.GONE);
                } else {
                    dayFlag.add(FLAGS[i]);
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Groups the task type into day, week or month families; any other type, such as TYPE_YEAR,
    // throws.
    private Calendar calcEndDate(TaskType parentTaskType, Calendar startDate, int repeatStep, int occurenceTimes) {
        Calendar cal;

        switch (parentTaskType) {
            // if parent type is normal day, month, week task
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY:
                // The day family delegates to calcEndDateForDay, which switches again on
                // repeatInfo's type. So a day task set to weekly repeat still counts in weeks.
                cal = calcEndDateForDay(startDate, repeatStep, occurenceTimes);
                break;
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
                cal = calcEndDateForWeek(startDate, repeatStep, occurenceTimes);
                break;
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
                cal = calcEndDateForMonth(startDate, repeatStep, occurenceTimes);
                break;
            default:
                throw new IllegalStateException("calc endDate error");
        }

        return cal;
    }

    // Works on a clone so startDate stays untouched. The first occurrence is the start itself, so
    // 3 occurrences at step 2 add 4 months, and 1 occurrence returns the start.
    private Calendar calcEndDateForMonth(Calendar startDate, int step, int times) {
        Calendar cal = (Calendar) startDate.clone();

        // 初回を除いたステップで最終日まで加算
        cal.add(Calendar.MONTH, (times - 1) * step);

        return cal;
    }

    // Same arithmetic in weeks: 3 occurrences at step 1 give start plus 2 weeks.
    private Calendar calcEndDateForWeek(Calendar startDate, int step, int times) {
        Calendar cal = (Calendar) startDate.clone();

        // 初回を除いたステップで最終日まで加算
        cal.add(Calendar.WEEK_OF_YEAR, (times - 1) * step);

        return cal;
    }

    // The unit follows repeatInfo's type, not the task's. For example, TYPE_DAY_REPEAT_MONTHLY
    // with 2 occurrences at step 3 adds 3 months.
    private Calendar calcEndDateForDay(Calendar startDate, int repeatStep, int occurenceTimes) {
        Calendar cal = (Calendar) startDate.clone();
        TaskType type = repeatInfo.getType();

        switch (type) {
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY:
                // 初回を除いたステップで最終日まで加算
                cal.add(Calendar.DAY_OF_YEAR, (occurenceTimes - 1) * repeatStep);
                break;
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
                cal.add(Calendar.WEEK_OF_YEAR, (occurenceTimes - 1) * repeatStep);
                break;
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
                cal.add(Calendar.MONTH, (occurenceTimes - 1) * repeatStep);
                break;
            default:
                throw new IllegalStateException("Calc end date for day unknown type" + type);
        }

        return cal;
    }

    // Handles the four base unit types only. Callers pass removeDailyRepeatType output, which is
    // day, week or month.
    private String convertUnitString(TaskType type) {
        String rtnString;
        switch (type) {
            case TYPE_DAY:
                rtnString = getString(R.string.habit_repeat_unit_day);
                break;
            case TYPE_WEEK:
                rtnString = getString(R.string.habit_repeat_unit_week);
                break;
            case TYPE_MONTH:
                rtnString = getString(R.string.habit_repeat_unit_month);
                break;
            case TYPE_YEAR:
                rtnString = getString(R.string.habit_repeat_unit_year);
                break;
            default:
                throw new IllegalStateException("Unit string convert type error");
        }

        return rtnString;
    }



    // Returns a shifted clone of the until date, moved by delta units of the reduced repeat type.
    // removeDailyRepeatType yields only day, week or month, so the shift uses one of those three
    // units.
    private Calendar onClickUntilUpOrDown(Calendar untilDate, int delta) {
        Calendar cal = (Calendar) untilDate.clone();
        TaskType upDownType = removeDailyRepeatType(repeatInfo.getType());
        switch (upDownType) {
            case TYPE_DAY:
                cal.add(Calendar.DAY_OF_YEAR, delta);
                break;
            case TYPE_WEEK:
                cal.add(Calendar.WEEK_OF_YEAR, delta);
                break;
            case TYPE_MONTH:
                cal.add(Calendar.MONTH, delta);
                break;
            case TYPE_YEAR:
                cal.add(Calendar.YEAR, delta);
                break;
            default:
                throw new IllegalStateException("Setup task type error");
        }

        return cal;
    }

    // Reduces daily-repeat and repeat variants to their base unit, for example TYPE_WEEK_REPEAT to
    // TYPE_WEEK. Any type outside these families throws.
    private TaskType removeDailyRepeatType(TaskType repeatType) {
        TaskType rtnType;
        switch (repeatType) {
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY:
                rtnType = TaskType.TYPE_DAY;
                break;
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_WEEK:
            case TYPE_WEEK_REPEAT:
                rtnType = TaskType.TYPE_WEEK;
                break;
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_MONTH:
            case TYPE_MONTH_REPEAT:
                rtnType = TaskType.TYPE_MONTH;
                break;
            default:
                throw new IllegalStateException("Setup task type error");
        }

        return rtnType;
    }

    // Formats the stored until date with a pattern chosen by originTask's type, and puts it into
    // the until button's text.
    private void updateUntilButtonText(View v) {
        String dateFormat = Utils.getStringFormat(getResources(), originTask.getType());
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String untilDateStr = df.format(repeatInfo.getUntilDate().getTime());
        Resources r = getResources();
        String untilStr = r.getString(R.string.habit_repeat_until_format, untilDateStr);

        Button b = (Button) v.findViewById(R.id.until_button_on);
        b.setText(untilStr);
    }

    @Override
    public void finishWithCancel() {
        // Only records the request; onStop reads it and reports CANCEL.
        editCancel = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's items, then adds Save and Cancel with ids equal to the ordinals of
        // DisplayOption.SAVE and DisplayOption.CANCEL.
        menu.clear();

        MenuItem item = menu.add(Menu.NONE, DisplayOption.SAVE.ordinal(), Menu.NONE, "Save");
        IconicFontDrawable drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_checkmark_empty);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        // Icons are white at 21dp, converted to pixels for the current display.
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(drawable);

        item = menu.add(Menu.NONE, DisplayOption.CANCEL.ordinal(), Menu.NONE, "CANCEL");
        IconicFontDrawable drawable1 = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_close_empty);
        drawable1.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable1.setSize(Utils.convertDpToPx(getContext(), 21));

        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(drawable1);

    }

}
