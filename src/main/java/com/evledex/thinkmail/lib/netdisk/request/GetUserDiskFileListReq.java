/*
 * Parameters of a disk file-list query: parent folder, sort order and field, status, paging, and
 * file category or type. All are held as strings that stay null until set.
 */
package com.evledex.thinkmail.lib.netdisk.request;

/**
 * 获取用户磁盘文件列表 请求（func=disk:search）
 */
public class GetUserDiskFileListReq extends BaseRequest<GetUserDiskFileListReq>
{
    private static final long serialVersionUID = 1L;

    /**
     * 父目录ID，-2 表示根目录下
     */
    private String parentId = null;

    /**
     * 排序方式 asc/desc
     */
    private String orderBy = null;

    /**
     * 排序字段
     */
    private String orderField = null;

    /**
     * 状态（为1时表示正常）
     */
    private String status = null;

    /**
     * 每页条数
     */
    private String pageSize = null;

    /**
     * 请求页码，从1开始
     */
    private String reqPage = null;

    /**
     * 文件分类（文档、图片...），不设则不限
     */
    private String fileSort = null;

    /**
     * 文件类型：1-目录；2-文件
     */
    private String fileType = null;

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    public void setOrderField(String orderField)
    {
        this.orderField = orderField;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Numbers travel as strings, so a first page of 20 entries is setPageSize("20") with
     * setReqPage("1").
     */
    public void setPageSize(String pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setReqPage(String reqPage)
    {
        this.reqPage = reqPage;
    }

    public void setFileSort(String fileSort)
    {
        this.fileSort = fileSort;
    }

    /**
     * Uses 1 for directories and 2 for files, not the 0/1 coding of NetDiskFileItem.
     */
    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }
}
