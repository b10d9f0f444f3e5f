package com.cylavik.adapter.listener;

import com.cylavik.database.model.TaskBase;

import java.util.List;

/**
 * This interface defines a callback to notify that the list has changed.
 *
 */
public interface OnCustomerListChangedListener
{
    /**
     * Called with the task list after it has changed.
     */
    void onNoteListChanged(List<TaskBase> taskList );
}
