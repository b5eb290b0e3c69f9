/*
 * Fetches mailbox storage figures for an account. getMailStorageSize builds a
 * MailStorageSizeControl request with func and sid query parameters, registers an observer and
 * sends it. The observer takes the request's Result and passes the parsed MailStorageInfo to the
 * caller's IOnInform.onSuccess. Callers reach the manager through getInstance.
 */
package com.evledex.thinkmail.ui.mailsize;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.ui.mailsize.interfaces.IMailSizeGetManager;
import com.evledex.thinkmail.ui.mailsize.interfaces.IOnInform;

import java.util.Observable;
import java.util.Observer;

public class MailSizeGetManager implements IMailSizeGetManager {
    private static MailSizeGetManager instance = null;
    private static final String TAG = "MailSizeGetManager";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IMailSizeGetManager getInstance() {
        if (instance == null) {
            instance = new MailSizeGetManager();
        }
        return instance;
    }

    @Override
    public void getMailStorageSize(final Context ctx, final Account account, final IOnInform iOnInform) {
        BaseRequestControl baseRequestControl = new MailStorageSizeControl(ctx, account);
        baseRequestControl.addGetParam("func", "user:getInitData");
        // The sid is built by LibCommon from the account's email, so the account must have its
        // email set.
        baseRequestControl.addGetParam("sid", LibCommon.buildHttpSid(ctx, account.getEmail()));
        baseRequestControl.setBodyParams("1", "");
        baseRequestControl.setIsShowPostProgress(true);
        baseRequestControl.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                Object object = result.getData();
                // The data is null when parseData hit a JSON error. Only a parsed MailStorageInfo
                // reaches onSuccess; in any other case no callback is invoked here.
                if (object != null && object instanceof MailStorageInfo) {
                    MailStorageInfo mailStorageInfo = (MailStorageInfo) result.getData();
                    iOnInform.onSuccess(mailStorageInfo);
                }

            }
        });
        baseRequestControl.sendRequest();
    }
}
