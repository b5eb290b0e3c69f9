/*
 * Common base of net-disk replies, holding the result code and its summary with getters only. The
 * self-bounded T lets each subclass pass its own type to BaseResponse.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import cn.evledex.common.http.asynchttp.model.BaseResponse;

/**
 * 网盘接口响应基类：code 为 "S_OK" 表示成功，否则 summary 为错误说明
 */
public abstract class BaseNetDiskResponse<T extends BaseNetDiskResponse<T>> extends BaseResponse<T>
{
    private static final long serialVersionUID = 1L;

    private String code = null;

    private String summary = null;

    public String getCode()
    {
        return code;
    }

    public String getSummary()
    {
        return summary;
    }
}
