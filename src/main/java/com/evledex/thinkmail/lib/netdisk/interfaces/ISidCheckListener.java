/*
 * Hands back an account with its sid from either backend's sid lookup.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

/**
 * 网盘验证sid的回调接口
 */

public interface ISidCheckListener {
    public void checkCallback(String account, String sid);
}
