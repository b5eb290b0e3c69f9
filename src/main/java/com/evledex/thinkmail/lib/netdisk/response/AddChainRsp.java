/*
 * Models the reply to a share request: var holds an AddChainVar, whose chailInfos array has one
 * ChailInfos per shared link with its URL, expiry, extraction code, file name and size. Readers
 * walk getVar().getChailInfos() and must check each step for null, since every reference field
 * starts as null and the setters store exactly what they are given.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 分享 响应
 */
public class AddChainRsp extends BaseNetDiskResponse<AddChainRsp>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * var
     */
    private AddChainVar var = null;
    
    public AddChainVar getVar()
    {
        return var;
    }
    
    public void setVar(AddChainVar var)
    {
        this.var = var;
    }
    
    public class AddChainVar implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * chailInfos
         */
        private ChailInfos[] chailInfos = null;
        
        public ChailInfos[] getChailInfos()
        {
            return chailInfos;
        }
        
        public void setChailInfos(ChailInfos[] chailInfos)
        {
            this.chailInfos = chailInfos;
        }
    }
    
    
    /**
     * Non-static inner class, so each instance is tied to an enclosing AddChainRsp.
     */
    public class ChailInfos implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * 链接地址
         */
        private String chainUrl = null;
        
        /**
         * 文件到期时间,yyyyMMddHHmmss
         */
        private String expiredDate = null;
        
        /**
         * 文件提取码
         */
        private String extractionCode = null;
        
        /**
         * 文件名称
         */
        private String fileName = null;
        
        /**
         * 文件大小
         */
        private long fileSize = 0;
        
        public String getChainUrl()
        {
            return chainUrl;
        }
        
        public void setChainUrl(String chainUrl)
        {
            this.chainUrl = chainUrl;
        }
        
        public String getExpiredDate()
        {
            return expiredDate;
        }
        
        public void setExpiredDate(String expiredDate)
        {
            this.expiredDate = expiredDate;
        }
        
        public String getExtractionCode()
        {
            return extractionCode;
        }
        
        public void setExtractionCode(String extractionCode)
        {
            this.extractionCode = extractionCode;
        }
        
        public String getFileName()
        {
            return fileName;
        }
        
        public void setFileName(String fileName)
        {
            this.fileName = fileName;
        }
        
        public long getFileSize()
        {
            return fileSize;
        }
        
        public void setFileSize(long fileSize)
        {
            this.fileSize = fileSize;
        }
    }
}
