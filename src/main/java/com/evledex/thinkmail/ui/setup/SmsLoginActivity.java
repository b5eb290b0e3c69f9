/*
 * Runs login by phone verification code for 139.com mailboxes. Asking for a code checks the
 * network and the number, disables the request button, starts a background one-second ticker and
 * asks UMCSDK to send the SMS. The ticker posts to mHandler, which updates the button's countdown
 * text on the UI thread and re-enables the button when the count runs out. Logging in looks up the
 * 139.com provider in the bundled providers XML and prepares mAccount. It then opens
 * LoginDialogActivity, and a RESULT_OK for SMS_LOGIN_REQUEST_CODE saves the account and opens the
 * account list.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.net.URI;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackSMSCode;

/**
 * 
 * 手机验证码方式登录：输入手机号码后点击获取验证码，输入验证码后点击登录完成登录流程
 * 
 */
public class SmsLoginActivity extends Activity implements View.OnClickListener {
	static final String TAG = SmsLoginActivity.class.getSimpleName();

	/**
	 * 款信uc sdk对象
	 */
	private UMCSDK umcsdk;

	/**
	 * 启动登录activity的request
	 */
	public static final int SMS_LOGIN_REQUEST_CODE = 3;

	/**
	 * 发送验证码60 秒间隔
	 */
	private static final int SEND_INTERVAL = 0x10193;

	/**
	 * 发送验证码间隔终止
	 */
	private static final int SEND_INTERVAL_OVER = 0x10194;
	/**
	 * Seconds left before another code may be requested; the thread reads it and mHandler
	 * decrements it, and it is reset to 60 when the countdown ends.
	 */
	private int recLen = 60;

	/**
	 * Activity context
	 */
	private Context mContext;

	/**
	 * Smslogin用户输入框
	 */
	private EditText sms_login_username;

	/**
	 * Smslogin手机验证码输入框
	 */
	private EditText sms_login_smsCode;

	/**
	 * Smslogin获取验证码按钮
	 */
	private Button sms_login_getsms;

	/**
	 * Smslogin登录按钮
	 */
	private Button sms_login_button;

	/**
	 * Holds the last message shown by showToast; each validation branch overwrites it before
	 * showing it.
	 */
	private String errorTip = "";

	/**
	 * 重新发验证码用户输入的手机号码
	 */
	private String userTelNum = null;

	/**
	 * 为true时验证码等待间隔线程退出
	 */
	private boolean againRequestSmscode = false;

	private Provider mProvider;

	/**
	 * Created from Preferences on the first login click that finds a provider, then reused by
	 * later clicks and saved when the login result arrives.
	 */
	private Account mAccount;
	/**
	 * 返回普通登录界面的按钮
	 */
	private RelativeLayout smslogin_rebtn;
	private static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";

	private UMCAndMiddleWareLoginUtils utils = new UMCAndMiddleWareLoginUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题
		setTheme(R.style.theme_blue);
		// 设置布局
		setContentView(R.layout.sms_login);
		mContext = this;
		// 初始化控件
		findViews();
		// 设置按钮监听
		setOnClickListeners();

		umcsdk = UMCSDK.getInstance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		againRequestSmscode = false;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request code saves mAccount and moves on to the account list; a RESULT_OK for
		// any other request code just closes this screen after the slide animation is started.
		if (requestCode == SMS_LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				UMCAndMiddleWareLoginUtils.save139LoginAccount(this, mAccount);
				listStartAccounts();
			}
		} else {
			if (resultCode == RESULT_OK) {
				this.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 500L);

			}
		}
	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		sms_login_username = (EditText) findViewById(R.id.sms_login_username);
		sms_login_smsCode = (EditText) findViewById(R.id.sms_login_smsCode);
		sms_login_getsms = (Button) findViewById(R.id.sms_login_getsms);
		sms_login_button = (Button) findViewById(R.id.sms_login_button);
		smslogin_rebtn = (RelativeLayout) findViewById(R.id.smslogin_rebtn);
	}

	/**
	 * 设置监听
	 */
	private void setOnClickListeners() {
		sms_login_getsms.setOnClickListener(this);
		sms_login_button.setOnClickListener(this);
		smslogin_rebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.sms_login_getsms:
			// With no network a toast is shown and the click does nothing else.
			boolean checkNet = checkIsNetAvailable();
			if (checkNet) {
				String usertel_num = sms_login_username.getText().toString();
				boolean isTelNum = matchInputTelNumIsRight(usertel_num);
				// An empty or blank number gives the "no number" tip; a non-blank number that
				// fails matchInputTelNumIsRight gives the "wrong number" tip and stops before any
				// request.
				if (usertel_num != null && !usertel_num.trim().equals("")) {
					if (!isTelNum) {
						errorTip = getString(R.string.input_telnum_wrong);
						showToast(errorTip);
						break;
					}
					this.againRequestSmscode = false;
					if (!this.againRequestSmscode) {
						try {
							// The countdown starts before the SDK call, so the button stays
							// disabled for the whole interval even if the request later fails.
							new Thread(new IntervalThread()).start();
							sms_login_getsms.setEnabled(false);
							getSmsVerificationCode(mContext, usertel_num);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip);
				}
			}
			break;
		case R.id.sms_login_button:
			boolean checkNetLogin = checkIsNetAvailable();
			if (checkNetLogin) {
				String user_name = sms_login_username.getText().toString();
				String user_sms_code = sms_login_smsCode.getText().toString();
				boolean valid = LibCommon.isExistAccount(this, user_name
						+ "@139.com");
				if (user_name != null && !user_name.trim().equals("")) {
					if (user_sms_code != null
							&& !user_sms_code.trim().equals("")) {

						if (valid) {
							errorTip = mContext.getString(R.string.existemail);
							showToast(errorTip);
							break;
						}

						// If providers.xml has no 139.com entry, mProvider is null and the click
						// ends without any message.
						mProvider = findProviderForDomain("139.com");
						if (mProvider != null) {
							if (mAccount == null) {
								mAccount = Preferences
										.getPreferences(this).newAccount();
							}

							// The account is set up with the full address and the literal password
							// "none". The dialog then gets the trimmed number and code and carries
							// out the verification.
							if (utils.mail139LoginSetup(this, mProvider,
									mAccount, sms_login_username.getText()
									.toString()
									+ "@139.com", "none")) {
								LoginDialogActivity
										.fromSmsCodeLoginDialogActivity2(this,
												mAccount,
												"smsLogin",
												sms_login_username.getText()
														.toString().trim(),
												sms_login_smsCode.getText()
														.toString().trim());
							}
						}
					} else {
						errorTip = getString(R.string.input_sms_var);
						showToast(errorTip);
					}
				} else {
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip);
				}
			}
			break;
		case R.id.smslogin_rebtn:
			forwardActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the account list, starts the slide animation and finishes this activity 500 ms later.
	 */
	public void listStartAccounts() {
		Accounts.listAccounts(this, true);
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 500L);

	}

	@Override
	public void onBackPressed() {
		// Back always returns to the normal LoginActivity and closes this screen after a 500 ms
		// delay, instead of simply popping the activity.
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 500L);
	}

	/**
	 * 显示错误提示信息
	 * 
	 * @param errorString
	 *            String 错误提示
	 */
	public void showToast(final String errorString) {
		// Empty messages are skipped, so no toast appears for a blank tip.
		if (!errorString.equalsIgnoreCase("")) {

			UICommon.showShortToast(TipType.error, errorString, 0);

		}
	}

	/**
	 * 获得验证码输入中间间隔线程
	 * 
	 */
	class IntervalThread implements Runnable {
		/**
		 * Sleeps one second per loop and reports each tick to mHandler. Once recLen is 0 it sends
		 * the end message and leaves the loop.
		 */
		@Override
		public void run() {
			// 循环判断如果停止则线程退出
			while (!againRequestSmscode) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					// Starting from 60, ticks 1 to 60 each send SEND_INTERVAL, and mHandler lowers
					// recLen to 59, 58 … 0. Tick 61 then sees 0 and sends SEND_INTERVAL_OVER,
					// provided each message is handled before the next tick.
					if (recLen > 0) {
						msg.what = SEND_INTERVAL;
						mHandler.sendMessage(msg);
					} else {
						msg.what = SEND_INTERVAL_OVER;
						mHandler.sendMessage(msg);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "again sms code......");
		}
	}

	/**
	 * 获得验证码输入中间间隔线程Handler
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_INTERVAL:
				// Runs on the UI thread, so the button text can be changed here; the label becomes
				// the remaining seconds followed by the interval text.
				recLen--;
				sms_login_getsms.setText(recLen
						+ getString(R.string.sms_send_inteval));
				break;
			case SEND_INTERVAL_OVER:
				// Restores the count for the next request and re-enables the button with its
				// original label.
				recLen = 60;
				againRequestSmscode = false;
				sms_login_getsms.setEnabled(true);
				sms_login_getsms
						.setText(getString(R.string.obtain_verification_code2));
				break;
			}
		}
	};

	/**
	 * 获取手机验证码
	 * 
	 * @param context
	 * @param user_num
	 */
	private void getSmsVerificationCode(final Context context,
			final String user_num) {
		// The SDK reports the result through the callback; only failure produces user feedback,
		// and the countdown keeps running either way.
		umcsdk.getSmsCode(context, user_num, 2,
		new CallbackSMSCode() {
			@Override
			public void onCallback(final boolean success,
					final String errorCode, final String desc) {
				Log.i(TAG, " get telephone sms code ,success：" + success
						+ "，errorCode：" + errorCode + "，desc：" + desc);
				if (success) {
					againRequestSmscode = false;
				} else {
					errorTip = getString(R.string.get_smscode_fail);
					showToast(errorTip);
				}
			}
		});
	}

	/**
	 * 登录逻辑activity
	 * 
	 * @param activityClass
	 *            逻辑处理activity
	 */
	private void forwardActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 500L);
	}

	/**
	 * 验证手机号码并返回是哪种类型user_num用户输入的手机号码
	 * 
	 * @return boolean 输入的是否是手机号码
	 */
	private boolean matchInputTelNumIsRight(final String userInputTel) {
		boolean _isTelNum = false;
		// Non-digit input is rejected without consulting TelephoneNumMatch.
		if (VerificationUtil.isDigit(userInputTel)) {
			TelephoneNumMatch telphoneNumMatch = new TelephoneNumMatch(
					userInputTel);
			int flag = telphoneNumMatch.matchNum();
			// Only a matchNum result of 1 counts as a valid number; every other value is rejected.
			if (flag == 1) {
				_isTelNum = true;
			}
		}
		return _isTelNum;
	}

	/**
	 * 根据域名查询provider
	 * 
	 * @param domain
	 * @return
	 */
	private Provider findProviderForDomain(String domain) {
		try {
			XmlResourceParser xml = getResources().getXml(R.xml.providers);
			int xmlEventType;
			Provider provider = null;
			// Streams through providers.xml. A matching provider start tag creates the Provider,
			// later incoming and outgoing tags fill in its server templates, and its end tag
			// returns it. Incoming or outgoing tags seen before a match are ignored because
			// provider is still null.
			while ((xmlEventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
				if (xmlEventType == XmlResourceParser.START_TAG
						&& "provider".equals(xml.getName())
						&& domain.equalsIgnoreCase(getXmlAttribute(xml,
								"domain"))) {
					provider = new Provider();
					provider.id = getXmlAttribute(xml, "id");
					provider.label = getXmlAttribute(xml, "label");
					provider.domain = getXmlAttribute(xml, "domain");
					provider.note = getXmlAttribute(xml, "note");
				} else if (xmlEventType == XmlResourceParser.START_TAG
						&& "incoming".equals(xml.getName()) && provider != null) {
					// A malformed uri makes the URI constructor throw; the catch below logs it and
					// the method returns null.
					provider.incomingUriTemplate = new URI(getXmlAttribute(xml,
							"uri"));
					provider.incomingUsernameTemplate = getXmlAttribute(xml,
							"username");
				} else if (xmlEventType == XmlResourceParser.START_TAG
						&& "outgoing".equals(xml.getName()) && provider != null) {
					provider.outgoingUriTemplate = new URI(getXmlAttribute(xml,
							"uri"));
					provider.outgoingUsernameTemplate = getXmlAttribute(xml,
							"username");
				} else if (xmlEventType == XmlResourceParser.END_TAG
						&& "provider".equals(xml.getName()) && provider != null) {
					return provider;
				}
			}
		} catch (Exception e) {
			// Parse and URI errors are logged, and null is returned as if no provider matched.
			LogUtil.e("ThinkMail", "Error while trying to load provider settings.",
					e);
		}
		return null;
	}

	/**
	 * 获取xml属性
	 * 
	 * @param xml
	 * @param name
	 * @return
	 */
	private String getXmlAttribute(XmlResourceParser xml, String name) {
		// An attribute that refers to a resource such as @string/x yields a non-zero id and is
		// resolved through getString; a plain literal yields 0 and its raw text is returned.
		int resId = xml.getAttributeResourceValue(null, name, 0);
		return (resId == 0) ? xml.getAttributeValue(null, name)
				: getString(resId);
	}

	/**
	 * 检查短信登陆的网络情况
	 * 
	 * @return
	 */
	private boolean checkIsNetAvailable() {
		boolean result = true;
		// Shows the "no network" toast itself, so callers only need to check the result.
		boolean IsNetAvailable = Util.isNetworkAvailable(this);
		if (!IsNetAvailable) {
			String errorTip = getString(R.string.have_no_net);
			showToast(errorTip);
			result = false;
		}
		return result;
	}
}
