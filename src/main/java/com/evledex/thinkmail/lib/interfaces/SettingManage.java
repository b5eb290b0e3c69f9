/*
 * Applies and reads account and list-display settings synchronously on the calling thread. Every
 * method has one shape: start at SUCCESS and switch to EMTPY when a required argument is null or a
 * numeric argument equals -1. Otherwise it applies the change and, in most setters, persists it
 * with mAccount.save, turns any thrown exception into EXCEPTION, and calls the matching
 * SettingListener method. Because a null listener already yields EMTPY, the callback only ever
 * fires with a listener present. Display count and preview lines go through ThinkMailSDKManager
 * rather than the account.
 */
package com.evledex.thinkmail.lib.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Description: 系统相关设置接口定义 <br / >
 */
public class SettingManage {

    // 单例实例
    private static final SettingManage instance = new SettingManage();

    // 不允许其他对象创建自身的实例
    private SettingManage() {

    }

    /**
     * The context argument is not used; all callers share one instance.
     */
    public static final SettingManage getInstance(Context context) {
        return instance;
    }


    /**
     * 设置邮件列表翻页显示的数量
     *
     * @param mAccount 账号实体
     * @param nCount   数量
     * @param listener 接口实例
     */
    public void setDisplayCount(
            Context context, Account mAccount, int nCount, SettingListener listener) {
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            // Only -1 is rejected, so 0 and other negative counts pass through to
            // ThinkMailSDKManager unchanged; the account is saved after the count is set.
            if (null == context || null == mAccount || -1 == nCount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置数量
                ThinkMailSDKManager.setmessageListFooterDisplayCount(nCount);

                //保存
                mAccount.save(Preferences
                        .getPreferences(context));
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.setDisplayCountResult(ret, mAccount,exception);
        }
    }


    /**
     * 获取邮件列表翻页显示的数量
     *
     * @param mAccount 账号实体
     * @param listener 接口实例
     */
    public void getDisplayCount(
            Context context, Account mAccount, SettingListener listener) {
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        // Starts at 0, which is what the listener receives on EMTPY as well as on EXCEPTION.
        int nCount = 0;
        try {
            // Unlike the setters, there is no numeric argument to check here, only the three
            // references.
            if (null == context || null == mAccount || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //获取数量
                nCount = ThinkMailSDKManager.messageListFooterDisplayCount();
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            nCount = 0;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            // On SUCCESS the listener gets the stored value unchanged; for example, 25 if the
            // footer count was last set to 25.
            listener.getDisplayCountResult(ret, mAccount, nCount, exception);
        }
    }


    /**
     * 设置邮件列表的预览行数
     *
     * @param mAccount 账号实体
     * @param nCount   数量
     * @param listener 接口实例
     */
    public void setPreviewLines(
            Context context, Account mAccount, int nCount, SettingListener listener) {
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;

        try {
            // Same -1 check as setDisplayCount, but no mAccount.save follows, so the new preview
            // line count is held only by ThinkMailSDKManager.
            if (null == context || null == mAccount || -1 == nCount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置数量
                ThinkMailSDKManager.setMessageListPreviewLines(nCount);
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            // The value is not read back, so SUCCESS means only that setting it threw no
            // exception.
            listener.setPreviewLinesResult(ret, mAccount,exception);
        }
    }


    /**
     * 获取邮件列表的预览行数
     *
     * @param mAccount 账号实体
     * @param listener 接口实例
     */
    public void getPreviewLines(
            Context context, Account mAccount, SettingListener listener) {
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        // Starts at 0 and is reported as the preview line count whenever the result is not
        // SUCCESS.
        int nCount = 0;
        try {
            if (null == context || null == mAccount || -1 == nCount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //获取预览行数
                nCount = ThinkMailSDKManager.messageListPreviewLines();
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
            nCount = 0;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.getPreviewLinesResult(ret, mAccount, nCount,exception);
        }

    }


    /**
     * 设置签名信息
     *
     * @param mAccount 账号实体
     * @param signinfo 签名信息
     * @param listener 接口实例
     */
    public void setSignInfo(
            Context context, Account mAccount, String signinfo, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            // A null signature is rejected as EMTPY; any other string is stored on the account and
            // then saved.
            if (null == context || null == mAccount || null == signinfo
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置签名信息
                mAccount.setSignInfo(signinfo);

                //保存
                mAccount.save(Preferences
                        .getPreferences(context));
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.setSignInfoResult(ret, mAccount,exception);
        }
    }


    /**
     * 获取签名信息
     *
     * @param mAccount 账号实体
     * @param listener 接口实例
     */
    public void getSignInfo(
            Context context, Account mAccount, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        // Kept for EMTPY and restored in the catch, so a failed read hands the listener this
        // initial value rather than null.
        String signinfo = "";
        try {
            if (null == context || null == mAccount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //获取签名信息
                signinfo = mAccount.getSignInfo();
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
            signinfo = "";
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.getSignInfoResult(ret, mAccount, signinfo, exception);
        }
    }


    /**
     * 设置画面显示文件夹名称
     *
     * @param mAccount 账号实体
     * @param infos    文件夹名称列表
     * @param listener 接口实例
     */
    public void showOrHideFolder(
            Context context, Account mAccount, HashMap<String, String> infos, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            if (null == context || null == mAccount || null == infos
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置文件夹显示，hide 隐藏，其它普通显示
                Set<String> set = infos.keySet();
                // Keys come out in HashMap order, which is unspecified, so when one folder fails
                // part-way you cannot predict which others were already changed.
                Iterator<String> it = set.iterator();

                // A failure from getFolder, setDisplayClass or save ends the loop and reports
                // EXCEPTION; folders handled before it keep their new class.
                LocalStore localStore = mAccount.getLocalStore();
                while (it.hasNext()) {
                    //文件夹名称
                    String name = it.next();

                    //取出来是hide 还是 show
                    String flag = infos.get(name);

                    LocalStore.LocalFolder folder = localStore.getFolder(name);
                    // Only the value "hide" in any letter case hides a folder; every other value,
                    // null included, makes it FIRST_CLASS. For example, {Spam=HIDE, Inbox=show}
                    // hides Spam and shows Inbox.
                    if (flag != null && flag.equalsIgnoreCase("hide")) {
                        folder.setDisplayClass(Folder.FolderClass.HIDE);
                    } else {
                        folder.setDisplayClass(Folder.FolderClass.FIRST_CLASS);
                    }

                    //保存
                    folder.save();
                }
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.showOrHideFolderResult(ret, mAccount,exception);
        }
    }

    /**
     * 设置邮件检查周期
     *
     * @param mAccount 账号实体
     * @param minutes  时间，分钟数
     * @param listener 接口实例
     */
    public void setCheckInterval(
            Context context, Account mAccount, int minutes, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            // -1 minutes is rejected; any other value is stored on the account and saved, so 15
            // sets a 15-minute automatic check.
            if (null == context || null == mAccount || -1 == minutes
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置邮件检查周期
                mAccount.setAutomaticCheckIntervalMinutes(minutes);

                //保存
                mAccount.save(Preferences
                        .getPreferences(context));
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.setCheckIntervalResult(ret, mAccount,exception);
        }
    }


    /**
     * 设置提示音
     *
     * @param mAccount  账号实体
     * @param isPriceed 是否处理
     * @param listener  接口实例
     */
    public void setSound(
            Context context, Account mAccount, boolean isPriceed, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            // The boolean needs no range check, so only null arguments give EMTPY; the ring flag
            // is set on the account's notification setting, and then the account is saved.
            if (null == context || null == mAccount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置提示音
                mAccount.getNotificationSetting().setRing(isPriceed);

                //保存
                mAccount.save(Preferences
                        .getPreferences(context));
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.setSoundResult(ret, mAccount,exception);
        }

    }


    /**
     * 设置震动
     *
     * @param mAccount  账号实体
     * @param isPriceed 是否处理
     * @param listener  接口实例
     */
    public void setVirate(
            Context context, Account mAccount, boolean isPriceed, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            // Same flow as setSound, but it sets the vibrate flag of the notification setting,
            // again persisted through mAccount.save.
            if (null == context || null == mAccount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置震动
                mAccount.getNotificationSetting().setVibrate(isPriceed);

                //保存
                mAccount.save(Preferences
                        .getPreferences(context));
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.setVirateResult(ret, mAccount, exception);
        }

    }


    /**
     * 设置夜间免打扰
     *
     * @param mAccount  账号实体
     * @param isPriceed 是否处理
     * @param listener  接口实例
     */
    public void setSlient(
            Context context, Account mAccount, boolean isPriceed, SettingListener listener) {
        // 初始化结果码为成功
        RESULTCODE_ENUM ret =
                RESULTCODE_ENUM.RESULTCODE_SUCCESS;
        Exception exception = null;
        try {
            // Same flow again for the quiet flag of the notification setting; a save failure
            // reports EXCEPTION after the flag was already changed in memory.
            if (null == context || null == mAccount
                    || null == listener) {
                ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
            } else {
                //设置夜间免打扰
                mAccount.getNotificationSetting().setQueit(isPriceed);

                //保存
                mAccount.save(Preferences
                        .getPreferences(context));
            }
        } catch (Exception e) {
            ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
            exception = e;
        }

        // 根据 listener 是否为null进行事件回调
        if (null != listener) {
            listener.setSlientResult(ret, mAccount, exception);
        }

    }
}
