/*
 * Result of creating or renaming a folder, where success gives the folder id and failure gives a
 * NetDiskErrorCode and message.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;

/**
 * 新建、重命名文件夹的回调接口
 */

public interface IFolderListener {
    public void onCallBackSuc(String folderId);
    public void onCallBackFail(NetDiskErrorCode type, String errorMsg);

}
