/*
 * Holds one row of the VEvent table. Each annotated field maps to the column named in its
 * @DbFields, which often differs from the Java name (sendInterval is send_interval, isCover is
 * iscover), so hand-written SQL must use the column names. Times are epoch milliseconds. Repeats
 * come from sendInterval plus the dateFlag weekday mask, and the reminder lead from beforeType and
 * beforeTime; AlertUtils reads these fields to compute alarms. copyEntity gives a separate
 * instance, and VEventComparator orders events by all-day flag, start and end.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

import java.util.Comparator;

/**
 * 日程表 (the VEvent table; columns as created by VEventDao).
 */
@DbTables(tableName = "VEvent")
public class VEvent extends BaseEntity<VEvent> implements Cloneable {

	/**
	 * A fixed serial version. Whole events travel as Intent extras; AlertReceiver puts one on the
	 * notification's intent for ScheduleDetailActivity.
	 */
	private static final long serialVersionUID = 1L;

	/** specialType of a birthday event. */
	public static final int SPECIALTYPE_BIRTHDAY = 1;

	/**
	 * The local row key, filled by the database's auto-increment on insert. It holds the Java
	 * default 0 before then.
	 */
	@DbFields(autoIncrement = "true")
	private int id;

	/**
	 * String fields start initialised, so a new entity has no null text unless a setter stores
	 * one.
	 */
	@DbFields(columnName = "user_id")
	private String user_id = "";

	@DbFields(columnName = "seq_no")
	private String seq_no = "";

	@DbFields(columnName = "is_invited")
	private int isInvitedCalendar;

	@DbFields(columnName = "is_shared")
	private int isSharedCalendar;

	@DbFields(columnName = "label_id")
	private String labelId = "";

	@DbFields(columnName = "label_name")
	private String labelName = "";

	@DbFields(columnName = "color")
	private String color = "";

	/**
	 * AlertReceiver uses title as the reminder notification's title and site as its text.
	 */
	@DbFields(columnName = "title")
	private String title = "";

	@DbFields(columnName = "content")
	private String content = "";

	@DbFields(columnName = "site")
	private String site = "";

	/**
	 * Epoch milliseconds. AlertUtils reuses the hour, minute and second of dtstart for every
	 * repeat.
	 */
	@DbFields(columnName = "dtstart")
	private long dtstart;

	@DbFields(columnName = "dtend")
	private long dtend;

	@DbFields(columnName = "datedescript")
	private String dateDescript = "";

	@DbFields(columnName = "rec_mysms")
	private int recMySms;

	@DbFields(columnName = "rec_myemail")
	private int recMyEmail;

	@DbFields(columnName = "rec_mobile")
	private String recMobile = "";

	@DbFields(columnName = "rec_email")
	private String recEmail = "";

	/**
	 * Compared with Constants.INTERVAL_DISPOSABLE, INTERVAL_DAY, INTERVAL_WEEK, INTERVAL_MONTH and
	 * INTERVAL_YEAR. Any other value makes AlertUtils.nextOccurDate return -1.
	 */
	@DbFields(columnName = "send_interval")
	private int sendInterval;

	@DbFields(columnName = "calendar_type")
	private String calendarType = "";

	/**
	 * Sunday-first '0'/'1' mask for weekly events. Without any '1', the weekday of dtstart is
	 * used.
	 */
	@DbFields(columnName = "date_flag")
	private String dateFlag = "";

	/**
	 * Together with beforeTime, this is turned by ServerFieldUtils.getMinutes into the reminder
	 * lead in minutes.
	 */
	@DbFields(columnName = "before_type")
	private int beforeType;

	@DbFields(columnName = "before_time")
	private String beforeTime = "";

	@DbFields(columnName = "enable")
	private int enable;

	@DbFields(columnName = "expend")
	private String expend = "";

	@DbFields(columnName = "come_from")
	private String comeFrom = "";

	@DbFields(columnName = "dirty")
	private int dirty;

	@DbFields(columnName = "deleted")
	private int deleted;

	@DbFields(columnName = "modify_time")
	private long modifyTime;

	@DbFields(columnName = "iscover")
	private int isCover;

	@DbFields(columnName = "gid")
	private String gid = "";

	@DbFields(columnName = "specialType")
	private int specialType;

	@DbFields(columnName = "is_subcalendar")
	private int isSubCalendar;

	@DbFields(columnName = "rrule")
	private String rrule = "";

	/**
	 * A value of 1 marks an all-day event: it sorts first and is reminded relative to 08:30. Any
	 * other value is treated as a timed event.
	 */
	@DbFields(columnName = "allDay")
	private int allDay;

	@DbFields(columnName = "shareType")
	private int shareType;

	@DbFields(columnName = "hasLocalRemincer")
	private int hasLocalRemincer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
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

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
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

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public long getDtstart() {
		return dtstart;
	}

	public void setDtstart(long dtstart) {
		this.dtstart = dtstart;
	}

	public long getDtend() {
		return dtend;
	}

	public void setDtend(long dtend) {
		this.dtend = dtend;
	}

	public String getDateDescript() {
		return dateDescript;
	}

	public void setDateDescript(String dateDescript) {
		this.dateDescript = dateDescript;
	}

	public int getRecMySms() {
		return recMySms;
	}

	public void setRecMySms(int recMySms) {
		this.recMySms = recMySms;
	}

	public int getRecMyEmail() {
		return recMyEmail;
	}

	public void setRecMyEmail(int recMyEmail) {
		this.recMyEmail = recMyEmail;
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

	public int getSendInterval() {
		return sendInterval;
	}

	public void setSendInterval(int sendInterval) {
		this.sendInterval = sendInterval;
	}

	public String getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	public String getDateFlag() {
		return dateFlag;
	}

	public void setDateFlag(String dateFlag) {
		this.dateFlag = dateFlag;
	}

	public int getBeforeType() {
		return beforeType;
	}

	public void setBeforeType(int beforeType) {
		this.beforeType = beforeType;
	}

	public String getBeforeTime() {
		return beforeTime;
	}

	public void setBeforeTime(String beforeTime) {
		this.beforeTime = beforeTime;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public int getDirty() {
		return dirty;
	}

	public void setDirty(int dirty) {
		this.dirty = dirty;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getIsCover() {
		return isCover;
	}

	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getSpecialType() {
		return specialType;
	}

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public int getIsSubCalendar() {
		return isSubCalendar;
	}

	public void setIsSubCalendar(int isSubCalendar) {
		this.isSubCalendar = isSubCalendar;
	}

	public String getRrule() {
		return rrule;
	}

	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

	public int getAllDay() {
		return allDay;
	}

	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getHasLocalRemincer() {
		return hasLocalRemincer;
	}

	public void setHasLocalRemincer(int hasLocalRemincer) {
		this.hasLocalRemincer = hasLocalRemincer;
	}

	/**
	 * A field-by-field copy, for showing one occurrence with its own times.
	 */
	public VEvent copyEntity() {
		// Relies on VEvent being Cloneable. Every field is a primitive or a String, so the copy
		// shares nothing mutable, and setting dtstart or dtend on it leaves the original
		// unchanged.
		try {
			return (VEvent) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not expected because the class is Cloneable. It is rethrown unchecked, so callers
			// need no catch.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * All-day events first, then by start time, then by end time.
	 */
	public static class VEventComparator implements Comparator<VEvent> {
		@Override
		public int compare(VEvent lhs, VEvent rhs) {
			// Events with allDay 1 come before the rest. For example, an all-day event sorts
			// before a 07:00 meeting on the same day.
			if (lhs.getAllDay() != rhs.getAllDay()) {
				return lhs.getAllDay() == 1 ? -1 : 1;
			}
			// Compared with < rather than by subtraction, because the difference of two longs
			// cannot be returned as an int without overflow.
			if (lhs.getDtstart() != rhs.getDtstart()) {
				return lhs.getDtstart() < rhs.getDtstart() ? -1 : 1;
			}
			// With equal starts, the earlier end comes first, e.g. 09:00–10:00 before 09:00–11:00.
			// Equal starts and ends give 0.
			return lhs.getDtend() < rhs.getDtend() ? -1 : (lhs.getDtend() == rhs.getDtend() ? 0 : 1);
		}
	}
}
