/*
 * Data holder for the initial square schedule data. It has a code and summary and a list of
 * schedule entries, with no count field. Each entry holds identifiers, sharing flags, reminder
 * settings, timing text, a special-type state and a version. Fields have no initialisers.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 初始化广场日程数据
 *
 */
public class CalendarSquareShceduleResponse implements DroidType {
    public String code;
    public String summary;
    /**
     * Null until assigned. No count is sent alongside it, so the list's own size is the only count
     * available.
     */
    public List<CalendarSquareShcedule> calendarSquareShcedules;

    @Override
    public String toString() {
        return "CalendarSquareShceduleResponse [code=" + code + ", summary="
                + summary + ", calendarSquareShcedules="
                + calendarSquareShcedules + "]";
    }


    /**
     * 日程
     *
     */
    public static class CalendarSquareShcedule implements DroidType {

        /**
         * A String here, while the other square classes hold seqNo as an int.
         */
        public String seqNo; // 日程的唯一标识(例如，18243）
        public int labelId; // 日程所属标记（例如，11）
        /**
         * 日程内容(例如，端午节自定义日历)
         */
        public String content;
        public int isInvitedCalendar; // 是否是邀请日历(例如，0)
        public int isSharedCalendar; // 是否是共享日历(例如，0)
        public int isSubCalendar; // 是否是广场订阅日历(例如，1)
        /**
         * Both reminder flags are Strings here, while the other responses hold them as ints. The
         * SMS field is spelled recMySMS, not recMySms.
         */
        public String recMyEmail; // 邮箱提醒
        public String recMySMS; // 短信提醒
        public String startDate; // 农历的开始日期(例如，日程开始日期)
        /**
         * 日程开始时间(例如，22:00) //名字没改 实际是时间
         */
        public String startTime;
        /**
         * 日程的具体日期(例如，2012年8月4日 星期二)//名字没改 实际是日期描述
         */
        public String dateDescript;
        /**
         * Strings here, so numeric checks must parse them first.
         */
        public String beforeType; // 开始前多久发送(例如，0)
        public String beforeTime; // 时间类型(例如，小时)
        /**
         * 开始前多久重复发送(例如，0)//已经更名为发送次数
         */
        public String sendTime;
        /**
         * Kept as a String, although the example value given is numeric.
         */
        public String expend; // 保留(例如，2)
        /**
         * 特殊日程：0 表日历暂未设置为特殊日程 1 表特殊日程且已发布 2 表将该日历 设置为特殊日程但未发布
         */
        public int specialType;
        /**
         * An int held as received. Nothing here compares it with another version.
         */
        public int version; // 版本(例如，2)
        public String modifyTime; // 修改时间(例如，2012年7月14日 星期六 17:23:45)

        /**
         * Prints every field of the entry in declaration order.
         */
        @Override
        public String toString() {
            return "CalendarSquareShcedule [seqNo=" + seqNo + ", labelId="
                    + labelId + ", content=" + content + ", isInvitedCalendar="
                    + isInvitedCalendar + ", isSharedCalendar="
                    + isSharedCalendar + ", isSubCalendar=" + isSubCalendar
                    + ", recMyEmail=" + recMyEmail + ", recMySMS=" + recMySMS
                    + ", startDate=" + startDate + ", startTime=" + startTime
                    + ", dateDescript=" + dateDescript + ", beforeType="
                    + beforeType + ", beforeTime=" + beforeTime + ", sendTime="
                    + sendTime + ", expend=" + expend + ", specialType="
                    + specialType + ", version=" + version + ", modifyTime="
                    + modifyTime + "]";
        }

    }

}
