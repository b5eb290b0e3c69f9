/*
 * Event object that carries the new thread-mode setting as an int, fixed at construction.
 */
package com.evledex.thinkmail.ui.eventbus;

/**
 * 功能描述：会话模式开关改变 (1 开启, 2 关闭)，首页据此重新加载邮件列表
 */
public class ThreadModeEvent {

    private int mode;

    public ThreadModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
