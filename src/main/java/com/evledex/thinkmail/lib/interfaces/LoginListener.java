/*
 * Login-check callbacks that LoginManage delivers from its own worker thread, so an override that
 * touches the UI must hand that work to the main thread itself. The Exception argument holds the
 * caught failure for FAIL, GETCERT and EXCEPTION, and it is null for SUCCESS and EMTPY.
 */
package com.evledex.thinkmail.lib.interfaces;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;

/**
 * Description: 登录操作接口实例 <br / >
 */
public class LoginListener {

    /**
     * 检查收件连通性操作结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:连通成功
     *                   RESULTCODE_FAIL:连通失败
     *                   RESULTCODE_GETCERT:登陆失败，需要安全证书
     *                   RESULTCODE_EMTPY:连通失败，系统参数空
     *                   RESULTCODE_EXCEPTION:连通异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    收件登陆账号实体
     */
    public void checkIncomingServerResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {

    }

    /**
     * A RESULTCODE_GETCERT from either check is the cue to call LoginManage.getSslCertificate,
     * which reads the certificate chain left behind by that failed check.
     */
    ;

    /**
     * 检查发件连通性操作结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:连通成功
     *                   RESULTCODE_FAIL:连通失败
     *                   RESULTCODE_GETCERT:登陆失败，需要安全证书
     *                   RESULTCODE_EMTPY:连通失败，系统参数空
     *                   RESULTCODE_EXCEPTION:连通异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    发件登陆账号实体
     */
    public void checkOutgoingServerResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {
    }

    /**
     * getSslCertificateResult receives the same account object that was passed to
     * getSslCertificate.
     */
    ;

    /**
     * 获取登陆安全证书操作结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:系统参数空
     *                   RESULTCODE_EXCEPTION:获取异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    定义登陆账号实体
     */
    public void getSslCertificateResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {

    }

    ;
}
