/*
 * Logs an account in over Volley and reports its stored session to the caller. requestLogin sends
 * a first LoginRequest with mode "0"; its listener may resend once with mode "2", and on any other
 * response reads the account's saved login info and passes cookie and sid to the listener in a
 * LoginResult. Network errors reach loginFailed, and the verify-code callback becomes an ordered
 * broadcast carrying the account email.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;

import java.util.HashMap;

public class ContactLoginManager {


    /**
     * 发起登录请求（）
     *
     * @param mContext     当前上下文
     * @param account      当前账号
     * @param contactLoginListrener  监听接口
     */
    public void requestLogin(final Context mContext,
                             final Account account,final ContactLoginListrener contactLoginListrener) {
        // A null account returns without sending a request or calling either listener method.
        if (account == null) return;

        LoginRequestListener listenerTemp = new LoginRequestListener() {
            // Lives in this anonymous listener, so each requestLogin call gets its own single
            // retry.
            private boolean retried = false;

            @Override
            public void onLoginResponse(HashMap<String, String> map) {
                // On this error code the request is resent once with mode "2" and this same
                // listener; a repeated code is not retried again.
                if (!retried&&map.containsKey("error_code")&&"FA_SP_NEED_VERIFY_CODE".equals(map.get("error_code"))){
                    retried = true;
                    // The resend reuses this listener, so its response comes back here with
                    // retried already true.
                    LoginRequest loginRequest = new LoginRequest(mContext,account,this,"2");
                    loginRequest.setTag("login request");
                    VolleyConnectManager.addRequest(loginRequest, "login request");
                } else {
                    if (contactLoginListrener != null) {
                        // The session comes from the account's stored login info, not from the
                        // response map, which is read only for the error code.
                        HashMap<String,String> loginInfos = LibCommon.getLoginInfo(LibCommon.getAccount(mContext,account.getEmail()),mContext);

                        if (loginInfos != null&&!loginInfos.isEmpty()) {
                            // The cookie is lower-cased only for the check; the value handed on
                            // is the stored one.
                            String cookie = loginInfos.get("cookie").toLowerCase();
                            String sid = loginInfos.get("sid");
                            // When cookie or sid is empty, or the info map is empty, the listener
                            // gets neither loginSuccess nor loginFailed; only a log line is
                            // written.
                            if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(sid)) {
                                LoginResult loginResult = new LoginResult();
                                loginResult.setCookie(loginInfos.get("cookie"));
                                loginResult.setSid(loginInfos.get("sid"));
                                contactLoginListrener.loginSuccess(loginResult,account.getEmail());
                            }else{
                                LogUtil.i("ContactLoginManger","sid or cookie is empty ~~~");
                            }
                        }else{
                            LogUtil.i("ContactLoginManger","loginInfos is empty ~~~");
                        }
                    }
                }
            }

            @Override
            public void onLoginErrorResponse(VolleyError volleyError) {
                if (contactLoginListrener != null) {
                    contactLoginListrener.loginFailed();
                }
            }

            @Override
            public void onLoginSpNeedVerifyCode() {
                // Any exception while building or sending the broadcast is caught and ignored.
                try {
                    Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
                    Intent intent = new Intent();
                    intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
                    intent.putExtra("account", account.getEmail());
                    // With a null permission any receiver registered for the action can get it,
                    // and ordered delivery passes it to receivers one at a time by priority.
                    context.sendOrderedBroadcast(intent, null);
                } catch (Exception e) {
                }
            }
        };
        // Mode "0" is the first attempt; only the verify-code error path above sends mode "2".
        LoginRequest loginRequest = new LoginRequest(mContext, account, listenerTemp,
                "0");
        VolleyConnectManager.addRequest(loginRequest,
                "application login request");
    }


    public interface ContactLoginListrener{
        public void loginSuccess(LoginResult loginResult, String accountName);

        public void loginFailed();

    }

    /**
     * An inner, non-static class, so each LoginResult needs an enclosing ContactLoginManager;
     * requestLogin supplies it through this.
     */
    public class LoginResult{
        String cookie;
        String sid;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getCookie() {
            return cookie;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }
    }
}
