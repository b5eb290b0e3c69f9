/*
 * Holds a reply with code, summary and one MeettingVar, a single object rather than a list,
 * carrying seqNo and two time strings; MeettingVar has no toString, so it prints as a class name
 * and hash.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

public class MeettingResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public MeettingVar meettings;

	@Override
	public String toString() {
		return "MeettingResponse[code=" + code + ",summary=" + summary + ",labels=" + meettings + "]";
	}
	
	public static class MeettingVar implements DroidType{
		public String seqNo = "";
		public String createTime = "";
		public String modifyTime = "";
	}

}
