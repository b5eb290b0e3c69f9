/*
 * Holds one reminder event from the mail calendar as a plain local value, built from a server
 * MailEventType by the static factory and otherwise read and written through chained setters that
 * each return the same instance. String fields start as empty strings and numeric fields at zero,
 * so an event built from a null source keeps only those defaults. The start and end instants are
 * stored as millisecond longs, worked out at conversion time from the server's date flag and time
 * strings.
 */
package cn.evledex.calendar.net.model.type;

import cn.evledex.calendar.net.model.response.GetMailCalendarResponse;
import cn.evledex.calendar.util.ServerFieldUtils;

/**
 * 邮箱的提醒事件
 */
public class MailEvent {

    /**
     * 事件 MID
     */
    private String mid = "";

    /**
     * 标题
     */
    private String title = "";

    /**
     * 事件内容
     */
    private String content = "";

    /**
     * 开始时间
     */
    private long dtStart;

    /**
     * 结束时间
     */
    private long dtEnd;

    /**
     * 时间描述
     */
    private String dateDescript = "";

    /**
     * 启用状态
     */
    private int enable;

    /**
     * 手机短信提醒
     */
    private int recMySms;

    /**
     * 邮箱提醒
     */
    private int recMyEmail;

    /**
     * 短信提醒目标手机号码
     */
    private String recMobile = "";

    /**
     * 从GetMailCalendarResponse.MailEventType转换成本地对象
     */
    public static MailEvent from(GetMailCalendarResponse.MailEventType table) {
        // A fresh event is always returned, never null; when table is null the defaults stay.
        // Values are copied as they stand, so a null title, content, mid or mobile in the server
        // record replaces the empty-string default with null.
        MailEvent mailEvent = new MailEvent();
        if (table != null) {
            // dtStart comes from dateFlag with startTime and dtEnd from endDateFlag with endTime,
            // each turned into milliseconds by ServerFieldUtils; dateDescript is not filled here
            // and stays empty unless set later.
            mailEvent.setTitle(table.title)
                    .setContent(table.content)
                    .setMid(table.mid)
                    .setEnable(table.enable)
                    .setRecMyEmail(table.recMyEmail)
                    .setRecMySms(table.recMySms)
                    .setRecMobile(table.recMobile)
                    .setDtStart(ServerFieldUtils.fmtServerDateStringToTimemills(table.dateFlag,
                            table.startTime))
                    .setDtEnd(ServerFieldUtils.fmtServerDateStringToTimemills(table.endDateFlag,
                            table.endTime));
        }
        return mailEvent;
    }

    public String getMid() {
        return mid;
    }

    /**
     * Setters return this so calls can be chained, as the factory above does in one expression.
     */
    public MailEvent setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MailEvent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public MailEvent setContent(String content) {
        this.content = content;
        return this;
    }

    public long getDtStart() {
        return dtStart;
    }

    public MailEvent setDtStart(long dtStart) {
        this.dtStart = dtStart;
        return this;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public MailEvent setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
        return this;
    }

    public String getDateDescript() {
        return dateDescript;
    }

    public MailEvent setDateDescript(String dateDescript) {
        this.dateDescript = dateDescript;
        return this;
    }

    public int getEnable() {
        return enable;
    }

    public MailEvent setEnable(int enable) {
        this.enable = enable;
        return this;
    }

    public int getRecMySms() {
        return recMySms;
    }

    public MailEvent setRecMySms(int recMySms) {
        this.recMySms = recMySms;
        return this;
    }

    public int getRecMyEmail() {
        return recMyEmail;
    }

    public MailEvent setRecMyEmail(int recMyEmail) {
        this.recMyEmail = recMyEmail;
        return this;
    }

    public String getRecMobile() {
        return recMobile;
    }

    public MailEvent setRecMobile(String recMobile) {
        this.recMobile = recMobile;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field, with dtStart and dtEnd shown as raw millisecond values.
        return "MailEvent [mid=" + mid + ", title=" + title + ", content=" + content + ", dtStart="
                + dtStart + ", dtEnd=" + dtEnd + ", dateDescript=" + dateDescript + ", enable="
                + enable + ", recMySms=" + recMySms + ", recMyEmail=" + recMyEmail + ", recMobile="
                + recMobile + "]";
    }

}
