/*
 * Models an out-link reply with its own code and summary fields next to var, which holds a
 * Get139OutLinkVar with a count and an array of Get139OutLinkBean entries, each giving an object
 * ID, link ID and link URL. It extends BaseResponse directly, unlike the responses that extend
 * BaseNetDiskResponse, and declares code and summary itself.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import cn.evledex.common.http.asynchttp.model.BaseResponse;

import java.io.Serializable;

public class Get139OutLinkRsp extends BaseResponse<Get139OutLinkRsp>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * code
     */
    private String code = null;
    
    /**
     * summary
     */
    private String summary = null;
    
    /**
     * var
     */
    private Get139OutLinkVar var = null;
    
    

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public Get139OutLinkVar getVar()
    {
        return var;
    }

    public void setVar(Get139OutLinkVar var)
    {
        this.var = var;
    }
    
    
    

    /**
     * Non-static inner class; both nested types need an enclosing Get139OutLinkRsp, e.g. rsp.new
     * Get139OutLinkVar().
     */
    public class Get139OutLinkVar implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * linkBeanSize
         */
        private int linkBeanSize = 0;
        
        /**
         * linkBean
         */
        private Get139OutLinkBean[] linkBeans = null;

        public int getLinkBeanSize()
        {
            return linkBeanSize;
        }

        public void setLinkBeanSize(int linkBeanSize)
        {
            this.linkBeanSize = linkBeanSize;
        }

        public Get139OutLinkBean[] getLinkBeans()
        {
            return linkBeans;
        }

        public void setLinkBeans(Get139OutLinkBean[] linkBeans)
        {
            this.linkBeans = linkBeans;
        }
        
        
    }
    

    public class Get139OutLinkBean implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * objID
         */
        private String objID = null;
        
        /**
         * linkID
         */
        private String linkID = null;
        
        /**
         * linkUrl
         */
        private String linkUrl = null;

        public String getObjID()
        {
            return objID;
        }

        public void setObjID(String objID)
        {
            this.objID = objID;
        }

        public String getLinkID()
        {
            return linkID;
        }

        public void setLinkID(String linkID)
        {
            this.linkID = linkID;
        }

        public String getLinkUrl()
        {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl)
        {
            this.linkUrl = linkUrl;
        }
        
        
        
    }
}
