package com.cylavik.activity.home.interfaces;

import java.util.Calendar;

/**
 * Implemented by views that must refresh when the selected date changes.
 */
public interface IDateUpdatable {
    /**
     * Updating fragment when the date of note or task is changed.
     * @param calendar selected date
     */
    void setDate(Calendar calendar);
}
