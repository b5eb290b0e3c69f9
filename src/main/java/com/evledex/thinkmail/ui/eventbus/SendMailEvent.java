/*
 * Event object that carries one send state, fixed at construction. The three constants are the
 * values used, though the constructor accepts any int.
 */
package com.evledex.thinkmail.ui.eventbus;

/**
 * 功能描述：发送邮件的状态 (1 发送中, 2 发送失败, 3 发送成功)，邮件列表据此显示进度和提示
 */
public class SendMailEvent {

    public static final int STATE_SENDING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_SUCCESS = 3;

    private int state;

    public SendMailEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
