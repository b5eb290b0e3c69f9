/*
 * Event object that carries the selected bottom tab number as an int, fixed at construction.
 */
package com.evledex.thinkmail.ui.eventbus;

/**
 * 功能描述：首页底部标签切换 (1 邮件, 2 通讯录, 3 更多, 4 设置)，各标签页据此设置自己的标题栏
 */
public class TabBottomEvent {

    private int type;

    public TabBottomEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
