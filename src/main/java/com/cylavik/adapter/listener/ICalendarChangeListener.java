/*
 * Callback through which the date pagers report a newly selected date.
 */
package com.cylavik.adapter.listener;

import java.util.Calendar;

public interface ICalendarChangeListener {

    void onUpdateCalendar(Calendar calendar);
}
