/*
 * Holds one message reply whose body sits in var, declared as Object. The nested Var carries
 * seqno, status and uin for every body kind; LabelVar adds a label name, a count and a color, and
 * CalendarVar adds schedule text, date and time strings, long dtstart and dtend, a site and a list
 * of ConflictVar entries.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 获取短信接口响应信息
 * 
 */
public class MessageDetailResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public int type;

	/**
	 * Any of the nested types can sit here, so check the runtime class, for example var instanceof
	 * CalendarVar, before casting and reading subclass fields.
	 */
	public Object var;
	
	/**
	 * Starts at 0 and is left out of toString.
	 */
	public int errorCode = 0;

	@Override
	public String toString() {
		return "MessageDetailResponse [code=" + code + ", summary=" + summary + ", type=" + type + ", var=" + var
				+ "]";
	}

	/**
	 * 通用消息体
	 * 
	 */
	public static class Var implements DroidType {
		public String seqno = "";
		public int status;
		public String uin = "";
	}

	/**
	 * 标签变更消息体
	 * 
	 */
	public static class LabelVar extends Var {
		public String labelName = "";

		public int calendarCount;
		public String color = "";

		@Override
		public String toString() {
			return "LabelVar [seqno=" + seqno + ", labelName=" + labelName
					+ ", calendaerCount=" + calendarCount + ", status="
					+ status + ", color=" + color + ", uin=" + uin + "]";
		}

	}

	/**
	 * 日程变更/新增/删除消息体
	 * 
	 */
	public static class CalendarVar extends Var {
		public String title = "";
		public String content = "";

		public String startDate = "";
		public String startTime = "";

		public String endDate = "";
		public String endTime = "";

		public String calendarType;

		public long dtstart;
		public long dtend;

		public String site = "";

		public List<ConflictVar> conflictVars;

		@Override
		public String toString() {
			// Prints only the size of conflictVars, or null when the list is absent; for example,
			// three conflicts print conflictVars=3.
			return "CalendarVar [seqno=" + seqno + ", title=" + title
					+ ", content=" + content + ", startDate=" + startDate
					+ ", startTime=" + startTime + ", endDate=" + endDate
					+ ", endTime=" + endTime + ", calendarType=" + calendarType
					+ ", dtstart=" + dtstart + ", dtend=" + dtend + ", site="
					+ site + ", status=" + status + ", uin=" + uin
					+ ", conflictVars=" + (conflictVars == null ? null : conflictVars.size()) + "]";
		}

		public static class ConflictVar implements DroidType {
			public String seqno = "";

			public String title = "";
		}

	}

}
