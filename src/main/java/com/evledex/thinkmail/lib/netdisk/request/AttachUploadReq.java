/*
 * Parameters for saving a mail attachment into a net-disk folder. They are set only through
 * setters, since the class offers no getters, and the disk type comes from BaseRequest.
 */
package com.evledex.thinkmail.lib.netdisk.request;

/**
 * 邮件附件转存网盘 请求
 */
public class AttachUploadReq extends BaseRequest<AttachUploadReq>
{
    private static final long serialVersionUID = 1L;

    /**
     * 请求来自哪里，手机网盘：21
     */
    private String comeFrom = null;

    /**
     * 存放的目录ID
     */
    private String parentId = null;

    /**
     * 文件名
     */
    private String fileName = null;

    /**
     * 附件下载地址
     */
    private String fileUrl = null;

    /**
     * 文件大小
     */
    private long fileSize = 0;

    /**
     * 用户ID
     */
    private String userId = null;

    /**
     * Takes the source as text, whereas ReadyUploadReq keeps comeFrom as an int.
     */
    public void setComeFrom(String comeFrom)
    {
        this.comeFrom = comeFrom;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    /**
     * Zero until set; unlike the string fields it can never be null.
     */
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }
}
