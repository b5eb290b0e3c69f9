/*
 * Contract for a push connection that is started with folder names, stopped, and refreshed
 * periodically, with its last-refresh time read and written by the caller.
 */
package com.evledex.thinkmail.lib.mail;

import java.util.List;

/**
 * Pusher定义用于接收推送消息邮件的框架协议
 */
public interface Pusher
{
    /**
     * 数据初始化
     * 
     * @param folderNames
     *            邮件箱的名字的集合
     */
    public void start(List<String> folderNames);

    /**
     * 停止接收推送消息
     */
    public void stop();

    public int getRefreshInterval();

    public long getLastRefresh();

    public void setLastRefresh(long lastRefresh);

    /**
     * 刷新
     */
    public void refresh();
}
