/*
 * Carries a download request: a download source, the creator's usn, a group ID and a list of
 * FileItem entries that each pair a file ID with a version. Values pass through plain setters and
 * getters with no checks, so unset fields read back as null and an unset version as 0.
 */
package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;
import java.util.List;

public class DownloadReq extends BaseRequest<DownloadReq>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * args字段
     */
    private String downSource = null;
    
    /**
     * 创建者Usn
     */
    private String creatorUsn = null;
    
    /**
     * 群ID
     */
    private String groupId = null;
    
    /**
     * 文件列表
     */
    private List<FileItem> fileIdList = null;
    
    public String getDownSource()
    {
        return downSource;
    }
    
    public void setDownSource(String downSource)
    {
        this.downSource = downSource;
    }
    
    public String getCreatorUsn()
    {
        return creatorUsn;
    }
    
    public void setCreatorUsn(String creatorUsn)
    {
        this.creatorUsn = creatorUsn;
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
     * Same shape as the entries in AddChainReq but a separate type; as a non-static inner class it
     * is built from an enclosing DownloadReq, e.g. req.new FileItem().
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
