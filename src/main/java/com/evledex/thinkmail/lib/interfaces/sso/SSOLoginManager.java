package com.evledex.thinkmail.lib.interfaces.sso;

/**
 * 单点登录微邮管理类
 * <p/>
 */
public class SSOLoginManager {
}
