/*
 * Data holder for a schedule taken from the mailbox: a code and summary, plus a single
 * MailEventType holding the event's text, timing, reminder and flag fields. The nested strings
 * default to "".
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 从邮箱获取日程返回值
 *
 */
public class GetMailCalendarResponse implements DroidType {

	public String code = "";
	public String summary = "";
	/**
	 * Null until assigned. toString then prints "mailEventType=null".
	 */
	public MailEventType mailEventType;

	@Override
	public String toString() {
		return "GetMailCalendarResponse [code=" + code + ", summary="
				+ summary + ", mailEventType=" + mailEventType + "]";
	}

	public static class MailEventType implements DroidType {
		public String title = "";
		public String content = "";
		public int recMySms;
		public String recMobile = "";
		public String startTime = "";
		public String endTime = "";
		public String dateDescript = "";
		public String dateFlag = "";
		public String endDateFlag = "";
		public int enable;
		/**
		 * A string held as received. It is printed in toString along with the other event fields.
		 */
		public String mid = "";
		public int recMyEmail;

		@Override
		public String toString() {
			return "MailEventType [title=" + title + ", content=" + content
					+ ", recMySms=" + recMySms + ", recMobile=" + recMobile
					+ ", startTime=" + startTime + ", endTime=" + endTime
					+ ", dateDescript=" + dateDescript + ", dateFlag="
					+ dateFlag + ", endDateFlag=" + endDateFlag + ", enable="
					+ enable + ", mid=" + mid + ", recMyEmail=" + recMyEmail
					+ "]";
		}
	}
}
