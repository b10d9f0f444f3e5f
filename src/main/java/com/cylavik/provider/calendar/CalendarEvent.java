/*
 * Immutable value for one calendar instance, read through getters. Its constructor is
 * package-private, so only this package builds it; CalendarEventProvider makes one from each
 * cursor row.
 */
package com.cylavik.provider.calendar;

/**
 * One calendar instance of a day; the dates are epoch millis.
 */
public class CalendarEvent {
    private final long eventId;
    private final String title;
    private final long startDate;
    private final long endDate;
    /**
     * True when the row's ALL_DAY column was 1.
     */
    private final boolean allDay;

    CalendarEvent(long eventId, String title, long startDate, long endDate, boolean allDay) {
        this.eventId = eventId;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.allDay = allDay;
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isAllDay() {
        return allDay;
    }
}
