/*
 * One enum shared by all listener callbacks; the managers start at RESULTCODE_SUCCESS and
 * overwrite it when validation fails or an exception is caught.
 */
package com.evledex.thinkmail.lib.interfaces;

/**
 * Description: 定义返回结果码 <br / >
 */
public class ResultCode {
    public static enum RESULTCODE_ENUM {
        RESULTCODE_SUCCESS,       //成功
        RESULTCODE_FAIL,		  //失败
        RESULTCODE_GETCERT,       //获取证书
        RESULTCODE_EMTPY,		  //系统参数空
        RESULTCODE_EXIST,	      //资源存在
        RESULTCODE_NOT_EXIST,     //资源不存在
        RESULTCODE_INVALID,       //无效的（账号，无效的，请发国内邮件）
        RESULTCODE_EXCEPTION	  //异常
    }
}
