package com.cylavik.adapter.listener;

import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;

import java.util.Calendar;

/**
 * This interface provides some called-back methods when the user interacts
 * with the items or the checkboxes in the task lists.
 *
 */
public interface IOnTaskItemActionListener {
    /**
     * This method is invoked when an item is clicked. It provides both the {@link TaskBase}
     * object and the {@link RepeatInfo} object related to the particular occurrence clicked.
     *
     * @param parent     The {@link TaskBase} object clicked
     * @param repeatInfo The {@link RepeatInfo} occurrence object clicked
     */
    void onTaskItemClick(TaskBase parent, RepeatInfo repeatInfo);

    /**
     * This method is invoked when an item is checked. It provides both the {@link TaskBase}
     * object and the {@link java.util.Calendar} object related to the particular occurrence checked.
     *
     * @param task        The {@link TaskBase} object clicked
     * @param currentDate The {@link Calendar} occurrence to set the result state
     */
    void onClickCheckbox(TaskBase task, Calendar currentDate);
}
