/*
 * Names the content URI paths for tasks and repeats and maps task types onto them. Each constant
 * pairs a base path with a pattern in which every "#" stands for one numeric segment. fromInt
 * looks constants up by ordinal, so the declaration order is part of the mapping.
 */
package com.cylavik.provider;

import com.cylavik.enums.TaskType;

public enum ProviderPaths {
    /**
     * TASKS and TASK_INFO share the base path "tasks" and differ only in the number of segments.
     * REPEAT_INFO and REPEAT_TASKS do the same with "repeats".
     */
    TASKS("tasks", "tasks/#/#/#"),
    TASK_INFO("tasks", "tasks/#"),
    REPEAT_INFO("repeats", "repeats/#"),
    REPEAT_TASKS("repeats", "repeats/#/#/#"),
    REPEAPT_TASK_ONCE("repeattask", "repeattask/#");

    public final String path;
    public final String matcherPath;

    ProviderPaths(String basePath, String matcherPath) {
        this.path = basePath;
        this.matcherPath = matcherPath;
    }

    /**
     * Treats the match code as the ordinal, so reordering the constants changes every code. A code
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static ProviderPaths fromInt(int match) {
        return ProviderPaths.values()[match];
    }

    /**
     * Plain types map to TASKS, and repeat types map to the single-repeat "repeattask" path. Any
     * other type throws.
     */
    public static ProviderPaths updatePath(TaskType taskType) {
        switch (taskType) {
            case TYPE_DAY:
            case TYPE_WEEK:
            case TYPE_MONTH:
            case TYPE_YEAR:
                return TASKS;
            case TYPE_DAY_REPEAT:
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_WEEK_REPEAT:
            case TYPE_MONTH_REPEAT:
                return REPEAPT_TASK_ONCE;
        }
        throw new RuntimeException("update path");
    }

    /**
     * Returns only the base path. Unlike updatePath, repeat types map to "repeats" here, and any
     * unlisted type leaves the path null and throws.
     */
    public static String fromTaskType(TaskType taskType) {
        String path = null;
        switch (taskType) {
            case TYPE_DAY:
            case TYPE_WEEK:
            case TYPE_MONTH:
            case TYPE_YEAR:
                path = TASKS.path;
                break;
            case TYPE_DAY_REPEAT:
            case TYPE_DAY_REPEAT_DAILY:
            case TYPE_DAY_REPEAT_WEEKLY:
            case TYPE_DAY_REPEAT_MONTHLY:
            case TYPE_WEEK_REPEAT:
            case TYPE_MONTH_REPEAT:
                path = REPEAT_TASKS.path;
                break;
        }
        if (path == null) {
            throw new RuntimeException("update path");
        }
        return path;
    }
}
