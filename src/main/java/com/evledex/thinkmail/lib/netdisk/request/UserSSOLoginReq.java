/*
 * Groups the fields of a single sign-on login request, namely account, password, domain, origin
 * and wanted result type, all strings that start as null.
 */
package com.evledex.thinkmail.lib.netdisk.request;

public class UserSSOLoginReq extends BaseRequest<UserSSOLoginReq>
{
    private static final long serialVersionUID = 1L;
    /**
     * 用户登陆账号
     */
    private String userId = null;
    
    /**
     * 用户登陆密码
     */
    private String password = null;
    
    /**
     * 用户登陆域
     */
    private String domain = null;
    
    /**
     * 请求来源
     */
    private String comeFrom = null;
    
    /**
     * 返回结果类型
     */
    private String returnType = null;

}
