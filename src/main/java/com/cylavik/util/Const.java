package com.cylavik.util;

public class Const {
    /** Intent extra: the hash id of a task (a repeat task's parent). */
    public static final String EXTRA_TASK_ITEM = "com.cylavik.extra.TASK_ITEM";
}
