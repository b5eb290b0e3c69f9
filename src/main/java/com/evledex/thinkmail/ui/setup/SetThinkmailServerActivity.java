/*
 * Lets the user configure an account's mail servers through two tabs. The web tab takes one host
 * and builds an HTTP provider. The IMAP/POP3 tab has separate receiving and sending fields.
 * onCreate resolves the email and password, finishAutoSetupDefault builds a guessed IMAP/SMTP
 * account in mImapAccount, and initview fills the fields from it, deriving server names and
 * default ports from the type and security labels. Saving on the manual tab checks the receiving
 * server first, then the sending server on its result, tracked by checkSettingFlag across
 * onActivityResult calls, and finally stores the account. The web tab passes mProvider to
 * AccountSetupFactory and saves through accountSetup when request code 1 returns RESULT_OK.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.ConnectionSecurity;
import com.evledex.thinkmail.lib.mail.ServerSettings;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetup;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetupFactory;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick switch handles the tabs, the three choice rows, back and save. The chosen type and
 * security live only in label texts, which later code reads back with contains rather than storing
 * a position.
 */
public class SetThinkmailServerActivity extends ThinkMailBaseActivity implements View.OnClickListener {
    private final static String TAG = "SetThinkmailServerActivity";
    public static final int UMC_LOGIN_REQUEST_CODE = 2;

    private Context mContext;

    /**
     * Intent extra keys written by actionSetThinkmailServerActivity and read in onCreate; the
     * account key carries an account UUID used for the Preferences lookup.
     */
    public static final String EXTRA_LOGIN_ACCOUNT = "loginaccount";
    public static final String EXTRA_LOGIN_ACCOUNT_EMAIL = "loginaccountemail";
    public static final String EXTRA_LOGIN_ACCOUNT_PASSWORD = "loginaccountpasswd";
    /**
     * Step marker for the manual-tab checks: empty when idle, "receiveserver" while the receiving
     * check is pending, "sendserver" while the sending check is pending. onActivityResult branches
     * on it whatever the request code.
     */
    private String checkSettingFlag = "";

    private EditText mEmailtext; //邮箱
    //http
    private EditText mWebServer;  //域名
    private Button mSaveButton;   //下一步
    //imap
    private Account mImapAccount;
    /**
     * Credentials resolved in onCreate; they seed the default account and are handed back to
     * AccountSetupBasics when the user goes back.
     */
    private String mEmail;
    private String mPassword;

    private EditText mRecvAccountedit; //接收邮箱帐号
    private EditText mRecvPasswdedit;
    private EditText mRecvServeredit;
    private EditText mRecvPortedit;

    private EditText mSendAccountedit;
    private EditText mSendPasswdedit;
    private EditText mSendServeredit;
    private EditText mSendPortedit;

    private TextView mTypeSelect;
    private TextView mRecvSecuritySelect;
    private TextView mSendSecuritySelect;

    private LinearLayout mRecvTypelayout;
    private LinearLayout mRecvSecuritylayout;
    private LinearLayout mSendSecuritylayout;

    /**
     * Default ports indexed by the security position used throughout: 0 for the none label, 1 for
     * SSL, 2 for any other label such as TLS. POP3 falls back to 110 at index 2, and IMAP likewise
     * to 143.
     */
    private static final int POP3_PORTS[] = {110, 995, 110};
    private static final int IMAP_PORTS[] = {143, 993, 143};

    /**
     * Parallel to smtpSchemes by the same position: 0 is plain on 25, 1 is SSL on 465, 2 is TLS on
     * 587.
     */
    private static final int smtpPorts[] = {25, 465, 587};

    /**
     * Scheme chosen by the sending security position when the transport URI is built in
     * onActivityResult.
     */
    private static final String smtpSchemes[] = {"smtp", "smtp+ssl", "smtp+tls"};

    /**
     * Only index 0, AUTOMATIC, is read; it becomes the third part of the SMTP user:password:auth
     * string.
     */
    private static final String[] authTypes =
            {"AUTOMATIC", "LOGIN", "PLAIN", "CRAM_MD5"};

    /**
     * Indexed by the receiving security position rpos in onImapNext, in the same order as the port
     * tables.
     */
    private static final ConnectionSecurity[] CONNECTION_SECURITY_TYPES = {
            ConnectionSecurity.NONE,
            ConnectionSecurity.SSL_TLS_REQUIRED,
            ConnectionSecurity.STARTTLS_REQUIRED
    };

    /**
     * Index 0, PLAIN, is the only auth type placed into receiving server settings.
     */
    private static final String[] AUTH_TYPES = { "PLAIN", "CRAM_MD5" };

    /**
     * Account used by the web tab; looked up by UUID in onCreate, and created in finishAutoSetup
     * when that lookup returned null.
     */
    private Account mAccount;
    /**
     * True while the web tab is shown; the save button uses it to choose onHttpNext or onImapNext.
     */
    private boolean mIsHttp = true;

    private View mHttpTabBar;
    private TextView mHttpTabBarTitle;
    private View mHttpTabBarLine;
    private View mImapTabBar;
    private TextView mImapTabBarTitle;
    private View mImapTabBarLine;

    private ImageView mBack;

    private LinearLayout mHttpView;
    private ScrollView mImapView;
    private RelativeLayout progress_lay;

    /**
     * Read after the sending check passes, to decide whether the new account becomes current and
     * the account list opens.
     */
    private boolean mMakeDefault = true;

    /**
     * Set by finishAutoSetup and cleared by onImapNext; onActivityResult saves through it only for
     * request code 1 while it is non-null.
     */
    private AccountSetup accountSetup;
    /**
     * Built by onHttpNext from the web server field and consumed by finishAutoSetup, so onHttpNext
     * must assign it first.
     */
    private Provider mProvider;
    /**
     * Holds the choice dialog being shown so the pick callback can dismiss it; each choice row
     * replaces it.
     */
    private Dialog chooseDialog;

    /**
     * Starts this screen for a result with request code 3; the setResult(RESULT_OK) after the
     * sending server is saved reports success to this caller.
     */
    public static void actionSetThinkmailServerActivity(Activity context, String accountUuid, String email, String passwd) {
        Intent intent = new Intent(context, SetThinkmailServerActivity.class);
        intent.putExtra(SetThinkmailServerActivity.EXTRA_LOGIN_ACCOUNT, accountUuid);
        intent.putExtra(SetThinkmailServerActivity.EXTRA_LOGIN_ACCOUNT_EMAIL, email);
        intent.putExtra(SetThinkmailServerActivity.EXTRA_LOGIN_ACCOUNT_PASSWORD, passwd);
        context.startActivityForResult(intent, 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_server);
        getSupportActionBar().hide();
        mSwipeBackLayout.setEnableGesture(false);
        mContext = this;
        // A missing or unknown UUID gives a null account; then the extras alone supply email and
        // password.
        String accountUuid = getIntent().getStringExtra(EXTRA_LOGIN_ACCOUNT);
        String email = getIntent().getStringExtra(EXTRA_LOGIN_ACCOUNT_EMAIL);
        String password = getIntent().getStringExtra(EXTRA_LOGIN_ACCOUNT_PASSWORD);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        if (mAccount != null) {
            // Values stored on the account win, and the extras fill in only where the stored value
            // is empty.
            mEmail = TextUtils.isEmpty(mAccount.getEmail()) ? email : mAccount.getEmail();
            mPassword = TextUtils.isEmpty(mAccount.getPassword()) ? password : mAccount.getPassword();
        } else {
            mEmail = email;
            mPassword = password;
        }

        mBack = (ImageView) findViewById(R.id.setserver_back);
        mWebServer = (EditText) findViewById(R.id.setserver_webvalue);
        mSaveButton = (Button) findViewById(R.id.setserver_save);

        mHttpTabBar = findViewById(R.id.httpTabBar);
        mHttpTabBarTitle = (TextView) findViewById(R.id.httpTabBarTitle);
        mHttpTabBarLine = findViewById(R.id.httpTabBarLine);
        mHttpView = (LinearLayout) findViewById(R.id.setserver_web);
        mImapTabBar = findViewById(R.id.imapTabBar);
        mImapTabBarTitle = (TextView) findViewById(R.id.imapTabBarTextView);
        mImapTabBarLine = findViewById(R.id.imapTabBarLine);
        mImapView = (ScrollView) findViewById(R.id.setserver_scrollview);

        // These four go to onClick now; initview attaches the three choice rows later.
        mHttpTabBar.setOnClickListener(this);
        mImapTabBar.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);

        // The second element of the split address is taken as the domain, so an address ending in
        // @example.com starts the web field as mail.example.com.
        String[] splitEmail = ThinkMailStringUtils.splitEmail(mEmail);
        String domain = splitEmail[1];
        mWebServer.setText("mail." + domain);

        // The web tab starts selected; initview may switch to the IMAP tab for addresses that
        // LibCommon.isNotOurHttpServer flags.
        mImapTabBarTitle.setSelected(false);
        mImapTabBarLine.setSelected(false);

        mHttpTabBarTitle.setSelected(true);
        mHttpTabBarLine.setSelected(true);
        mHttpTabBarTitle.setText(LibCommon.getAppName());

        // Must run before initview, which dereferences mImapAccount and its URIs.
        finishAutoSetupDefault();

        initview();
    }

    /**
     * Binds the manual-tab fields and fills them from mImapAccount. Both sides get copies of the
     * account name and password, the type and security labels are read from the URI strings,
     * server names are rebuilt from the URI hosts, and ports come from the type and security pair.
     * Then it adds the server watcher and may switch tabs.
     */
    public void initview() {
        mEmailtext = (EditText) findViewById(R.id.emailedit);
        mEmailtext.setText(mImapAccount.getEmail());

        String host = "";
        try {
            // Any failure in this block is caught and printed, leaving host as the empty string
            // for the rules below.
            URI uri = new URI(mImapAccount.getStoreUri());
            splitUserInfo(uri.getUserInfo());
            host = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String recvUri = mImapAccount.getStoreUri();

        mRecvAccountedit = (EditText) findViewById(R.id.recvaccountedit);
        mRecvAccountedit.setText(mImapAccount.getEmail());
        mRecvPasswdedit = (EditText) findViewById(R.id.recvpwdedit);
        mRecvPasswdedit.setText(mImapAccount.getPassword());
        mRecvServeredit = (EditText) findViewById(R.id.recvserveredit);
        mRecvPortedit = (EditText) findViewById(R.id.recvportedit);

        mSendAccountedit = (EditText) findViewById(R.id.sendaccountedit);
        mSendAccountedit.setText(mImapAccount.getEmail());
        mSendPasswdedit = (EditText) findViewById(R.id.sendpwdedit);
        mSendPasswdedit.setText(mImapAccount.getPassword());
        mSendServeredit = (EditText) findViewById(R.id.sendserveredit);
        mSendPortedit = (EditText) findViewById(R.id.sendportedit);

        mRecvTypelayout = (LinearLayout) findViewById(R.id.recvtypelayout);
        mRecvTypelayout.setOnClickListener(this);
        mTypeSelect = (TextView) findViewById(R.id.typeselect);

        mRecvSecuritylayout = (LinearLayout) findViewById(R.id.recvsecuritylayout);
        mRecvSecuritylayout.setOnClickListener(this);
        mRecvSecuritySelect = (TextView) findViewById(R.id.recvsecurityselect);

        mSendSecuritylayout = (LinearLayout) findViewById(R.id.sendsecuritylayout);
        mSendSecuritylayout.setOnClickListener(this);
        mSendSecuritySelect = (TextView) findViewById(R.id.sendsecurityselect);

        // The type label comes from the store URI's leading text; text matching neither imap nor
        // pop3 leaves the layout's default label.
        if (recvUri.toString().startsWith("imap")) {
            mTypeSelect.setText(mContext.getString(R.string.imap));
        } else if (recvUri.toString().startsWith("pop3")) {
            mTypeSelect.setText(mContext.getString(R.string.pop));
        }
        // Security is found by substring anywhere in the whole URI string, with ssl tested before
        // tls, so a URI containing both reads as SSL.
        if (recvUri.toString().contains("ssl")) {
            mRecvSecuritySelect.setText(mContext.getString(R.string.account_setup_incoming_security_ssl_label));
        } else if (recvUri.toString().contains("tls")) {
            mRecvSecuritySelect.setText(mContext.getString(R.string.account_setup_incoming_security_tls_label));
        } else {
            mRecvSecuritySelect.setText(mContext.getString(R.string.account_setup_incoming_security_none_label));
        }

        // The transport URI gets the same substring test for the sending security label.
        String sendUri = mImapAccount.getTransportUri();
        if (sendUri.toString().contains("ssl")) {
            mSendSecuritySelect.setText(mContext.getString(R.string.account_setup_incoming_security_ssl_label));
        } else if (sendUri.toString().contains("tls")) {
            mSendSecuritySelect.setText(mContext.getString(R.string.account_setup_incoming_security_tls_label));
        } else {
            mSendSecuritySelect.setText(mContext.getString(R.string.account_setup_incoming_security_none_label));
        }

        // For POP, whether the host began with pop3 is recorded before the prefixes are stripped,
        // so the rebuilt name keeps pop3. For example, pop3.example.com stays pop3.example.com,
        // while imap.example.com becomes pop.example.com.
        if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {
            host = host.toLowerCase();
            boolean isPOP3 = host.startsWith("pop3");
            host = removePrefix(host);
            // A host that still has a pop prefix after one strip is used as it is; for example,
            // pop.pop.example.com becomes pop.example.com.
            if (host.startsWith("pop.") || host.startsWith("pop3.")) {
                mRecvServeredit.setText(host);
            } else {
                if (isPOP3) {
                    // Hosts that LibCommon.isIp accepts never get a prefix.
                    if (LibCommon.isIp(host)) {
                        mRecvServeredit.setText(host);
                    } else {
                        mRecvServeredit.setText("pop3." + host);
                    }
                } else {
                    if (LibCommon.isIp(host)) {
                        mRecvServeredit.setText(host);
                    } else {
                        mRecvServeredit.setText("pop." + host);
                    }
                }
            }
        } else {
            // IMAP: example.com and imap.example.com both end as imap.example.com, because the
            // existing prefix is stripped and added back once.
            host = removePrefix(host);
            if (host.startsWith("imap.")) {
                mRecvServeredit.setText(host);
            } else {
                if (LibCommon.isIp(host)) {
                    mRecvServeredit.setText(host);
                } else {
                    mRecvServeredit.setText("imap." + host);
                }
            }
        }

        // The default receiving port comes from the type and security labels. For example, IMAP
        // with the SSL label gives IMAP_PORTS[1], 993, and a TLS label falls to index 2.
        if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {
            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                mRecvPortedit.setText("" + POP3_PORTS[0]);
            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                mRecvPortedit.setText("" + POP3_PORTS[1]);
            } else {
                mRecvPortedit.setText("" + POP3_PORTS[2]);
            }
        } else {
            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                mRecvPortedit.setText("" + IMAP_PORTS[0]);
            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                mRecvPortedit.setText("" + IMAP_PORTS[1]);
            } else {
                mRecvPortedit.setText("" + IMAP_PORTS[2]);
            }
        }

        // host is reused here. If the transport URI fails to parse, host keeps the stripped
        // receiving host, and the sending server becomes smtp. plus that name.
        try {
            URI uri = new URI(mImapAccount.getTransportUri());
            host = uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // removePrefix keeps an smtp. prefix, so smtp.example.com passes the next test unchanged,
        // while mail.example.com becomes smtp.mail.example.com.
        host = removePrefix(host);

        if (host.startsWith("smtp.")) {
            mSendServeredit.setText(host);
        } else {
            if (LibCommon.isIp(host)) {
                mSendServeredit.setText(host);
            } else {
                mSendServeredit.setText("smtp." + host);
            }

        }
        // The sending port follows the same position rule: the none label gives 25, SSL gives 465,
        // any other label gives 587.
        if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
            mSendPortedit.setText("" + smtpPorts[0]);
        } else if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
            mSendPortedit.setText("" + smtpPorts[1]);
        } else {
            mSendPortedit.setText("" + smtpPorts[2]);
        }

        // Registered after the fields are filled, so the setText calls above do not fire it. Later
        // setText calls do, including those from the type dialog.
        mRecvServeredit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A server name starting with pop or imap, in any case, flips the type label, and
                // other names keep the current type. The label becomes the literal POP3 or IMAP,
                // and the checks below match it with contains against R.string.pop, so these texts
                // and that resource must stay compatible.
                String text = mRecvServeredit.getText().toString();
                if (text.toLowerCase().startsWith("pop")) {
                    mTypeSelect.setText("POP3");
                } else if (text.toLowerCase().startsWith("imap")) {
                    mTypeSelect.setText("IMAP");
                }

                // Every change to the server text rewrites the port with the default for the
                // current type and security, replacing any port typed before.
                if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {

                    if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                        mRecvPortedit.setText("" + POP3_PORTS[0]);
                    } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                        mRecvPortedit.setText("" + POP3_PORTS[1]);
                    } else {
                        mRecvPortedit.setText("" + POP3_PORTS[2]);
                    }
                } else {
                    if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                        mRecvPortedit.setText("" + IMAP_PORTS[0]);
                    } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                        mRecvPortedit.setText("" + IMAP_PORTS[1]);
                    } else {
                        mRecvPortedit.setText("" + IMAP_PORTS[2]);
                    }
                }

            }
        });

        // The tab listeners were attached in onCreate, so performClick goes through onClick and
        // shows the IMAP panel.
        if (LibCommon.isNotOurHttpServer(mImapAccount.getEmail())) {
            mImapTabBar.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * super finishes this screen first. The basic setup screen is then started again with the same
     * email and password, entering from the left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AccountSetupBasics.actionNewAccount(this, mEmail, mPassword);
        overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Web-tab setup. AccountSetupFactory builds a setup object from mProvider, and a null result
     * does nothing. When finishAutoSetup returns true, initData continues with mAccount. The
     * request code 1 branch of onActivityResult later saves through the same accountSetup field.
     */
    private void finishAutoSetup() {
        String email = mEmail;
        String password = mPassword;
        accountSetup = AccountSetupFactory.newInstance(mProvider, this);
        if (accountSetup != null) {
            if (mAccount == null) {
                mAccount = Preferences.getPreferences(this).newAccount();
            }
            if (accountSetup.finishAutoSetup(mAccount, email, password)) {
                accountSetup.initData(mAccount);
            }
        }
    }

    /**
     * Builds a guessed provider for the manual tab from the email domain alone: IMAP at
     * imap.<domain> on 143 with no security and PLAIN auth, and SMTP at smtp.<domain> on 25 with
     * AUTOMATIC auth. AccountSetupFactory then fills mImapAccount, created here if absent. Any
     * exception, including encoding or URI errors, is only logged.
     */
    private void finishAutoSetupDefault() {
        String email = mEmail;
        String password = mPassword;
        String[] splitEmail = ThinkMailStringUtils.splitEmail(email);
        String domain = splitEmail[1];
        try {
            String userName = email;
            String password2 = password;

            ConnectionSecurity mRecvConnectionSecurity = ConnectionSecurity.NONE;
            String mRecvAuthType = AUTH_TYPES[0];
            Map<String, String> mExtra = null;
            String mRecvType = "IMAP";
            String mRecvServer = "imap." + domain;
            int mRecvPort = IMAP_PORTS[0];
            if (mRecvType.equals("IMAP")) {
                // IMAP-only extras: namespace auto-detection on and an empty path prefix.
                mExtra = new HashMap<String, String>();
                mExtra.put("autoDetectNamespace", Boolean
                        .toString(true)); //是否打开imap 扩展命名空间
                mExtra.put("pathPrefix", "");
            }
            ServerSettings mRecvServerSettings = new ServerSettings(mRecvType, mRecvServer, mRecvPort, mRecvConnectionSecurity, mRecvAuthType, email, password, mExtra);

            String mSendServer = "smtp." + domain;
            int mSendPort = smtpPorts[0];

            String mSendAuthType = authTypes[0];

            // URL-encoding stops a ':' or '@' in the address or password from being read as a
            // separator in the user:password:auth string.
            String username = URLEncoder.encode(userName, "UTF-8");
            String password3 = URLEncoder.encode(password2, "UTF-8");
            String userInfo = username + ":" + password3 + ":" + mSendAuthType;

            // A local Provider, separate from the mProvider field that the web tab fills and
            // finishAutoSetup reads.
            Provider mProvider = new Provider();

            mProvider.id = domain;
            mProvider.label = domain;
            mProvider.domain = domain;
            mProvider.note = null;

            mProvider.incomingUriTemplate = new URI(Store.createStoreUri(mRecvServerSettings));
            mProvider.incomingUsernameTemplate = "$email";

            // Seven-argument URI constructor: scheme, user info, host and port, with no path,
            // query or fragment.
            mProvider.outgoingUriTemplate = new URI(smtpSchemes[0], userInfo, mSendServer,
                    mSendPort, null, null, null);
            mProvider.outgoingUsernameTemplate = "$email";

            AccountSetup accountSetup = AccountSetupFactory.newInstance(mProvider, this);
            if (accountSetup != null) {
                if (mImapAccount == null) {
                    mImapAccount = Preferences.getPreferences(this).newAccount();
                }
                accountSetup.finishAutoSetup(mImapAccount, email, password2);
            }
        } catch (Exception use) {

            LogUtil.e("ThinkMail", "Couldn't urlencode username or password.", use);
        }
    }


    /**
     * http届面下一步
     */
    protected void onHttpNext() {
        // A network is required; when offline, checkIsNetAvailable shows its own toast and nothing
        // else happens.
        String errorTip = "";
        boolean checkNet = checkIsNetAvailable();
        if (checkNet == true) {
            // All spaces are removed, so "mail. example.com" becomes "mail.example.com"; an empty
            // result stops with a toast.
            String server = mWebServer.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(server)) {
                errorTip = "域名不能为空！";
                UICommon.showShortToast(TipType.error, errorTip, 0);
            } else {
                String[] splitEmail = ThinkMailStringUtils.splitEmail(mEmail);
                String domain = splitEmail[1];

                try {
                    mProvider = new Provider();
                    mProvider.id = domain;
                    mProvider.label = domain;
                    mProvider.domain = domain;
                    mProvider.note = null;

                    mProvider.incomingUriTemplate = new URI("http://" + server + "/RmWeb/mail");
                    mProvider.incomingUsernameTemplate = "$email";

                    mProvider.outgoingUriTemplate = new URI("http://" + server + "/RmWeb/mail");
                    mProvider.outgoingUsernameTemplate = "$email";
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                finishAutoSetup();

                if (!errorTip.equalsIgnoreCase("")) {
                    UICommon.showShortToast(TipType.error, errorTip, 0);
                }
            }
        }
    }

    /**
     * IMAP界面下一步
     */
    protected void onImapNext() {
        // Clearing accountSetup keeps a later request code 1 result from saving through the
        // web-tab setup object.
        accountSetup = null;
        String errorTip = "";
        String user = mRecvAccountedit.getText().toString();
        String password = mRecvPasswdedit.getText().toString();
        String server = mRecvServeredit.getText().toString();
        String port = mRecvPortedit.getText().toString();

        // Fields are checked in this order and only the first problem is reported: receiving
        // server, receiving port, receiving password, sending server, sending port, sending
        // password. The account name fields are not required.
        if (TextUtils.isEmpty(server)) {
            errorTip = "接收服务器域名不能为空！";
            UICommon.showShortToast(TipType.error, errorTip, 0);
        } else if (TextUtils.isEmpty(port) || !isNumeric(port)) {
            errorTip = "接收服务器端口号输入有误！";
            UICommon.showShortToast(TipType.error, errorTip, 0);
        } else if (TextUtils.isEmpty(password)) {
            errorTip = "接收服务器密码不能为空！";
            UICommon.showShortToast(TipType.error, errorTip, 0);
        } else if (TextUtils.isEmpty(mSendServeredit.getText().toString())) {
            errorTip = "发送服务器域名不能为空！";
            UICommon.showShortToast(TipType.error, errorTip, 0);
        } else if (TextUtils.isEmpty(mSendPortedit.getText().toString()) || !isNumeric(mSendPortedit.getText().toString())) {
            errorTip = "发送服务器端口号输入有误！";
            UICommon.showShortToast(TipType.error, errorTip, 0);
        } else if (TextUtils.isEmpty(mSendPasswdedit.getText().toString())) {
            errorTip = "发送服务器密码不能为空！";
            UICommon.showShortToast(TipType.error, errorTip, 0);
        } else {
            int mRecvPort = Integer.parseInt(port);
            mImapAccount.setStoreUri(server);
            String mRecvType = "IMAP";
            // Type and security are taken from the label texts, not from the dialog positions.
            if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {
                mRecvType = "POP3";
            } else {
                mRecvType = "IMAP";
            }
            // Position 2 is reached only by a label that is neither none nor SSL. The security
            // dialog never offers such a label; it comes from a TLS label set in initview.
            int rpos = 0;
            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                rpos = 0;
            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                rpos = 1;
            } else {
                rpos = 2;
            }
            ConnectionSecurity mRecvConnectionSecurity = CONNECTION_SECURITY_TYPES[rpos];
            String mRecvAuthType = AUTH_TYPES[0];
            Map<String, String> mExtra = null;
            // No extras here, unlike the IMAP namespace settings in finishAutoSetupDefault;
            // receiving auth is always PLAIN.
            ServerSettings mRecvServerSettings = new ServerSettings(mRecvType, server, mRecvPort, mRecvConnectionSecurity, mRecvAuthType, user, password, mExtra);
            mImapAccount.setStoreUri(Store.createStoreUri(mRecvServerSettings));
            mImapAccount.setCompression("MOBILE", true);
            mImapAccount.setCompression("WIFI", true);
            mImapAccount.setCompression("OTHER", true);
            mImapAccount.setSubscribedFoldersOnly(false);
            // The delete policy follows the type label: ON_DELETE for IMAP, NEVER for POP3; a
            // label matching neither leaves the policy unchanged.
            if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.imap))) {
                mImapAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
            } else if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {
                mImapAccount.setDeletePolicy(Account.DELETE_POLICY_NEVER);
            }

            // Set before the check starts, so that onActivityResult continues with the sending
            // server when this check returns RESULT_OK.
            checkSettingFlag = "receiveserver";
            AccountImapSetupCheckSettings.actionCheckSettings(this, mImapAccount, true, false);

            if (!errorTip.equalsIgnoreCase("")) {
                UICommon.showShortToast(TipType.error, errorTip, 0);
            }
        }
    }

    /**
     * Handles three flows. Request code 1 completes web-tab setup, and UMC_LOGIN_REQUEST_CODE
     * completes an external login. Separately, and whatever the request code, checkSettingFlag
     * advances the manual-tab checks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            //用来配置web协议的服务器时候的回调
            if (resultCode == RESULT_OK && accountSetup != null) {
                accountSetup.saveAccount(mAccount);
                accountSetup.listAccounts();
            } else {
                if (resultCode != 5) {
                    if (resultCode == 3) {
                        String errorStr = "无法连接到" + LibCommon.getAppName() + "服务器";
                        UICommon.showShortToast(TipType.error, errorStr, 0);
                    }
                }
            }
        } else if (requestCode == SetThinkmailServerActivity.UMC_LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (LibCommon.isOAMailType()) {
                    Halls.actionHalls(this);
                } else {
                    Accounts.listAccounts(this, true);
                }
                // Calling overridePendingTransition right after finish sets the exit animation of
                // this screen.
                int s = R.anim.out_to_center_1;
                int e = R.anim.out_to_center;
                finish();
                overridePendingTransition(s, e);
            }
        }

        // The receiving check passed, so the transport URI is built from the sending fields and
        // the sending check starts. A non-OK result leaves the flag unchanged, and pressing save
        // again restarts from the receiving check.
        if (checkSettingFlag.equalsIgnoreCase("receiveserver")) {
            if (resultCode == RESULT_OK) {

                try {
                    String account = mSendAccountedit.getText().toString();
                    String userName = account;
                    // Username and password are URL-encoded with UTF-8 so that a ':' inside them
                    // cannot split the user:password:auth string; the auth part is always
                    // AUTOMATIC.
                    String userName2 = URLEncoder.encode(userName, "UTF-8");
                    String password = URLEncoder.encode(mSendPasswdedit.getText().toString(), "UTF-8");
                    String authenticationType = authTypes[0];

                    String userInfo = userName2 + ":" + password + ":" + authenticationType;

                    // tpos chooses only the scheme here; for example, the SSL label gives
                    // smtp+ssl. The port is the typed value, not smtpPorts[tpos].
                    int tpos = 2;
                    if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                        tpos = 0;
                    } else if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                        tpos = 1;
                    } else {
                        tpos = 2;
                    }

                    // A port too large for int makes parseInt throw; that and any URI error reach
                    // failure, which shows the message while the flag stays at receiveserver.
                    URI uri = new URI(smtpSchemes[tpos], userInfo, mSendServeredit.getText().toString(),
                            Integer.parseInt(mSendPortedit.getText().toString()), null, null, null);
                    mImapAccount.setTransportUri(uri.toString());

                    // Advanced before the check starts, so the next result is handled as the
                    // sending step.
                    checkSettingFlag = "sendserver";
                    AccountImapSetupCheckSettings.actionCheckSettings(this, mImapAccount, false, true);

                } catch (UnsupportedEncodingException enc) {
                    // This really shouldn't happen since the encoding is hardcoded to UTF-8
                    LogUtil.e("ThinkMail", "Couldn't urlencode username or password.", enc);
                } catch (Exception e) {
                    failure(e);
                }
            }
        }
        else if (checkSettingFlag.equalsIgnoreCase("sendserver")) {
            // The sending check passed, so the flag is cleared. Fixed defaults are applied:
            // description equal to the email, notifications, a 30-minute check interval and the
            // folder modes. The account is saved before the server probe.
            if (resultCode == RESULT_OK) {
                checkSettingFlag = "";
                mImapAccount.setDescription(mImapAccount.getEmail());
                mImapAccount.setNotifyNewMail(true);
                mImapAccount.setShowOngoing(true);
                mImapAccount.setAutomaticCheckIntervalMinutes(30);
                ThinkMailSDKManager.setmessageListFooterDisplayCount(50);
                mImapAccount.setFolderPushMode(Account.FolderMode.FIRST_CLASS);
                mImapAccount.setFolderDisplayMode(Account.FolderMode.ALL);
                mImapAccount.save(Preferences.getPreferences(this));

                // The listener adjusts the account and saves it again after the probe succeeds.
                // When isOurServer returns 1, the interval becomes -1 and the UID is bound;
                // otherwise the interval is 30 and the UID is unbound.
                MessagingController mMessagingController =
                        MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication());
                mMessagingController.updateAccountIsOurServer(mImapAccount, new MessagingListener() {
                    @Override
                    public void searchAccountOurServerStarted(Account account) {
                        super.searchAccountOurServerStarted(account);
                    }

                    @Override
                    public void searchAccountOurServerFailed(Account account) {
                        super.searchAccountOurServerFailed(account);
                    }

                    @Override
                    public void searchAccountOurServerSucceed(Account account) {
                        if (mImapAccount
                                .isOurServer(Preferences.getPreferences(
                                        ThinkMailSDKManager.instance.getApplication())) == 1) {
                            mImapAccount.setAutomaticCheckIntervalMinutes(-1);
                            LibCommon.bindUid(mImapAccount);
                        } else {
                            mImapAccount.setAutomaticCheckIntervalMinutes(30);
                            LibCommon.unBindUid(mImapAccount);
                        }
                        mImapAccount.save(Preferences.getPreferences(
                                ThinkMailSDKManager.instance.getApplication()));
                        super.searchAccountOurServerSucceed(account);
                    }
                });

                // Making the account current enables services, selects mImapAccount in preferences
                // and opens the account list.
                if (mMakeDefault) {
                    ThinkMailSDKManager.setServicesEnabled(this);
                    Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
                            .setCurrentAccount(mImapAccount);
                    Accounts.listAccounts(this);
                } else {
                    UICommon.showShortToast(TipType.info, mContext.getString(R.string.modifysuccess), 0);
                }

                // RESULT_OK goes back to the caller that started this screen with request code 3.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
            }
        }
    }

    /**
     * The three choice rows each build a two-entry list of content and checked values and open a
     * single-choice dialog. The dialog callback writes the picked label and recomputes the fields
     * that depend on it.
     */
    @Override
    public void onClick(View view) {
        List<Map<String, Object>> items;
        Map<String, Object> map;
        switch (view.getId()) {
            case R.id.recvtypelayout:
                items = new ArrayList<Map<String, Object>>();
                map = new HashMap<String, Object>();
                map.put("content", mContext.getString(R.string.pop));
                // checked is stored as the string "true" or "false", taken from the current label.
                if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {
                    map.put("checked", "true");
                } else {
                    map.put("checked", "false");
                }
                items.add(map);

                map = new HashMap<String, Object>();
                map.put("content", mContext.getString(R.string.imap));
                if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.imap))) {
                    map.put("checked", "true");
                } else {
                    map.put("checked", "false");
                }
                items.add(map);
                chooseDialog =
                        UICommon.showSingleChooseDialog(this, mContext.getString(R.string.type), items,
                                new SingleChooseCallback() {

                                    @Override
                                    public void executeSingleChoose(String content, int postion) {
                                        // The server is rebuilt from the host of mImapAccount's
                                        // store URI, not from the server field, so a hand-edited
                                        // server name is replaced. These setText calls also fire
                                        // the server watcher, which may flip the label again for
                                        // names starting with pop or imap.
                                        mTypeSelect.setText(content);
                                        String host = "";
                                        try {
                                            URI uri = new URI(mImapAccount.getStoreUri());
                                            host = uri.getHost();
                                        } catch (URISyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        // Same host rules as initview: a pop3 host keeps pop3, and
                                        // hosts that LibCommon.isIp accepts stay bare.
                                        if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {
                                            host = host.toLowerCase();
                                            boolean isPOP3 = host.startsWith("pop3");
                                            host = removePrefix(host);
                                            if (host.startsWith("pop.") || host.startsWith("pop3.")) {
                                                mRecvServeredit.setText(host);
                                            } else {
                                                if (isPOP3) {
                                                    if (LibCommon.isIp(host)) {
                                                        mRecvServeredit.setText(host);
                                                    } else {
                                                        mRecvServeredit.setText("pop3." + host);
                                                    }
                                                } else {
                                                    if (LibCommon.isIp(host)) {
                                                        mRecvServeredit.setText(host);
                                                    } else {
                                                        mRecvServeredit.setText("pop." + host);
                                                    }
                                                }
                                            }

                                            // The port follows the new type and the current
                                            // security label; for example, POP3 with SSL gives
                                            // 995.
                                            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                                                mRecvPortedit.setText("" + POP3_PORTS[0]);
                                            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                                                mRecvPortedit.setText("" + POP3_PORTS[1]);
                                            } else {
                                                mRecvPortedit.setText("" + POP3_PORTS[2]);
                                            }

                                        } else {
                                            host = removePrefix(host);
                                            if (host.startsWith("imap.")) {
                                                mRecvServeredit.setText(host);
                                            } else {
                                                if (LibCommon.isIp(host)) {
                                                    mRecvServeredit.setText(host);
                                                } else {
                                                    mRecvServeredit.setText("imap." + host);
                                                }
                                            }

                                            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                                                mRecvPortedit.setText("" + IMAP_PORTS[0]);
                                            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                                                mRecvPortedit.setText("" + IMAP_PORTS[1]);
                                            } else {
                                                mRecvPortedit.setText("" + IMAP_PORTS[2]);
                                            }
                                        }
                                        chooseDialog.dismiss();
                                    }
                                });
                break;
            // Only none and SSL are offered, so picking either replaces a TLS label set in
            // initview. The port resets for the current type; for example, IMAP with none gives
            // 143.
            case R.id.recvsecuritylayout:
                items = new ArrayList<Map<String, Object>>();
                map = new HashMap<String, Object>();
                map.put("content", mContext.getString(R.string.account_setup_incoming_security_none_label));
                if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                    map.put("checked", "true");
                } else {
                    map.put("checked", "false");
                }
                items.add(map);

                map = new HashMap<String, Object>();
                map.put("content", mContext.getString(R.string.account_setup_incoming_security_ssl_label));
                if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                    map.put("checked", "true");
                } else {
                    map.put("checked", "false");
                }
                items.add(map);
                chooseDialog =
                        UICommon.showSingleChooseDialog(this, mContext.getString(R.string.security), items,
                                new SingleChooseCallback() {

                                    public void executeSingleChoose(String content, int postion) {
                                        mRecvSecuritySelect.setText(content);
                                        if (mTypeSelect.getText().toString().contains(mContext.getString(R.string.pop))) {

                                            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                                                mRecvPortedit.setText("" + POP3_PORTS[0]);
                                            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                                                mRecvPortedit.setText("" + POP3_PORTS[1]);
                                            } else {
                                                mRecvPortedit.setText("" + POP3_PORTS[2]);
                                            }
                                        } else {
                                            if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                                                mRecvPortedit.setText("" + IMAP_PORTS[0]);
                                            } else if (mRecvSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                                                mRecvPortedit.setText("" + IMAP_PORTS[1]);
                                            } else {
                                                mRecvPortedit.setText("" + IMAP_PORTS[2]);
                                            }
                                        }
                                        chooseDialog.dismiss();
                                    }
                                });
                break;
            // Sending security offers the same two choices, and the port resets to 25 or 465; only
            // a label that is neither, left from initview, keeps index 2 and 587.
            case R.id.sendsecuritylayout:
                items = new ArrayList<Map<String, Object>>();
                map = new HashMap<String, Object>();
                map.put("content", mContext.getString(R.string.account_setup_incoming_security_none_label));
                if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                    map.put("checked", "true");
                } else {
                    map.put("checked", "false");
                }
                items.add(map);

                map = new HashMap<String, Object>();
                map.put("content", mContext.getString(R.string.account_setup_incoming_security_ssl_label));
                if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                    map.put("checked", "true");
                } else {
                    map.put("checked", "false");
                }
                items.add(map);

                chooseDialog =
                        UICommon.showSingleChooseDialog(this, mContext.getString(R.string.security), items,
                                new SingleChooseCallback() {

                                    public void executeSingleChoose(String content, int postion) {
                                        mSendSecuritySelect.setText(content);
                                        if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_none_label))) {
                                            mSendPortedit.setText("" + smtpPorts[0]);
                                        } else if (mSendSecuritySelect.getText().toString().contains(mContext.getString(R.string.account_setup_incoming_security_ssl_label))) {
                                            mSendPortedit.setText("" + smtpPorts[1]);
                                        } else {
                                            mSendPortedit.setText("" + smtpPorts[2]);
                                        }
                                        chooseDialog.dismiss();
                                    }
                                });
                break;
            case R.id.setserver_back://返回
                onBackPressed();
                break;

            // Each tab sets the selected state of its own title and underline, clears the other's,
            // and swaps which panel is visible; mIsHttp records which one the save button serves.
            case R.id.httpTabBar:
                mIsHttp = true;
                mImapTabBarTitle.setSelected(false);
                mImapTabBarLine.setSelected(false);
                mImapView.setVisibility(View.GONE);
                mHttpTabBarTitle.setSelected(true);
                mHttpTabBarLine.setSelected(true);
                mHttpView.setVisibility(View.VISIBLE);
                break;

            case R.id.imapTabBar:
                mIsHttp = false;
                mImapTabBarTitle.setSelected(true);
                mImapTabBarLine.setSelected(true);
                mImapView.setVisibility(View.VISIBLE);
                mHttpTabBarTitle.setSelected(false);
                mHttpTabBarLine.setSelected(false);
                mHttpView.setVisibility(View.GONE);
                break;

            case R.id.setserver_save://下一步
                if (mIsHttp) {
                    onHttpNext();
                }
                else {
                    onImapNext();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lowercases the host and strips at most one each of pop., pop3. and imap., tested in that
     * order. So "POP.imap.example.com" becomes "example.com", while smtp. and other prefixes stay.
     */
    private String removePrefix(String host) {
        String result = host.toLowerCase();
        if (result.startsWith("pop.")) {
            result = result.substring(4);
        }
        if (result.startsWith("pop3.")) {
            result = result.substring(5);
        }
        if (result.startsWith("imap.")) {
            result = result.substring(5);
        }
        return result;
    }

    /**
     * Splits a colon-separated user info into its first and last parts.
     *
     * @param userinfo The serialized user info
     * @return the first part and the last part, empty strings where missing
     */
    private String[] splitUserInfo(String userinfo) {
        // For example, "user:secret:PLAIN" gives ["user", "PLAIN"], and "user" alone gives
        // ["user", ""]; a null argument throws from split.
        String[] retParts = new String[2];
        String[] emailParts = userinfo.split(":");
        retParts[0] = emailParts.length > 0 ? emailParts[0] : "";
        retParts[1] = emailParts.length > 1 ? emailParts[emailParts.length - 1] : "";
        return retParts;
    }

    /**
     * 判断网络是否可用
     */
    private boolean checkIsNetAvailable() {
        // When offline, the have_no_net message is shown through showToast and false is returned,
        // so callers stop.
        boolean isNetAvailable = Util.isNetworkAvailable(SetThinkmailServerActivity.this);
        if (!isNetAvailable) {
            String errorTip = getString(R.string.have_no_net);
            showToast(errorTip);
            return false;
        }
        return true;
    }

    private void failure(Exception use) {
        LogUtil.e("ThinkMail", "Failure", use);
        // The exception message is formatted into the account_setup_bad_uri string and shown as a
        // long warning toast.
        String toastText = getString(R.string.account_setup_bad_uri, use.getMessage());
        UICommon.showLongToast(TipType.warn, toastText, 0);
    }

    /**
     * 设置错误提示
     *
     * @param errorString 错误提示内容
     */
    private void showToast(String errorString) {
        // Empty messages are skipped, so callers may pass a tip that was never set.
        if (!errorString.equalsIgnoreCase("")) {
            UICommon.showShortToast(TipType.error, errorString, 0);
        }
    }

    /**
     * Walks from the last character down, and every character must satisfy Character.isDigit. So
     * "587" gives true, "58a" false, and an empty string true, which is why callers test emptiness
     * first. Digit strings beyond int range pass here but make Integer.parseInt throw.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
