/*
 * Models a net-disk init reply: code and summary sit on the top level, and var nests a
 * NetDiskInitVar whose baseInfo holds a NetDiskInitBaseInfo carrying the rootId. Reading the root
 * ID takes getVar().getBaseInfo().getRootId(), and each step can return null because every
 * reference field starts as null.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import cn.evledex.common.http.asynchttp.model.BaseResponse;

import java.io.Serializable;

public class NetDiskInitRsp extends BaseResponse<NetDiskInitRsp>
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
    private NetDiskInitVar var = null;
    
    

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

    public NetDiskInitVar getVar()
    {
        return var;
    }

    public void setVar(NetDiskInitVar var)
    {
        this.var = var;
    }
    
    
    
    
    /**
     * Non-static inner class; both nested types need an enclosing NetDiskInitRsp, e.g. rsp.new
     * NetDiskInitVar().
     */
    public class NetDiskInitVar implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * baseInfo
         */
        private NetDiskInitBaseInfo baseInfo = null;

        public NetDiskInitBaseInfo getBaseInfo()
        {
            return baseInfo;
        }

        public void setBaseInfo(NetDiskInitBaseInfo baseInfo)
        {
            this.baseInfo = baseInfo;
        }
    }
    

    public class NetDiskInitBaseInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * rootId
         */
        private String rootId = null;

        public String getRootId()
        {
            return rootId;
        }

        public void setRootId(String rootId)
        {
            this.rootId = rootId;
        }
        
        
        
    }
}
