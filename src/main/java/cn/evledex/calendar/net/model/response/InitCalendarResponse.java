/*
 * Data holder for the initialisation result: a code and summary, plus one InitVar carrying
 * free-use text, an SMS send count with daily and monthly limits, and an image URL.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 初始化信息返回
 *
 */
public class InitCalendarResponse implements DroidType {
	public String code = "";
	public String summary = "";
	/**
	 * Null until assigned. The outer toString then prints "var=null".
	 */
	public InitVar var;

	public static class InitVar implements DroidType {
		public String freeInfo = "";
		/**
		 * The send count and the two limits are ints held as received. Nothing here compares the
		 * count against either limit.
		 */
		public int sendCount;
		public int smsDayLimit;
		public int smsMonthLimit;
		public String imageUrl = "";

		@Override
		public String toString() {
			return "InitVar [freeInfo=" + freeInfo +
					", sendCount=" + sendCount +
					", smsDayLimit=" + smsDayLimit +
					", smsMonthLimit=" + smsMonthLimit +
					", imageUrl=" + imageUrl + "]";
		}
	}

	@Override
	public String toString() {
		return "InitCalendarResponse [code=" + code + ", summary=" + summary + ", var=" + var + "]";
	}
}
