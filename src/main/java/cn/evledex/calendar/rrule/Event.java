/*
 * Pairs the start and end date a rule is built on; the fields are final but hold the caller's Date
 * objects unchecked.
 */
package cn.evledex.calendar.rrule;

import java.util.Date;

/**
 * The start and end of the occurrence a rule is built on.
 */
public class Event {

	private final Date startDate;
	private final Date endDate;

	public Event(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
