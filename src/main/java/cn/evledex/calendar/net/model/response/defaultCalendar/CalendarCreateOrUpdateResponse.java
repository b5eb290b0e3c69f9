/*
 * Holds a calendar create or update reply: code, summary, a gid string, and labelId, which stays 0
 * when nothing assigns it.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

public class CalendarCreateOrUpdateResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public String gid = "";

	public int labelId = 0;

	@Override
	public String toString() {
		return "OperateCalendarResponse[code=" + code + ",summary=" + summary
				+ "labelId=" + labelId + "gid\uff1d" + gid + "]";
	}

}
