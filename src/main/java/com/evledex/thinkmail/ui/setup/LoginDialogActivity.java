/*
 * Runs a progress dialog that signs a user into the mail service and returns the outcome to the
 * activity that started it. The two static launchers build the intent and save the account
 * register. onCreate then picks one of three routes from the extras (UMC password, middleware
 * password or SMS code), and onStart starts that route. Network calls run on worker threads and
 * post a result code through sendMsg to mHandler. Each success path stores the session, putting
 * the sid into rb, before posting, and startCheck then updates the account and lists folders
 * before finishing with a result code. Failures show a toast and finish.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.Login139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.Mail139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.MiddleWareBean;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.service.DatabaseUpgradeService;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.helper.AnalysisLogin139AuthXML;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * 中移动登录提示框界面
 */
public class LoginDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = LoginDialogActivity.class.getSimpleName();
    /**
     * These are the message what codes that worker threads post through sendMsg and mHandler
     * dispatches, so each value must stay distinct from the others for the switch to compile.
     */
    private static final int LOGIN_FAIL = 65939;
    private static final int MIDDLEWARE_LOGIN_SYSTEM_BUSY = 65938;
    private static final int UMC_LOGINMAIL139_SUCCESSFUL = 65940;
    private static final int MIDDLEWARE_LOGIN_RETURN_SUCC = 65941;
    private static final int MIDDLEWARE_LOGIN_USER_PWD_ERROR = 65942;
    private static final int MIDDLEWARE_LOGIN_FREQUENTLY = 65943;
    private static final int MIDDLEWARE_LOGIN_DATA_EXCEPTION = 65944;
    private static final int MIDDLEWARE_LOGIN_NO_REGISTER_USER = 65945;
    /**
     * Carries the account uuid, which onCreate resolves through Preferences and then through the
     * saved register.
     */
    protected static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";
    /**
     * onCreate reads these two flags into mCheckIncoming and mCheckOutgoing. Neither launcher
     * below sets them, so a launch through those launchers leaves both false.
     */
    protected static final String EXTRA_CHECK_INCOMING = "checkIncoming";
    protected static final String EXTRA_CHECK_OUTGOING = "checkOutgoing";
    /**
     * Result code set when folder listing fails after login, distinct from Activity.RESULT_OK.
     */
    public static final int ACTIVITY_FINISH_RESULT = 5;
    /**
     * Request codes passed to startActivityForResult, one per launcher, so the caller's
     * onActivityResult can tell which launcher opened the dialog.
     */
    public static final int UMC_LOGIN_REQUEST_CODE = 2;
    public static final int SMS_LOGIN_REQUEST_CODE = 3;

    /**
     * Resolved in onCreate. startCheck, the preference writes and the session save all dereference
     * it, so it must be non-null by the time onCreate reads its email.
     */
    protected Account mAccount;
    private ProgressBar mProgressBar;
    private TextView mMessageView;
    private Context mContext;
    private boolean mCheckIncoming;
    private boolean mCheckOutgoing;
    /**
     * Set by onCancel and onDestroy.
     */
    private boolean mCanceled;
    /**
     * Set in onDestroy and checked inside setMessage's posted runnable, so a late post does not
     * touch the view.
     */
    private boolean mDestroyed;
    /**
     * These three stay null unless folder listing finds outdated databases, and onDestroy checks
     * the manager and receiver for null before unregistering.
     */
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected UpgradeDatabaseBroadcastReceiver mBroadcastReceiver;
    protected IntentFilter mIntentFilter;
    /**
     * Field of the type that loginRequestSID_RMK takes as its argument.
     */
    private Mail139AuthBean mail139AuthBean;
    /**
     * Created on the constructing thread. setMessage posts its UI updates through it.
     */
    private Handler myHandler = new Handler();
    private Handler handler = new Handler();
    private int trynums = 0;
    private final int MAX_TRY_NUM = 2;
    private boolean lgret = false;
    private int defaulttimeout = 11000;
    /**
     * Holds the text of the last error shown; showToast skips it when empty.
     */
    private String errorTip = "";
    /**
     * onCreate fills these according to loginType. For the SMS route, password holds the SMS code,
     * and username is also the name passed to UMCSDK.logOut on failures.
     */
    private String username = "";
    private String password = "";
    private RelativeLayout progressLay;
    /**
     * Copied from the "isSmsCodeLogin" extra. With loginType, it decides which route onStart
     * starts.
     */
    private boolean isSmsCodeLogin = false;
    private String loginType = "";

    /**
     * Created on the thread that constructs the activity, so results posted by the worker threads
     * are handled there. Every failure case shows a toast and finishes, and both success cases
     * continue with startCheck.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what picks the branch. msg.obj is a bean only for the two success codes, and
            // null for every failure code.
            switch (msg.what) {
                case MIDDLEWARE_LOGIN_DATA_EXCEPTION:
                    lgret = true;
                    errorTip = getString(R.string.data_exception);
                    showToast(errorTip);
                    finish();
                    break;

                case UMC_LOGINMAIL139_SUCCESSFUL:
                    // The bean comes from the success message. Its sid, RMKEY, number and partid
                    // are the same values saveLoginSession and saveAuthSharedPrefs already stored.
                    LoginReturnBean auth139Bean = (LoginReturnBean) msg.obj;
                    final String sid1 = auth139Bean.getSid();
                    final String rmk1 = auth139Bean.getRmkey();
                    // The raw number from the bean passes through StringUtil.getProcessedMobile
                    // before it is used for calendar credentials and for the account's mobile
                    // number.
                    final String userTelNumber1 = StringUtil.getProcessedMobile(auth139Bean.getUerNumber());
                    final String pardId1 = auth139Bean.getPartid();
                    final String trueName1 = auth139Bean.getTrueName();
                    // The Fetion alias becomes the passid email address saved on the account. The
                    // alias name is passed on as aliasEmailAddress.
                    final String passidEmailAddress1 = auth139Bean.getLoginReturnAliases().getAliasFetion();
                    final String aliasEmailAddress1 = auth139Bean.getLoginReturnAliases().getAliasName();
                    // Calendar credentials are set on a separate thread, with no ordering against
                    // startCheck below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setCalendarSDKCredentials(userTelNumber1, rmk1, sid1, pardId1);
                        }
                    }).start();
                    // The email passed on comes from mAccount, not the bean, and startCheck takes
                    // its suffix from that address.
                    startCheck(sid1, userTelNumber1, trueName1, mAccount.getEmail(), passidEmailAddress1, aliasEmailAddress1);
                    break;

                case MIDDLEWARE_LOGIN_RETURN_SUCC:
                    lgret = true;
                    // The middleware and UMC success paths both post a LoginReturnBean and run the
                    // same credential and startCheck sequence.
                    LoginReturnBean bean = (LoginReturnBean) msg.obj;
                    final String sid = bean.getSid();
                    final String rmk = bean.getRmkey();
                    final String userTelNumber = StringUtil.getProcessedMobile(bean.getUerNumber());
                    final String pardId = bean.getPartid();
                    final String passid = bean.getLoginReturnAliases().getAliasFetion();
                    final String aliasEmailAddress = bean.getLoginReturnAliases().getAliasName();
                    // Same as the UMC success branch: calendar credentials are set off the handler
                    // thread, in parallel with startCheck.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setCalendarSDKCredentials(userTelNumber, rmk, sid, pardId);
                        }
                    }).start();
                    // The true name is read straight from the bean and becomes the account name
                    // and signature nickname in startCheck.
                    startCheck(sid, userTelNumber, bean.getTrueName(), mAccount.getEmail(), passid, aliasEmailAddress);
                    break;

                case MIDDLEWARE_LOGIN_USER_PWD_ERROR:
                    lgret = true;
                    errorTip = getString(R.string.error);
                    showToast(errorTip);
                    finish();
                    break;

                // Reached for middleware or SDK login codes S002, S003 and S004.
                case MIDDLEWARE_LOGIN_NO_REGISTER_USER:
                    errorTip = getString(R.string.alias_phonenum_have_no);
                    showToast(errorTip);
                    finish();
                    break;

                case MIDDLEWARE_LOGIN_FREQUENTLY:
                    lgret = true;
                    errorTip = getString(R.string.request_frequently);
                    showToast(errorTip);
                    finish();
                    break;

                // Posted when the auth or SDK login returns a code this class does not map.
                case LOGIN_FAIL:
                    errorTip = getString(R.string.login_failed);
                    showToast(errorTip);
                    finish();
                    break;

                // Posted for code S008.
                case MIDDLEWARE_LOGIN_SYSTEM_BUSY:
                    errorTip = getString(R.string.system_busy);
                    showToast(errorTip);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 从umcLogin 跳到LoginDialogActivity
     */
    public static void fromUMCLoginDialogActivity(Activity context, Account account, String loginType) {
        // Element 0 of the split address is passed as username. The account email must be
        // non-null.
        String[] mailArrays = ThinkMailStringUtils.splitEmail(account.getEmail().toString());
        Intent i = new Intent(context, LoginDialogActivity.class);
        // The uuid, not the Account object, travels in the intent. onCreate looks the account up
        // again by this key.
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        String accountPassword = account.getPassword();
        // Read in onCreate only for umcLogin and middlewareLogin. For the SMS route, the code
        // travels in "smsCode" instead.
        i.putExtra("password", accountPassword);
        i.putExtra("username", mailArrays[0]);
        // false lets onCreate accept umcLogin or middlewareLogin as loginType.
        i.putExtra("isSmsCodeLogin", false);
        i.putExtra("loginType", loginType);
        // The register must be saved before the activity starts, because onCreate falls back to
        // Account.getRegister when this uuid is not yet among the accounts in Preferences.
        account.saveRegister(Preferences.getPreferences(context));
        // The request code is UMC_LOGIN_REQUEST_CODE whatever loginType is passed, including
        // middlewareLogin.
        context.startActivityForResult(i, UMC_LOGIN_REQUEST_CODE);
        // Fade animations replace the default transition so the dialog appears over the caller.
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * 从短信登陆 跳到LoginDialogActivity
     */
    public static void fromSmsCodeLoginDialogActivity2(Activity context, Account account, String loginType, String userTelNumber, String smsCode) {
        // The username here is the phone number, and the SMS code goes in "smsCode" instead of
        // "password".
        Intent i = new Intent(context, LoginDialogActivity.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        i.putExtra("smsCode", smsCode);
        i.putExtra("username", userTelNumber);
        // true makes onCreate and onStart accept only "smsLogin" as loginType.
        i.putExtra("isSmsCodeLogin", true);
        i.putExtra("loginType", loginType);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // Saved before starting for the same reason as in the UMC launcher: onCreate may find this
        // uuid only in the register.
        account.saveRegister(Preferences.getPreferences(context));
        // SMS_LOGIN_REQUEST_CODE lets the caller tell this launch from the UMC one.
        context.startActivityForResult(i, SMS_LOGIN_REQUEST_CODE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.theme_blue);
        setContentView(R.layout.account_setup_check_settings);
        getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
        // These are reset so onDestroy unregisters only a receiver that this instance registered
        // in listFolders.
        mLocalBroadcastManager = null;
        mBroadcastReceiver = null;
        mIntentFilter = null;
        trynums = 0;
        mContext = this;
        progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
        mMessageView = (TextView) findViewById(R.id.progress_message);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel)).setVisibility(View.GONE);
        // setMessage posts through myHandler, so the text appears after onCreate returns.
        setMessage(R.string.account_setup_check_settings_retr_info_msg);
        mProgressBar.setIndeterminate(true);
        // The account comes from saved accounts first and from the saved register second, which
        // covers an account still being set up.
        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // getAccount may return null for an account that exists only as a register.
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        if (mAccount == null) {
            mAccount = Account.getRegister(Preferences.getPreferences(this), accountUuid);
        }

        // Both default to false when the extras are absent.
        mCheckIncoming = getIntent().getBooleanExtra(EXTRA_CHECK_INCOMING, false);
        mCheckOutgoing = getIntent().getBooleanExtra(EXTRA_CHECK_OUTGOING, false);
        isSmsCodeLogin = getIntent().getBooleanExtra("isSmsCodeLogin", false);
        loginType = getIntent().getStringExtra("loginType");
        // A missing or empty loginType leaves username and password empty, and onStart then starts
        // no login.
        if (loginType != null && !loginType.equals("")) {
            // Password logins are honoured only when isSmsCodeLogin is false. "smsLogin" is
            // honoured whatever that flag holds.
            if (!isSmsCodeLogin && (loginType.equals("umcLogin") || loginType.equals("middlewareLogin"))) {
                username = getIntent().getStringExtra("username");
                password = getIntent().getStringExtra("password");
                // Stores "0" or "1" under "<email>_isFromSmsLogin" to record whether this account
                // last signed in by SMS code.
                Mail139SharedPreferences.getInstance().put(this, mAccount.getEmail() + "_isFromSmsLogin", "0");
            } else if (loginType.equals("smsLogin")) {
                username = getIntent().getStringExtra("username");
                // For SMS login, the code received in the "smsCode" extra travels in the password
                // field.
                password = getIntent().getStringExtra("smsCode");
                Mail139SharedPreferences.getInstance().put(this, mAccount.getEmail() + "_isFromSmsLogin", "1");
            }
        }
    }

    /**
     * onStart runs each time the activity becomes visible again, so each return to the foreground
     * issues a new login request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // An empty or absent loginType leaves the dialog showing its progress message with no
        // request.
        if (loginType == null || loginType.equals("")) {
            return;
        }
        // Each branch repeats the flag test used in onCreate. With isSmsCodeLogin true and
        // loginType umcLogin, no branch matches and nothing starts.
        if (!isSmsCodeLogin && loginType.equals("umcLogin")) {
            loginThinkMailFromUMC(username, password);
        } else if (!isSmsCodeLogin && loginType.equals("middlewareLogin")) {
            loginThinkMailFromMiddleware(username, password);
        } else if (loginType.equals("smsLogin")) {
            smsCodeLogin(username, password);
        }
    }

    /**
     * Posts to the main thread so it can be called from any thread. The mDestroyed check guards
     * posts that run after onDestroy.
     */
    private void setMessage(final int resId) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mMessageView.setText(getString(resId));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDestroyed is set after super.onDestroy, and any setMessage runnable still queued on
        // myHandler then skips the view update.
        mDestroyed = true;
        mCanceled = true;
        // The receiver exists only after folder listing found outdated databases, hence the null
        // checks.
        if (mLocalBroadcastManager != null && mBroadcastReceiver != null) {
            // Unregistering here covers the case where the activity is destroyed before the
            // upgrade-complete broadcast arrives.
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Marks the check canceled and posts the canceling text through setMessage.
     */
    private void onCancel() {
        mCanceled = true;
        setMessage(R.string.account_setup_check_settings_canceling_msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onCancel();
                break;

            default:
                break;
        }
    }

    private void loginThinkMailFromUMC(String userLoginName, String userLoginPwd) {
        // The SDK reports through the callback. On success, the passId and token fields go to
        // login139init, which exchanges them for a mail session.
        UMCSDK.getInstance().login(this, userLoginName, userLoginPwd, "1", new CallbackGetAuthToken() {

            @Override
            public void onCallback(boolean succ, String errorCode, String desc, String passId, String authToken, String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber, String uId) {
                // Logs the success flag and error code for every callback.
                Log.i("!!!...xyz...", "succ =" + succ + "errorCode= " + errorCode);
                if (succ) {
                    login139init(passId, authToken, tokenNonce, tokenTimeStamp, machineCode);
                } else {
                    // Code "206" maps to have_no_user and "210" to password_error. Any other code,
                    // including null or empty, shows login_failed. Every failure finishes the
                    // dialog.
                    if (errorCode != null && !errorCode.equals("") && errorCode.equals("206")) {
                        errorTip = getString(R.string.have_no_user);
                        showToast(errorTip);
                        finish();
                    } else if (errorCode != null && !errorCode.equals("") && errorCode.equals("210")) {
                        errorTip = getString(R.string.password_error);
                        showToast(errorTip);
                        finish();
                    } else {
                        errorTip = getString(R.string.login_failed);
                        showToast(errorTip);
                        finish();
                    }
                }
            }
        });
    }

    private void smsCodeLogin(final String userName, String smsCode) {
        // If UMCSDK already holds a system account for this number, the SMS code is not used at
        // all, and a stored-token auto login runs instead.
        android.accounts.Account umcAccount = UMCSDK.getInstance().getAccount(this, userName);
        // getAccount returns the system account UMCSDK holds for this number, or null when it
        // holds none.
        if (umcAccount != null) {
            getAuthToken(umcAccount);
        } else {
            // Type "2" is the SMS-code login, while loginThinkMailFromUMC uses "1" with a
            // password.
            UMCSDK.getInstance().login(this, userName, smsCode, "2", new CallbackGetAuthToken() {

                @Override
                public void onCallback(boolean succ, String errorCode, String desc, String passId, String authToken, String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber, String uId) {
                    if (succ) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Records state "2" under "<number>@139.com_userPwdState", written
                                // off the main thread.
                                Mail139SharedPreferences.getInstance().put(LoginDialogActivity.this, userName + "@139.com_userPwdState",
                                        "2");
                            }
                        }).start();
                        // As on the password route, login139init then exchanges the token fields
                        // for a mail session and posts the result to mHandler.
                        login139init(passId, authToken, tokenNonce, tokenTimeStamp, machineCode);
                    } else {
                        // Codes "104", "103" and "206" map to sms_error, sms_overdue and
                        // have_no_user. Any other code, null or empty, shows login_failed.
                        if (errorCode != null && !errorCode.equals("") && errorCode.equals("104")) {
                            errorTip = getString(R.string.sms_error);
                            showToast(errorTip);
                            finish();
                        } else if (errorCode != null && !errorCode.equals("") && errorCode.equals("103")) {
                            errorTip = getString(R.string.sms_overdue);
                            showToast(errorTip);
                            finish();
                        } else if (errorCode != null && !errorCode.equals("") && errorCode.equals("206")) {
                            errorTip = getString(R.string.have_no_user);
                            showToast(errorTip);
                            finish();
                        } else {
                            errorTip = getString(R.string.login_failed);
                            showToast(errorTip);
                            finish();
                        }
                    }

                }
            });
        }
    }

    /**
     * Builds the auth request XML from the bean, posts it on a worker thread and parses the XML
     * reply into a Login139AuthBean. S_OK stores partId and the session and then posts the UMC
     * success code, and any other result code posts LOGIN_FAIL. When the built XML is null or
     * empty, the method returns before starting a thread and posts no message.
     */
    private void loginRequestSID_RMK(Mail139AuthBean bean) {
        final String requestXML = UMCAndMiddleWareLoginUtils.build139AuthXML(bean);
        if (requestXML == null || requestXML.equals("")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The host comes from LibCommon.getServerHost, given a default host name.
                String requestResultString = UMCAndMiddleWareLoginUtils.sendMiddlewareLogin("https://" + LibCommon.getServerHost("mail.10086.cn") + "/s?func=login:getMailAuthentication", requestXML);
                if (requestResultString != null && !requestResultString.equals("")) {
                    AnalysisLogin139AuthXML analysisLogin139AuthXML = new AnalysisLogin139AuthXML();
                    // The reply string is wrapped in a StringReader so the SAX-based parser reads
                    // it as an InputSource.
                    Login139AuthBean login139AuthBean = analysisLogin139AuthXML.getlogin139AuthObject(new InputSource(new StringReader(requestResultString)));
                    if (login139AuthBean.getResultcode().equals("S_OK")) {
                        saveAuthSharedPrefs(login139AuthBean.getPartId());
                        saveLoginSession(login139AuthBean.getSid(), login139AuthBean.getRmKey(), login139AuthBean.getUserTelNumber());
                        sendMsg(login139AuthBean, UMC_LOGINMAIL139_SUCCESSFUL);
                    } else {
                        // A reply that parses but is not S_OK counts as a login failure, while an
                        // empty reply counts as a data exception.
                        sendMsg(null, LOGIN_FAIL);
                    }
                } else {
                    sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
                }
            }
        }).start();
    }

    /**
     * The request is sent on a worker thread. Results come back only through mHandler.
     */
    private void loginThinkMailFromMiddleware(String userEmailAddress, String userPassword) {
        // The login name here is the username extra, which the UMC launcher fills with the part of
        // the account email before "@".
        MiddleWareBean bean = new MiddleWareBean();
        bean.setLoginName(userEmailAddress);
        bean.setLoginPassword(userPassword);
        // The XML is built on the calling thread, and only the network send runs on the worker.
        final String requestXML = UMCAndMiddleWareLoginUtils.buildMiddleWareXML(bean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String loginReturnString;
                try {
                    loginReturnString = UMCAndMiddleWareLoginUtils.sendMiddlewareLogin("https://" + LibCommon.getServerHost("mail.10086.cn") + "/login/inlogin.action", requestXML);
                    // A null or empty response is reported as a data exception, not a login
                    // failure.
                    if (loginReturnString == null || loginReturnString.equals("")) {
                        sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
                        return;
                    }
                    // A non-JSON body makes the constructor throw, and a missing "code" makes
                    // getString throw. Both land in the JSONException handler below as a data
                    // exception.
                    JSONObject loginJson = new JSONObject(loginReturnString);
                    String code = loginJson.getString("code");
                    Log.i("!!!...xyz...", "code ="+code);
                    // saveLoginSession runs synchronously, so the sid is already in rb when the
                    // success message reaches mHandler and startCheck begins. saveAuthSharedPrefs
                    // runs on its own thread and may finish later.
                    if (code != null && !code.equals("")) {
                        if (code.equals("S_OK")) {
                            // The full response is parsed again into a LoginReturnBean, which
                            // supplies the partid, sid, RMKEY and number stored before posting.
                            LoginReturnBean loginReturnBean = UMCAndMiddleWareLoginUtils.analysisLoginJson(loginReturnString);
                            saveAuthSharedPrefs(loginReturnBean.getPartid());
                            saveLoginSession(loginReturnBean.getSid(), loginReturnBean.getRmkey(), loginReturnBean.getUerNumber());
                            sendMsg(loginReturnBean, MIDDLEWARE_LOGIN_RETURN_SUCC);
                        } else if (code.equals("S001")) {
                            // S001 maps to the user-password error, and S002 to S004 map to the
                            // no-registered-user message.
                            sendMsg(null, MIDDLEWARE_LOGIN_USER_PWD_ERROR);
                        } else if (code.equals("S002") || code.equals("S004") || code.equals("S003")) {
                            sendMsg(null, MIDDLEWARE_LOGIN_NO_REGISTER_USER);
                        } else if (code.equals("S011")) {
                            sendMsg(null, MIDDLEWARE_LOGIN_FREQUENTLY);
                        } else if (code.equals("S008")) {
                            sendMsg(null, MIDDLEWARE_LOGIN_SYSTEM_BUSY);
                        }
                    }
                } catch (JSONException e) {
                    // The stack trace is printed, and the dialog then closes through the
                    // data-exception branch.
                    e.printStackTrace();
                    sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
                }
            }
        }).start();

    }

    /**
     * Keyed by the account email alone, with partId as the value. The write runs on its own
     * thread.
     */
    private void saveAuthSharedPrefs(final String partId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mail139SharedPreferences stores the partId with this activity as the context,
                // and the key is the plain account email.
                Mail139SharedPreferences.getInstance().put(LoginDialogActivity.this, mAccount.getEmail(), partId);
            }
        }).start();
    }

    /**
     * Persists the session as one comma-joined string, for example sid "s1", rmKey "k1" and number
     * "n1" give "s1,RMKEY=k1,n1". Of the map, onLoginResponse reads only "sid".
     */
    private void saveLoginSession(String sid, String rmKey, String userTelNumber) {
        HashMap<String, String> loginInfos = new HashMap<String, String>();
        loginInfos.put("sid", sid);
        // The cookie entry carries the RMKEY= prefix, which is the same form used in the saved
        // string below.
        loginInfos.put("cookie", "RMKEY=" + rmKey);
        loginInfos.put("mobileNumber", userTelNumber);
        loginInfos.put("trueName", null);
        loginInfos.put("summary", mAccount.getEmail());
        // Only sid, the RMKEY cookie and the number go into the stored string. trueName and
        // summary exist only in the map.
        LibCommon.saveLoginStringValue(LoginDialogActivity.this, mAccount.getEmail(), sid + "," + "RMKEY=" + rmKey + "," + userTelNumber);
        // Passing the map puts the sid into rb as a request parameter before the caller posts the
        // success message.
        onLoginResponse(loginInfos);
    }

    /**
     * An empty or null sid adds no request parameter.
     */
    private void onLoginResponse(HashMap<String, String> loginInfos) {
        String sid = loginInfos.get("sid");
        // TextUtils.isEmpty is true for both null and "", so either value leaves rb untouched.
        if (!TextUtils.isEmpty(sid)) {
            addGetParam("sid", sid);
        }
    }

    /**
     * Forwards to rb, the request builder this activity holds, so the parameter lives as long as
     * this activity instance.
     */
    public void addGetParam(String key, String value) {
        rb.addGetParam(key, value);
    }

    /**
     * Created with the activity. onLoginResponse adds the sid to it after each successful login.
     */
    protected final RequestBuilder rb = new RequestBuilder();

    /**
     * Safe to call from worker threads. handleMessage always runs on mHandler's thread.
     */
    private void sendMsg(Object bean, int msgWhat) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        // what selects the branch in mHandler, and obj carries the bean or null.
        Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.obj = bean;
        mHandler.sendMessage(msg);
    }

    /**
     * Empty messages are suppressed. A null message would throw here.
     */
    private void showToast(String errorString) {
        if (!errorString.equalsIgnoreCase("")) {
            // Shown with the error tip type. An empty tip produces no toast, but the callers still
            // finish the dialog.
            UICommon.showShortToast(TipType.error, errorString, 0);
        }
    }

    /**
     * 设置 CalendarSDK的登录session身份信息
     *
     * @param tel      手机号
     * @param passWord 登录返回的 RMKEY
     * @param sid      SessionID
     * @param partId   登录返回的 partid
     */
    private void setCalendarSDKCredentials(String tel, String passWord, String sid, String partId) {
        // The calendar SDK instance is fetched with this activity as the context, and the RMKEY is
        // passed in the password slot.
        CalendarSDK instance = CalendarSDK.getInstance(this);
        instance.setSessionCredentials(tel, passWord, sid, partId);
    }

    private void startCheck(String sid, String telNumber, String trueName, String emailAddres,
                            String passidEmailAddress, String aliasEmailAddress) {
        // The application context, not the activity, is what requestAlias receives.
        Context act = getApplication().getApplicationContext();
        // An empty sid skips account setup, alias and folder loading, but still finishes with
        // RESULT_OK.
        if (!TextUtils.isEmpty(sid)) {
            // The contact server domain is derived from the account itself and saved through the
            // application's Preferences.
            mAccount.setContactServer(LibCommon.getHttpUrlDomainByAccount(mAccount),
                    Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
            // 计算邮箱后缀
            int pos = emailAddres.indexOf("@");
            String strPreName = emailAddres.substring(0, pos);
            final String suffix = emailAddres.substring(pos);
            try {
                // 刷新昵称，并在默认签名中加入昵称
                EvtLogUtil.writeLogToFile("onLoginResponse", "end", "truename:" + trueName);
                // The name is set before getDefaultSign is read.
                mAccount.setName(trueName);
                String defaultsign = LibCommon.getDefaultSign(mAccount);
                System.out.println("defaultsign = " + defaultsign + " xyz");
                System.out.println("trueName = " + trueName + " xyz");
                // The nickname is inserted only when the default signature carries the app-name
                // marker. With app name "X" and true name "Tom", "使用X发送" becomes "Tom 使用X发送".
                if (defaultsign.contains(LibCommon.getAppName() + "发送")) {
                    defaultsign = defaultsign.replace("使用" + LibCommon.getAppName() + "发送", trueName + " " + "使用" + LibCommon.getAppName() + "发送");
                    mAccount.setSignInfo(defaultsign);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            // 获取别名
            HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).requestAlias(act, mAccount,
                    emailAddres, new Observer() {

                        @Override
                        public void update(Observable observable, Object data) {
                            // The observer receives a BaseRequestControl.Result, and only a
                            // successful result's data is parsed as JSON with a "var" array.
                            BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                            boolean suc = result.isSuc();
                            try {
                                if (suc) {
                                    JSONObject aliasObj = new JSONObject((String) result.getData());
                                    String formatAlias = "";
                                    String aliasTest = "";
                                    JSONArray aliasArray = (JSONArray) aliasObj.get("var");
                                    int j = aliasArray.length();
                                    for (int i = 0; i < j; i++) {
                                        String item = aliasArray.getString(i);
                                        formatAlias += item + suffix + ";";
                                        // 取第一个非数字的别名
                                        if (!LibCommon.isNumeric(item) && aliasTest.equalsIgnoreCase("")) {
                                            aliasTest = item;
                                        }
                                    }
                                    // When every alias is numeric, the first entry is used
                                    // instead. For ["123"], aliasTest becomes "123".
                                    if (aliasTest == null | aliasTest.equalsIgnoreCase("")
                                            | aliasTest.equalsIgnoreCase("null")) {
                                        if (aliasArray.length() > 0) {
                                            aliasTest = aliasArray.getString((0));
                                        } else {
                                            aliasTest = "";
                                        }
                                    }
                                    // An empty var array leaves aliasTest "" and sets the alias to
                                    // "". Otherwise the alias is the chosen item plus the suffix.
                                    if (aliasTest == null | aliasTest.equalsIgnoreCase("")
                                            | aliasTest.equalsIgnoreCase("null")) {
                                        mAccount.setAlias("");

                                    } else {
                                        mAccount.setAlias(aliasTest + suffix);

                                    }
                                    // The full list is stored even when the array is empty, in
                                    // which case it is "".
                                    mAccount.setAllAliasInfos(formatAlias);
                                    Preferences preferences =
                                            Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
                                    // The number and passid address are saved only when the alias
                                    // request succeeds and its JSON parses.
                                    mAccount.setMobileTelNumber(telNumber, preferences);
                                    mAccount.setPassidEmailAddress(passidEmailAddress, preferences);
                                    LibCommon.bindUid(mAccount);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Listing folders with the new session confirms the login against the server before
            // the dialog returns a result.
            final IMessagingController messagingController =
                    IMessagingControllerFactory.create(mAccount, getApplication());
            if (messagingController != null) {
                messagingController.listFolders(mAccount, true, new MessagingListener() {
                    // A folder-listing failure returns ACTIVITY_FINISH_RESULT instead of
                    // RESULT_OK, so the caller can tell it apart from a successful login.
                    @Override
                    public void listFoldersFailed(Account account, String message) {
                        // setResult comes before finish so the caller receives
                        // ACTIVITY_FINISH_RESULT. The toast is shown after the finish call.
                        setResult(ACTIVITY_FINISH_RESULT);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        UICommon.showShortToast(TipType.warn,
                                getString(com.evledex.thinkmail.R.string.connectserverfail), 0);
                    }

                    @Override
                    public void listFolders(Account account, Folder[] folders) {
                        // When the databases are outdated, the activity does not finish here. The
                        // receiver registered below finishes it on
                        // "DatabaseUpgradeService.upgradeComplete", and onDestroy unregisters it.
                        if (ThinkMailSDKManager.areDatabasesUpToDate()) {
                            // All is well
                            setResult(Activity.RESULT_OK);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            // Start the mail db upgrade service; this activity
                            // finishes itself once the upgrade completes
                            mLocalBroadcastManager = LocalBroadcastManager.getInstance(LoginDialogActivity.this);
                            mBroadcastReceiver = new UpgradeDatabaseBroadcastReceiver();
                            mIntentFilter = new IntentFilter("DatabaseUpgradeService.upgradeProgress");
                            mIntentFilter.addAction("DatabaseUpgradeService.upgradeComplete");
                            mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
                            DatabaseUpgradeService.startService(LoginDialogActivity.this);
                        }
                    }

                });
            }

        } else {
            // The activity finishes without account setup or folder listing, and the caller still
            // receives RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    /**
     * Progress broadcasts are ignored. Only completion sets RESULT_OK and closes the dialog.
     */
    class UpgradeDatabaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Only the two actions added to mIntentFilter in listFolders reach this receiver.
            String action = intent.getAction();

            if ("DatabaseUpgradeService.upgradeProgress".equals(action)) {

            } else if ("DatabaseUpgradeService.upgradeComplete".equals(action)) {
                // The outer instance's setResult is called explicitly because the receiver is an
                // inner class, and RESULT_OK reaches the caller once finish runs.
                LoginDialogActivity.this.setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * autoLogin receives only this activity and the callback. The account argument is used by the
     * caller only to decide that this path runs.
     */
    private void getAuthToken(android.accounts.Account account) {
        UMCSDK.getInstance().autoLogin(this, new CallbackGetAuthToken() {

            @Override
            public void onCallback(boolean succ, String errorCode, String desc, String passId, String authToken,
                                   String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber, String uId) {
                if (succ) {
                    login139init(passId, authToken, tokenNonce, tokenTimeStamp, machineCode);
                } else {
                    // Every failure path logs the user out of UMCSDK before finishing, whatever
                    // the error code.
                    if (errorCode != null && !errorCode.equals("") && errorCode.equals("206")) {
                        // username holds the phone number taken from the SMS route's extras, which
                        // is the name passed to logOut.
                        UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
                        errorTip = getString(R.string.have_no_user);
                        showToast(errorTip);
                        finish();
                    } else if (errorCode != null && !errorCode.equals("") && errorCode.equals("210")) {
                        UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
                        errorTip = getString(R.string.password_error);
                        showToast(errorTip);
                        finish();
                    } else {
                        UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
                        errorTip = getString(R.string.login_failed);
                        showToast(errorTip);
                        finish();
                    }
                }
            }
        });
    }

    private void login139init(final String passId, final String authToken, final String tokenNonce, final String tokenTimeStamp, final String machineCode) {

        // The whole exchange runs on this worker thread, and every outcome reaches the UI only
        // through sendMsg.
        new Thread() {
            public void run() {
                try {
                    // Only the token is URL-encoded. The other values are concatenated into the
                    // query as received.
                    String url = "https://" + LibCommon.getServerHost("mail.10086.cn") + "/s?func=login:sdkLogin&ver=2.0&sourceid=3&appid=YOUR_APP_ID&passid=" + passId + "&token=" + URLEncoder.encode(authToken) + "&token_cnonce=" + tokenNonce + "&token_timestamp=" + tokenTimeStamp + "&machinecode=" + machineCode + "&clientId=YOUR_CLIENT_ID";
                    // An empty or null reply posts the data-exception code, and in that case no
                    // logOut call is made.
                    String requestResultString = UMCAndMiddleWareLoginUtils.sendOauthToken(url);
                    if (requestResultString != null && !requestResultString.equals("")) {
                        // JSONException from the parse or from a missing "code" falls to the
                        // handler at the end, which also posts the data-exception code.
                        JSONObject loginJson = new JSONObject(requestResultString);
                        String code = loginJson.getString("code");
                        Log.i("!!!...xyz...", "code =" + code);
                        if (code != null && !code.equals("")) {
                            // Session and partId are stored before the message is posted, so
                            // startCheck sees the sid already in rb.
                            if (code.equals("S_OK")) {
                                // The success response is parsed into a LoginReturnBean, from
                                // which the partid, sid, RMKEY and number are stored.
                                LoginReturnBean loginReturnBean = UMCAndMiddleWareLoginUtils.analysisLoginJson(requestResultString);
                                saveAuthSharedPrefs(loginReturnBean.getPartid());
                                saveLoginSession(loginReturnBean.getSid(), loginReturnBean.getRmkey(), loginReturnBean.getUerNumber());
                                sendMsg(loginReturnBean, UMC_LOGINMAIL139_SUCCESSFUL);
                            } else if (code.equals("S001")) {
                                sendMsg(null, MIDDLEWARE_LOGIN_USER_PWD_ERROR);
                            } else if (code.equals("S002") || code.equals("S004") || code.equals("S003")) {
                                sendMsg(null, MIDDLEWARE_LOGIN_NO_REGISTER_USER);
                            } else if (code.equals("S011")) {
                                sendMsg(null, MIDDLEWARE_LOGIN_FREQUENTLY);
                            } else if (code.equals("S008")) {
                                sendMsg(null, MIDDLEWARE_LOGIN_SYSTEM_BUSY);
                            } else {
                                UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
                                sendMsg(null, LOGIN_FAIL);
                            }
                        } else {
                            // An empty code string is handled like an unmapped code: logOut, then
                            // LOGIN_FAIL.
                            UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
                            sendMsg(null, LOGIN_FAIL);
                        }
                    } else {
                        sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
                    }
                } catch (JSONException e) {
                    // The stack trace is printed before the dialog closes through the
                    // data-exception branch.
                    e.printStackTrace();
                    sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
                }
            }
        }.start();
    }
}
