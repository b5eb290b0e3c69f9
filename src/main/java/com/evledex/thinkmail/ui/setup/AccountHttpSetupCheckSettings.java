/*
 * Drives the account-verification screen shown after setup: it logs in over HTTP, then loads the
 * account's profile, aliases and folders, and finishes with a result code. startCheck sends the
 * login and arms a timeout runnable that cancels and resends the request, with a limit on retries;
 * the shared lgret flag stops the retries once the server answers. A successful login with a
 * session id sets up contacts, name, phone and signature, then starts the attribute, alias and
 * folder requests at the same time. Folder listing ends the screen, first waiting for a database
 * upgrade broadcast when the databases are out of date.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactPersonalControl;
import com.evledex.thinkmail.lib.service.DatabaseUpgradeService;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers read the finish codes: RESULT_OK after folders load (and any database upgrade ends),
 * ACTIVITY_FINISH_RESULT for login, folder or timeout failures, and 3 when a login error comes for
 * a domain with no known provider.
 */
public class AccountHttpSetupCheckSettings extends Activity implements View.OnClickListener {
    /**
     * Only used by setMessage to post label updates; the login timeout uses the separate handler
     * field.
     */
    private Handler mHandler = new Handler();
    protected static final String EXTRA_ACCOUNT = "account";
    protected static final String EXTRA_CHECK_INCOMING = "checkIncoming";
    protected static final String EXTRA_CHECK_OUTGOING = "checkOutgoing";
    protected Account mAccount;
    private boolean mCanceled;
    private boolean mDestroyed;
    private boolean mCheckIncoming;
    private boolean mCheckOutgoing;
    private RelativeLayout progressLay;
    private TextView mMessageView;
    private ProgressBar mProgressBar;
    private Handler handler = new Handler();
    /**
     * Number of timeout retries already made; reset to 0 in onCreate and again when the retries
     * run out.
     */
    private int trynums = 0;
    /**
     * With a value of 2, the first two timeouts each resend the login (trynums 0→1, then 1→2), and
     * the next timeout with no response gives up.
     */
    private final int MAX_TRY_NUM = 2;
    /**
     * Set by either login callback so the timeout runnable stops retrying; never reset, so any
     * later timeout does nothing.
     */
    private boolean lgret = false;
    /**
     * Delay in milliseconds before the timeout runnable checks for a login response (30 seconds).
     */
    private int defaulttimeout = 30000;

    public static final int ACTIVITY_REQUEST_CODE = 1;
    public static final int ACTIVITY_FINISH_RESULT = 5;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected UpgradeDatabaseBroadcastReceiver mBroadcastReceiver;
    protected IntentFilter mIntentFilter;

    /**
     * Static launcher that shares the class name; the caller gets the outcome in onActivityResult
     * under ACTIVITY_REQUEST_CODE.
     */
    public static void AccountHttpSetupCheckSettings(Activity context, Account account) {
        Intent i = new Intent(context, AccountHttpSetupCheckSettings.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // Saves the registration copy so onCreate can still find the account through
        // Account.getRegister when Preferences does not hold it yet.
        account.saveRegister(Preferences.getPreferences(context));
        context.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.theme_blue);
        setContentView(R.layout.account_setup_check_settings);
        getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
        // Clears the broadcast fields so onDestroy only unregisters when the database-upgrade
        // branch registered a receiver.
        mLocalBroadcastManager = null;
        mBroadcastReceiver = null;
        mIntentFilter = null;
        trynums = 0;
        progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
        mMessageView = (TextView) findViewById(R.id.progress_message);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
        findViewById(R.id.cancel).setOnClickListener(this);
        // The cancel button is wired to onClick but hidden, so the user cannot start onCancel from
        // this layout.
        findViewById(R.id.cancel).setVisibility(View.GONE);
        setMessage(R.string.account_setup_check_settings_retr_info_msg);
        mProgressBar.setIndeterminate(true);
        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        // A new account may exist only as a saved registration and not yet in Preferences, so
        // lookup falls back to that copy.
        if (mAccount == null) {
            mAccount = Account.getRegister(Preferences.getPreferences(this), accountUuid);
        }
        mCheckIncoming = getIntent().getBooleanExtra(EXTRA_CHECK_INCOMING, false);
        mCheckOutgoing = getIntent().getBooleanExtra(EXTRA_CHECK_OUTGOING, false);

        // Verification starts at once; there is no step for the user to confirm.
        startCheck();
    }

    /**
     * Starts the login; the timeout runnable retries it up to MAX_TRY_NUM times.
     */
    public void startCheck() {
        // Clearing any pending timeout before posting a new one restarts the wait for each
        // attempt; a logging failure is swallowed so it cannot block the login.
        try {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, defaulttimeout);
            EvtLogUtil.writeLogToFile("startCheck", "start", "email:" + mAccount.getEmail());
        } catch (Exception e) {
        }

        // The application context is used for requests and callbacks, since the request can
        // outlive a single attempt.
        final Context act = getApplication().getApplicationContext();
        HttpMailController.getInstance(act).requestLogin(act, mAccount,
                new LoginRequestListener() {
                    @Override
                    public void onLoginResponse(HashMap<String, String> response) {
                        // Marks that the server answered, so the pending timeout runnable does
                        // nothing when it fires.
                        lgret = true;
                        // Turns on the upload flag for usage statistics as soon as any login
                        // response arrives, even before the session id is checked.
                        DataStatisticsManager.setDataStatisticsToServerFlag(act, true);
                        String sid;
                        try {
                            EvtLogUtil.writeLogToFile("startCheck", "end", "email:"
                                    + mAccount.getEmail() + "/summary:" + response.get("summary"));
                        } catch (Exception e) {
                        }
                        // A present, non-empty session id means a successful login; a missing or
                        // empty one goes to the else branch, which ends with
                        // ACTIVITY_FINISH_RESULT.
                        sid = response.get("sid");
                        if (!TextUtils.isEmpty(sid)) {
                            // Contact
                            mAccount.setContactServer(LibCommon.getHttpUrlDomainByAccount(mAccount),
                                    Preferences.getPreferences(ThinkMailSDKManager.instance
                                            .getApplication()));
                            ContactPersonalControl mContol = new ContactPersonalControl(
                                    ThinkMailSDKManager.instance.getApplication(), mAccount,
                                    null);
                            // Starts the contact login with the same account once the contact
                            // server has been set from the account's HTTP domain.
                            mContol.login(mAccount);

                            String number = response.get("mobileNumber");
                            String truename = response.get("trueName");
                            String email = mAccount.getEmail();
                            int pos = email.indexOf("@");
                            String user = email.substring(0, pos);
                            String domain = email.substring(pos);
                            try {
                                EvtLogUtil.writeLogToFile("onLoginResponse", "end", "truename:"
                                        + truename);
                                mAccount.setName(truename);
                                Preferences preferences = Preferences
                                        .getPreferences(ThinkMailSDKManager.instance
                                                .getApplication());
                                mAccount.setMobileTelNumber(number, preferences);

                                // When the default signature still has the stock app-name sending
                                // line, the server's true name is put before it with a space; a
                                // null name leaves it unchanged apart from the space. A failure
                                // here is swallowed so the setup goes on.
                                String defaultsign = LibCommon.getDefaultSign(mAccount);
                                if (defaultsign.contains("Best Regards,\n使用" + LibCommon.getAppName()
                                        + "发送")) {
                                    mAccount.setSignInfo(defaultsign.replace("使用"
                                            + LibCommon.getAppName() + "发送", (truename == null ? ""
                                            : truename)
                                            + " 使用" + LibCommon.getAppName() + "发送"));
                                }

                            } catch (Exception e) {
                            }
                            // Only for the mail type this LibCommon check detects, the account
                            // attributes are fetched to confirm phone authentication; this runs
                            // next to the alias and folder requests, not before them.
                            if (LibCommon.isSuNingWorkMailType()) {
                                // 移动用户获取认证接口
                                HttpMailController.getInstance(
                                        ThinkMailSDKManager.instance.getApplication())
                                        .getAttrs(act, mAccount, new Observer() {

                                            @Override
                                            public void update(Observable observable, Object data) {
                                                BaseRequestControl.Result result = (BaseRequestControl.Result) data;

                                                try {
                                                    JSONObject jsonObject = new JSONObject(
                                                            (String) result.getData());
                                                    JSONObject j_obj = (JSONObject) jsonObject
                                                            .get("var");
                                                    // Only a "_custom_phone_permission" value of exactly
                                                    // "1" in the "var" object keeps the screen open; a
                                                    // missing, null or different value ends the screen
                                                    // with a warning and no result set here.
                                                    if (j_obj
                                                            .isNull("_custom_phone_permission")
                                                            || !j_obj.getString(
                                                                    "_custom_phone_permission")
                                                                    .equals("1")) {
                                                        finish();
                                                        overridePendingTransition(
                                                                android.R.anim.fade_in, android.R.anim.fade_out);
                                                        UICommon.showLongToast(
                                                                TipType.warn,
                                                                getString(R.string.user_cellphone_authentication_fail),
                                                                0);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, "getAttrs");
                            }

                            // Fetches the server's alias list and stores the chosen default alias
                            // and the full list on the account; a failed result leaves both
                            // unchanged.
                            HttpMailController.getInstance(
                                    ThinkMailSDKManager.instance.getApplication())
                                    .requestAlias(act, mAccount, email, new Observer() {

                                        @Override
                                        public void update(Observable observable, Object data) {
                                            BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                            try {
                                                EvtLogUtil.writeLogToFile("requestAlias", "end",
                                                        "result:" + result.isSuc());
                                                if (result.isSuc()) {
                                                    JSONObject jsonObject = new JSONObject(
                                                            (String) result.getData());
                                                    JSONArray j_array = (JSONArray) jsonObject
                                                            .get("var");
                                                    // The default alias becomes the first non-numeric
                                                    // alias; every alias, numeric or not, goes into the
                                                    // list.
                                                    String defAlias = "";
                                                    String aliasinfos = "";
                                                    for (int i = 0; i < j_array.length(); i++) {
                                                        String alias = j_array.getString(i);
                                                        EvtLogUtil.writeLogToFile("requestAlias",
                                                                "end", "alias" + i + ":" + alias);
                                                        aliasinfos += (alias + domain + ";");// 即使数字也可以发送
                                                        // The equalsIgnoreCase check keeps the first
                                                        // non-numeric match, so for "123", "bob", "amy" the
                                                        // default is "bob".
                                                        if (!LibCommon.isNumeric(alias)
                                                                && defAlias.equalsIgnoreCase("")) {
                                                            defAlias = alias;
                                                        }
                                                    }

                                                    // When every alias is numeric, the first entry is
                                                    // used instead: ["123"] gives default "123"; an
                                                    // empty array keeps it empty.
                                                    if (defAlias == null
                                                            | defAlias.equalsIgnoreCase("")
                                                            | defAlias.equalsIgnoreCase("null")) {
                                                        if (j_array.length() > 0) {
                                                            defAlias = j_array.getString(0);
                                                        } else {
                                                            defAlias = "";
                                                        }
                                                    }
                                                    // A literal "null" string counts as no alias, so the
                                                    // account alias is cleared rather than set to
                                                    // "null@domain".
                                                    if (defAlias != null &&
                                                            !defAlias.equalsIgnoreCase("") &&
                                                            !defAlias.equalsIgnoreCase("null")) {
                                                        mAccount.setAlias(defAlias + domain);
                                                    } else {
                                                        mAccount.setAlias("");
                                                    }
                                                    // The full list is saved even when it is empty,
                                                    // which replaces any earlier list.
                                                    mAccount.setAllAliasInfos(aliasinfos);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            // 取邮箱文件夹
                            IMessagingController msgController = IMessagingControllerFactory
                                    .create(mAccount, getApplication());
                            // The factory may return null; then no folder listing runs, and the
                            // screen stays open unless another callback finishes it.
                            if (null != msgController) {
                                EvtLogUtil.writeLogToFile("listFolders", "start",
                                        "email:" + mAccount.getEmail());
                                msgController.listFolders(mAccount, true, new MessagingListener() {
                                    @Override
                                    public void listFoldersFailed(Account account, String message) {
                                        EvtLogUtil.writeLogToFile("listFolders", "fail",
                                                "email:" + mAccount.getEmail());

                                        // Folder listing failure ends setup with
                                        // ACTIVITY_FINISH_RESULT even though the login itself
                                        // worked.
                                        setResult(ACTIVITY_FINISH_RESULT);
                                        finish();
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        UICommon.showShortToast(TipType.warn,
                                                getString(R.string.connectserverfail), 0);
                                    }

                                    @Override
                                    public void listFolders(Account account, Folder[] folders) {
                                        EvtLogUtil.writeLogToFile("listFolders", "success",
                                                "email:" + mAccount.getEmail());
                                        // Setup ends with RESULT_OK right away only when the
                                        // databases are current; otherwise it waits for the
                                        // upgrade service to report completion.
                                        if (ThinkMailSDKManager.areDatabasesUpToDate()) {
                                            setResult(RESULT_OK);
                                            finish();
                                            overridePendingTransition(android.R.anim.fade_in,
                                                    android.R.anim.fade_out);
                                        } else {
                                            // Registers for both upgrade actions before the
                                            // service starts, so a fast completion broadcast is
                                            // not missed; onDestroy unregisters this receiver.
                                            mLocalBroadcastManager = LocalBroadcastManager
                                                    .getInstance(AccountHttpSetupCheckSettings.this);
                                            mBroadcastReceiver = new UpgradeDatabaseBroadcastReceiver();

                                            mIntentFilter = new IntentFilter(
                                                    "DatabaseUpgradeService.upgradeProgress");
                                            mIntentFilter
                                                    .addAction("DatabaseUpgradeService.upgradeComplete");
                                            mLocalBroadcastManager.registerReceiver(
                                                    mBroadcastReceiver, mIntentFilter);
                                            DatabaseUpgradeService
                                                    .startService(AccountHttpSetupCheckSettings.this);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A response with no session id is treated as failure; no message is
                            // shown here.
                            setResult(ACTIVITY_FINISH_RESULT);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }

                    @Override
                    public void onLoginErrorResponse(VolleyError error) {
                        // An error response also stops the timeout retries.
                        lgret = true;
                        UMCAndMiddleWareLoginUtils spnHelper = new UMCAndMiddleWareLoginUtils();
                        String[] emailInfo = ThinkMailStringUtils.splitEmail(mAccount.getEmail());
                        // Index 1 of splitEmail is taken as the domain used for the provider
                        // lookup below.
                        String domain = emailInfo[1];
                        // Any subdomain of this provider domain is folded into the base domain, so
                        // the providers table needs only one entry for it.
                        if (domain.trim().endsWith("chinamobile.com")) {// 所有.chinamobile.com邮箱按chinamobile.com处理
                            domain = "chinamobile.com";
                        }
                        // Looks the domain up in the bundled providers table to tell known
                        // providers from unknown ones.
                        Provider mProvider = spnHelper.findProviderForDomain(act, domain,
                                R.xml.providers);
                        // An unknown domain (outside the mail type LibCommon checks here) returns
                        // result 3 with no toast; every other error returns ACTIVITY_FINISH_RESULT
                        // with a message.
                        if (mProvider == null && !LibCommon.isSuNingMailType()) {
                            setResult(3);
                        } else {
                            setResult(ACTIVITY_FINISH_RESULT);
                            // Unknown-host and end-of-stream causes, matched on the cause's text,
                            // get the generic connect-failure toast; other errors show the
                            // server's message.
                            Throwable cause = error.getCause();
                            if (cause != null &&
                                    (cause.toString().contains("java.net.UnknownHostException") || cause
                                            .toString().contains("java.io.EOFException"))) {
                                UICommon.showShortToast(TipType.warn,
                                        getString(R.string.connectserverfail), 0);
                            } else {
                                Log.e("SetupCheckSettings", "[error]" + error.getMessage());
                                UICommon.showShortToast(TipType.error, error.getMessage(), 0);
                            }
                        }
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onLoginSpNeedVerifyCode() {
                        // Neither lgret nor the result is set here, so the screen stays open and
                        // the timeout runnable can still resend the login.
                        UICommon.showShortToast(TipType.error, R.string.login_manytimes, 0);
                        try {
                            Context ctx = ThinkMailSDKManager.instance.getApplication()
                                    .getApplicationContext();
                            Intent changeIntent = new Intent();
                            changeIntent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
                            changeIntent.putExtra("account", mAccount.getEmail());
                            ctx.sendOrderedBroadcast(changeIntent, null);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Timeout handler that runs defaulttimeout after an attempt: while no response has come it
     * cancels the pending login and retries, and after MAX_TRY_NUM retries it shows a failure and
     * finishes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // startCheck posts a fresh timeout too, so the retry count, not the number of pending
            // posts, decides when to stop.
            if (trynums < MAX_TRY_NUM && (lgret == false)) {
                trynums++;
                Context act = getApplication().getApplicationContext();
                HttpMailController.getInstance(act).cancelLogin();
                startCheck();
                handler.postDelayed(this, defaulttimeout);
            } else if (trynums >= MAX_TRY_NUM && (lgret == false)) {
                handler.removeCallbacks(runnable);
                Context act = getApplication().getApplicationContext();
                HttpMailController.getInstance(act).cancelLogin();
                trynums = 0;
                UICommon.showShortToast(TipType.warn,
                        getString(R.string.connectserverfail), 0);
                setResult(ACTIVITY_FINISH_RESULT);
                finish();
            }
        }
    };

    /**
     * Posts the text change to the main-thread handler so it can be called from any thread.
     */
    private void setMessage(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update once the activity is destroyed, since the post may run after
                // onDestroy.
                if (mDestroyed) {
                    return;
                }
                AccountHttpSetupCheckSettings.this.mMessageView.setText(getString(resId));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mCanceled = true;
        // The receiver is only registered in the database-upgrade branch, so both fields are
        // null-checked before unregistering.
        if (mLocalBroadcastManager != null && mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Only sets the canceled flag and shows the canceling message; it does not stop the login
     * request or the timeout.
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
        }
    }

    /**
     * Listens for the upgrade service's local broadcasts; only completion finishes the screen,
     * with RESULT_OK.
     */
    class UpgradeDatabaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Progress broadcasts are accepted but ignored, so the screen keeps its current
            // message until completion.
            if ("DatabaseUpgradeService.upgradeProgress".equals(action)) {
            }
            else if ("DatabaseUpgradeService.upgradeComplete".equals(action)) {
                AccountHttpSetupCheckSettings.this.setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        }
    }
}
