/*
 * Builds the request for a file download URL: origin, creator usn, download source, an IP-access
 * flag, a group ID and a list of FileItem entries each naming a file by ID and version. All values
 * go in and out through plain accessors that store them unchanged and check nothing.
 */
package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;
import java.util.List;

public class GetDownloadURLRequest extends BaseRequest<GetDownloadURLRequest>
{

    private static final long serialVersionUID = 1L;

    
    /**
     * Origin code, 0 until setComeFrom is called.
     */
    private int comeFrom = 0;
     /**
     * 用户usn
     */
    private String creatorUsn = null;
    
    /**
     * An int here, while DownloadReq keeps its downSource as a String.
     */
    private int downSource = 0;
    
    /**
     * 是否IP地址访问
     */
    private String isIp = null; 
    
    private String groupId = null;
    
    /**
     * 文件列表
     */
    private List<FileItem> fileIdList = null;
    
    public int getDownSource()
    {
        return downSource;
    }

    public void setDownSource(int downSource)
    {
        this.downSource = downSource;
    }

    public String getCreatorUsn()
    {
        return creatorUsn;
    }

    /**
     * Writes creatorUsn; it is the only setter for that field, so callers use this exact name
     * alongside getCreatorUsn.
     */
    public void setCeatorUsn(String creatorUsn)
    {
        this.creatorUsn = creatorUsn;
    }
    
    public int getComeFrom()
    {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom)
    {
        this.comeFrom = comeFrom;
    }
    
    public String getIsIp()
    {
        return isIp;
    }

    public void setIsIp(String isIp)
    {
        this.isIp = isIp;
    }
    
    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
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
     * Non-static inner class, so an instance needs an enclosing request, e.g. req.new FileItem().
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
