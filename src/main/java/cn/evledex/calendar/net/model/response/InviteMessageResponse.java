/*
 * Data holder for the reply to a calendar invitation request: a code and summary, a count and a
 * list of invited schedule entries, each with id, owner, title, content, place and start values.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 接受日历邀请请求返回
 *
 */
public class InviteMessageResponse implements DroidType {
	public String code = "";
	public String summary = "";
	public int count;
	/**
	 * Null until assigned. The count field is not checked against this list's size.
	 */
	public List<InviteMessageVar> vars;

	/**
	 * It has no toString, so vars entries print in the default Object form in the outer toString.
	 */
	public static class InviteMessageVar implements DroidType {
		public String calendarId = "";
		public String uin = "";
		public String title = "";
		public String content = "";
		public String site = "";
		public String startDate = "";
		public String startTime = "";
	}

	@Override
	public String toString() {
		return "InviteMessageResponse[code=" + code + ",summary=" + summary + ",count=" + count + ",vars=" + vars + "]";
	}
}
