/*
 * Click and long-click callbacks for a CalendarEvent item; the long-click callback returns a
 * boolean.
 */
package com.cylavik.adapter.listener;

import com.cylavik.provider.calendar.CalendarEvent;

public interface IOnScheduleItemActionListener {
    void onClickEvent(CalendarEvent event);

    boolean onLongClickEvent(CalendarEvent event);
}
