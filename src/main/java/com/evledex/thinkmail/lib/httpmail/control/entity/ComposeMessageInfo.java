/*
 * Mutable holder for one message's compose and header data: addresses, subject, body, send
 * options, attachments, extra headers and meeting attributes. Most members are plain accessors.
 * setTo and setCc turn an empty string into null, and the header helpers tolerate a null map.
 * paseInt and paseLong read optional numbers, and reverseToLocalMessage converts server-form
 * values in place.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

import com.evledex.thinkmail.lib.httpmail.control.HttpAttachment;
import com.evledex.thinkmail.lib.mail.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposeMessageInfo {

    /**
     * IsCommonUser : 1 表示普通用户，见 bIsCommonUser()
     */
    protected int isCommonUser;

    protected String id;
    protected String sender;
    protected String replyTo;
    /**
     * to : 收件人地址
     */
    protected String to;

    protected String cc;
    protected String bcc;

    /**
     * Omid : 原邮件id
     */
    protected String omid;
    protected int showOneRcpt;
    /**
     * IsHtml : 是否html邮件
     */
    protected int isHtml;
    /**
     * Subject : 邮件主题
     */
    protected String subject = "";
    /**
     * Content : 邮件正文
     */
    protected String content = "";
    protected int emailOffSize;

    /**
     * Priority : 邮件优先级
     */
    protected int priority = 3;

    /**
     * RequestReadReceipt : 要求返回邮件阅读回执
     */
    protected int requestReadReceipt;
    /**
     * SaveSentCopy : 是否存到已发送文件夹
     */
    protected int saveSentCopy = 1;
    private int sendId;
    private String realTo;
    protected int normalizeRfc822;
    /**
     * Attachments : 本地上传附件
     */
    protected HttpAttachment[] attachments = new HttpAttachment[0];
    /**
     * RemoteAttachment : 远程附件
     */
    protected List<String> remoteAttachment = new ArrayList<String>();
    /**
     * ScheduleDate : 定时发送时间
     */
    protected long scheduleDate;

    protected long receiveDate;

    /**
     * reverseToLocalMessage scales this value by 1000 in place, so its unit depends on whether
     * that conversion has run.
     */
    protected long sendDate;

    protected String contentSummary;

    protected String references;

    protected String mid;

    /**
     * reverseToLocalMessage reverts this like to and cc. setAccount has no empty-string rule, so
     * an empty result stays "".
     */
    protected String account;

    /**
     * Starts as an empty map, but setHeaders may replace it with null; addHeader, hasHeader and
     * removeHeader each check for null.
     */
    protected Map<String, String> headers = new HashMap<String, String>();

    protected int denyForward = 0;    //禁止转发

    protected int sendWay = 0;    //发送方式

    protected int inlineResources;
    /**
     * smailType, keepFlag and keepDay default to 0 and are stored without range checks.
     */
    protected int smailType = 0;
    protected int keepFlag = 0;
    protected int keepDay = 0;//消息保存天数
    /**
     * MeetingAttr : 会议邀请内容
     */
    protected MeetingAttr meetingAttr;

    /**
     * MessageId : 邮件ID
     */
    protected String messageId;


    public String getRealTo() {
        return realTo;
    }

    public void setRealTo(String realTo) {
        this.realTo = realTo;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public String getReferences() {
        return references;
    }

    public void setReferences(String references) {
        this.references = references;
    }

    public String getContentSummary() {
        return contentSummary;
    }

    public void setContentSummary(String contentSummary) {
        this.contentSummary = contentSummary;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }


    /**
     * Returns the live map, so changes made by the caller alter this object's headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Stores the given map without copying it. Null is accepted because the header helpers
     * recreate or skip a null map.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getOmid() {
        return omid;
    }

    public void setOmid(String omid) {
        this.omid = omid;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getEmailOffSize() {
        return emailOffSize;
    }

    public void setEmailOffSize(int emailOffSize) {
        this.emailOffSize = emailOffSize;
    }

    public long getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(long receiveDate) {
        this.receiveDate = receiveDate;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * Only the exact value 1 counts; 0, 2 or any other value gives false.
     */
    public boolean bIsCommonUser() {
        return isCommonUser == 1;
    }

    public int getSmailType() {
        return smailType;
    }

    public void setSmailType(int smailType) {
        this.smailType = smailType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * Returns the array itself, which starts empty rather than null unless it has been set to
     * null.
     */
    public HttpAttachment[] getAttachments() {
        return attachments;
    }

    public void setAttachments(HttpAttachment[] attachments) {
        this.attachments = attachments;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;

        if (this.to.equals("")) {
            this.to = null;
        }
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
        if (this.cc.equals("")) {
            this.cc = null;
        }
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public int getShowOneRcpt() {
        return showOneRcpt;
    }

    public void setShowOneRcpt(int showOneRcpt) {
        this.showOneRcpt = showOneRcpt;
    }

    public int getIsHtml() {
        return isHtml;
    }

    public void setIsHtml(int isHtml) {
        this.isHtml = isHtml;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRequestReadReceipt() {
        return requestReadReceipt;
    }

    public void setRequestReadReceipt(int requestReadReceipt) {
        this.requestReadReceipt = requestReadReceipt;
    }

    public int getSaveSentCopy() {
        return saveSentCopy;
    }

    public void setSaveSentCopy(int saveSentCopy) {
        this.saveSentCopy = saveSentCopy;
    }

    public int getInlineResources() {
        return inlineResources;
    }

    public void setInlineResources(int inlineResources) {
        this.inlineResources = inlineResources;
    }

    public long getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(long scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public int getNormalizeRfc822() {
        return normalizeRfc822;
    }

    public void setNormalizeRfc822(int normalizeRfc822) {
        this.normalizeRfc822 = normalizeRfc822;
    }

    /**
     * Null or empty text gives 0. Otherwise Integer.parseInt applies, so "42" gives 42 and "4x"
     * throws NumberFormatException.
     */
    public int paseInt(String num) {
        if (num == null || "".equals(num)) {
            return 0;
        } else {
            return Integer.parseInt(num);
        }
    }

    /**
     * Same rules using Long.parseLong, so "9000000000" parses here, though paseInt would throw on
     * it.
     */
    public long paseLong(String num) {
        if (num == null || "".equals(num)) {
            return 0;
        } else {
            return Long.parseLong(num);
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public int getDenyForward() {
        return denyForward;
    }


    public int getSendWay() {
        return sendWay;
    }

    public void setSendWay(int sendWay) {
        this.sendWay = sendWay;
    }

    /**
     * Recreates the map if it was set to null, then puts the pair, replacing any earlier value for
     * the same key.
     */
    public void addHeader(String key, String value) {
        if (this.headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

    /**
     * A null map counts as having no headers.
     */
    public boolean hasHeader(String key) {
        if (this.headers == null) {
            return false;
        }
        return headers.containsKey(key);
    }

    /**
     * Does nothing when the map is null or the key is absent.
     */
    public void removeHeader(String key) {
        if (this.headers != null) {
            headers.remove(key);
        }
    }

    public void setDenyForward(int denyForward) {
        this.denyForward = denyForward;
    }

    public MeetingAttr getMeetingAttr() {
        return meetingAttr;
    }

    public void setMeetingAttr(MeetingAttr meetingAttr) {
        this.meetingAttr = meetingAttr;
    }

    public void setIsCommonUser(int isCommonUser) {
        this.isCommonUser = isCommonUser;
    }

    public int getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(int keepFlag) {
        this.keepFlag = keepFlag;
    }

    public int getKeepDay() {
        return keepDay;
    }

    public void setKeepDay(int keepDay) {
        this.keepDay = keepDay;
    }

    /**
     * Rewrites fields from server form in place and is not idempotent. sendDate is multiplied by
     * 1000 on each call, so 1500 becomes 1500000 after one call and 1500000000 after two.
     * receiveDate is left unchanged.
     */
    public void reverseToLocalMessage() {

        try {
            setSendDate(sendDate * 1000L);

            if (mid != null && !mid.equalsIgnoreCase("") && !mid.equalsIgnoreCase("null")) {
                setMid(mid);
            }

            // Subject and summary get only revertHttpString. The address fields below also get
            // revertHttpAddressQuato applied to that result.
            if (subject != null) {//邮件主题
                subject = Address.revertHttpString(subject);
                setSubject(subject);
            }

            if (contentSummary != null) {
                contentSummary = Address.revertHttpString(contentSummary);
                setContentSummary(contentSummary);
            }

            if (account != null) {//发信人
                account = Address.revertHttpAddressQuato(Address.revertHttpString(account));
                setAccount(account);
            }

            // Because to and cc go through setTo and setCc, a value that reverts to an empty
            // string is stored as null.
            if (to != null) {//收件人
                to = Address.revertHttpAddressQuato(Address.revertHttpString(to));
                setTo(to);
            }

            if (cc != null) {//抄送
                cc = Address.revertHttpAddressQuato(Address.revertHttpString(cc));
                setCc(cc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
