/*
 * Picks the messaging controller for an account. It returns null when the account has no store
 * URI. Otherwise it returns the HTTP controller when LibCommon.isOurHttpServer accepts the
 * account, and the standard controller when it does not, each from its getInstance(application)
 * accessor.
 */
package com.evledex.thinkmail.lib.controller.factory;

import android.app.Application;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.impl.HttpMessagingController;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;

/**
 * 邮件消息处理类工厂
 * 根据协议类型生成对应实现类
 */
public class IMessagingControllerFactory {

    /**
     * 创建IMessagingController实例
     * @param account Account 对象
     * @param application App
     * @return IMessagingController 根据协议类型返回对应实现
     */
    public static IMessagingController create(Account account, Application application){

        String storeUri = account.getStoreUri();
        // Callers must check for null, because an account without a store URI gets no controller
        // at all.
        if (storeUri == null) {
            return null;
        }

        return LibCommon.isOurHttpServer(account)?
                HttpMessagingController.getInstance(application):MessagingController.getInstance(application);

    }

}
