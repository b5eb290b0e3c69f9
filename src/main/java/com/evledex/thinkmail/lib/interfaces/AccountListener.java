/*
 * Account callbacks: each method receives a RESULTCODE_ENUM outcome. Where the operation produces
 * one, it also receives the Account or Account array it produced, along with the Exception behind
 * a failure. Every body is empty, so the class works as a no-op base that a caller subclasses,
 * overriding only the results it cares about; a callback left alone is silently ignored. The
 * delete, set-default and set-current results carry no account. A subclass that needs the affected
 * account for them must keep its own reference to it.
 */
package com.evledex.thinkmail.lib.interfaces;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;

/**
 * Description: 用户对象接口实例 <br / >
 */
public class AccountListener {

    /**
     * 创建用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:创建成功
     *                   RESULTCODE_EMTPY:创建失败
     *                   RESULTCODE_EXCEPTION:创建异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    用户实体
     */
    public void createNewAccountResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {

    }

    /**
     * A lone semicolon in a class body is an empty declaration; it has no effect on the callbacks
     * before or after it.
     */
    ;

    /**
     * 修改用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:修改成功
     *                   RESULTCODE_EMTPY:修改失败
     *                   RESULTCODE_EXCEPTION:修改异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    用户实体
     */
    public void modifyAccountResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {
    }

    ;

    /**
     * 删除用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:删除成功
     *                   RESULTCODE_EMTPY:删除失败
     *                   RESULTCODE_EXCEPTION:删除异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param e          异常
     */
    public void deleteAccountResult(
            RESULTCODE_ENUM resultCode, Exception e) {

    }

    /**
     * The default-account and current-account callbacks come in get/set pairs: only the get
     * variant receives an Account, while the set variant reports just the outcome code and the
     * exception.
     */
    ;

    /**
     * 获取默认用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:系统参数空，获取失败
     *                   RESULTCODE_EXCEPTION:获取异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    默认账号
     */
    public void getDefaultAccountResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {

    }

    /**
     * 设置默认用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param exception  异常
     */
    public void setDefaultAccountResult(
            RESULTCODE_ENUM resultCode, Exception exception) {

    }

    /**
     * 获取当前账号 结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:系统参数空，获取失败
     *                   RESULTCODE_EXCEPTION:获取异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param currentAccount  当前账号
     */
    public void getCurrentAccountResult(
            RESULTCODE_ENUM resultCode, Account currentAccount, Exception exception){

    }

    /**
     * 设置 当前账号 结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param exception  异常
     */
    public void setCurrentAccountResult(
            RESULTCODE_ENUM resultCode, Exception exception){

    }

    /**
     * 按账号名获取用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:获取失败
     *                   RESULTCODE_EXCEPTION:获取异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    用户实体
     */
    public void getAccountResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {
    }

    /**
     * getAllAccountsResult below is the only callback that delivers several accounts at once, and
     * it does so as an array rather than a collection.
     */
    ;

    /**
     * 获取所有用户结果
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:成功
     *                   RESULTCODE_EMTPY:失败
     *                   RESULTCODE_EXCEPTION: 异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param accounts   用户实体集合
     */
    public void getAllAccountsResult(
            RESULTCODE_ENUM resultCode, Account[] accounts, Exception e) {
    }

    ;
}
