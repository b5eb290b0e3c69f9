/*
 * Parses a WebDAV multistatus XML reply that carries iCalendar event data into a
 * VEventDetailReponse, with one ScheduleDetailResponse for each successful propstat. parseInner
 * walks the pull parser once, and start tags record the text of status, getetag and calendar-data.
 * At each propstat end with a 200 OK status, the calendar data is split into lines and matched by
 * property prefix. Text values pass through unescapeText and recurrence parts through ruleValue.
 * Per-event state is cleared at every propstat end. The schedule list and S_OK are set only after
 * the document ends without an exception.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import android.text.TextUtils;

import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse.InviteInfo;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse.Valarm;
import cn.evledex.calendar.parsers.QueryDeletedContactsParser;
import cn.evledex.calendar.util.ServerFieldUtils;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SyncDavScheduleDetailParser extends
		AbstractXmlParser<VEventDetailReponse> {
	private static final String TAG = "SyncDavScheduleDetailParser";

	/**
	 * Undoes iCalendar text escaping. A backslash is dropped and the character after it is kept,
	 * with n or N turned into a line break, so a\,b\nc becomes a,b, then a line break, then c. A
	 * backslash that ends the string is kept.
	 */
	private static String unescapeText(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
				if (c == 'n' || c == 'N') {
					c = '\n';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	@Override
	protected VEventDetailReponse parseInner(XmlPullParser xmlPullParser)
			throws Exception {
		VEventDetailReponse response = new VEventDetailReponse();
		List<ScheduleDetailResponse> scheduleDetailLists = new ArrayList<ScheduleDetailResponse>();

		// status, getetag and calendardata hold the latest text of their tags in the current
		// propstat. They are read when that propstat closes and are cleared right after.
		String status = null;
		String getetag = null;
		String calendardata = null;
		List<InviteInfo> list_inviteinfo = null;
		// list collects ATTENDEE pieces across all lines of one event and is cleared only at the
		// propstat end, so each ATTENDEE line rebuilds the invite list with every attendee seen so
		// far.
		List<String> list = new ArrayList<String>();
		int eventType;
		try {
			for (eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTagName = xmlPullParser.getName();
					if ("status".equals(startTagName)) {
						status = safeNextText(xmlPullParser);
					} else if ("href".equals(startTagName)) {
						/** href标签表示一个日程的完整URL地址，WebDAV服务器使用href标签做为日程的标识，也就是说该URL是日程详情数据的获取链接。 **/
						safeNextText(xmlPullParser);
					} else if ("getetag".equals(startTagName)) {
						/** getetag属性是日程数据的ETAG值，用于表示日程数据是否被改变。 **/
						getetag = safeNextText(xmlPullParser);
					} else if ("calendar-data".equals(startTagName)) {
						calendardata = safeNextText(xmlPullParser);
					} else {
						EvtLog.i(QueryDeletedContactsParser.class, TAG,
								"Found tag that we don't recognize: "
										+ startTagName);
					}
					break;

				case XmlPullParser.END_TAG:
					String endTagName = xmlPullParser.getName();
					if ("propstat".equals(endTagName)) {
						// Only an exact HTTP/1.1 200 OK status produces a schedule. The data of a
						// propstat with any other status is dropped by the reset below.
						if ("HTTP/1.1 200 OK".equals(status)) {
							String str = ":";
							// count numbers the DESCRIPTION lines of this event, and inTimezone
							// marks lines inside a VTIMEZONE block. Both start fresh for each
							// propstat.
							int count = 0;
							boolean inTimezone = false;
							ScheduleDetailResponse scheduleDetails = new ScheduleDetailResponse();
							/** calendardata是日程详情类，内容比较复杂。通过字符串解析获取日程详细信息。 **/
							while (calendardata != null && calendardata.contains("\n")) {
								int pos = calendardata.indexOf("\n");
								String cha = calendardata.substring(0, pos + 1);
								calendardata = calendardata.substring(pos + 1);
								if (!TextUtils.isEmpty(cha) && !"\n".equals(cha)) {
									// cha keeps its trailing newline, so value runs from just
									// after the first colon to one character before the end. For
									// example, DTSTART;VALUE=DATE:20240101 gives 20240101. A line
									// without a colon gives indexPos -1, and value is then the
									// whole line minus its newline.
									int indexPos = cha.indexOf(str);
									if (cha.length() - 1 != indexPos) {
										String value = cha.substring(
												indexPos + 1, cha.length() - 1);

										// The flag only gates RRULE, so recurrence rules inside
										// the time-zone definition are not taken as the event's
										// own recurrence.
										if (cha.startsWith("BEGIN:VTIMEZONE")) {
											inTimezone = true;
										}
										if (cha.startsWith("END:VTIMEZONE")) {
											inTimezone = false;
										}
										/** scheduleUID日程的唯一标识。 **/
										if (cha.startsWith("UID")) {
											// The property checks below are independent prefix
											// tests with no else. The UID line is also where the
											// etag is attached, with its quotes stripped, so an
											// etag sent as "abc" is stored as abc in both seqNo
											// and labelSeqNo.
											scheduleDetails.setGid(value);
											if(!TextUtils.isEmpty(getetag) && getetag.contains("\"")){
												getetag = getetag.replace("\"", "");
											}
											scheduleDetails
													.setSeqNo(getetag);
											scheduleDetails
													.setLabelSeqNo(getetag);
										}

										/** 日程标题。 **/
										if (cha.startsWith("SUMMARY")) {
											scheduleDetails.setTitle(unescapeText(value));
										}
										/** 日程内容。 **/
										if (cha.startsWith("DESCRIPTION")) {
											// The first, third and later odd-numbered DESCRIPTION
											// lines set the content, and the others are skipped.
											// When a second DESCRIPTION follows, such as one
											// inside an alarm block, the first one is kept.
											if (count % 2 == 0) {
												scheduleDetails
														.setContent(unescapeText(value));
											}
											if (count % 2 == 1) {
											}
											count++;
										}
										/** 日程地点。 **/
										if (cha.startsWith("LOCATION")) {
											scheduleDetails
													.setLocation(unescapeText(value));
										}
										/** 共享类型 **/
										if (cha.startsWith("SHARETYPE")) {
											// parseInt throws on a non-numeric SHARETYPE; with no
											// local catch, the outer catch ends the whole parse
											// without S_OK.
											scheduleDetails
													.setShareType(Integer
															.parseInt(value));
										}
										/** 日程标签颜色 **/
										if (cha.startsWith("COLOR")) {
											scheduleDetails.setColor(value);
										}
										/** 日程开始时间。-- 天的后缀，表示该日程为全天日程。 **/
										if (cha.startsWith("DTSTART")) {
											scheduleDetails
													.setDtStart(value);
											if (!TextUtils.isEmpty(value)) {

												// A date-only value such as 20240101 has 8
												// characters and marks the event all-day (1).
												// 20240101T090000Z has 16 and gives 0. An empty
												// value leaves allDay unset.
												scheduleDetails
														.setAllDay(value
																.length() <= 8 ? 1
																: 0);
											}
										}
										/** 日程结束时间。-- 天的后缀，表示该日程为全天日程。 **/
										if (cha.startsWith("DTEND")) {
											scheduleDetails.setDtEnd(value);
										}

										/**
										 * ACTION vmBeforeType vmBeforeTime
										 * enable
										 **/
										if (cha.startsWith("TRIGGER")) {
											try {
												/** TRIGGER日程提醒。 **/
												/**
												 * 提醒显示格式中 P表示是提醒 1D0H0M0S
												 * 表示提前1天的0时0分0秒提醒 D表示天 H表示小时 M表示分钟 S 表示秒
												 * P表示是提醒
												 **/

												// 取出日,时,分,秒
												int dt_pos = value
														.indexOf("D");
												int h_pos = value.indexOf("H");
												int m_pos = value.indexOf("M");
												int t_pos = value.indexOf("T");

												// Expects a form like "-P0DT2H0M0S". Days start at
												// index 2, after the sign and P. Hours start after
												// the T. Minutes lie between H (or T) and M, and
												// seconds run from M to the last character. A
												// missing part counts as 0. That example gives
												// date 0, hour 2, minute 0. Any parse failure is
												// caught here, leaving valarm unset.
												int date = dt_pos == -1 ? 0 : Integer.parseInt(value
														.substring(2, dt_pos));
												int hour = h_pos == -1 ? 0 : Integer
														.parseInt(value
																.substring(
																		t_pos + 1,
																		h_pos));
												int minute = m_pos == -1 ? 0 : Integer
														.parseInt(value
																.substring(
																		(h_pos == -1 ? t_pos : h_pos) + 1,
																		m_pos));
												int second = m_pos == -1 || m_pos == value.length() - 1 ? 0 : Integer
														.parseInt(value
																.substring(
																		m_pos + 1,
																		value.length() - 1));

												// The alarm is built only if all four numbers
												// parsed. Each alarm taken from TRIGGER gets action
												// 2 and enable 1.
												Valarm valarms = new Valarm();
												try {
													valarms
															.setAction(2);
													valarms
															.setEnable(1);
													// beforeType: 0 分钟, 1 小时, 2 天
													if (date == 0) {
														if (hour == 0) {
															if (minute == 0) {
															} else {
																valarms
																		.setBeforeType(ServerFieldUtils.BEFORE_TYPE_MINUTE);
																valarms
																		.setBeforeTime(minute);
															}
														} else {
															valarms
																	.setBeforeType(ServerFieldUtils.BEFORE_TYPE_HOUR);
															valarms
																	.setBeforeTime(hour);
														}
													} else {
														valarms
																.setBeforeType(ServerFieldUtils.BEFORE_TYPE_DAY);
														valarms
																.setBeforeTime(date);
													}
													scheduleDetails
															.setValarm(valarms);
												} catch (Exception e1) {
													e1.printStackTrace();
												}

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										/** ATTENDEE */
										if (cha.startsWith("ATTENDEE")) {
											// Each later ATTENDEE found in the line is searched
											// from index 7, past the leading one, and cuts off the
											// piece before it. So ATTENDEE:mailto:a
											// ATTENDEE:mailto:b adds two pieces to list.
											if (!TextUtils.isEmpty(cha)) {
												int pos_att;
												for (pos_att = cha
														.indexOf("ATTENDEE", 7); pos_att != -1; pos_att = cha
														.indexOf("ATTENDEE", 7)) {
													cha.substring(0, pos_att);
													list.add(cha.substring(0,
															pos_att));
													cha = cha
															.substring(pos_att);
												}
												list.add(cha);
												// Each piece that holds mailto: becomes one invite
												// whose recEmail and inviterUin are the text after
												// mailto: up to the end of the piece. Pieces without
												// mailto: are skipped, and when no piece has an
												// address, inviteInfos stays unset.
												list_inviteinfo = new ArrayList<InviteInfo>();
												for (String string : list) {
													int index = string
															.indexOf("mailto:");
													if (index != -1) {
														String recEmail = string
																.substring(
																		index + 7,
																		string
																				.length());
														InviteInfo mInviteInfo = new InviteInfo();
														mInviteInfo
																.setAction(3);
														mInviteInfo
																.setBeforeTime(0);
														mInviteInfo
																.setBeforeType(0);
														mInviteInfo
																.setEnable(1);
														mInviteInfo
																.setInviterUin(recEmail);
														mInviteInfo
																.setNotify(0);
														mInviteInfo
																.setRecMobile("");
														mInviteInfo
																.setStatus(0);
														mInviteInfo
																.setTrueName("");
														mInviteInfo
																.setRecEmail(recEmail);
														list_inviteinfo
																.add(mInviteInfo);
													}
												}
											}
											if (list_inviteinfo != null
													&& list_inviteinfo.size() > 0) {
												scheduleDetails
														.setInviteInfos(list_inviteinfo);
											}
										}

										/*
										 * RRULE "daily"- 每天，"weekly"-
										 * 每周,"monthly"-每月，"yearly"-每年 周期：
										 * BYDAY=TH,MO WKST=
										 * SU,MO,TU,WE,TH,FR,SA是一周7天。 WKST=SU表示
										 * 周日。这样就可以对应数据库里的byday字段。
										 * BYMONTHDAY：月的那一天。 BYMONTH：年的哪个月。
										 */
										if (cha.startsWith("RRULE") && !inTimezone) {
										// RRULE:FREQ=DAILY;BYHOUR=7;BYMINUTE=0;BYSECOND=0;WKST=SU
										// RRULE:FREQ=WEEKLY;BYDAY=FR;BYHOUR=7;BYMINUTE=0;BYSECOND=0;WKST=SU
										// RRULE:FREQ=MONTHLY;BYDAY=MO;BYHOUR=7;BYMINUTE=0;BYSECOND=0;WKST=SU
										// RRULE:FREQ=YEARLY;BYDAY=MO;BYMONTHDAY=18;BYMONTH=7;BYHOUR=7;BYMINUTE=0;BYSECOND=0;WKST=SU

											String text = value;
											// value here is the rule text after RRULE:, and each
											// frequency word is a separate substring test. For
											// example, FREQ=DAILY;BYHOUR=7 sets only freq DAILY.
											if (!TextUtils.isEmpty(text)) {
												if (text.contains("DAILY")) {
													String freq = "DAILY";
													scheduleDetails
															.setFreq(freq);
												}
												if (text.contains("WEEKLY")) {
													String freq = "WEEKLY";
													// byday is the BYDAY value, or whatever follows the
													// last "=" when there is none. It becomes seven flags
													// in SU..SA order;
													// "FREQ=WEEKLY;BYDAY=MO,FR" gives "0100010".
													String byday = ruleValue(text, "BYDAY");
													/**
													 * 数据库为每周的哪几天 byday字符串中的
													 * 数组 对应 SUN 1 MON 1 TUE 1
													 * WED 1 THU 1 FRI 1 SAT 1
													 * 其中1为是，0为不是
													 */
													String byWeekChange = "";
													byWeekChange += (byday
															.contains("SU") ? 1
															: 0);
													byWeekChange += (byday
															.contains("MO") ? 1
															: 0);
													byWeekChange += (byday
															.contains("TU") ? 1
															: 0);
													byWeekChange += (byday
															.contains("WE") ? 1
															: 0);
													byWeekChange += (byday
															.contains("TH") ? 1
															: 0);
													byWeekChange += (byday
															.contains("FR") ? 1
															: 0);
													byWeekChange += (byday
															.contains("SA") ? 1
															: 0);

													scheduleDetails
															.setFreq(freq);
													scheduleDetails
															.setByday(byWeekChange);
												}
												if (text.contains("MONTHLY")) {
													// BYMONTHDAY is used when present, and otherwise
													// BYDAY is read through ruleValue.
													// FREQ=MONTHLY;BYMONTHDAY=18 gives 18, and
													// FREQ=MONTHLY;BYDAY=MO gives MO, both stored as
													// byMonthDay.
													String freq = "MONTHLY";
													// byMonthDay 数组 代表每月的哪一天
													String bymonthday = text.contains("BYMONTHDAY=") ? ruleValue(
															text, "BYMONTHDAY") : ruleValue(text, "BYDAY");
													scheduleDetails
															.setFreq(freq);
													scheduleDetails
															.setByMonthDay(bymonthday);
												}
												if (text.contains("YEARLY")) {
													String freq = "YEARLY";
													// byMonthDay 数组 代表每月的哪一天
													String bymonthday = ruleValue(text, "BYMONTHDAY");
													// bymonth is the text between the first "TH=" (the
													// end of "BYMONTH=") and the next ";" or the end, and
													// bymonthday is the BYMONTHDAY value (as for byday above).
													// "FREQ=YEARLY;BYMONTH=7;BYMONTHDAY=18" gives month
													// "7" and day "18". A missing "TH=" gives a wrong
													// month.
													int month_pos1 = text
															.indexOf("TH=");
													int month_pos2 = text
															.indexOf(";", month_pos1 + 3);
													if (month_pos2 == -1) {
														month_pos2 = text.length();
													}
													// byMonth 数组 代表每年的哪一月
													String bymonth = text
															.substring(
																	month_pos1 + 3,
																	month_pos2);
													scheduleDetails
															.setFreq(freq);
													scheduleDetails
															.setByMonth(bymonth);
													scheduleDetails
															.setByMonthDay(bymonthday);
												}
											}
										}
									}
								}
							}
							// Each 200 OK propstat adds exactly one schedule, even when its
							// calendar data had no lines to read.
							scheduleDetailLists.add(scheduleDetails);
						}
						// These are cleared after every propstat, successful or not, so the next
						// event starts without this one's status, etag, data or attendees.
						status = null;
						getetag = null;
						calendardata = null;
						list_inviteinfo = null;
						list.clear();
					}
					break;
				default:
					break;
				}
			}

			// If anything above throws, the catch below also skips this line, so the response is
			// left without its schedule list as well as without S_OK.
			response.setScheduleDetailLists(scheduleDetailLists);
			// S_OK is set only when the whole reply was parsed; a parse that threw leaves no
			// code, which the caller reports as an error.
			response.setCode("S_OK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns the text after key= up to the next semicolon or the end, so key BYDAY in
	 * FREQ=WEEKLY;BYDAY=MO,FR gives MO,FR. Without key= it returns the text after the last =, so
	 * FREQ=WEEKLY;WKST=SU gives SU. A text with no = is returned whole.
	 */
	private static String ruleValue(String text, String key) {
		int start = text.indexOf(key + "=");
		if (start == -1) {
			return text.substring(text.lastIndexOf("=") + 1);
		}
		start += key.length() + 1;
		int end = text.indexOf(";", start);
		return end == -1 ? text.substring(start) : text.substring(start, end);
	}
}
