package com.cylavik.activity.home.interfaces;

/**
 * Lets an editor abandon the current edit without saving.
 */
public interface ITaskEditor {
    /**
     * cancel edit task.
     */
    void finishWithCancel();
}
