/*
 * Data holder for a list of schedules. It has a code and summary, the server time, a count and a
 * list of per-schedule records. CalendarVar carries each schedule's label, text, timing, reminder
 * and flag fields as strings or ints. Strings default to "", while the list stays null until
 * assigned.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 获取日程列表返回值
 *
 */
public class CalendarListResponse implements DroidType {
    public String code = "";
    public String summary = "";
    /**
     * A string. Nothing here parses it or compares it with the modifyTime values in each record.
     */
    public String serverTime = "";
    public int count;
    /**
     * Null until assigned. The count field is not checked against this list's size.
     */
    public List<CalendarVar> calendars;

    public static class CalendarVar implements DroidType {
        public String seqNo = "";
        public String labelId = "";
        public String labelName = "";
        public String color = "";
        public String title = "";
        public String content = "";
        public String site = "";//地点
        public String startDate = "";
        public String startTime = "";
        public String dateDescript = "";//日期描述
        public String trueEndDate = "";
        public String endTime = "";
        public int recMySms;
        public int recMyEmail;
        public String recMobile = "";
        public String recEmail = "";
        public int sendInterval;
        /**
         * A string code, not an int, so comparisons must use string values such as "03".
         */
        public String calendarType = "";//日程类型：00：自定义，03：重要纪念日，04：农历，05：节假日
        public String dateFlag = "";//0=公历，1=农历
        public int beforeType;
        public String beforeTime = "";
        public int enable;
        public String expend = "";
        public String comeFrom = "";
        public int isInvitedCalendar;
        public int isSharedCalendar;
        public String modifyTime = "";
        public String gid = "";
        public int isSubCalendar;//0-不是订阅日历（默认为0） 1-是订阅日历

        public int specialType;
        public int allDay;

        /**
         * Prints every field of CalendarVar. The two sharing flags are moved up to follow seqNo
         * rather than appearing in declaration order.
         */
        @Override
        public String toString() {
            return "CalendarVar [seqNo=" + seqNo + ", isInvitedCalendar=" + isInvitedCalendar + ", isSharedCalendar=" + isSharedCalendar + ", labelId=" + labelId
                    + ", labelName=" + labelName + ", color=" + color + ", title=" + title
                    + ", content=" + content + ", site=" + site + ", startDate=" + startDate
                    + ", startTime=" + startTime + ", dateDescript=" + dateDescript
                    + ", trueEndDate=" + trueEndDate + ", endTime=" + endTime
                    + ", recMySms=" + recMySms + ", recMyEmail=" + recMyEmail
                    + ", recMobile=" + recMobile + ", recEmail=" + recEmail
                    + ", sendInterval=" + sendInterval + ", calendarType=" + calendarType
                    + ", dateFlag=" + dateFlag + ", beforeType=" + beforeType
                    + ", beforeTime=" + beforeTime + ", enable=" + enable
                    + ", expend=" + expend + ", comeFrom=" + comeFrom + ", modifyTime=" + modifyTime
                    + ", gid=" + gid + ", isSubCalendar=" + isSubCalendar
                    + ", specialType=" + specialType + ", allDay=" + allDay + "]";
        }
    }

    /**
     * Uses the list's toString, which calls CalendarVar.toString for each entry, so the output
     * grows with the number of schedules. A null list prints as "null".
     */
    @Override
    public String toString() {
        return "CalendarListResponse [code=" + code + ", summary=" + summary
                + ", serverTime=" + serverTime + ", count=" + count + ", calendars=" + calendars + "]";
    }

}
