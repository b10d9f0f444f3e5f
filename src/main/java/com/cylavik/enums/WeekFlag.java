/*
 * Days from SUNDAY (ordinal 0) to SATURDAY (6), each ordinal one less than its
 * Calendar.DAY_OF_WEEK value.
 */
package com.cylavik.enums;

public enum WeekFlag {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
