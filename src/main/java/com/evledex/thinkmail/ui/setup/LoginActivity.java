/*
 * Runs the Android login screen for adding a mail account. The user types an address, with domain
 * suggestions shown below the field, and a password; onNext then checks the input and picks a
 * setup route. An address at "139.com" goes through utils.mail139LoginSetup and
 * LoginDialogActivity. Any other address goes through AccountSetupFactory with the matched
 * Provider, or with a default provider built from the imap./smtp. hosts when none matches, and
 * falls back to manual setup. mAccount and mProvider are shared by every route, survive recreation
 * through onSaveInstanceState, and are used again in onActivityResult to save the account.
 */
package com.evledex.thinkmail.ui.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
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
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetup;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetupFactory;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends ThinkMailBaseActivity implements View.OnClickListener {
	private static final int UMC_LOGINMAIL139_SUCCESSFUL = 65940;
	private static final int MIDDLEWARE_LOGIN_RETURN_SUCC = 65941;
	private static final int MIDDLEWARE_LOGIN_USER_PWD_ERROR = 65942;
	private static final int MIDDLEWARE_LOGIN_FREQUENTLY = 65943;
	private static final int MIDDLEWARE_LOGIN_DATA_EXCEPTION = 65944;
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Dialog id handled by onCreateDialog; it yields a dialog only when mProvider has a note.
	 */
	private static final int DIALOG_NOTE = 1;
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate: the account is stored by
	 * uuid, the provider as a Serializable.
	 */
	private static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";
	private static final String STATE_KEY_PROVIDER = "com.evledex.thinkmail.AccountSetupBasics.provider";
	/**
	 * 手机139邮箱登陆 请求
	 */
	public static final int UMC_LOGIN_REQUEST_CODE = 2;
	/**
	 * email格式检验类
	 */
	private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
	private EditText mEmailView;
	private EditText mPasswordView;
	private Button mNextButton;
	private AccountSetup accountSetup;
	private Account mAccount;

	private TextView txv_login_forgotpw, txv_login_register;
	private RelativeLayout login_lay, mActivityRootView, mEditLayout;
	private ListView domainlistview;
	private SearchDomainsAdapter<String> domainadapter;
	private Context context;

	/**
	 * Set just before a suggestion is written into mEmailView, so the onTextChanged call caused by
	 * that setText skips rebuilding the list exactly once.
	 */
	private boolean isSelectItem;
	private ImageView btn_show, mTitleBg, mImageSeparate, mTopLogo, imageView;
	private TextView mTitleText;
	/**
	 * Each entry is appended directly to the typed name, so entries carry their own "@"; once the
	 * user types "@", only entries starting with the typed "@…" part match.
	 */
	private String[] defaultDomains = AppTypeManager.getAppType().getDomainsArray();
	/**
	 * Backing list of domainadapter; it is cleared and refilled in place and followed by
	 * notifyDataSetChanged, because the adapter holds this same list.
	 */
	private ArrayList<String> domains = new ArrayList<String>();
	private UMCAndMiddleWareLoginUtils utils = new UMCAndMiddleWareLoginUtils();
	/**
	 * Set by onNext or finishAutoSetupDefault, then read by finishAutoSetup, onCreateDialog and
	 * the saved state.
	 */
	private Provider mProvider;// 所选的邮箱服务器
	private String errorTip = "";

	/**
	 * Starts AccountSetupBasics from the given activity, not this screen, then applies the center
	 * zoom transition to the caller.
	 */
	public static void actionNewLoginAccount(Activity context) {
		if (LibCommon.isPersonMail() || LibCommon.isOAMailType()) {
			AccountSetupBasics.actionNewAccount(context); 
		} else {
			AccountSetupBasics.actionNewAccount(context);
		}
		context.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
	}

	/**
	 * 跳转到指定页面，稍后关闭当前页面
	 */
	private void forwardActivity(Class<?> cls) {
		// The new screen starts at once, while finish is posted to a Handler and runs 500 ms
		// later, so this activity stays alive until then.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.in_from_center_1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500L);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		getSupportActionBar().hide();
		mSwipeBackLayout.setEnableGesture(false);
		// Kept for the anonymous listeners and onNext, which need a Context for resources and dip
		// conversion.
		context = this;
		isSelectItem = false;
		mEmailView = (EditText) findViewById(R.id.login_account_email);
		txv_login_forgotpw = (TextView) findViewById(R.id.txv_login_forgotpw);
		txv_login_forgotpw.setOnClickListener(this);
		txv_login_register = (TextView) findViewById(R.id.txv_login_register);
		txv_login_register.setOnClickListener(this);
		login_lay = (RelativeLayout) findViewById(R.id.login_lay);
		login_lay.setOnClickListener(this);
		domainlistview = (ListView) findViewById(R.id.domainlistview);
		domainadapter = new SearchDomainsAdapter<String>(this, R.layout.simple_dropdown_item_1line, domains);
		domainlistview.setAdapter(domainadapter);
		domainlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only a fling hides the soft keyboard; plain scrolling and idle states leave it
				// open.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
			}
		});

		domainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion hides the list and puts the cursor after the full address.
				String email = domains.get(position);
				domainlistview.setVisibility(View.GONE);
				isSelectItem = true;
				mEmailView.setText(email);
				mEmailView.setSelection(email.length());
			}
		});

		btn_show = (ImageView) findViewById(R.id.btn_show);
		btn_show.setOnClickListener(this);
		mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME "next" moves focus to the password field and closes the suggestions; any
				// other action falls through to default handling.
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
			public void afterTextChanged(Editable text) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (isSelectItem) {
					isSelectItem = false;
					return;
				}
				ArrayList<String> tempdomains = new ArrayList<String>();
				String curInput = mEmailView.getText().toString();
				if (curInput.equalsIgnoreCase("")) {
					domainlistview.setVisibility(View.GONE);
					return;
				} else {
					if (!curInput.contains("@")) {
						for (String s : defaultDomains) {
							tempdomains.add(curInput + s);
						}
					} else {
						int pos = curInput.indexOf("@");
						String prefix = "";
						String name = curInput;
						if (pos != -1) {
							prefix = curInput.substring(pos);
							name = curInput.substring(0, pos);
						}

						for (String s : defaultDomains) {
							if (s.startsWith(prefix)) {
								tempdomains.add(name + s);
							}
						}
					}

					ViewGroup.LayoutParams params = domainlistview.getLayoutParams();
					int totalHeight = 0;
					// At most two suggestions are counted for sizing, but domains receives every
					// match.
					int domainCount = tempdomains.size() > 2 ? 2 : tempdomains.size();
					domains.clear();
					domains.addAll(tempdomains);

					for (int i = 0, len = domainCount; i < len; i++) {
						View listItem = domainadapter.getView(i, null, domainlistview);
						listItem.measure(0, 0);
						totalHeight += UICommon.dip2px(context, 50.0F);
					}
					// With at least one match the list wraps its content; with none it gets height
					// 0, so it collapses while still set VISIBLE below.
					if (domainCount > 0) {
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						params.height = 0;
					}
					domainadapter.notifyDataSetChanged();
					domainlistview.setLayoutParams(params);
					domainlistview.setVisibility(View.VISIBLE);
				}
			}
		});

		mPasswordView = (EditText) findViewById(R.id.login_account_password);
		mNextButton = (Button) findViewById(R.id.next);
		mNextButton.setOnClickListener(this);
		mActivityRootView = (RelativeLayout) findViewById(R.id.activityRoot);
		mEditLayout = (RelativeLayout) findViewById(R.id.login_editlayout);
		mTitleBg = (ImageView) findViewById(R.id.login_title_bg);
		mImageSeparate = (ImageView) findViewById(R.id.img_login_separate);
		mTitleText = (TextView) findViewById(R.id.login_title_text);
		mTopLogo = (ImageView) findViewById(R.id.login_title_139log);
		imageView = (ImageView) findViewById(R.id.logoimage);
		imageView.setBackgroundResource(AppTypeManager.getBasicLogo());
		if (LibCommon.isOAMailType()) {
			mEditLayout.setBackgroundColor(getResources().getColor(R.color.oa_login_bg));
			mEmailView.setTextColor(getResources().getColor(R.color.white));
			mPasswordView.setTextColor(getResources().getColor(R.color.white));
			mTitleText.setVisibility(View.VISIBLE);
			mTitleBg.setVisibility(View.GONE);
			login_lay.setVisibility(View.GONE);
			mImageSeparate.setVisibility(View.GONE);
			txv_login_register.setVisibility(View.GONE);
			txv_login_forgotpw.setVisibility(View.GONE);
			mTopLogo.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		}
		// Password starts masked; the btn_show toggle in onClick compares against this exact flag
		// combination.
		mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// A non-empty extra prefills the address and locks it: the field is disabled and the
		// suggestions are disabled and hidden, so only the password can be entered.
		sessionInvaliadEmailAddress = getIntent().getStringExtra("sessioninValiadEmailAddress");
		if (sessionInvaliadEmailAddress != null && !sessionInvaliadEmailAddress.equals("")) {
			mEmailView.setText(sessionInvaliadEmailAddress);
			mEmailView.setEnabled(false);
			domainlistview.setEnabled(false);
			domainlistview.setVisibility(View.INVISIBLE);
		}

		// The account is looked up again through Preferences by its saved uuid; if that lookup
		// finds nothing, mAccount stays null and a new account is created on the next attempt.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ACCOUNT)) {
			String accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT);
			mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_PROVIDER)) {
			mProvider = (Provider) savedInstanceState.getSerializable(STATE_KEY_PROVIDER);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
		Log.e("--------finish()----", "-----------");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAccount != null) {
			outState.putString(EXTRA_ACCOUNT, mAccount.getUuid());
		}
		if (mProvider != null) {
			outState.putSerializable(STATE_KEY_PROVIDER, mProvider);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// OK continues with finishAutoSetup and cancel only closes; for any other id, or with no
		// provider note, null is returned.
		if (id == DIALOG_NOTE) {
			if (mProvider != null && mProvider.note != null) {
				return new AlertDialog.Builder(this).setMessage(mProvider.note)
						.setPositiveButton(getString(R.string.okay_action), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishAutoSetup();
							}
						}).setNegativeButton(getString(R.string.cancel_action), null).create();
			}
		}
		return null;
	}

	/**
	 * Attempt to complete the setup process using the provider that was
	 * determined for the entered domain.
	 */
	private void finishAutoSetup() {
		// Reuses an existing mAccount, so repeated attempts fill the same account. A null setup
		// from the factory, or a false finishAutoSetup, both lead to manual setup; on success
		// initData takes over and nothing else runs here.
		String email = mEmailView.getText().toString();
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
		// We failed to create a standard auto setup account
		onManualSetup();
	}

	/**
	 * Attempt to complete the setup process with a default provider built
	 * from the entered domain (imap./smtp. hosts), used when no known
	 * provider matches.
	 */
	private void finishAutoSetupDefault() {
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		// onNext has already checked the address format, so index 1 is the domain part.
		String domain = ThinkMailStringUtils.splitEmail(email)[1];

		try {
			// recvser
			ConnectionSecurity recvConnectionSecurity = ConnectionSecurity.NONE;
			String recvAuthType = "PLAIN";
			int recvPort = 143;
			String recvType = "IMAP";
			String recvHost = "imap." + domain;
			Map<String, String> recvExtra = null;
			if (recvType.equals("IMAP")) {
				recvExtra = new HashMap<String, String>();
				recvExtra.put("autoDetectNamespace", Boolean.toString(true));
				recvExtra.put("pathPrefix", "");
			}
			ServerSettings recvServer = new ServerSettings(recvType, recvHost, recvPort, recvConnectionSecurity, recvAuthType, email, password, recvExtra);

			// smtpser
			String authType = "AUTOMATIC";
			// Outgoing credentials are joined as "user:password:AUTOMATIC" after URL-encoding each
			// part, so a ':' inside the address or password cannot be taken for a separator.
			String usernameEnc = URLEncoder.encode(email, "UTF-8");
			String passwordEnc = URLEncoder.encode(password, "UTF-8");
			String userInfo = usernameEnc + ":" + passwordEnc + ":" + authType;

			// The domain serves as id, label and domain; note is null, so this provider never
			// shows the note dialog. Outgoing is smtp to "smtp.<domain>" on port 25, and both
			// username templates are "$email".
			mProvider = new Provider();
			mProvider.id = domain;
			mProvider.label = domain;
			mProvider.domain = domain;
			mProvider.note = null;
			mProvider.incomingUriTemplate = new URI(Store.createStoreUri(recvServer));
			mProvider.incomingUsernameTemplate = "$email";
			mProvider.outgoingUriTemplate = new URI("smtp", userInfo, "smtp." + domain, 25, null, null, null);
			mProvider.outgoingUsernameTemplate = "$email";

			// Same completion steps as finishAutoSetup, run with the provider just built.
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
			// We failed to create a standard auto setup account
			onManualSetup();
		} catch (Exception enc) {
			// Any exception in building the settings or URIs ends up here: it is only logged, and
			// neither auto setup nor manual setup is started.
			LogUtil.e("ThinkMail", "Couldn't urlencode username or password.", enc);
		}
	}

	/**
	 * 添加139邮箱登陆方式
	 */
	protected void onNext() {
		String errorTip = "";
		// 在点击事件后就去判断网络是否可用
		boolean checkNet = checkIsNetAvailable();
		if (checkNet) {
			String email = mEmailView.getText().toString();

			// Checks run in order: empty address, bad format, already added account, empty
			// password. The first failure sets errorTip, which is shown at the end.
			boolean valid = Utility.requiredFieldValid(mEmailView);
			// 账户为空判断
			if (!valid) {
				errorTip = context.getString(R.string.emptyemail);
			}
			// 账户格式判断
			else if (!mEmailValidator.isValidAddressOnly(email)) {
				errorTip = context.getString(R.string.erroremail);
			}
			// 判断是否已存在此账户
			else if (LibCommon.isExistAccount(context, email)) {
				errorTip = context.getString(R.string.existemail);
			}
			// 密码为空判断
			else if (!Utility.requiredFieldValid(mPasswordView)) {
				errorTip = context.getString(R.string.emptypwd);
			} else {
				String usePassword = mPasswordView.getText().toString();
				// 分割邮箱获取域名
				String[] emailParts = ThinkMailStringUtils.splitEmail(email);
				String userEmailAddress = emailParts[0];
				String domain = emailParts[1];

				boolean userEmailAddIsNum = VerificationUtil.isDigit(userEmailAddress);
				int telNumType = new TelephoneNumMatch(userEmailAddress).matchNum();

				if (userEmailAddIsNum && (telNumType == 1 || telNumType == 2) && domain.equals("139.com")) {
					// A missing provider entry for "139.com" falls back to the default imap./smtp.
					// provider.
					mProvider = utils.findProviderForDomain(this, domain, R.xml.providers);
					if (mProvider == null) {
						finishAutoSetupDefault();
						return;
					}
					if (mAccount == null) {
						mAccount = Preferences.getPreferences(this).newAccount();
					}
					// LoginDialogActivity opens only when setup returns true; the tag string tells
					// it which login kind to run.
					boolean result = utils.mail139LoginSetup(this, mProvider, mAccount, email, usePassword);
					if (result) {
						LoginDialogActivity.fromUMCLoginDialogActivity(this, mAccount, "umcLogin");
					}
				} else if (!userEmailAddIsNum && domain.equals("139.com")) {
					mProvider = utils.findProviderForDomain(this, domain, R.xml.providers);
					if (mProvider == null) {
						finishAutoSetupDefault();
						return;
					}
					if (mAccount == null) {
						mAccount = Preferences.getPreferences(this).newAccount();
					}
					boolean result = utils.mail139LoginSetup(this, mProvider, mAccount, email, usePassword);
					if (result) {
						LoginDialogActivity.fromUMCLoginDialogActivity(this, mAccount, "middlewareLogin");
					}
				} else {
					mProvider = utils.findProviderForDomain(this, domain, R.xml.providers);
					if (mProvider == null) {
						finishAutoSetupDefault();
						return;
					}
					// A provider note must be confirmed first. The confirm button runs
					// finishAutoSetup; cancel leaves the screen as it is.
					if (mProvider.note != null) {
						new CustomContentDialog(this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finishAutoSetup();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}, mProvider.note, getString(R.string.confirm), getString(R.string.cancel_action)).show();
					} else {
						finishAutoSetup();
					}
				}
			}
			// Empty means every check passed, so no toast is shown.
			if (!errorTip.equalsIgnoreCase("")) {
				UICommon.showShortToast(TipType.error, errorTip, 0);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 139邮箱登陆
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK && accountSetup != null) {
				accountSetup.saveAccount(mAccount);
				accountSetup.listAccounts();
			} else if (resultCode == 5) {
				onManualSetup();
			}
		} else if (requestCode == UMC_LOGIN_REQUEST_CODE) {
			// After a successful UMC login the account is saved, then the user goes to Halls for
			// the OA app type or to the account list, and this screen closes.
			if (resultCode == Activity.RESULT_OK) {
				LoginActivity.save139LoginAccount(LoginActivity.this, mAccount);
				if (LibCommon.isOAMailType()) {
					Halls.actionHalls(LoginActivity.this);
				} else {
					// 跳转到账号列表
					Accounts.listAccounts(LoginActivity.this, true);
				}
				this.finish();
				overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
			}
		} else {
			// For any other request, RESULT_OK closes this screen with the zoom-out transition.
			if (resultCode == RESULT_OK) {
				finish();
				overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
			}
		}
	}

	/**
	 * Manually edit incoming and outgoing settings
	 */
	private void onManualSetup() {
		try {
			// Manual server settings open only when LibCommon.isOurHttpServer is false for
			// mAccount; any exception is logged and swallowed.
			if (!LibCommon.isOurHttpServer(mAccount)) {
				AccountSetupAccountInfo.actionSelectAccountInfo(this, mAccount, true);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			}
		} catch (Exception use) {
			LogUtil.e(use);
		}
	}

	/**
	 * Filled in onCreate from the launching intent; a non-empty value locks the address field.
	 */
	private String sessionInvaliadEmailAddress = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show:
			// Switches between masked and visible input. After each switch the cursor goes back to
			// the end of the text, and the eye icon shows the new state.
			if (mPasswordView.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = mPasswordView.getText();
				Selection.setSelection(etable, etable.length());
				btn_show.setBackgroundResource(R.drawable.visible);
			} else {
				mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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

	/**
	 * 检查网络
	 */
	private boolean checkIsNetAvailable() {
		// Returns false after showing the no-network toast, and true otherwise.
		boolean result = true;
		boolean IsNetAvailable = Util.isNetworkAvailable(this);
		if (!IsNetAvailable) {
			String errorTip = getString(R.string.have_no_net);
			showToast(errorTip);
			result = false;
		}
		return result;
	}

	/**
	 * 显示toast信息
	 * 
	 * @param errorTip
	 */
	private void showToast(String errorTip) {
		// Empty tips are ignored, so callers may pass "" freely.
		if (!errorTip.equalsIgnoreCase("")) {
			UICommon.showShortToast(TipType.error, errorTip, 0);
		}
	}

	/**
	 * save 139 account
	 * 
	 * @param context
	 * @param mAccount
	 */
	public static void save139LoginAccount(Context context, Account mAccount) {
		// Saves the account with its address as description and a 30-minute check interval,
		// enables services and makes it current. An asynchronous server check then runs; on
		// success the interval becomes -1 when isOurServer returns 1. Otherwise it stays 30 and
		// the uid is unbound, and the account is saved a second time.
		mAccount.setDescription(mAccount.getEmail());
		mAccount.setAutomaticCheckIntervalMinutes(30);
		mAccount.save(Preferences.getPreferences(context));
		// 刷新Service
		ThinkMailSDKManager.setServicesEnabled(context);
		Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(mAccount);
		IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication()).updateAccountIsOurServer(mAccount, new MessagingListener() {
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
				// Reads the captured mAccount parameter, not the callback's account argument,
				// before saving again.
				if (mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) == 1) {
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
}
