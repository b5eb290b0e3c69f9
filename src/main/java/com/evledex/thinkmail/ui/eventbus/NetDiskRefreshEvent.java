/*
 * Event posted on EventBus with a visibility flag; MoreFragment's subscriber applies it to the
 * net-disk tile and refreshes the tab.
 */
package com.evledex.thinkmail.ui.eventbus;

/**
 * 功能描述：网盘刷新，更新更多UI
 */

public class NetDiskRefreshEvent {

    /**
     * 是否可见
     */
    private boolean isVisiable;

    public NetDiskRefreshEvent(boolean isVisiable) {
        this.isVisiable = isVisiable;
    }

    public boolean isVisiable() {
        return isVisiable;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

}
