/*
 * Holds the parameters of a share request as a mutable bean: flags for extraction code, origin,
 * share-or-preheat and download power, an expiry time string, and a list of FileItem entries that
 * name each file by ID and version. Callers fill it through the setters, which store values
 * unchanged and check nothing, so unset ints stay 0 and unset strings and the list stay null.
 */
package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;
import java.util.List;

/**
 * 分享 请求
 */
public class AddChainReq extends BaseRequest<AddChainReq>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * 请求code，是否需要提取码，1:是，0:否
     */
    private int extCodeFlag = 0;
    
    /**
     * 请求来自哪里，手机网盘：21
     */
    private int comeFrom = 0;
    
    /**
     * 请求code，1:分享，2:预热
     */
    private int chainFlag = 0;
    
    /**
     * 请求code，定义下载权限,1:独占下载
     */
    private String chainPower = null;
    
    /**
     * 请求code，分享到期时间，yyyyMMddHHmmss
     */
    private String overDate = null;
    
    /**
     * 文件信息列表，支持多文件
     */
    private List<FileItem> fileIdList = null;
    
    public int getExtCodeFlag()
    {
        return extCodeFlag;
    }
    
    public void setExtCodeFlag(int extCodeFlag)
    {
        this.extCodeFlag = extCodeFlag;
    }
    
    public int getComeFrom()
    {
        return comeFrom;
    }
    
    public void setComeFrom(int comeFrom)
    {
        this.comeFrom = comeFrom;
    }
    
    public int getChainFlag()
    {
        return chainFlag;
    }
    
    public void setChainFlag(int chainFlag)
    {
        this.chainFlag = chainFlag;
    }
    
    public String getChainPower()
    {
        return chainPower;
    }
    
    public void setChainPower(String chainPower)
    {
        this.chainPower = chainPower;
    }
    
    public String getOverDate()
    {
        return overDate;
    }
    
    public void setOverDate(String overDate)
    {
        this.overDate = overDate;
    }
    
    public List<FileItem> getFileIdList()
    {
        return fileIdList;
    }
    
    public void setFileIdList(List<FileItem> fileIdList)
    {
        this.fileIdList = fileIdList;
    }
    
    /**
     * Non-static inner class, so each instance is created from an enclosing AddChainReq, e.g.
     * req.new FileItem().
     */
    public class FileItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * 文件ID，在群邮的节点中的ID
         */
        private String appFileId = null;
        
        /**
         * 文件版本
         */
        private long fileVersion = 0;
        
        public String getAppFileId()
        {
            return appFileId;
        }
        
        public void setAppFileId(String appFileId)
        {
            this.appFileId = appFileId;
        }
        
        public long getFileVersion()
        {
            return fileVersion;
        }
        
        public void setFileVersion(long fileVersion)
        {
            this.fileVersion = fileVersion;
        }
    }
}
