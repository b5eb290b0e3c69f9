/*
 * Models one page of search results. var holds a list of resultList entries, each giving type,
 * size, id, name and creation date. Both nested types are inner classes, so a resultList instance
 * is tied to a Var, which is tied to the reply.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;
import java.util.List;

/**
 * ThinkDrive disk:searchIndex 响应：一页搜索结果
 */
public class FileSearchRsp extends BaseNetDiskResponse<FileSearchRsp>
{
    private static final long serialVersionUID = 1L;

    private Var var = null;

    public Var getVar()
    {
        return var;
    }

    public class Var implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private List<resultList> resultList = null;

        public List<resultList> getResultList()
        {
            return resultList;
        }

        public class resultList implements Serializable
        {
            private static final long serialVersionUID = 1L;

            /**
             * 1-目录；2-文件
             */
            private int fileType = 0;

            private long fileSize = 0;

            private String appFileId = null;

            private String fileName = null;

            private String createDate = null;

            /**
             * Uses 1 for a directory and 2 for a file. NetDiskFileItem codes them as 0 for a file
             * and 1 for a directory, so copying between the two needs a mapping.
             */
            public int getFileType()
            {
                return fileType;
            }

            public long getFileSize()
            {
                return fileSize;
            }

            public String getAppFileId()
            {
                return appFileId;
            }

            public String getFileName()
            {
                return fileName;
            }

            public String getCreateDate()
            {
                return createDate;
            }
        }
    }
}
