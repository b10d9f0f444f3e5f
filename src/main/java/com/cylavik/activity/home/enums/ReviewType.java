/*
 * Ties each home review screen to the view or layout id that selects it and to the task period it
 * shows, and resolves a clicked id back to its screen.
 */
package com.cylavik.activity.home.enums;

import com.cylavik.R;
import com.cylavik.enums.TaskType;

public enum  ReviewType {
    /**
     * HOME is keyed by a layout id rather than a view id, and it shares TYPE_DAY with DAY and
     * FOCUS, so several screens show the day period.
     */
    HOME            ( R.layout.page_buttons, TaskType.TYPE_DAY),
    DAY             ( R.id.button_day, TaskType.TYPE_DAY),
    WEEK            ( R.id.button_week, TaskType.TYPE_WEEK),
    MONTH           ( R.id.button_month, TaskType.TYPE_MONTH),
    YEAR            ( R.id.button_year, TaskType.TYPE_YEAR),
    FOCUS       ( R.id.card_view_focus , TaskType.TYPE_DAY)
    ;

    private int resId;
    private TaskType taskType;
    private static final String ERROR_UNKNOWN_TYPE = "Unknown review type";

    ReviewType (final int id, final TaskType taskType){
        this.resId = id;
        this.taskType = taskType;
    }

    /**
     * Scans the constants in declaration order and returns the first whose id equals the argument.
     * An id that matches none throws IllegalStateException instead of returning null, so callers
     * never receive an empty result.
     */
    public static ReviewType fromId(final int resId){
        for (ReviewType type : ReviewType.values()){
            if (resId == type.getResId()){
                return type;
            }
        }
        throw new IllegalStateException(ERROR_UNKNOWN_TYPE);
    }

    public TaskType getTaskType(){
        return this.taskType;
    }

    public int getResId(){
        return this.resId;
    }
}
