/*
 * Turns one schedule, including its repeat rule, reminders and invitees, into an XML request body
 * for creating or updating it. A Builder takes the label gid, schedule gid, title, start and end
 * up front, and optional setters fill the rest. build() copies every value into a request.
 * fmtRequestToXmlString() then writes a fixed sequence of typed, named elements inside one object
 * element. A valarms array and an inviteInfo array follow when those lists hold entries. Reminder
 * and invitee entries are the nested Valarms and InviteInfo types, whose private fields the
 * serializer reads directly.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;
import cn.evledex.library.types.DroidType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 创建或更新日程与循环日程请求
 */
public class ScheduleCreateOrUpdateRequest implements IContentRequest {

    /**
     * 客户端标示
     */
    private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

    /**
     * 日历labelGid
     */
    private String labelGid = String.valueOf(10);

    /**
     * 日程gid
     */
    private String gid = "";

    /**
     * 日程标题
     */
    private String title = "";

    /**
     * 日程内容
     */
    private String content = "";

    /**
     * 是否全天
     */
    private int allday;

    /**
     * 地理位置
     */
    private String location = "";

    /**
     * 开始时间
     */
    private String dtStart = "";

    /**
     * 结束时间
     */
    private String dtEnd = "";

    /**
     * 循环频率
     */
    private String freq = "";

    /**
     * 截止时间
     */
    private String until = "";

    /**
     * 循环次数
     */
    private int count;

    /**
     * 循环日程间隔
     */
    private int interval;

    /**
     * 按星期循环
     */
    private String byday = "";

    /**
     * 版本
     */
    private int sequence;

    /**
     * 每月第几天循环
     */
    private String byMonthDay = "";

    /**
     * 每年第几天循环
     */
    private String byYearDay = "";

    /**
     * 每年第几周循环
     */
    private String byWeekNo = "";

    /**
     * 每年第几月循环
     */
    private String byMonth = "";

    /**
     * 日程类型
     */
    private int calendarType = 10;

    /**
     * Reminder entries. The list object from the Builder is held as is, so changes made to it
     * before fmtRequestToXmlString() appear in the output. Null or empty means no valarms array is
     * written.
     */
    private List<Valarms> valarmsLists;

    /**
     * Invitee entries, held as the same list object the Builder had. Null or empty means no
     * inviteInfo array is written.
     */
    private List<InviteInfo> inviteInfos;

    /**
     * Private, so only Builder.build() creates requests. comeFrom is not copied and keeps
     * CalendarHttpApiV1.COMEFROM. Every other field is overwritten by the Builder's value, so the
     * initialisers above never reach the output; calendarType still comes out as 10 unless
     * setCalendarType was called, because the Builder has the same default.
     */
    private ScheduleCreateOrUpdateRequest(Builder builder) {
        this.valarmsLists = builder.valarmsLists;
        this.inviteInfos = builder.inviteInfos;
        this.labelGid = builder.labelGid;
        this.gid = builder.gid;
        this.title = builder.title;
        this.content = builder.content;
        this.allday = builder.allday;
        this.location = builder.location;
        this.dtStart = builder.dtStart;
        this.dtEnd = builder.dtEnd;
        this.freq = builder.freq;
        this.until = builder.until;
        this.count = builder.count;
        this.interval = builder.interval;
        this.byday = builder.byday;
        this.sequence = builder.sequence;
        this.byMonthDay = builder.byMonthDay;
        this.byYearDay = builder.byYearDay;
        this.byWeekNo = builder.byWeekNo;
        this.byMonth = builder.byMonth;
        this.calendarType = builder.calendarType;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        // Elements are written in this fixed order: comeFrom, gid, labelGid, title, content,
        // location, allDay, dtStart, dtEnd, freq, until, count, interval, byday, sequence,
        // byMonthDay, byYearDay, byWeekNo, byMonth, calendarType, then the two arrays. Every
        // scalar is always sent, so unset values still appear: empty strings as empty elements and
        // unset ints as 0.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");

        serializer.startTag(null, "int");
        serializer.attribute("", "name", "comeFrom");
        serializer.text(comeFrom);
        serializer.endTag(null, "int");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "gid");
        serializer.text(gid);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "labelGid");
        // labelGid, title, dtEnd, freq and until go through String.valueOf. For a String this
        // takes the Object overload, so a null in any of them is written as the text null.
        serializer.text(String.valueOf(labelGid));
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "title");
        serializer.text(String.valueOf(title));
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "content");
        serializer.text(content);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "location");
        serializer.text(location);
        serializer.endTag(null, "string");

        // The element name is allDay while the field is allday. The int is sent as its decimal
        // text, for example 1 becomes "1", and 0 when setAllday was never called.
        serializer.startTag(null, "int");
        serializer.attribute("", "name", "allDay");
        serializer.text(String.valueOf(allday));
        serializer.endTag(null, "int");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "dtStart");
        serializer.text(dtStart);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "dtEnd");
        serializer.text(String.valueOf(dtEnd));
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "freq");
        serializer.text(String.valueOf(freq));
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "until");
        serializer.text(String.valueOf(until));
        serializer.endTag(null, "string");

        // count and interval are sent even without a repeat rule. If their setters were not
        // called, the body carries count 0 and interval 0.
        serializer.startTag(null, "int");
        serializer.attribute("", "name", "count");
        serializer.text(String.valueOf(count));
        serializer.endTag(null, "int");

        serializer.startTag(null, "int");
        serializer.attribute("", "name", "interval");
        serializer.text(String.valueOf(interval));
        serializer.endTag(null, "int");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "byday");
        serializer.text(byday);
        serializer.endTag(null, "string");

        // sequence is sent exactly as set on the Builder, 0 by default; this class does not change
        // it between updates.
        serializer.startTag(null, "int");
        serializer.attribute("", "name", "sequence");
        serializer.text(String.valueOf(sequence));
        serializer.endTag(null, "int");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "byMonthDay");
        serializer.text(byMonthDay);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "byYearDay");
        serializer.text(byYearDay);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "byWeekNo");
        serializer.text(byWeekNo);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "byMonth");
        serializer.text(byMonth);
        serializer.endTag(null, "string");

        // 10 unless setCalendarType replaced the default.
        serializer.startTag(null, "int");
        serializer.attribute("", "name", "calendarType");
        serializer.text(String.valueOf(calendarType));
        serializer.endTag(null, "int");

        // Written only for a non-null, non-empty list. Each Valarms becomes an object holding
        // three int elements in the order action, beforeType, beforeTime. With two reminders, the
        // output has one array element containing two object elements.
        if (valarmsLists != null && valarmsLists.size() != 0) {
            serializer.startTag(null, "array");
            // This attribute uses a null namespace where the scalars use "". XmlPull treats both
            // as no namespace, so the output attribute is the plain name.
            serializer.attribute(null, "name", "valarms");
            for (Valarms valarms : valarmsLists) {
                serializer.startTag(null, "object");

                serializer.startTag(null, "int");
                serializer.attribute("", "name", "action");
                // Reading the private fields of Valarms is allowed because it is nested inside
                // this class.
                serializer.text(String.valueOf(valarms.action));
                serializer.endTag(null, "int");
				  
				serializer.startTag(null, "int");
                serializer.attribute("", "name", "beforeType");
                serializer.text(String.valueOf(valarms.beforeType));
                serializer.endTag(null, "int");
				  
				serializer.startTag(null, "int");
                serializer.attribute("", "name", "beforeTime");
                serializer.text(String.valueOf(valarms.beforeTime));
                serializer.endTag(null, "int");
				  
				serializer.endTag(null, "object");
            }
            serializer.endTag(null, "array");
        }
		
		// Same rule as valarms: written only when the list has entries. Each InviteInfo becomes an
		// object with an int notify and a string inviterUin, in that order.
		if (inviteInfos != null && inviteInfos.size() != 0) {
			serializer.startTag(null, "array");
            serializer.attribute(null, "name", "inviteInfo");
			for (InviteInfo info : inviteInfos) {
				serializer.startTag(null, "object");
				serializer.startTag(null, "int");
                serializer.attribute("", "name", "notify");
                serializer.text(String.valueOf(info.notify));
                serializer.endTag(null, "int");
				  
				  
				serializer.startTag(null, "string");
                serializer.attribute("", "name", "inviterUin");
                serializer.text(info.inviterUin);
                serializer.endTag(null, "string");
				  
				serializer.endTag(null, "object");
			}
			serializer.endTag(null, "array");
		}
        serializer.endTag(null, "object");

        serializer.endDocument();

        return writer.toString();
    }


    /**
     * 提醒
     */
    public static class Valarms implements DroidType {
        /**
         * 提醒方式
         */
        private int action;

        /**
         * 相对开始时间或结束时间提醒
         */
        private int beforeType;

        /**
         * 提醒时间
         */
        private int beforeTime;

        /**
         * Private, so only code inside ScheduleCreateOrUpdateRequest can create a Valarms. The
         * three ints are stored as given and later sent as decimal text.
         */
        private Valarms(int action, int beforeType, int beforeTime) {
            this.action = action;
            this.beforeType = beforeType;
            this.beforeTime = beforeTime;
        }
    }

    /**
     * 邀请
     */
    public static class InviteInfo implements DroidType {
        /**
         * 是否通知
         */
        private int notify;

        /**
         * 邀请者帐号
         */
        private String inviterUin = "";

        /**
         * Private like the Valarms constructor. inviterUin is stored as given, so a null replaces
         * the empty-string default.
         */
        private InviteInfo(int notify, String inviterUin) {
            this.notify = notify;
            this.inviterUin = inviterUin;
        }
    }

    /**
     * Gathers schedule values before build(). The five constructor arguments are set first. Every
     * other value keeps its default (empty string, 0, calendarType 10, or a null list) unless a
     * setter replaces it. Each setter returns this for chaining.
     */
    public static class Builder {
        /**
         * Null by default, which leaves the valarms array out. A list set here is passed on by
         * reference, not copied.
         */
        private List<Valarms> valarmsLists;

        private List<InviteInfo> inviteInfos;

        /**
         * 日历labelGid
         */
        private String labelGid = String.valueOf(10);

        /**
         * 日程gid
         */
        private String gid = "";

        /**
         * 日程标题
         */
        private String title = "";

        /**
         * 日程内容
         */
        private String content = "";

        /**
         * 是否全天
         */
        private int allday;

        /**
         * 地理位置
         */
        private String location = "";

        /**
         * 开始时间
         */
        private String dtStart = "";

        /**
         * 结束时间
         */
        private String dtEnd = "";

        /**
         * 循环频率
         */
        private String freq = "";

        /**
         * 截止时间
         */
        private String until = "";

        /**
         * 循环次数
         */
        private int count;

        /**
         * 循环日程间隔
         */
        private int interval;

        /**
         * 按星期循环
         */
        private String byday = "";

        /**
         * 版本
         */
        private int sequence;

        /**
         * 每月第几天循环
         */
        private String byMonthDay = "";

        /**
         * 每年第几天循环
         */
        private String byYearDay = "";

        /**
         * 每年第几周循环
         */
        private String byWeekNo = "";

        /**
         * 每年第几月循环
         */
        private String byMonth = "";

        /**
         * 日程类型
         */
        private int calendarType = 10;

        /**
         * labelGid here replaces the "10" default. Passing null therefore sends the text null,
         * through String.valueOf during serialising.
         */
        public Builder(String labelGid, String gid, String title, String dtStart, String dtEnd) {
            this.labelGid = labelGid;
            this.gid = gid;
            this.title = title;
            this.dtStart = dtStart;
            this.dtEnd = dtEnd;
        }

        /**
         * Each call creates a new request from the current values, so one Builder can produce
         * several requests. The valarms and invite lists are shared between those requests as the
         * same objects.
         */
        public ScheduleCreateOrUpdateRequest build() {
            return new ScheduleCreateOrUpdateRequest(this);
        }

        public List<Valarms> getValarmsLists() {
            return valarmsLists;
        }

        /**
         * Passing null or an empty list leaves the valarms array out of the body.
         */
        public Builder setValarmsLists(List<Valarms> valarmsLists) {
            this.valarmsLists = valarmsLists;
            return this;
        }

        public List<InviteInfo> getInviteInfos() {
            return inviteInfos;
        }

        /**
         * Passing null or an empty list leaves the inviteInfo array out of the body.
         */
        public Builder setInviteInfos(List<InviteInfo> inviteInfos) {
            this.inviteInfos = inviteInfos;
            return this;
        }

        public String getLabelGid() {
            return labelGid;
        }

        public Builder setLabelGid(String labelGid) {
            this.labelGid = labelGid;
            return this;
        }

        public String getGid() {
            return gid;
        }

        public Builder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getContent() {
            return content;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public int getAllday() {
            return allday;
        }

        public Builder setAllday(int allday) {
            this.allday = allday;
            return this;
        }

        public String getLocation() {
            return location;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public String getDtStart() {
            return dtStart;
        }

        public Builder setDtStart(String dtStart) {
            this.dtStart = dtStart;
            return this;
        }

        public String getDtEnd() {
            return dtEnd;
        }

        public Builder setDtEnd(String dtEnd) {
            this.dtEnd = dtEnd;
            return this;
        }

        public String getFreq() {
            return freq;
        }

        public Builder setFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public String getUntil() {
            return until;
        }

        public Builder setUntil(String until) {
            this.until = until;
            return this;
        }

        public int getCount() {
            return count;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public int getInterval() {
            return interval;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public String getByday() {
            return byday;
        }

        public Builder setByday(String byday) {
            this.byday = byday;
            return this;
        }

        public int getSequence() {
            return sequence;
        }

        public Builder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public String getByMonthDay() {
            return byMonthDay;
        }

        public Builder setByMonthDay(String byMonthDay) {
            this.byMonthDay = byMonthDay;
            return this;
        }

        public String getByYearDay() {
            return byYearDay;
        }

        public Builder setByYearDay(String byYearDay) {
            this.byYearDay = byYearDay;
            return this;
        }

        public String getByWeekNo() {
            return byWeekNo;
        }

        public Builder setByWeekNo(String byWeekNo) {
            this.byWeekNo = byWeekNo;
            return this;
        }

        public String getByMonth() {
            return byMonth;
        }

        public Builder setByMonth(String byMonth) {
            this.byMonth = byMonth;
            return this;
        }

        public int getCalendarType() {
            return calendarType;
        }

        /**
         * Replaces the default 10. The value is sent as an int element named calendarType.
         */
        public Builder setCalendarType(int calendarType) {
            this.calendarType = calendarType;
            return this;
        }
    }
}
