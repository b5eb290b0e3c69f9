/*
 * Models the sync fetch answer as a tree: the outer object carries the result code and message,
 * each ScheduleDetailResponse is one event with its recurrence parts, flags and recipients, and
 * each event may hold one Valarm and a list of InviteInfo. Every class is a bean of getters and
 * setters with no logic, so any check on the values falls to the caller. Because Gson maps JSON
 * keys onto field names, renaming a field breaks that mapping without any error and leaves the
 * field at its default.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * Events returned by the sync fetch (syncMultigetCalendars, CalDAV REPORT): code, summary and one
 * ScheduleDetailResponse per event. The nested Valarm and InviteInfo are filled by Gson, so their
 * field names are the JSON keys.
 */
public class VEventDetailReponse implements DroidType {

	/**
	 * Empty-string defaults mean an answer without code or summary reads as "" rather than null.
	 */
	private String code = "";
	private String summary = "";
	/**
	 * No initializer: the list stays null until set, so callers must test for null before
	 * iterating an answer with no events.
	 */
	private List<ScheduleDetailResponse> scheduleDetailLists;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<ScheduleDetailResponse> getScheduleDetailLists() {
		return scheduleDetailLists;
	}

	public void setScheduleDetailLists(List<ScheduleDetailResponse> scheduleDetailLists) {
		this.scheduleDetailLists = scheduleDetailLists;
	}

	/**
	 * Static nested, so Gson can create it without an outer VEventDetailReponse instance.
	 */
	public static class ScheduleDetailResponse implements DroidType {

		/**
		 * labelGid and labelSeqNo sit beside the event's own gid and seqNo; all four are opaque
		 * strings here and nothing compares or parses them.
		 */
		private String labelGid = "";
		private String gid = "";
		private String labelSeqNo = "";
		private String seqNo = "";
		private String title = "";
		private String content = "";
		private String location = "";
		/**
		 * Start and end stay as received strings; no date format is parsed or checked in this
		 * class.
		 */
		private String dtStart = "";
		private String dtEnd = "";
		/**
		 * freq, until, count, interval and the by* fields hold recurrence parts one by one, while
		 * rrule further down holds a whole rule string; this class keeps both and derives neither
		 * from the other.
		 */
		private String freq = "";
		private String until = "";
		/**
		 * count and interval are ints, so a rule without them reads 0 here, and 0 can mean the key
		 * was absent.
		 */
		private int count;
		private int interval;
		/**
		 * dateFlag, endDateFlag, startTime and endTime are further strings kept as sent, next to
		 * dtStart and dtEnd; nothing here ties them together.
		 */
		private String dateFlag = "";
		private String endDateFlag = "";
		private String startTime = "";
		private String endTime = "";
		private String byday = "";
		/**
		 * sequence is an int that reads 0 when the answer omits it.
		 */
		private int sequence;
		private String byMonthDay = "";
		private String byYearDay = "";
		private String byWeekNo = "";
		private String byMonth = "";
		/**
		 * The calendar and share flags are plain ints rather than booleans, so any value the
		 * server sends is kept, not only 0 and 1; absent keys read 0.
		 */
		private int calendarType;
		private int shareType;
		private int isInvitedCalendar;
		private int isSharedCalendar;
		private int isSubCalendar;
		/**
		 * allDay is also an int flag; 0 when missing.
		 */
		private int allDay;
		private String color = "";
		private String rrule = "";
		/**
		 * specialType and dateDescript are kept as sent; this class gives them no meaning.
		 */
		private int specialType;
		private String dateDescript = "";
		/**
		 * recMobile and recEmail are event-level strings; each InviteInfo carries its own pair as
		 * well.
		 */
		private String recMobile = "";
		private String recEmail = "";
		/**
		 * Stays null unless set, unlike the string fields, so callers test it before reading the
		 * reminder.
		 */
		private Valarm valarm;
		/**
		 * Also null unless set, so a null test is needed before iterating the invitees.
		 */
		private List<InviteInfo> inviteInfos;

		public String getLabelGid() {
			return labelGid;
		}

		public void setLabelGid(String labelGid) {
			this.labelGid = labelGid;
		}

		public String getGid() {
			return gid;
		}

		public void setGid(String gid) {
			this.gid = gid;
		}

		public String getLabelSeqNo() {
			return labelSeqNo;
		}

		public void setLabelSeqNo(String labelSeqNo) {
			this.labelSeqNo = labelSeqNo;
		}

		public String getSeqNo() {
			return seqNo;
		}

		public void setSeqNo(String seqNo) {
			this.seqNo = seqNo;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getDtStart() {
			return dtStart;
		}

		public void setDtStart(String dtStart) {
			this.dtStart = dtStart;
		}

		public String getDtEnd() {
			return dtEnd;
		}

		public void setDtEnd(String dtEnd) {
			this.dtEnd = dtEnd;
		}

		public String getFreq() {
			return freq;
		}

		public void setFreq(String freq) {
			this.freq = freq;
		}

		public String getUntil() {
			return until;
		}

		public void setUntil(String until) {
			this.until = until;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public String getDateFlag() {
			return dateFlag;
		}

		public void setDateFlag(String dateFlag) {
			this.dateFlag = dateFlag;
		}

		public String getEndDateFlag() {
			return endDateFlag;
		}

		public void setEndDateFlag(String endDateFlag) {
			this.endDateFlag = endDateFlag;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getByday() {
			return byday;
		}

		public void setByday(String byday) {
			this.byday = byday;
		}

		public int getSequence() {
			return sequence;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public String getByMonthDay() {
			return byMonthDay;
		}

		public void setByMonthDay(String byMonthDay) {
			this.byMonthDay = byMonthDay;
		}

		public String getByYearDay() {
			return byYearDay;
		}

		public void setByYearDay(String byYearDay) {
			this.byYearDay = byYearDay;
		}

		public String getByWeekNo() {
			return byWeekNo;
		}

		public void setByWeekNo(String byWeekNo) {
			this.byWeekNo = byWeekNo;
		}

		public String getByMonth() {
			return byMonth;
		}

		public void setByMonth(String byMonth) {
			this.byMonth = byMonth;
		}

		public int getCalendarType() {
			return calendarType;
		}

		public void setCalendarType(int calendarType) {
			this.calendarType = calendarType;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getIsInvitedCalendar() {
			return isInvitedCalendar;
		}

		public void setIsInvitedCalendar(int isInvitedCalendar) {
			this.isInvitedCalendar = isInvitedCalendar;
		}

		public int getIsSharedCalendar() {
			return isSharedCalendar;
		}

		public void setIsSharedCalendar(int isSharedCalendar) {
			this.isSharedCalendar = isSharedCalendar;
		}

		public int getIsSubCalendar() {
			return isSubCalendar;
		}

		public void setIsSubCalendar(int isSubCalendar) {
			this.isSubCalendar = isSubCalendar;
		}

		public int getAllDay() {
			return allDay;
		}

		public void setAllDay(int allDay) {
			this.allDay = allDay;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getRrule() {
			return rrule;
		}

		public void setRrule(String rrule) {
			this.rrule = rrule;
		}

		public int getSpecialType() {
			return specialType;
		}

		public void setSpecialType(int specialType) {
			this.specialType = specialType;
		}

		public String getDateDescript() {
			return dateDescript;
		}

		public void setDateDescript(String dateDescript) {
			this.dateDescript = dateDescript;
		}

		public String getRecMobile() {
			return recMobile;
		}

		public void setRecMobile(String recMobile) {
			this.recMobile = recMobile;
		}

		public String getRecEmail() {
			return recEmail;
		}

		public void setRecEmail(String recEmail) {
			this.recEmail = recEmail;
		}

		public Valarm getValarm() {
			return valarm;
		}

		public void setValarm(Valarm valarm) {
			this.valarm = valarm;
		}

		public List<InviteInfo> getInviteInfos() {
			return inviteInfos;
		}

		public void setInviteInfos(List<InviteInfo> inviteInfos) {
			this.inviteInfos = inviteInfos;
		}

		/** The reminder of an event (action 1: SMS, 2: mail). */
		public static class Valarm implements DroidType {

			/**
			 * action is an int code; values other than those named in the class comment are kept
			 * unchanged.
			 */
			private int action;
			/**
			 * beforeType and beforeTime are two ints with no unit or range enforced here; both
			 * read 0 when absent.
			 */
			private int beforeType;
			private int beforeTime;
			/**
			 * enable is an int flag, not a boolean, so 0 is also what an absent key gives.
			 */
			private int enable;

			public int getAction() {
				return action;
			}

			public void setAction(int action) {
				this.action = action;
			}

			public int getBeforeType() {
				return beforeType;
			}

			public void setBeforeType(int beforeType) {
				this.beforeType = beforeType;
			}

			public int getBeforeTime() {
				return beforeTime;
			}

			public void setBeforeTime(int beforeTime) {
				this.beforeTime = beforeTime;
			}

			public int getEnable() {
				return enable;
			}

			public void setEnable(int enable) {
				this.enable = enable;
			}

		}

		/** One invitee of an event. */
		public static class InviteInfo implements DroidType {

			/**
			 * Invitee strings start empty, so a missing name, mail or mobile reads "" rather than
			 * null.
			 */
			private String trueName = "";
			private String inviterUin = "";
			private String recEmail = "";
			private String recMobile = "";
			/**
			 * status and notify are int codes kept as received; 0 when absent.
			 */
			private int status;
			/**
			 * action, beforeTime, beforeType and enable repeat the Valarm fields, giving each
			 * invitee its own reminder values beside the event's single Valarm.
			 */
			private int action;
			private int beforeTime;
			private int beforeType;
			private int enable;
			private int notify;

			public String getTrueName() {
				return trueName;
			}

			public void setTrueName(String trueName) {
				this.trueName = trueName;
			}

			public String getInviterUin() {
				return inviterUin;
			}

			public void setInviterUin(String inviterUin) {
				this.inviterUin = inviterUin;
			}

			public String getRecEmail() {
				return recEmail;
			}

			public void setRecEmail(String recEmail) {
				this.recEmail = recEmail;
			}

			public String getRecMobile() {
				return recMobile;
			}

			public void setRecMobile(String recMobile) {
				this.recMobile = recMobile;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public int getAction() {
				return action;
			}

			public void setAction(int action) {
				this.action = action;
			}

			public int getBeforeTime() {
				return beforeTime;
			}

			public void setBeforeTime(int beforeTime) {
				this.beforeTime = beforeTime;
			}

			public int getBeforeType() {
				return beforeType;
			}

			public void setBeforeType(int beforeType) {
				this.beforeType = beforeType;
			}

			public int getEnable() {
				return enable;
			}

			public void setEnable(int enable) {
				this.enable = enable;
			}

			public int getNotify() {
				return notify;
			}

			public void setNotify(int notify) {
				this.notify = notify;
			}

		}
	}
}
