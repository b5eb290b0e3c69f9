/*
 * Holds a calendar update reply: code, summary and modifyTime as a long that defaults to 0,
 * whereas ScheduleCreateOrUpdateResponse carries modifyTime as a String.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

public class UpdateCalendarResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public long modifyTime;

	@Override
	public String toString() {
		return "UpdateCalendarResponse [code=" + code + ", summary=" + summary
				+ ", modifyTime=" + modifyTime + "]";
	}

}
