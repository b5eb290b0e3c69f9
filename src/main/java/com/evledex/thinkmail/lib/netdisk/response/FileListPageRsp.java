/*
 * Models one page of a folder listing. var holds the directory and file counts, the entry total
 * and an array of entries; each entry names its type and, for files only, a FileInfo carrying the
 * size. Var, FileListPageItem and FileInfo are inner (non-static) classes, so each instance
 * belongs to an enclosing FileListPageRsp.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 139网盘 disk:fileListPage 响应：一页目录和文件
 */
public class FileListPageRsp extends BaseNetDiskResponse<FileListPageRsp>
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

        private int directoryCount = 0;

        private int fileCount = 0;

        /**
         * 目录下条目总数（目录和文件）
         */
        private int totalSize = 0;

        /**
         * Starts null and has no setter, so callers must check it before iterating.
         */
        private FileListPageItem[] files = null;

        public int getDirectoryCount()
        {
            return directoryCount;
        }

        public int getFileCount()
        {
            return fileCount;
        }

        public int getTotalSize()
        {
            return totalSize;
        }

        public FileListPageItem[] getFiles()
        {
            return files;
        }
    }

    public class FileListPageItem implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * "directory" 或 "file"
         */
        private String type = null;

        private String id = null;

        private String name = null;

        private String createTime = null;

        /**
         * 文件信息，目录没有
         */
        private FileInfo file = null;

        public String getType()
        {
            return type;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getCreateTime()
        {
            return createTime;
        }

        /**
         * Returns null for directories, so read the size only after getType() is "file".
         */
        public FileInfo getFile()
        {
            return file;
        }
    }

    public class FileInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private long fileSize = 0;

        public long getFileSize()
        {
            return fileSize;
        }
    }
}
