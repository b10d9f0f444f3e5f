/*
 * Declares the callbacks for starting and finishing the editing of tasks and habits. It also
 * registers an ITaskEditable and sets the toolbar title from either an int id or a String.
 */
package com.cylavik.activity.home.interfaces;

import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.EditFinishStatus;

public interface IHomeFragment {

    void finishEditTask(EditFinishStatus status, TaskBase task);

    void finishEditHabit(EditFinishStatus status, TaskBase taskBase, RepeatInfo repeatInfo);

    void startEditTask(TaskBase taskBase, boolean isCopy);

    void startEditHabit(TaskBase taskBase, RepeatInfo repeatInfo, boolean isCopy);

    void acceptTaskEditable(ITaskEditable editable);

    void setToolbarTitle(int id);

    void setToolbarTitle(String title);
}
