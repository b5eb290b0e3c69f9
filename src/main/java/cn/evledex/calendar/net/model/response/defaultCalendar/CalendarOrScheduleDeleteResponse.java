/*
 * Holds only the code and summary strings of a delete reply, both empty by default.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

public class CalendarOrScheduleDeleteResponse implements DroidType {

	public String code = "";
	public String summary = "";

	@Override
	public String toString() {
		return "OperateCalendarResponse[code=" + code + ",summary=" + summary
				+ "]";
	}

}
