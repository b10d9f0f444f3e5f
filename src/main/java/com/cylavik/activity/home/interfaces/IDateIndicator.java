/*
 * Declares one accessor that returns the selected date as a Calendar.
 */
package com.cylavik.activity.home.interfaces;

import java.util.Calendar;

public interface IDateIndicator {

    Calendar getSelectedDate();
}
