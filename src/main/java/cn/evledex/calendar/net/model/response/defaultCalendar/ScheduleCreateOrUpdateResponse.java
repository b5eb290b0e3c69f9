/*
 * Holds a schedule create or update reply: code, summary, the schedule gid and modifyTime, the
 * last two as strings that default to empty.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

public class ScheduleCreateOrUpdateResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public String gid = "";
	public String modifyTime = "";

	@Override
	public String toString() {
		return "OperateCalendarResponse[code=" + code + ",summary=" + summary
				+ ",gid=" + gid + ",modifyTime=" + modifyTime + "]";
	}

}
