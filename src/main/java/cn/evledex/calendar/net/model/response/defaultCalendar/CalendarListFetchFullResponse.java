/*
 * Holds a full calendar list reply: code, summary and labels, a list of
 * CalendarFetchDetailResponse; toString prints that list under the name calendarList.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

import java.util.List;

public class CalendarListFetchFullResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public List<CalendarFetchDetailResponse> labels;// 日历列表

	@Override
	public String toString() {
		return "CalendarListFetchFullResponse [code=" + code + ", summary=" + summary
				+ ", calendarList=" + labels + "]";
	}

}
