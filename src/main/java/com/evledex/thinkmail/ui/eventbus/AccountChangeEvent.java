/*
 * Event object that carries only the kind of account change as an int and cannot be changed after
 * construction.
 */
package com.evledex.thinkmail.ui.eventbus;

/**
 * 功能描述：邮箱账号增加、删除或切换后发送，订阅者据此刷新账号列表
 */
public class AccountChangeEvent {

    /**
     * 变化类型
     */
    private int type;

    public AccountChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
