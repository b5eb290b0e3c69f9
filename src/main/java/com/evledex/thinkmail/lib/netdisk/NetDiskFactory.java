/*
 * Hands out the net disk manager as an INetDiskManager, obtained through
 * SingletonFactory.getInstance with the NetDiskManager class.
 */
package com.evledex.thinkmail.lib.netdisk;

import cn.evledex.common.singletonfactory.SingletonFactory;

import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;

/**
 * 创建网盘实例
 */

public class NetDiskFactory {

    public static INetDiskManager getNetDiskManager(){
        return SingletonFactory.getInstance(NetDiskManager.class);
    }
}
