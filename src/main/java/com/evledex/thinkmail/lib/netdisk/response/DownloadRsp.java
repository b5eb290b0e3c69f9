/*
 * Holds a download reply whose var carries the download URL, a pack-download flag, the file size
 * and a result code with its message, all read and written through plain accessors with no checks.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

public class DownloadRsp extends BaseNetDiskResponse<DownloadRsp>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * var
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
     * Non-static inner class, tied to an enclosing DownloadRsp instance.
     */
    public class Var implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * 下载地址
         */
        private String downloadUrl = null;
        
        /**
         * 开启打包下载标记，为1则需要打包下载,为0则直接下载downloadUrl的文件
         */
        private String isPackDown = null;
        
        /**
         * 文件大小
         */
        private long fileSize = 0;
        
        /**
         * 结果编码
         */
        private String resultCode = null;
        
        /**
         * 结果详情
         */
        private String resultMsg = null;
        
        public String getDownloadUrl()
        {
            return downloadUrl;
        }
        
        public void setDownloadUrl(String downloadUrl)
        {
            this.downloadUrl = downloadUrl;
        }
        
        public String getIsPackDown()
        {
            return isPackDown;
        }
        
        public void setIsPackDown(String isPackDown)
        {
            this.isPackDown = isPackDown;
        }
        
        public long getFileSize()
        {
            return fileSize;
        }
        
        public void setFileSize(long fileSize)
        {
            this.fileSize = fileSize;
        }
        
        public String getResultCode()
        {
            return resultCode;
        }
        
        public void setResultCode(String resultCode)
        {
            this.resultCode = resultCode;
        }
        
        public String getResultMsg()
        {
            return resultMsg;
        }
        
        public void setResultMsg(String resultMsg)
        {
            this.resultMsg = resultMsg;
        }
    }
}
