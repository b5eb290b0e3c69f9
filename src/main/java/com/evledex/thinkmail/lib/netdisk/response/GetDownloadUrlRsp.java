/*
 * Carries a net-disk file's download address and size inside var. var starts null and has no
 * setter, so check getVar() for null before reading the url or fileSize.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 获取文件下载地址 响应
 */
public class GetDownloadUrlRsp extends BaseNetDiskResponse<GetDownloadUrlRsp>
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

        /**
         * 下载地址
         */
        private String url = null;

        private long fileSize = 0;

        public String getUrl()
        {
            return url;
        }

        public long getFileSize()
        {
            return fileSize;
        }
    }
}
