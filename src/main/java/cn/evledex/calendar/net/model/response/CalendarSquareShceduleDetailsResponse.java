/*
 * Data holder for the details of several square schedules at once. It has a code and summary, a
 * count and a list of per-schedule records. The nested record has the same roles as
 * CalendarListResponse.CalendarVar, but several fields are typed differently, and nothing here has
 * initialisers.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 查询批量日程详情
 *
 */
public class CalendarSquareShceduleDetailsResponse implements DroidType {

    public String code;
    public String summary;
    public int count;
    /**
     * Null until assigned. The count field is not checked against this list's size.
     */
    public List<CalendarSquareShceduleDetailResponse> calendarSquareShceduleDetailResponses;

    @Override
    public String toString() {
        return "CalendarSquareShceduleDetailsResponse [code=" + code
                + ", summary=" + summary + ", count=" + count
                + ", calendarSquareShceduleDetailResponses="
                + calendarSquareShceduleDetailResponses + "]";
    }


    /**
     * A maintainer mapping this into a CalendarVar must convert types. labelId, calendarType and
     * comeFrom are ints here, but strings in CalendarVar. sendInterval is a String here, but an
     * int in CalendarVar.
     */
    public static class CalendarSquareShceduleDetailResponse implements DroidType {
        public int seqNo;
        public int isInvitedCalendar;
        public int isSharedCalendar;
        public int isSubCalendar;
        public int labelId;
        public String labelName;
        /**
         * Named endDate here, while CalendarVar uses trueEndDate for the end date.
         */
        public String endDate;
        public String endTime;
        public String color;
        public String title;
        public String content;
        public String site;
        public String startDate;
        public String startTime;
        public int calendarType;
        public String dateFlag;
        public String dateDescript;
        public int recMySms;
        public int recMyEmail;
        public String recMobile;
        public String recEmail;
        public String sendInterval;
        public int beforeType;
        public String beforeTime;
        public int enable;
        public String expend;
        public int specialType;
        public int comeFrom;
        public String modifyTime;
        public String gid;

        /**
         * Prints every field of the record in declaration order. A string never assigned shows as
         * "null".
         */
        @Override
        public String toString() {
            return "CalendarSquareShceduleDetailResponse [seqNo=" + seqNo
                    + ", isInvitedCalendar=" + isInvitedCalendar
                    + ", isSharedCalendar=" + isSharedCalendar
                    + ", isSubCalendar=" + isSubCalendar + ", labelId="
                    + labelId + ", labelName=" + labelName + ", endDate="
                    + endDate + ", endTime=" + endTime + ", color=" + color
                    + ", title=" + title + ", content=" + content + ", site="
                    + site + ", startDate=" + startDate + ", startTime="
                    + startTime + ", calendarType=" + calendarType
                    + ", dateFlag=" + dateFlag + ", dateDescript="
                    + dateDescript + ", recMySms=" + recMySms
                    + ", recMyEmail=" + recMyEmail + ", recMobile=" + recMobile
                    + ", recEmail=" + recEmail + ", sendInterval="
                    + sendInterval + ", beforeType=" + beforeType
                    + ", beforeTime=" + beforeTime + ", enable=" + enable
                    + ", expend=" + expend + ", specialType=" + specialType
                    + ", comeFrom=" + comeFrom + ", modifyTime=" + modifyTime
                    + ", gid=" + gid + "]";
        }

    }
}
