/*
 * Mutable holder for one calendar instance row, filled through its setters. It has no getters, so
 * nothing in this class reads the values back.
 */
package com.cylavik.database.model;

/**
 * One row of CalendarContract.Instances (see CalendarInstanceFactory).
 */
public class CalendarInstance {
	private long id;
	private long eventId;
	private String title;
	private long begin;
	private long end;
	/**
	 * Stored as given next to begin and end, not computed from them.
	 */
	private long duration;
	private boolean allday;

	public void setId(long id) {
		this.id = id;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setAllday(boolean allday) {
		this.allday = allday;
	}
}
