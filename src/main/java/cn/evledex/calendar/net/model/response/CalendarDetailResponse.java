/*
 * Data holder for one schedule's detail result. It has a code and summary, a list of invite
 * entries with its count, one detail record and a list of share entries. The nested types hold
 * per-invitee, per-share and schedule fields. Strings default to "", while lists and the detail
 * record stay null until assigned.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.io.Serializable;
import java.util.List;

/**
 * 获取日程详情返回值
 *
 */
public class CalendarDetailResponse implements DroidType {
    public String code = "";
    public String summary = "";
    /**
     * Null until assigned. The count field is held separately and nothing here checks that it
     * matches this list's size.
     */
    public List<InviteInfoVar> vars;
    public int count;
    /**
     * Null until assigned, so a reader must check it before touching the schedule fields.
     */
    public CalendarDetailVar calendarDetailVar;
    public List<ShareInfo> shareInfo;

    /**
     * It has no toString of its own, so entries in vars print in the default Object form of class
     * name and hash.
     */
    public static class InviteInfoVar implements DroidType {
        public String inviterUin = "";
        public String inviterAlias = "";
        public int status;
        public int inviteAuth;
        public int smsNotify;
        public int emailNotify;
        public String recMobile = "";
        public String recEmail = "";
        public int enable;
        public int recMyEmail;
        public int recMySms;
        public String inviterTrueName = "";

    }

    /**
     * Separate from GetLabelByIdResponse.ShareInfo even though the two share most field names, so
     * values cannot be assigned across the two without copying.
     */
    public static class ShareInfo implements DroidType {
        public int shareType;
        public int status;
        public String authUin = "";
        public String shareUin = "";
        public String refuseResion = "";
        public String shareTrueName = "";
        public int smsNotify;
        public int emailNotify;
        public String inviterAlias = "";
        public int updateCalendarEmailNotify;
        public int updateCalendarSmsNotify;
        public int deleteCalendarEmailNotify;
        public int deleteCalendarSmsNotify;
        public int newCalendarSmsNotify;
        public int newCalendarEmailNotify;

    }

    /**
     * The only nested type here that is also Serializable. All of its fields are Strings or ints,
     * so an instance can be serialised without further work.
     */
    public static class CalendarDetailVar implements DroidType, Serializable {
        public String seqNo = "";
        public int isInvitedCalendar;
        public int isSharedCalendar;
        public String labelId = "";
        public String labelName = "";
        public String color = "";
        public String uin = "";
        public String operatorUin = "";
        public String trueName = "";
        public String serviceId = "";
        public String spsId = "";

        public String status = "";
        public String endDateFlag = "";
        public String nextSendDate = "";

        public String sendTime = "";
        public String eachTime = "";
        public String title = "";
        public String content = "";
        public String site = "";
        public String dateDescript = "";
        public String recMobile = "";
        public String recEmail = "";
        public int sendInterval;
        public String calendarType = "";
        public String dateFlag = "";
        public int beforeType;
        public String beforeTime = "";
        public int enable;
        public String expend = "";
        public String comeFrom = "";
        /**
         * Kept as a string here, whereas AddCalendarResponse holds modifyTime as a long.
         */
        public String modifyTime = "";
        public int isSubCalendar;

        public String gid = "";
        public String dtStart = "";
        public String dtEnd = "";

        public int specialType;
        public int allDay;
        public int recMySms;
        public int recMyEmail;
    }

    @Override
    public String toString() {
        // Prints only code, summary, count and vars. The detail record and the share list are left
        // out of the output.
        return "InviteMessageResponse[code=" + code + ",summary=" + summary + ",count=" + count + ",vars=" + vars + "]";
    }

}
