/*
 * Describes a file about to be uploaded (parent folder, MD5, name and size) so the server can
 * answer with an upload target or an instant result. The constructor fixes diskType to "1", the
 * app disk in BaseRequest's coding.
 */
package com.evledex.thinkmail.lib.netdisk.request;

import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;

/**
 * 上传准备 请求（func=common:upload），服务器据此返回上传地址或秒传结果
 */
public class ReadyUploadReq extends BaseRequest<ReadyUploadReq>
{
    private static final long serialVersionUID = 1L;

    private String parentId = null;

    private String fileMd5 = null;

    private String fileName = null;

    /**
     * 新上传的文件没有appFileId
     */
    private String appFileId = "";

    /**
     * 上传方式：1-新上传
     */
    private int uploadType = 1;

    /**
     * 请求来自哪里，手机网盘：21
     */
    private int comeFrom = NetDiskManager.COMEFROM;

    private long fileSize = 0;

    /**
     * Every new request starts with disk type "1"; calling setDiskType afterwards overrides it.
     */
    public ReadyUploadReq()
    {
        setDiskType("1");
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getFileMd5()
    {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5)
    {
        this.fileMd5 = fileMd5;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * appFileId, uploadType and comeFrom have getters only, so every request keeps "", 1 and
     * NetDiskManager.COMEFROM: a new upload from the fixed source.
     */
    public String getAppFileId()
    {
        return appFileId;
    }

    public int getUploadType()
    {
        return uploadType;
    }

    public int getComeFrom()
    {
        return comeFrom;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
}
