/*
 * Runs the email login screen: it collects an address and password, suggests full addresses from
 * the app type's domain list while the user types, then resolves mail server settings for the
 * domain and hands the account to the next setup step. onCreate wires the views and listeners and
 * applies per-app-type branding. The next button leads to onNext, which validates the input and
 * picks one of three routes: a UMC or middleware login through LoginDialogActivity, a provider
 * lookup finished by finishAutoSetup, or a generated IMAP/SMTP provider built by
 * finishAutoSetupDefault. mAccount and mProvider are shared by these steps and kept across
 * recreation by onSaveInstanceState. onActivityResult ends the flow by saving the account, falling
 * back to manual setup, or closing, based on the request and result codes.
 */
package com.evledex.thinkmail.ui.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.helper.Utility;
import com.evledex.thinkmail.lib.mail.ConnectionSecurity;
import com.evledex.thinkmail.lib.mail.ServerSettings;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.eventbus.AccountChangeEvent;
import com.evledex.thinkmail.ui.eventbus.NetDiskRefreshEvent;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetup;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetupFactory;
import com.evledex.thinkmail.ui.setup.suning.SuningPhoneCheckActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Login screen: prompts the user for the email address and password and looks
 * up the provider settings for the domain the user specified.
 */
public class AccountSetupBasics extends ThinkMailBaseActivity implements OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = AccountSetupBasics.class.getSimpleName();

	private EditText mEmailView;
	private ListView domainlistview;
	private EditText mPasswordView;
	private CheckBox cbox_htpps;
	private Button mNextButton;
	private Account mAccount;
	private Provider mProvider;
	/**
	 * Used only by onNext, to check the address syntax after a bare name has had the default
	 * domain appended.
	 */
	private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
	private Preferences mPreferences;
	private static final String STATE_KEY_PROVIDER = "com.evledex.thinkmail.AccountSetupBasics.provider";
	/**
	 * onSaveInstanceState stores only the account UUID under this key, and onCreate looks the
	 * Account up again through Preferences.
	 */
	private static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";
	/**
	 * These extras are written by the three-argument actionNewAccount and read at the end of
	 * onCreate to prefill the two fields.
	 */
	private static final String EXTRA_ACCOUNT_EMAIL = "accountemail";
	private static final String EXTRA_ACCOUNT_PASSWORD = "accountpasswd";
	private DomainsAdapter domainadapter;

	private ImageView imageView;// 首页顶部背景图片
	private AccountSetup accountSetup;
	private ImageView btn_show;// 显示或隐藏密码
	private RelativeLayout backButton;
	private RelativeLayout mEditLayout;// 背景图片
	private ImageView loginCloadButton;
	/**
	 * Set just before a chosen suggestion is written into the email field. The next onTextChanged
	 * call then consumes it, skipping one rebuild of the suggestion list, and clears it.
	 */
	private boolean isSelectItem;
	private ImageView mTitleBg;
	private ImageView mImageSeparate;
	private RelativeLayout mActivityRootView;
	private TextView suning_activation_text;// 苏宁激活帐号按钮
	private TextView mTitleText;
	private TextView tv_line;
	private TextView tv_domain;
	private TextView txv_login_forgotpw;
	private TextView txv_login_register;
	private ImageView mTopLogo;
	private RelativeLayout login_lay;
	/**
	 * Existing accounts, loaded in onCreate and used only to decide whether the Suning domain hint
	 * is shown.
	 */
	private Account[] accounts;

	private Context context;

	private static final int DIALOG_NOTE = 1;

	/**
	 * onTextChanged either appends each entry to the typed text or keeps the entries that start
	 * with the typed text from '@' onward. Both branches therefore produce whole addresses only
	 * when the entries begin with '@'.
	 */
	private String[] defaultDomains = AppTypeManager.getAppType().getDomainsArray();
	/**
	 * Backing list shared by reference with DomainsAdapter. The TextWatcher clears and refills it
	 * in place, so the adapter shows the new contents after notifyDataSetChanged. An entry may
	 * hold "address|label", and only the part before '|' is an address.
	 */
	private ArrayList<String> domains = new ArrayList<String>();

	private static final int MIDDLEWARE_LOGIN_DATA_EXCEPTION = 65944;// 中间件返回数据异常
	private static final int UMC_LOGINMAIL139_SUCCESSFUL = 65940;// UMC登录139成功
	private static final int MIDDLEWARE_LOGIN_RETURN_SUCC = 65941;// 中间件登录返回登录成功
	private static final int MIDDLEWARE_LOGIN_FREQUENTLY = 65943;// 登录太频繁
	private static final int MIDDLEWARE_LOGIN_USER_PWD_ERROR = 65942;// 中间件登录密码错误或用户名不存在

	private UMCAndMiddleWareLoginUtils utils = new UMCAndMiddleWareLoginUtils();
	/**
	 * Request code whose RESULT_OK makes onActivityResult save the account as a 139 login, list
	 * accounts and close this screen.
	 */
	public static final int UMC_LOGIN_REQUEST_CODE = 2;
	/**
	 * Checked as a result code, not a request code: under request code 1 it opens
	 * SetThinkmailServerActivity with mAccount's details.
	 */
	public static final int UMC_LOGIN_REQUEST_CODE_ERROR = 3;
	private String errorTip = "";
	/**
	 * Filled from an intent extra in onCreate. When non-empty, the email field is locked to this
	 * address.
	 */
	private String sessionInvaliadEmailAddress ="";

	public static void actionNewAccount(Activity act) {
		Intent intent = new Intent(act, AccountSetupBasics.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of this screen in the task and
		// removes the screens above it, instead of stacking a second login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
	}

	/**
	 * 带入邮箱帐号和密码打开此界面
	 * 
	 * @param act
	 * @param account
	 * @param passwd
	 */
	public static void actionNewAccount(Activity act, String account, String passwd) {
		Intent intent = new Intent(act, AccountSetupBasics.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_ACCOUNT_EMAIL, account);
		intent.putExtra(EXTRA_ACCOUNT_PASSWORD, passwd);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
	}

	/**
	 * Starts the target screen, then finishes this one 500 ms later through a Handler on the main
	 * thread, so going back from the target does not return here.
	 */
	private void forwardActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.in_from_center_1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_basics);
		getSupportActionBar().hide();
		// Swipe-to-go-back is turned off for this screen.
		mSwipeBackLayout.setEnableGesture(false);
		context = AccountSetupBasics.this;
		mPreferences = Preferences.getPreferences(this);
		// These extras are applied only at the end of onCreate. setText fires the TextWatcher,
		// which reads tv_domain, and tv_domain is not looked up until later.
		String email = getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL);
		String password = getIntent().getStringExtra(EXTRA_ACCOUNT_PASSWORD);
		loginCloadButton = (ImageView) findViewById(R.id.btn_close);
		loginCloadButton.setOnClickListener(this);
		isSelectItem = false; // 选中邮箱方式加一个判断
		mEmailView = (EditText) findViewById(R.id.login_account_email);
		if (LibCommon.isShunFengMailType()) {// 顺丰邮箱账号输入框提示
			mEmailView.setHint("请输入SFmail邮箱帐号");
		}
		txv_login_forgotpw = (TextView) findViewById(R.id.txv_login_forgotpw);
		txv_login_forgotpw.setOnClickListener(this);
		txv_login_register = (TextView) findViewById(R.id.txv_login_register);
		txv_login_register.setOnClickListener(this);
		login_lay = (RelativeLayout) findViewById(R.id.login_lay);
		login_lay.setOnClickListener(this);

		domainlistview = (ListView) findViewById(R.id.domainlistview);
		// The adapter and the TextWatcher share the same domains list.
		domainadapter = new DomainsAdapter(this, domains);
		domainlistview.setAdapter(domainadapter);
		domainlistview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				switch (scrollState) {
				// A fling on the suggestion list hides the soft keyboard so more suggestions are
				// visible. It relies on some view holding focus.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		domainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String email = domains.get(position);
				// 带"|"的条目只取前半部分作为邮箱
				if (domains.get(position).indexOf("|") != -1) {
					String[] split = domains.get(position).split("\\|");
					email = split[0];
				}
				domainlistview.setVisibility(View.GONE);
				// The flag must be set before setText, because setText fires onTextChanged
				// synchronously. That call hides the clear button, and the line after it shows the
				// button again.
				isSelectItem = true;
				mEmailView.setText(email);
				mEmailView.setSelection(email.length());
				loginCloadButton.setVisibility(View.VISIBLE);
			}
		});

		btn_show = (ImageView) findViewById(R.id.btn_show);
		btn_show.setOnClickListener(this);
		mEmailView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				// The keyboard's Next action moves to the password field and dismisses the
				// suggestions. Other actions return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mPasswordView.requestFocus();
					domainlistview.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
		mEmailView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A change caused by picking a suggestion only clears the flag, so the chosen
				// address does not reopen the list.
				if (isSelectItem) {
					isSelectItem = false;
					loginCloadButton.setVisibility(View.GONE);
				} else {
					ArrayList<String> tempdomains = new ArrayList<String>();
					String curInput = mEmailView.getText().toString();
					// Suggestions appear only for non-empty input, and only while tv_domain is
					// hidden; tv_domain is shown on Suning builds without a Suning account.
					if (!curInput.equalsIgnoreCase("") && tv_domain.getVisibility() != View.VISIBLE) {
						loginCloadButton.setVisibility(View.VISIBLE);
						if (!curInput.contains("@")) {
							for (String domain : defaultDomains)
								tempdomains.add(curInput + domain);
						} else {
							int pos = curInput.indexOf("@");
							// 先设为空，避免出现空指针
							String prefix = "";
							String name = curInput;
							// Always true here, because this branch runs only when the input
							// contains '@'.
							if (pos != -1) {
								prefix = curInput.substring(pos);
								name = curInput.substring(0, pos);
							}
							for (String domain : defaultDomains) {
								if (domain.startsWith(prefix))
									tempdomains.add(name + domain);
							}
						}
						ViewGroup.LayoutParams params = domainlistview.getLayoutParams();
						int totalHeight = 0;
						// At most two rows count toward the height. WRAP_CONTENT is used when
						// there is any match, and height 0 when there is none, so an empty list is
						// still made visible but takes no space.
						int domaincount = tempdomains.size() > 2 ? 2 : tempdomains.size();
						// The list is refilled in place rather than replaced, because
						// DomainsAdapter holds this same reference.
						domains.clear();
						domains.addAll(tempdomains);
						for (int i = 0, len = domaincount; i < len; i++) {
							View listItem = domainadapter.getView(i, null, domainlistview);
							listItem.measure(0, 0);
							totalHeight += UICommon.dip2px(context, 50);
						}
						if (domaincount > 0)
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						else
							params.height = 0;
						domainadapter.notifyDataSetChanged();
						domainlistview.setLayoutParams(params);
						domainlistview.setVisibility(View.VISIBLE);
					} else {
						domainlistview.setVisibility(View.GONE);
						loginCloadButton.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPasswordView = (EditText) findViewById(R.id.login_account_password);
		mNextButton = (Button) findViewById(R.id.next);
		mNextButton.setOnClickListener(this);
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		// Must run after context is assigned, since the check box reads and writes
		// ThinkMailAppSetting through it.
		initHttpsCheckBox();

		mActivityRootView = (RelativeLayout) findViewById(R.id.activityRoot);
		mEditLayout = (RelativeLayout) findViewById(R.id.login_editlayout);
		mTitleBg = (ImageView) findViewById(R.id.basic_title_bg);
		mImageSeparate = (ImageView) findViewById(R.id.img_login_separate);
		mTitleText = (TextView) findViewById(R.id.basic_title_text);
		mTopLogo = (ImageView) findViewById(R.id.basic_title_img);
		imageView = (ImageView) findViewById(R.id.logoimage);
		imageView.setBackgroundResource(AppTypeManager.getBasicLogo());

		suning_activation_text = (TextView) findViewById(R.id.suning_activation_text);
		tv_line = (TextView) findViewById(R.id.tv_line);
		tv_domain = (TextView) findViewById(R.id.tv_domain);
		// Loaded before the branding chain because the Suning branch checks it.
		accounts = mPreferences.getAccounts();

		// 使用LibCommon工具类判断UI
		if (LibCommon.isOAMailType()) {
			mEditLayout.setBackgroundColor(getResources().getColor(R.color.oa_login_bg));
			mTitleText.setVisibility(View.VISIBLE);
			mTitleBg.setVisibility(View.GONE);
			login_lay.setVisibility(View.GONE);
			mImageSeparate.setVisibility(View.GONE);
			txv_login_register.setVisibility(View.GONE);
			txv_login_forgotpw.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		} else if (LibCommon.isSuNingMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_logo_suningmail);
			// The domain hint and its divider are hidden once any saved account ends with the
			// fixed domain suffix tested in isExistSuningAccount.
			if (accounts != null && accounts.length != 0 && isExistSuningAccount(accounts)) {
				tv_line.setVisibility(View.GONE);
				tv_domain.setVisibility(View.GONE);
			} else {
				tv_line.setVisibility(View.VISIBLE);
				tv_domain.setVisibility(View.VISIBLE);
			}
			mTitleText.setVisibility(View.GONE);
			suning_activation_text.setVisibility(View.VISIBLE);
			suning_activation_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			suning_activation_text.setTextColor(getResources().getColor(R.color.login_sms_text));
			suning_activation_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(AccountSetupBasics.this, SuningPhoneCheckActivity.class);
					// Request code 101 reaches the final else branch of onActivityResult, which
					// closes this screen on RESULT_OK.
					startActivityForResult(it, 101);
					overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
				}
			});
		} else if (LibCommon.isSuNingWorkMailType()) {
			imageView.setVisibility(View.GONE);
		} else if (LibCommon.isThinkMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTitleText.setVisibility(View.GONE);
		} else if (LibCommon.isZhongRanMailType()) {
			mActivityRootView.setBackgroundResource(R.drawable.folder_list_bg_zhongranmail);
			mTitleBg.setVisibility(View.INVISIBLE);
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_top_zhongranmail);
			mTitleText.setVisibility(View.GONE);
		} else if (LibCommon.isShunFengMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_logo_top_shunfeng);
			mTitleText.setVisibility(View.GONE);
		} else if (LibCommon.isCscecMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_logo_top_cscec);
			mTitleText.setVisibility(View.GONE);
		} else if (LibCommon.isChongQingOAMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_logo_oamail_chongqing);
			mTitleText.setVisibility(View.GONE);
		} else if (LibCommon.isLongGangMailType()) {
			mTitleText.setText("龙岗邮箱登录");
			imageView.setVisibility(View.GONE);
		} else if (LibCommon.isFcMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_logo_top_fcmail);
			mTitleText.setVisibility(View.GONE);
		}

		// This exact pair of flags is what the show-password toggle in onClick compares against to
		// decide the current state.
		mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

		// A non-empty address here pins the email field. setText still runs the TextWatcher, so
		// the suggestion list is then disabled and hidden after it.
		sessionInvaliadEmailAddress = getIntent().getStringExtra("sessioninValiadEmailAddress");
		if (sessionInvaliadEmailAddress != null && !sessionInvaliadEmailAddress.equals("")) {
			mEmailView.setText(sessionInvaliadEmailAddress);
			mEmailView.setEnabled(false);
			domainlistview.setEnabled(false);
			domainlistview.setVisibility(View.INVISIBLE);
		}
		// After recreation the account is looked up again by UUID and the Provider is restored
		// from its serialized form. This lets an in-flight setup keep using the same objects.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ACCOUNT)) {
			String accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT);
			mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		}

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_PROVIDER)) {
			mProvider = (Provider) savedInstanceState.getSerializable(STATE_KEY_PROVIDER);
		}

		// A password is prefilled only together with an email. An email alone is still filled in.
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
			mEmailView.setText(email);
			mPasswordView.setText(password);
		} else if (!TextUtils.isEmpty(email)) {
			mEmailView.setText(email);
		}

	}

	/**
	 * 初始化https登录工具
	 */
	private void initHttpsCheckBox() {
		// The check box appears only on this app type. Its state is persisted at once, and onNext
		// reads it to pick R.xml.providers_https over R.xml.providers.
		if (LibCommon.isChongQingOAMailType()) {
			cbox_htpps = (CheckBox) findViewById(R.id.cbox_htpps);
			cbox_htpps.setVisibility(View.VISIBLE);
			if (ThinkMailAppSetting.getInstance(context).isHttpsLogin()) {
				cbox_htpps.setChecked(true);
			}
			cbox_htpps.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						ThinkMailAppSetting.getInstance(context).setIsHttpsLogin(true);
					} else {
						ThinkMailAppSetting.getInstance(context).setIsHttpsLogin(false);
					}
				}
			});
		}
	}

	/**
	 * Returns true if any saved account's trimmed email ends with the given suffix. Any exception
	 * stops the scan and returns what was found up to that point.
	 */
	private boolean isExistSuningAccount(Account[] accounts) {
		boolean isExistSuningAccount = false;
		try {
			for (int i = 0; i < accounts.length; i++) {
				if (accounts[i].getEmail().trim().endsWith("10035.com.cn")) {
					isExistSuningAccount = true;
				}
			}

		} catch (Exception e) {
		}
		return isExistSuningAccount;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only non-null values are stored, so onCreate checks each key before reading it.
		if (mAccount != null) {
			outState.putString(EXTRA_ACCOUNT, mAccount.getUuid());
		}

		if (mProvider != null) {
			outState.putSerializable(STATE_KEY_PROVIDER, mProvider);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog is built only for DIALOG_NOTE when the provider has a note. Confirming
		// continues with finishAutoSetup, and Cancel simply dismisses.
		if (id == DIALOG_NOTE && mProvider != null && mProvider.note != null) {
			return new AlertDialog.Builder(this).setMessage(mProvider.note)
					.setPositiveButton(getString(R.string.okay_action), new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finishAutoSetup();
						}
					}).setNegativeButton(getString(R.string.cancel_action), null).create();
		}
		return null;
	}

	/**
	 * Appends the default domain to a bare name, as onNext does, so setup uses the same address
	 * that was validated. mAccount is created lazily and reused, so a retry does not create a
	 * second account. A null AccountSetup or a false finishAutoSetup falls back to onManualSetup.
	 */
	private void finishAutoSetup() {
		String email = mEmailView.getText().toString();
		// 带码通行登录中用户名只有@之前的部分
		if(email.indexOf("@") == -1){
			email+="@10035.com.cn";
		}
		String password = mPasswordView.getText().toString();

		accountSetup = AccountSetupFactory.newInstance(mProvider, this);
		if (accountSetup != null) {
			if (mAccount == null) {
				mAccount = Preferences.getPreferences(this).newAccount();
			}
			if (accountSetup.finishAutoSetup(mAccount, email, password)) {
				accountSetup.initData(mAccount);
				return;
			}
		}
		onManualSetup();

	}

	private void finishAutoSetupDefault() {
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		String domain = ThinkMailStringUtils.splitEmail(email)[1];
		try {
			ConnectionSecurity recvConnectionSecurity;
			String recvAuthType;
			Map<String, String> recvExtra = null;
			// 接收类型固定为IMAP，端口143，不使用安全连接
			recvConnectionSecurity = ConnectionSecurity.NONE;
			recvAuthType = "PLAIN";
			// 以下为其他可选参数
			if ("IMAP".equals("IMAP")) {
				recvExtra = new HashMap<String, String>();
				recvExtra.put("autoDetectNamespace", Boolean.toString(true));
				recvExtra.put("pathPrefix", "");
			}

			ServerSettings settings = new ServerSettings("IMAP", "imap." + domain, 143, recvConnectionSecurity,
					recvAuthType, email, password, recvExtra);

			String authType = "AUTOMATIC";
			String usernameEnc = URLEncoder.encode(email, "UTF-8");
			String passwordEnc = URLEncoder.encode(password, "UTF-8");
			String userInfo = usernameEnc + ":" + passwordEnc + ":" + authType;

			mProvider = new Provider();
			mProvider.id = domain;
			mProvider.label = domain;
			mProvider.domain = domain;
			mProvider.note = null;// 提示信息
			// Store.createStoreUri serializes the IMAP settings, with the credentials and the
			// extra options, into the incoming URI.
			mProvider.incomingUriTemplate = new URI(Store.createStoreUri(settings));
			mProvider.incomingUsernameTemplate = "$email";
			mProvider.outgoingUriTemplate = new URI("smtp", userInfo, "smtp." + domain, 25, null, null, null);
			mProvider.outgoingUsernameTemplate = "$email";
			// try to finish account auto setup
			accountSetup = AccountSetupFactory.newInstance(mProvider, this);
			if (accountSetup != null) {
				if (mAccount == null) {
					mAccount = Preferences.getPreferences(this).newAccount();
				}
				if (accountSetup.finishAutoSetup(mAccount, email, password)) {
					accountSetup.initData(mAccount);
					return;
				}
			}
			onManualSetup();
		} catch (Exception e) {
			LogUtil.e("ThinkMail", "Couldn't urlencode username or password.", e);
		}
	}

	/**
	 * Nothing happens when there is no network beyond the toast from checkIsNetAvailable.
	 * Otherwise the first failing check picks an error tip shown at the end, and a valid input
	 * goes down one of the three setup routes.
	 */
	protected void onNext() {
		String errorTip = "";
		boolean checkNet = checkIsNetAvailable();
		if (checkNet) {
			String email = mEmailView.getText().toString();
			if(LibCommon.isShunFengMailType()){
				 // On this app type only two domains are accepted. The check runs before the
				 // default domain is appended, so a bare name is rejected here.
				 if(!(email.trim().endsWith("@service.sf-express.com") || email.trim().endsWith("@sfmail.sf-express.com"))){
					 String errorDomain=getString(R.string.error_domain);
						UICommon.showShortToast(TipType.warn, errorDomain, Toast.LENGTH_SHORT);
					 return;
				 }
			}

			// 带码通行登录中用户名只有@之前的部分
			if(email.indexOf("@") == -1){
				email+="@10035.com.cn";
			}
			// The checks run in this order: empty email, bad syntax, account already present,
			// empty password. Only the first failure is reported.
			boolean valid = Utility.requiredFieldValid(mEmailView);
			if (!valid) {
				errorTip = context.getString(R.string.emptyemail);
			} else if (!mEmailValidator.isValidAddressOnly(email)) {
				errorTip = context.getString(R.string.erroremail);
			} else if (LibCommon.isExistAccount(context, email)) {
				errorTip = context.getString(R.string.existemail);
			} else if (!Utility.requiredFieldValid(mPasswordView)) {
				errorTip = context.getString(R.string.emptypwd);
			} else {
				int providerConfig;
				// The HTTPS provider file is used only on the app type that shows the check box,
				// and only while its setting is on.
				if (LibCommon.isChongQingOAMailType() && ThinkMailAppSetting.getInstance(context).isHttpsLogin()) {
					providerConfig = R.xml.providers_https;
				} else {
					providerConfig = R.xml.providers;
				}
				String userName139 = email;
				String usePassword = mPasswordView.getText().toString();
				String[] emailParts = ThinkMailStringUtils.splitEmail(email);
				String userEmailAddress = emailParts[0];
				String domain = emailParts[1];
				// 部分省份的移动邮箱域名统一按chinamobile.com处理
				if (domain.trim().endsWith("sd.chinamobile.com") || domain.trim().endsWith("sx.chinamobile.com")
						|| domain.trim().endsWith("fj.chinamobile.com") || domain.trim().endsWith("gd.chinamobile.com")) {
					domain = "chinamobile.com";
				}
				// A numeric local part that TelephoneNumMatch classifies as 1 or 2 takes the UMC
				// route. A non-numeric one on the same domain takes the middleware route. A
				// numeric part of any other class falls through to the general route.
				boolean userEmailAddIsNum = VerificationUtil.isDigit(userEmailAddress);
				TelephoneNumMatch telephoneNumMatch = new TelephoneNumMatch(userEmailAddress);
				int telNumType = telephoneNumMatch.matchNum();
				if (userEmailAddIsNum && (telNumType == 1 || telNumType == 2) && domain.equals("139.com")) {
					// The 139 routes always use R.xml.providers and ignore the HTTPS setting.
					mProvider = utils.findProviderForDomain(this, domain, R.xml.providers);
					// 139邮箱登录，如果邮箱域名在providers中找不到，执行传统方式登录
					if (mProvider == null) {
						finishAutoSetupDefault();
						return;
					}
					if (mAccount == null) {
						mAccount = Preferences.getPreferences(this).newAccount();
					}
					// If mail139LoginSetup returns false, nothing else happens here and no toast
					// is shown.
					boolean mail139LoginSetup = utils.mail139LoginSetup(this, mProvider, mAccount, userName139,
							usePassword);
					if (mail139LoginSetup) {
						// The tag string tells LoginDialogActivity which login mode to run.
						LoginDialogActivity.fromUMCLoginDialogActivity(this, mAccount, "umcLogin");
					}
				} else if (!userEmailAddIsNum && domain.equals("139.com")) {
					mProvider = utils.findProviderForDomain(this, domain, R.xml.providers);
					// 139邮箱登录，如果邮箱域名在providers中找不到，执行传统方式登录
					if (mProvider == null) {
						finishAutoSetupDefault();
						return;
					}
					if (mAccount == null) {
						mAccount = Preferences.getPreferences(this).newAccount();
					}
					boolean mail139LoginSetup = utils.mail139LoginSetup(this, mProvider, mAccount, userName139,
							usePassword);
					if (mail139LoginSetup) {
						LoginDialogActivity.fromUMCLoginDialogActivity(this, mAccount, "middlewareLogin");
					}
				} else {
					// The general route looks up the domain in the chosen provider file.
					mProvider = utils.findProviderForDomain(this, domain, providerConfig);
					// 域名未配置时mProvider为null，此处手动填满mProvider
					if (mProvider == null) {
						String accountSetupPath = "/RmWeb/mail";
						try {
							mProvider = new Provider();
							mProvider.id = domain;
							mProvider.label = domain;
							mProvider.domain = domain;
							mProvider.note = null;// 提示信息
							mProvider.incomingUriTemplate = new URI("http://" + LibCommon.getServerHost("mail." + domain) + accountSetupPath);
							mProvider.incomingUsernameTemplate = "$email";
							mProvider.outgoingUriTemplate = new URI("http://" + LibCommon.getServerHost("mail." + domain) + accountSetupPath);
							mProvider.outgoingUsernameTemplate = "$email";
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					// Reached only when building one of those URIs threw. In that case the
					// generated IMAP/SMTP settings are used instead.
					if (mProvider == null) {
						finishAutoSetupDefault();
						return;
					}
					// A provider note must be confirmed before setup continues. Cancel does
					// nothing, leaving the user on this screen.
					if (mProvider.note != null) {
						new CustomContentDialog(this, new OnClickListener() {
							@Override
							public void onClick(View v) {
								finishAutoSetup();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}, mProvider.note, getString(R.string.confirm), getString(R.string.cancel_action)).show();
					} else {
						finishAutoSetup();
					}
				}
			}
			if (!errorTip.equalsIgnoreCase("")) {
				UICommon.showShortToast(TipType.error, errorTip, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1: RESULT_OK saves and lists the account through the current
		// AccountSetup, result 5 falls back to manual setup, and UMC_LOGIN_REQUEST_CODE_ERROR
		// opens server settings. That last branch relies on mAccount already being set.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && accountSetup != null) {
				accountSetup.saveAccount(mAccount);
				accountSetup.listAccounts();
				

			}
			else if (resultCode == 5) {
				onManualSetup();
			} else if (resultCode == UMC_LOGIN_REQUEST_CODE_ERROR) {
				SetThinkmailServerActivity.actionSetThinkmailServerActivity(this, mAccount.getUuid(),
						mAccount.getEmail(), mAccount.getPassword());
				finish();
			}
		} else if (requestCode == UMC_LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				save139LoginAccount(this, mAccount);
				Accounts.listAccounts(this, true);
				notifyAccountChange(this);
				finish();
				overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
			}

		}else{
			// Any other request, such as 101 from the Suning activation screen, only closes this
			// screen on RESULT_OK.
			if (resultCode == RESULT_OK) {
				finish();
				overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
			}
		}

	}

	/**
	 * Runs after save139LoginAccount has made the new account current, so the network-disk event
	 * reflects that account.
	 */
	private void notifyAccountChange(Context act) {
		EventBus.getDefault().post(new AccountChangeEvent(1));
		Account currentAccount = Preferences.getPreferences(act).getCurrentAccount();
		EventBus.getDefault().post(new NetDiskRefreshEvent(LibCommon.isHaveNetworkDiskAccount(currentAccount)));
	}

	/**
	 * Opens the account-info screen only when LibCommon.isOurHttpServer reports false for
	 * mAccount. Any exception is logged and the user stays on this screen.
	 */
	private void onManualSetup() {
		try {
			if (!LibCommon.isOurHttpServer(mAccount)) {
				AccountSetupAccountInfo.actionSelectAccountInfo(this, mAccount, true);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.btn_close:
			// Clearing the text fires the TextWatcher, which hides both the suggestion list and
			// this clear button.
			mEmailView.setText("");
			break;
		case R.id.btn_show:// 查看密码按钮
			// The state is read from the full input-type value. Visible mode sets the
			// visible-password variation alone, and hidden mode restores the pair from onCreate.
			if (mPasswordView.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
				mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = mPasswordView.getText();
				// The cursor is moved back to the end after each switch, so it stays after the
				// last character.
				Selection.setSelection(etable, etable.length());
				btn_show.setBackgroundResource(R.drawable.visible);
			} else {
				mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				Editable etable = mPasswordView.getText();
				Selection.setSelection(etable, etable.length());
				btn_show.setBackgroundResource(R.drawable.invisible);
			}
			break;
		case R.id.next:
			onNext();
			break;
		case R.id.txv_login_forgotpw:
			forwardActivity(RetrivePasswordActivity.class);
			break;
		case R.id.txv_login_register:
			forwardActivity(RegisterActivity.class);
			break;
		case R.id.login_lay:
			forwardActivity(SmsLoginActivity.class);
			break;
		case R.id.sms_login_bottom:
			forwardActivity(SmsLoginActivity.class);
			break;

		default:
			break;
		}
	}

	// 检查网络状态
	private boolean checkIsNetAvailable() {
		boolean result = true;
		boolean isNetAvailable = Util.isNetworkAvailable(this);
		if (!isNetAvailable) {
			String errorTip = getString(R.string.have_no_net);
			showToast(errorTip);
			result = false;
		}
		return result;
	}

	/**
	 * Empty messages are skipped, so callers can pass an unset tip.
	 */
	private void showToast(String errorString) {
		if (!errorString.equalsIgnoreCase(""))
			UICommon.showShortToast(TipType.error, errorString, Toast.LENGTH_SHORT);
	}

	// 139相关
	public static void save139LoginAccount(final Context context, final Account mAccount) {
		mAccount.setDescription(mAccount.getEmail());
		mAccount.setAutomaticCheckIntervalMinutes(30);
		mAccount.save(Preferences.getPreferences(context));
		ThinkMailSDKManager.setServicesEnabled(context);
		Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(mAccount);
		IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication())
				.updateAccountIsOurServer(mAccount, new MessagingListener() {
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
				if (mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) == 1) {
					// 不需要推送
					mAccount.setAutomaticCheckIntervalMinutes(-1);
				} else {
					mAccount.setAutomaticCheckIntervalMinutes(30);
					LibCommon.unBindUid(mAccount);
				}
				mAccount.save(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
				super.searchAccountOurServerSucceed(account);
			}
		});
	}

	// internal class
	public class DomainsAdapter extends BaseAdapter {
		private Activity mContext;
		private LayoutInflater mInflater;
		private ArrayList<String> domains;

		public DomainsAdapter(Activity context, ArrayList<String> domains) {
			mContext = context;
			this.domains = domains;
			mInflater = mContext.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return domains == null ? 0 : domains.size();
		}

		@Override
		public Object getItem(int position) {
			return domains == null ? null : domains.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Row views are recycled through the ViewHolder stored as the tag. An "address|label"
		 * entry shows the label in a second text view, which is hidden for plain entries, so a
		 * recycled row never keeps a stale label.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.simple_dropdown_item_1line, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_domains = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.tv_add = (TextView) convertView.findViewById(R.id.text_add);
				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (domains.get(position).indexOf("|") != -1) {
				String[] split = domains.get(position).split("\\|");
				viewHolder.tv_domains.setText(split[0]);
				viewHolder.tv_add.setText(split[1]);
				viewHolder.tv_add.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_domains.setText(domains.get(position));
				viewHolder.tv_add.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the two text views of a row so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView tv_domains;
			public TextView tv_add;
		}

	}

}
