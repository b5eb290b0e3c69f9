/*
 * Holds only the code and summary strings of a calendar operation reply, both empty by default.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

public class OperateCalendarResponse implements DroidType {

	public String code = "";
	public String summary = "";

	@Override
	public String toString() {
		return "OperateCalendarResponse[code=" + code + ",summary=" + summary
				+ "]";
	}

}
