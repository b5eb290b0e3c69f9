/*
 * Data holder for one label's details. It has a code and summary, owner and naming fields, counts
 * and public/share flags, long creation and modification times, six notification flags and a list
 * of share entries. Strings default to "", while the list stays null until assigned.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 获取指定标记信息返回
 *
 */
public class GetLabelByIdResponse implements DroidType {
	public String code = "";
	public String summary = "";
	public String seqNo = "";
	public String uin = "";
	/**
	 * Null until assigned. This class has no toString, so logging an instance shows only the
	 * default Object form.
	 */
	public List<ShareInfo> shareInfo;
	public String operatorUin = "";
	public String trueName = "";
	public String labelName = "";
	public String description = "";
	public String color = "";
	public String author = "";
	public int calendarCount;
	public int isPublic;
	public int isShare;
	/**
	 * Both times are longs here, while CalendarDetailResponse holds modifyTime as a string.
	 */
	public long createTime;
	public long modifyTime;
	public int updateCalendarEmailNotify;
	public int updateCalendarSmsNotify;
	public int deleteCalendarEmailNotify;
	public int deleteCalendarSmsNotify;
	public int newCalendarSmsNotify;
	public int newCalendarEmailNotify;

	/**
	 * Holds a share entry with the same six notification flags as its parent. It is a distinct
	 * type from CalendarDetailResponse.ShareInfo.
	 */
	public static class ShareInfo implements DroidType {
		public String authUin = "";
		public String shareUin = "";
		public int shareType ;

		public int status;
		public String refuseResion = "";
		public int emailNotify;
		public int smsNotify;
		public String shareTrueName = "";
		public String inviterAlias = "";
		public int updateCalendarEmailNotify;
		public int updateCalendarSmsNotify;
		public int deleteCalendarEmailNotify;
		public int deleteCalendarSmsNotify;
		public int newCalendarSmsNotify;
		public int newCalendarEmailNotify;
	}
}
