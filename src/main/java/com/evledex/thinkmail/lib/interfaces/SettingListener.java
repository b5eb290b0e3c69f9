/*
 * Settings callbacks that SettingManage calls synchronously, on the caller's thread, before the
 * setter or getter returns. Every body is empty, so a subclass overrides only the results it
 * needs. Each callback receives the account that was passed in, plus the caught exception, which
 * is null unless the code is RESULTCODE_EXCEPTION. The getter callbacks also carry the value that
 * was read. On EMTPY or EXCEPTION that value is the manager's initial default, 0 for counts,
 * rather than a stored setting.
 */
package com.evledex.thinkmail.lib.interfaces;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;

/**
 * Description: 系统设置操作接口实例 <br / >
 */
public class SettingListener {

    /**
     * 设置邮件列表翻页显示的数量
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setDisplayCountResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {

    }


    /**
     * 获取邮件列表翻页显示的数量
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:系统参数空，获取失败
     *                   RESULTCODE_EXCEPTION:异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     * @param displayCount   翻页显示的数量
     */
    public void getDisplayCountResult(
            RESULTCODE_ENUM resultCode, Account account, int displayCount, Exception e) {

    }

    /**
     * 设置邮件列表的预览行数
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setPreviewLinesResult(
            RESULTCODE_ENUM resultCode, Account account, Exception e) {

    }


    /**
     * 获取邮件列表的预览行数
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:系统参数空，获取失败
     *                   RESULTCODE_EXCEPTION:异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     * @param previewLines   预览行数
     */
    public void getPreviewLinesResult(
            RESULTCODE_ENUM resultCode, Account account, int previewLines, Exception e) {

    }

    /**
     * 设置签名信息
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setSignInfoResult(
            RESULTCODE_ENUM resultCode, Account account,Exception e) {
    }

    /**
     * getSignInfoResult below is the only callback carrying a String; on success it is whatever
     * Account.getSignInfo returned, passed through unchanged.
     */
    ;

    /**
     * 获取签名信息
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:获取成功
     *                   RESULTCODE_EMTPY:系统参数空，获取失败
     *                   RESULTCODE_EXCEPTION:异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     * @param signinfo   签名信息
     */
    public void getSignInfoResult(
            RESULTCODE_ENUM resultCode, Account account, String signinfo, Exception e) {
    }

    /**
     * The remaining callbacks report only whether a write succeeded. For folder visibility,
     * SUCCESS means every folder in the map was saved, while a failure part-way leaves the folders
     * handled before it already changed.
     */
    ;

    /**
     * 设置画面显示文件夹名称
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void showOrHideFolderResult(
            RESULTCODE_ENUM resultCode, Account account,Exception e) {

    }

    /**
     * 设置邮件检查周期
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setCheckIntervalResult(
            RESULTCODE_ENUM resultCode, Account account,Exception e) {

    }

    /**
     * 设置提示音
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setSoundResult(
            RESULTCODE_ENUM resultCode, Account account,Exception e) {

    }

    /**
     * 设置震动
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setVirateResult(
            RESULTCODE_ENUM resultCode, Account account,Exception e) {

    }

    /**
     * 设置夜间免打扰
     *
     * @param resultCode 结果码
     *                   RESULTCODE_SUCCESS:设置成功
     *                   RESULTCODE_EMTPY:系统参数空，设置失败
     *                   RESULTCODE_EXCEPTION:设置异常
     *                   {@link ResultCode.RESULTCODE_ENUM} <br /><br />
     * @param account    账号
     */
    public void setSlientResult(
            RESULTCODE_ENUM resultCode, Account account,Exception e) {

    }
}
