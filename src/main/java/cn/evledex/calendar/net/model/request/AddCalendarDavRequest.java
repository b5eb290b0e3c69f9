/*
 * Renders one event as iCalendar text for a CalDAV server, even though the interface method is
 * named for XML. fmtRequestToXmlString works in a fixed order: the calendar header, then the
 * event's timestamps and identity, then the escaped text fields, then start and end in the
 * Asia/Shanghai zone. After those come an optional recurrence rule chosen by sendInterval,
 * attendees taken from inviteInfos, and one alarm built from beforeType and beforeTime.
 * getNowDate, getChangeDate and escapeText shape the values, and the caller fills the public
 * fields before the call.
 */
package cn.evledex.calendar.net.model.request;

import android.text.TextUtils;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加日程请求
 *
 */
public class AddCalendarDavRequest implements IContentRequest {

    // --入参
	public int sendInterval;// 循环规则
	public int beforeType;// 闹钟提醒时间类型
	public List<InviteInfo> inviteInfos;// 邀请列表
	public int recMySms;// 提醒方式为短信 0 不提醒 1 提醒
	public int recMyEmail;// 提醒方式为邮件 0 不提醒 1 提醒
	public int allDay;// 全天 是否启用
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);// 调用端来源
	public String labelId = "";// 标签id
	public String startTime = "";// 开始日期
	public String endTime = "";// 结束日期
	public String calendarType = "10";// 日程类型
	public String beforeTime = "";// 闹钟提醒时间
	public String week = "";// 循环星期
	public String content = "";// 备注
	public String title = "";// 日程主题
	public String site = "";// 日程地址
	public String uuid = "";
	public String dateFlag = "";// 是否为循环日程 null为非循环
	public String endDateFlag = "";// 日程的循环截止类型 0 表示按次数循环 1表示按时间循环 null 非循环日程
	public String recMobile = "";// 提醒方式为短信时：phoneNumber1;phoneNumber2;……;
	public String recEmail = "";// 提醒方式为邮件时：mail1;mail2;……;
	public int enable = 1;// 是否启用
	public int specialType = 0;

	public String gid = "";
	public String dtStart = "";// 开始时间
	public String dtEnd = "";// 结束时间

	public String untilDate = "";

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCALENDAR\n");
		sb.append("CALSCALE:GREGORIAN\n");
		sb.append("VERSION:2.0\n");
		sb.append("PRODID:-//Inf-IT//CalDavZAP 0.12.1//EN\n");

		sb.append("BEGIN:VEVENT\n");
		// The current time is read once and reused for CREATED, LAST-MODIFIED and DTSTAMP, so all
		// three always carry the same stamp.
		String nowdate = getNowDate();
		sb.append("CREATED:" + nowdate + "\n");
		sb.append("LAST-MODIFIED:" + nowdate + "\n");
		sb.append("DTSTAMP:" + nowdate + "\n");
		sb.append("UID:" + uuid + "\n");
		// Title, notes and location pass through escapeText, so commas, semicolons, backslashes
		// and line breaks in user text cannot split a property or end it early.
		sb.append("SUMMARY:" + escapeText(title) + "\n");
		sb.append("DESCRIPTION:" + escapeText(content) + "\n");

		sb.append("TRANSP:OPAQUE\n");
		sb.append("CLASS:PUBLIC\n");

		// dtStart and dtEnd must be in "yyyy-MM-dd HH:mm:ss" form; any other text makes
		// getChangeDate return an empty string, and the property is then written with no value.
		sb.append("DTSTART;TZID=Asia/Shanghai:" + getChangeDate(dtStart) + "\n");
		sb.append("DTEND;TZID=Asia/Shanghai:" + getChangeDate(dtEnd) + "\n");

		// sendInterval values 3, 4, 5 and 6 select daily, weekly, monthly and yearly rules. Any
		// other value, including the default 0, writes no RRULE line, so the event does not
		// repeat.
		switch (sendInterval) {
		case 3:
			// 每天
			sb.append("RRULE:FREQ=DAILY\n");
			break;
		case 4:
			// 按星期，week 为 7 位 0/1 串，从周日开始
			if (!TextUtils.isEmpty(week) && week.length() == 7) {
				String[] week_str_arr = { "SU", "MO", "TU", "WE", "TH", "FR",
						"SA" };
				char[] week_char = week.toCharArray();
				String weekly_value = ""; // 星期

				for (int i = 0; i < week_char.length; i++) {
					char c = week_char[i];
					int value = Integer.parseInt(c + "");
					if (value != 1) {
						continue;
					}
					String week_text = week_str_arr[i];
					weekly_value += week_text + ",";
				}
				if (weekly_value.length() > 0) {
					weekly_value = weekly_value.substring(0,
							weekly_value.length() - 1);
					sb.append(String.format("RRULE:FREQ=WEEKLY;BYDAY=%s\n",
							weekly_value));
				}
			}
			break;
		case 5:
			// 按月
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date;
				date = sdf.parse(dtStart);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				sb.append(String.format("RRULE:FREQ=MONTHLY;BYMONTHDAY=%s\n",
						cal.get(Calendar.DAY_OF_MONTH)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			// 按年
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date;
				date = sdf.parse(dtStart);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Calendar.MONTH counts from 0, hence the +1: a start in March gives BYMONTH=3,
				// and a start on the 15th gives BYMONTHDAY=15.
				sb.append(String
						.format("RRULE:FREQ=YEARLY;BYMONTH=%s;BYMONTHDAY=%s\n",
								(cal.get(Calendar.MONTH) + 1), cal
										.get(Calendar.DAY_OF_MONTH)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		sb.append("LOCATION:" + escapeText(site) + "\n");
		if (inviteInfos != null && inviteInfos.size() > 0) {
			for (InviteInfo inviteInfo : inviteInfos) {
				// Only invitees with a non-empty recEmail become ATTENDEE lines; recEmail defaults
				// to "", so an entry whose email was never set is skipped.
				if (inviteInfo.recEmail.length() > 0) {
					sb.append("ATTENDEE;CN=\"caldav\";CUTYPE=INDIVIDUAL;PARTSTART=ACCEPTED:mailto:"
							+ inviteInfo.recEmail + "\n");
				}
			}
		}

		sb.append("BEGIN:VALARM\n");
		// All three parts start at "0", and only the one named by beforeType takes beforeTime. An
		// unknown type or an empty beforeTime leaves a zero offset, which puts the alarm at the
		// start time.
		String bMinite = "0";
		String bHour = "0";
		String bDay = "0";

		// 0：分钟，1：小时，2：天
		switch (beforeType) {
		case 0:
			if (!TextUtils.isEmpty(beforeTime)) {
				bMinite = beforeTime;
			}
			break;
		case 1:
			if (!TextUtils.isEmpty(beforeTime)) {
				bHour = beforeTime;
			}
			break;
		case 2:
			if (!TextUtils.isEmpty(beforeTime)) {
				bDay = beforeTime;
			}
			break;
		default:
			break;
		}

		// The leading minus places the alarm before DTSTART; for example, beforeType 1 with
		// beforeTime "2" gives TRIGGER:-P0DT2H0M0S. beforeTime is inserted as it is, with no
		// numeric check.
		String mTrigger = String.format("-P%sDT%sH%sM0S\n", bDay, bHour, bMinite);
		sb.append("TRIGGER:" + mTrigger);
		sb.append("END:VALARM\n");

		sb.append("END:VEVENT\n");
		sb.append("END:VCALENDAR\n");

		return sb.toString();
	}

	/**
	 * Formats the current moment from the default Calendar as a compact stamp that ends in a
	 * literal Z.
	 */
	private String getNowDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		String cdate = sdf.format(c.getTime());
		return cdate;
	}

	private String getChangeDate(String date) {
		String newDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mDate = sdf.parse(date);
			// Local date-time form without a UTC marker: "yyyy-MM-dd HH:mm:ss" input is rewritten
			// with no zone conversion.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			newDate = sdf2.format(mDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDate;
	}

	/**
	 * Backslash is escaped first, so the backslashes added for ";" and "," are not doubled again.
	 * CR LF is replaced before a lone CR or LF, so a Windows line break becomes one \n rather than
	 * two. A null text comes back as null, which the string concatenation in the caller writes as
	 * "null".
	 */
	private String escapeText(String text) {
		if (text == null) {
			return text;
		}
		return text.replace("\\", "\\\\").replace(";", "\\;")
				.replace(",", "\\,").replace("\r\n", "\\n")
				.replace("\n", "\\n").replace("\r", "\\n");
	}

	/**
	 * Holds one invitee; within this class only recEmail is read, and it is used to build an
	 * ATTENDEE line.
	 */
	public static class InviteInfo {
		public String inviterUin;
		public int inviteAuth = 2;
		public int actionType = 0;
		public int recMySms = 0;
		public int recMyEmail = 0;

		public String recMobile = "";
		public String recEmail = "";
	}
}
