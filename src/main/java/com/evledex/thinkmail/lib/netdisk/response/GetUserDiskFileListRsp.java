/*
 * Models a page of a user's net-disk file listing: var holds a Var with the page count, total
 * record count and resultList of UserDiskFileInfo, and each UserDiskFileInfo describes one file or
 * folder with its IDs, owner, location, size, type, timestamps, status and permission. Every
 * instance field is reached only through plain getters and setters that store and return values
 * unchanged, so field defaults decide what an unset value reads as. Several defaults are not zero,
 * namely Var.pageCount 1, comeFrom 21, corpId 1 and diskType 1, so a missing value reads as that
 * default rather than 0.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取用户网盘文件列表接口返回报文
 */
public class GetUserDiskFileListRsp extends BaseNetDiskResponse<GetUserDiskFileListRsp>
{
    
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setVar is called, so getVar() must be checked before reading the page data.
	 */
	private Var var = null;
	
	public Var getVar()
    {
        return var;
    }

    public void setVar(Var var)
    {
        this.var = var;
    }

    
    /**
     * Non-static inner class holding the paging data; instances need an enclosing response, e.g.
     * rsp.new Var().
     */
    public class Var implements Serializable
	{
        private static final long serialVersionUID = 1L;
        
        /**
         * Starts at 1, not 0, so an unset page count reads as one page even while recordCount is
         * 0.
         */
        private int pageCount = 1;
		
        /**
         * Total record count; nothing here ties it to resultList.size(), so e.g. recordCount 50
         * can sit beside a list of 20.
         */
        private int recordCount = 0;
        
        /**
         * 文件列表
         */
        private List<UserDiskFileInfo> resultList = null;

        /**
         * Returns 1 when no page count was set.
         */
        public int getPageCount()
        {
            return pageCount;
        }

        public void setPageCount(int pageCount)
        {
            this.pageCount = pageCount;
        }

        public int getRecordCount()
        {
            return recordCount;
        }

        public void setRecordCount(int recordCount)
        {
            this.recordCount = recordCount;
        }

        public List<UserDiskFileInfo> getResultList()
        {
            return resultList;
        }

        public void setResultList(List<UserDiskFileInfo> resultList)
        {
            this.resultList = resultList;
        }
        
        
        
	}
    
    /**
     * One listed entry; as a non-static inner class it is created from an enclosing response
     * instance.
     */
    public class UserDiskFileInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
       
        /**
         * 资源ID
         */
        private String appFileId = null;
        
        /**
         * 创建来源(外网：01    统一账号：12    企业APP：08    手机APP：21    邮箱：02   号码百宝囊：11 ）
         */
        private int comeFrom = 21;
        
        /**
         * 组织id
         */
        private int corpId = 1;
        
        /**
         * 创建时间
         */
        private String createDate = null;
        
        /**
         * 创建人usn
         */
        private String createdByUsn = null;
        
        /**
         * 资源地址(类型) 
         */
        private String dfsFileId = null;
        
        /**
         * 目录类型 (20 个人空间, 22 群组空间)
         */
        private int diskType = 1;
        
        /**
         * 文件夹个数
         */
        private int fileCount = 0;
        
        /**
         * 层级
         */
        private int fileLevel = 0;
        
        /**
         * 文件名称
         */
        private String fileName = null;
        
        /**
         * 文件相对路径（如果节点不存在存放第一个节点路径，如果path路径无法解析，则从上到下逐级创建路径)
         */
        private String filePath = null;
        
        /**
         * 文件大小，批量建文件夹时为0 
         */
        private long fileSize = 0;
        
        /**
         * 排序
         */
        private int fileSort = 0;
        
        /**
         * 文件类型 
         */
        private int fileType = 0;
        
        /**
         * 缩略图下载地址
         */
        private String picDownloadUrl = null;
        
        /**
         * 群id，目录类型为群空间时，必填
         */
        private String groupId = null;
        
        /**
         * 群名称
         */
        private String groupName = null;
        
        /**
         * 是否有子节点（0: 无 1: 有）    
         */
        private String haveSub = null;
        
        /**
         * 是否以目录树结构
         */
        private int isFolderAsGroup = 0;
        
        /**
         * 是否共享（0 ：否 1 ：是）
         */
        private int isShare = 0;
        
        /**
         * 最后修改时间
         */
        private String modifyDate = null;
        
        /**
         * 页数
         */
        private int pageCount = 0;
        
        /**
         * 父节点ID
         */
        private String parentId = null;
        
        /**
         * 权限（0 代表可查看状态，1 代表可下载，2 代表可编辑，3 代表可删除）
         */
        private String permission = null;
        
        /**
         * 资源根id
         */
        private int rootUsn = 0;
        
        /**
         * 状态（1 正常，2 已删除不可见，3 不可恢复）
         */
        private int status = 0;
        
        /**
         * 上传大小
         */
        private long uploadSize = 0;
        
        /**
         * 上传时间
         */
        private String uploadTime = null;
        
        /**
         * 用户id，diskType为个人空间时，必填
         */
        private String userId = null;
        
        /**
         * 用户Usn
         */
        private int usn = 0;
        
        /**
         * 文件版本
         */
        private int version = 0;

        public String getAppFileId()
        {
            return appFileId;
        }

        public void setAppFileId(String appFileId)
        {
            this.appFileId = appFileId;
        }

        /**
         * Returns 21 when setComeFrom was never called.
         */
        public int getComeFrom()
        {
            return comeFrom;
        }

        public void setComeFrom(int comeFrom)
        {
            this.comeFrom = comeFrom;
        }

        public int getCorpId()
        {
            return corpId;
        }

        public void setCorpId(int corpId)
        {
            this.corpId = corpId;
        }

        public String getCreateDate()
        {
            return createDate;
        }

        public void setCreateDate(String createDate)
        {
            this.createDate = createDate;
        }

        public String getCreatedByUsn()
        {
            return createdByUsn;
        }

        public void setCreatedByUsn(String createdByUsn)
        {
            this.createdByUsn = createdByUsn;
        }

        public String getDfsFileId()
        {
            return dfsFileId;
        }

        public void setDfsFileId(String dfsFileId)
        {
            this.dfsFileId = dfsFileId;
        }

        /**
         * Returns 1 unless setDiskType stored another value.
         */
        public int getDiskType()
        {
            return diskType;
        }

        public void setDiskType(int diskType)
        {
            this.diskType = diskType;
        }

        public int getFileCount()
        {
            return fileCount;
        }

        public void setFileCount(int fileCount)
        {
            this.fileCount = fileCount;
        }

        public int getFileLevel()
        {
            return fileLevel;
        }

        public void setFileLevel(int fileLevel)
        {
            this.fileLevel = fileLevel;
        }

        public String getFileName()
        {
            return fileName;
        }

        public void setFileName(String fileName)
        {
            this.fileName = fileName;
        }

        public String getFilePath()
        {
            return filePath;
        }

        public void setFilePath(String filePath)
        {
            this.filePath = filePath;
        }

        public long getFileSize()
        {
            return fileSize;
        }

        public void setFileSize(long fileSize)
        {
            this.fileSize = fileSize;
        }

        public int getFileSort()
        {
            return fileSort;
        }

        public void setFileSort(int fileSort)
        {
            this.fileSort = fileSort;
        }

        public int getFileType()
        {
            return fileType;
        }

        public void setFileType(int fileType)
        {
            this.fileType = fileType;
        }

        public String getGroupId()
        {
            return groupId;
        }

        public void setGroupId(String groupId)
        {
            this.groupId = groupId;
        }

        public String getGroupName()
        {
            return groupName;
        }

        public void setGroupName(String groupName)
        {
            this.groupName = groupName;
        }

        public String getHaveSub()
        {
            return haveSub;
        }

        public void setHaveSub(String haveSub)
        {
            this.haveSub = haveSub;
        }

        public int getIsFolderAsGroup()
        {
            return isFolderAsGroup;
        }

        public void setIsFolderAsGroup(int isFolderAsGroup)
        {
            this.isFolderAsGroup = isFolderAsGroup;
        }

        public int getIsShare()
        {
            return isShare;
        }

        public void setIsShare(int isShare)
        {
            this.isShare = isShare;
        }

        public String getModifyDate()
        {
            return modifyDate;
        }

        public void setModifyDate(String modifyDate)
        {
            this.modifyDate = modifyDate;
        }

        public int getPageCount()
        {
            return pageCount;
        }

        public void setPageCount(int pageCount)
        {
            this.pageCount = pageCount;
        }

        public String getParentId()
        {
            return parentId;
        }

        public void setParentId(String parentId)
        {
            this.parentId = parentId;
        }

        public String getPermission()
        {
            return permission;
        }

        public void setPermission(String permission)
        {
            this.permission = permission;
        }

        public int getRootUsn()
        {
            return rootUsn;
        }

        public void setRootUsn(int rootUsn)
        {
            this.rootUsn = rootUsn;
        }

        public int getStatus()
        {
            return status;
        }

        public void setStatus(int status)
        {
            this.status = status;
        }

        public long getUploadSize()
        {
            return uploadSize;
        }

        public void setUploadSize(long uploadSize)
        {
            this.uploadSize = uploadSize;
        }

        public String getUploadTime()
        {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime)
        {
            this.uploadTime = uploadTime;
        }

        public String getUserId()
        {
            return userId;
        }

        public void setUserId(String userId)
        {
            this.userId = userId;
        }

        public int getUsn()
        {
            return usn;
        }

        public void setUsn(int usn)
        {
            this.usn = usn;
        }

        public int getVersion()
        {
            return version;
        }

        public void setVersion(int version)
        {
            this.version = version;
        }

        /**
         * Returns the stored thumbnail URL, or null when none was set.
         */
        public String getPicDownloadUrl()
        {
            return picDownloadUrl;
        }

        public void setPicDownloadUrl(String picDownloadUrl)
        {
            this.picDownloadUrl = picDownloadUrl;
        }
        
        
    }

}
