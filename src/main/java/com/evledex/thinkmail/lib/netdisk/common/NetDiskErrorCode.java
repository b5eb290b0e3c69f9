/*
 * Failure kinds that most net disk fail callbacks receive along with a message.
 */
package com.evledex.thinkmail.lib.netdisk.common;

/**
 * 网盘错误代码的封装
 */

public enum  NetDiskErrorCode {


    UNKNOWN_ERROR,
    NETWORK_ERROR,
    SAVE_NETDISK_ERROR,
    SID_INVALID,
    FOLDER_REAPET,
    FOLDER_NUM_LIMIT;


}
