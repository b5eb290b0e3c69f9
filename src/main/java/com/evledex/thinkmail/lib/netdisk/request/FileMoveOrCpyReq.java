/*
 * Describes a move or copy of net-disk files: isCopy picks the operation, the other fields name
 * the creator, space type, group, origin and target folder, and fileIdList holds the files to act
 * on as FileIdListBean entries. Unlike the other requests here it implements Serializable directly
 * instead of extending BaseRequest. Its entry type is a static nested class, so entries can be
 * built on their own without an enclosing request.
 */
package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;
import java.util.List;

public class FileMoveOrCpyReq implements Serializable
{
    /**
     * Defaults to 0, the move code, when setIsCopy is never called.
     */
    private int isCopy;//是否复制资源 1:复制 0:移动
    private int creatorUsn;//创建人usn
    private String diskType;//目录类型 (20 个人空间, 22 群组空间)
    private String groupId; //群id
    /**
     * Held as an int, so a code written with a leading zero such as 02 is stored as 2.
     */
    private int comeFrom;//来源(外网：01  统一账号：12  企业APP：08  手机APP：21  邮箱：02)
    private String toFolderId;// 目标目录ID 复制群文件 userName@orgId

    public String getToFolderId() {
        return toFolderId;
    }

    public void setToFolderId(String toFolderId) {
        this.toFolderId = toFolderId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public int getCreatorUsn() {
        return creatorUsn;
    }

    public void setCreatorUsn(int creatorUsn) {
        this.creatorUsn = creatorUsn;
    }

    public int getIsCopy() {
        return isCopy;
    }

    public void setIsCopy(int isCopy) {
        this.isCopy = isCopy;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public List<FileIdListBean> getFileIdList() {
        return fileIdList;
    }

    public void setFileIdList(List<FileIdListBean> fileIdList) {
        this.fileIdList = fileIdList;
    }

    /**
     * Declared after its accessors; null until setFileIdList is called, and the setter stores the
     * given list itself.
     */
    private List<FileIdListBean> fileIdList;



    public static class FileIdListBean {
        private String appFileId;
        private long fileVersion;

        public String getAppFileId() {
            return appFileId;
        }

        public void setAppFileId(String appFileId) {
            this.appFileId = appFileId;
        }

        public long getFileVersion() {
            return fileVersion;
        }

        public void setFileVersion(long fileVersion) {
            this.fileVersion = fileVersion;
        }
    }
}
