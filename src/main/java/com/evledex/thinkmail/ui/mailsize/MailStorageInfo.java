/*
 * Holds the four values parsed from the messageInfo object of the storage response. Each is kept
 * as the text the server sent, not as a number, so callers must parse the values before comparing
 * sizes or computing usage.
 */
package com.evledex.thinkmail.ui.mailsize;

public class MailStorageInfo {
    private String messageCount;
    private String unreadMessageCount;
    private String messageSize;//服务器端已使用的存储空间大小（下限值）
    private String limitMessageSize;//用户能使用的存储空间大小（上限值）

    /**
     * The argument order matches the call in parseData: total count, unread count, used size, then
     * size limit.
     */
    public MailStorageInfo(String messageCount, String unreadMessageCount, String messageSize, String limitMessageSize) {
        this.messageCount = messageCount;
        this.unreadMessageCount = unreadMessageCount;
        this.messageSize = messageSize;
        this.limitMessageSize = limitMessageSize;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public String getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(String unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getMessageSize() {
        return messageSize;
    }

    public void setMessageSize(String messageSize) {
        this.messageSize = messageSize;
    }

    public String getLimitMessageSize() {
        return limitMessageSize;
    }

    public void setLimitMessageSize(String limitMessageSize) {
        this.limitMessageSize = limitMessageSize;
    }
}
