/*
 * Base of the net-disk request types: each inherits diskType, which stays null unless a setter or
 * a subclass constructor sets it.
 */
package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;

/**
 * 网盘请求基类，请求对象以JSON形式提交
 */
public abstract class BaseRequest<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 磁盘类型：0-我的云盘；1-应用磁盘
     */
    private String diskType = null;

    public String getDiskType()
    {
        return diskType;
    }

    public void setDiskType(String diskType)
    {
        this.diskType = diskType;
    }
}
