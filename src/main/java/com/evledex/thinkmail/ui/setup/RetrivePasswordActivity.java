/*
 * Runs the screen for resetting an account password by SMS code: the user enters a phone number,
 * requests a code through UMCSDK, then enters the code and a new password. Validated input goes to
 * RtrivePasswordDialogActivity through startActivityForResult, and onActivityResult turns its
 * result code into a toast and clears fields. While a code request is pending, ReIntervalThread
 * posts a message each second to mHandler, which counts recLen down on the request button and
 * re-enables it at zero; againRequestSmscode is the flag the two share. When opened from the
 * gesture page, the phone field is locked to the account, and success rewrites and saves the
 * account's store URI with the new password instead of returning to LoginActivity.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackSMSCode;

public class RetrivePasswordActivity extends Activity implements View.OnClickListener {

	private EditText repassword_telNum;
	private EditText sms_repassword_name;
	private EditText repassword_input_password1;
	private Button repassword_sms_verification;
	private Button repassword_button;
	private RelativeLayout repassword_title_return;
	private TextView repassword_title;
	private Context mContext;
	private Provider mProvider;
	private String errorTip;
	private UMCSDK umcsdk;
	/**
	 * Seconds left before another code can be requested; mHandler decrements it on the main
	 * thread, ReIntervalThread reads it to decide when to stop, and it is reset to 60 when the
	 * countdown ends.
	 */
	private int recLen = 60;
	/**
	 * Loop condition for ReIntervalThread: it is cleared before each countdown starts and set true
	 * by mHandler when the countdown ends.
	 */
	private boolean againRequestSmscode = false;
	private boolean isFromGesturePage = false;
	private Account mAccount;
	private ImageView retrive_show_pwd;
	private TextView showGestureNotice;

	/**
	 * Result returned to the caller in the gesture flow once the new password is saved into the
	 * account.
	 */
	public static final int GESTURE_PASSWORD_SET_SUCCESSFUL = 0X00000001;
	/**
	 * Must equal the request code RtrivePasswordDialogActivity passes to startActivityForResult
	 * (both are 3), or onActivityResult would treat its results as some other request's.
	 */
	public static final int RETRIVEPASSWORD_REQUEST_CODE = 0X00000003;

	/**
	 * These result values must match what RtrivePasswordDialogActivity passes to setResult: 2
	 * general failure, 4 same as old, 5 code expired, 6 wrong code, 7 bad password format.
	 */
	private static final int RESULT_RETRIVEPWD_FAIL = 0X000000002;// 找回密码失败
	private static final int RESULT_MODIFYUSERPASSWORD_FAIL = 0X00000114;// 修改密码密码失败
	private static final int RESULT_RETRIVEPWD_EQUALS_FAIL = 0X000000004;// 找回密码失败，新密码与旧密码相同
	/**
	 * Message codes sent by ReIntervalThread to mHandler: one countdown tick, and countdown
	 * finished.
	 */
	private static final int SEND_INTERVAL = 0X000000112;
	private static final int SEND_INTERVAL_OVER = 0X000000113;
	private static final int RESULT_RETRIVESMS_OVERDUE = 0X000000005;// 短信验证码过期
	private static final int RESULT_RETRIVESMS_SMS_ERROR = 0X000000006;// 短信验证码错误
	private static final int RESULT_RETRIVESMS_PWD_FORMATERROR = 0X000000007;// 新密码格式错误
	static final String TAG = RetrivePasswordActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.theme_blue);
		setContentView(R.layout.retrieve_password);
		mContext = this;
		findViews();
		setClickListeners();
		umcsdk = UMCSDK.getInstance();
		isFromGesturePage = getIntent().getBooleanExtra("isFromGesturePage", false);
		String uuid = getIntent().getStringExtra("accountUuid");
		Preferences pref = Preferences.getPreferences(this);
		// The account is looked up only for a non-empty uuid; the gesture branch below and the
		// save in onActivityResult use mAccount.
		if (null != uuid && !uuid.equals(""))
			mAccount = pref.getAccount(uuid);
		if (isFromGesturePage) {
			repassword_title.setText(getResources().getString(R.string.account_set));
			showGestureNotice.setVisibility(View.VISIBLE);
			showGestureNotice.setText(String.format(getResources().getString(R.string.gesture_retrive_pwd_notice),
					mAccount.getEmail()));
			// The phone number is the first 11 characters of the account's email address, and the
			// field is disabled so the code always goes to that account's number.
			repassword_telNum.setText(mAccount.getEmail().toString().substring(0, 11));
			repassword_telNum.setEnabled(false);
		} else {
			// Setting the height to 0 collapses the notice, because INVISIBLE alone still reserves
			// its space.
			showGestureNotice.setHeight(0);
			repassword_title.setText(getResources().getString(R.string.forget_password_2));
			showGestureNotice.setVisibility(View.INVISIBLE);
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		againRequestSmscode = false;
	}

	// 点击物理返回键所作动作
	@Override
	public void onBackPressed() {
		// From the gesture page, back just closes this screen; otherwise it opens LoginActivity
		// and finishes after the slide animation.
		if (isFromGesturePage) {
			finish();
		} else {
			forwardActivity(LoginActivity.class);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from RtrivePasswordDialogActivity; any result code not listed below is ignored.
		if (requestCode == RETRIVEPASSWORD_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (isFromGesturePage) {
					// The store URI is the provider's incoming template, then "::::", the phone
					// number, "::::" and the new password; for template T, number N and password P
					// it becomes "T::::N::::P".
					mProvider = new UMCAndMiddleWareLoginUtils().findProviderForDomain(this, "139.com", R.xml.providers);
					StringBuilder s = new StringBuilder(mProvider.incomingUriTemplate.toString());
					s.append("::::").append(repassword_telNum.getText().toString().trim()).append("::::")
							.append(repassword_input_password1.getText().toString().trim());// 密码
					String storeUri = s.toString();
					mAccount.setStoreUri(storeUri);
					LoginActivity.save139LoginAccount(this, mAccount);
					setResult(GESTURE_PASSWORD_SET_SUCCESSFUL);
					finish();
				} else {
					errorTip = getString(R.string.retrive_pwd_successfull);
					showToast(errorTip, 1);
					forwardActivity(LoginActivity.class);
				}
			} else if (resultCode == RESULT_RETRIVEPWD_FAIL) {
				// A general failure clears all three fields, a code error clears the code and
				// password, and a format error clears only the password.
				clearInputAllContent();
				errorTip = getString(R.string.modify_pwd_fail);
				showToast(errorTip, 0);
			} else if (resultCode == RESULT_RETRIVEPWD_EQUALS_FAIL) {
				errorTip = getString(R.string.equals_pwd);
				showToast(errorTip, 0);
			} else if (resultCode == RESULT_RETRIVESMS_OVERDUE) {
				sms_repassword_name.setText("");
				repassword_input_password1.setText("");
				errorTip = getString(R.string.sms_overdue);
				showToast(errorTip, 0);
			} else if (resultCode == RESULT_RETRIVESMS_SMS_ERROR) {
				sms_repassword_name.setText("");
				repassword_input_password1.setText("");
				errorTip = getString(R.string.sms_error);
				showToast(errorTip, 0);
			} else if (resultCode == RESULT_RETRIVESMS_PWD_FORMATERROR) {
				repassword_input_password1.setText("");
				errorTip = getString(R.string.pwd_formaterror);
				showToast(errorTip, 0);
			}
		} else if (resultCode == RESULT_OK) {
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repassword_title_return:
			if (isFromGesturePage) {
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
			break;
		case R.id.repassword_sms_verification:
			boolean checkNet = checkIsNetAvailable();
			if (checkNet == true) {
				// The empty check runs before the format check, so a blank field shows the "no
				// number" tip and not the "wrong number" one.
				String teluserNum = repassword_telNum.getText().toString();
				boolean isTelNum = matchInputTelNumIsRight(teluserNum);
				if (null == teluserNum || teluserNum.trim().equals("")) {
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip, 0);
				} else if (!isTelNum) {
					errorTip = getString(R.string.input_telnum_wrong);
					showToast(errorTip, 0);
				} else {
					String user_telNum = repassword_telNum.getText().toString();
					// The button stays disabled until mHandler gets SEND_INTERVAL_OVER, so a
					// second code can't be requested during the countdown.
					repassword_sms_verification.setEnabled(false);
					// Clearing the flag lets the new ReIntervalThread's loop run; the countdown
					// starts before the SDK call, so it runs whether or not the request succeeds.
					againRequestSmscode = false;
					if (!againRequestSmscode) {
						try {
							new Thread(new ReIntervalThread()).start();
							getRetrivePwdSVCode(mContext, user_telNum);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case R.id.retrive_show_pwd:
			// Only the exact hidden-text type switches to visible; every other input type switches
			// back to hidden.
			if (repassword_input_password1.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				repassword_input_password1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = repassword_input_password1.getText();
				// Puts the cursor back at the end of the text after the input type changes.
				Selection.setSelection(etable, etable.length());
				retrive_show_pwd.setBackgroundResource(R.drawable.visible);
			} else {
				repassword_input_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable etable = repassword_input_password1.getText();
				Selection.setSelection(etable, etable.length());
				retrive_show_pwd.setBackgroundResource(R.drawable.invisible);
			}
			break;
		case R.id.repassword_button:
			boolean checkNet1 = checkIsNetAvailable();
			if (checkNet1 == true) {
				String userNum = repassword_telNum.getText().toString();
				String smsCode = sms_repassword_name.getText().toString();
				String re_passwd = repassword_input_password1.getText().toString();
				// Checks run in order (number, code, password blank; then the three
				// VerificationUtil pattern rules; then length), and the first failure shows its
				// tip and stops.
				if (null == userNum || userNum.trim().equals("")) {
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip, 0);
				} else if (null == smsCode || smsCode.trim().equals("")) {
					errorTip = getString(R.string.input_sms_var);
					showToast(errorTip, 0);
				} else if (null == re_passwd || re_passwd.trim().equals("")) {
					errorTip = getString(R.string.input_password_length);
					showToast(errorTip, 0);
				} else if (VerificationUtil.equalStr(re_passwd)) {
					errorTip = getString(R.string.input_diffent_num_letter);
					showToast(errorTip, 0);
				} else if (VerificationUtil.isOrderNumeric(re_passwd)) {
					errorTip = getString(R.string.input_diffent_continuous_num_increase);
					showToast(errorTip, 0);
				} else if (VerificationUtil.isOrderNumeric_(re_passwd)) {
					errorTip = getString(R.string.input_diffent_countinous_num_deincrease);
					showToast(errorTip, 0);
				} else {
					// Length bounds are inclusive: 5 characters are rejected with the length tip,
					// and 6 or 16 characters go ahead to the dialog activity.
					if (re_passwd.length() >= 6 && re_passwd.length() <= 16) {
						RtrivePasswordDialogActivity.retrivePasswordActionDialogActivity(this, userNum, re_passwd,
								smsCode);
					} else {
						errorTip = getString(R.string.input_password_length);
						showToast(errorTip, 0);
					}
				}
			}
			break;
		}
	}

	private void findViews() {
		repassword_telNum = (EditText) findViewById(R.id.repassword_telNum);
		sms_repassword_name = (EditText) findViewById(R.id.sms_repassword_name);
		repassword_input_password1 = (EditText) findViewById(R.id.repassword_input_password1);
		repassword_sms_verification = (Button) findViewById(R.id.repassword_sms_verification);
		repassword_button = (Button) findViewById(R.id.repassword_button);
		repassword_title_return = (RelativeLayout) findViewById(R.id.repassword_title_return);
		repassword_title = (TextView) findViewById(R.id.repassword_title);
		showGestureNotice = (TextView) findViewById(R.id.showGestureNotice);
		retrive_show_pwd = (ImageView) findViewById(R.id.retrive_show_pwd);

	}

	private void setClickListeners() {
		repassword_button.setOnClickListener(this);
		repassword_sms_verification.setOnClickListener(this);
		repassword_title_return.setOnClickListener(this);
		retrive_show_pwd.setOnClickListener(this);
	}

	/**
	 * Created on the main thread, so it updates the button there. Trace: after 60 SEND_INTERVAL
	 * ticks recLen is 0 and the button shows "0"; on the next tick the thread sends
	 * SEND_INTERVAL_OVER, which resets recLen to 60 and re-enables the button.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_INTERVAL:
				recLen--;
				repassword_sms_verification.setText(recLen + getString(R.string.sms_send_inteval));
				break;
			case SEND_INTERVAL_OVER:
				recLen = 60;
				againRequestSmscode = true;
				repassword_sms_verification.setEnabled(true);
				repassword_sms_verification.setText(getString(R.string.obtain_verification_code2));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each second it reads recLen: while it is above 0 it sends a tick, and at 0 it sends the
	 * finish message and leaves the loop, about 61 seconds after it starts.
	 */
	class ReIntervalThread implements Runnable {
		@Override
		public void run() {
			while (!againRequestSmscode) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					if (recLen > 0) {
						msg.what = SEND_INTERVAL;
						mHandler.sendMessage(msg);
					} else {
						msg.what = SEND_INTERVAL_OVER;
						mHandler.sendMessage(msg);
						// Exits right away instead of waiting for mHandler to set
						// againRequestSmscode.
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
	 * 
	 * 获取找回密码的短信验证码
	 * 
	 * @param context
	 * @param telNum
	 */
	private void getRetrivePwdSVCode(Context context, String telNum) {
		// Only failure is reported to the user; on success the code arrives by SMS and nothing is
		// shown here.
		umcsdk.getSmsCode(context, telNum, 2, new CallbackSMSCode() {
			public void onCallback(boolean success, String errorCode, String desc) {
				if (!success) {
					// has been error
					errorTip = getString(R.string.get_smscode_fail);
					showToast(errorTip, 0);
				}
			}
		});
	}

	/**
	 * 验证是否有网络
	 */
	private boolean checkIsNetAvailable() {
		// Shows the no-network tip and returns false when offline; both submit paths stop at that
		// point.
		boolean result = true;
		boolean isNetAvailable = Util.isNetworkAvailable(this);
		if (!isNetAvailable) {
			String errorTip = getString(R.string.have_no_net);
			showToast(errorTip, 0);
			result = false;
		}
		return result;
	}

	/**
	 * 显示提示信息
	 * 
	 * @param errorString
	 * @param noticeType
	 */
	public void showToast(String errorString, int noticeType) {
		// An empty message shows nothing; noticeType 0 is error, 1 is info, 2 is warn, and any
		// other value shows nothing.
		if (!(errorString.equalsIgnoreCase(""))) {
			if (noticeType == 0) {
				UICommon.showShortToast(TipType.error, errorString, Gravity.NO_GRAVITY);
			} else if (noticeType == 1) {
				UICommon.showShortToast(TipType.info, errorString, Gravity.NO_GRAVITY);
			} else if (noticeType == 2) {
				UICommon.showShortToast(TipType.warn, errorString, Gravity.NO_GRAVITY);
			}
		}
	}

	/**
	 * Starts the target screen, plays the slide animation, and finishes this one 500 ms later so
	 * the transition can play.
	 */
	private void forwardActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}

	/**
	 * 清空所有文本框数据
	 */
	private void clearInputAllContent() {
		repassword_telNum.setText("");
		sms_repassword_name.setText("");
		repassword_input_password1.setText("");
	}

	/**
	 * 判断输入的手机号是否是正确的
	 * 
	 * @param userInputTel
	 * @return
	 */
	private boolean matchInputTelNumIsRight(String userInputTel) {
		boolean _isTelNum;
		// Only all-digit input is passed to TelephoneNumMatch, and only a result of 1 counts as a
		// valid number.
		if (VerificationUtil.isDigit(userInputTel)) {
			TelephoneNumMatch telphoneNumMatch = new TelephoneNumMatch(userInputTel);
			int flag = telphoneNumMatch.matchNum();
			if (1 == flag) {
				_isTelNum = true;
			} else {
				_isTelNum = false;
			}
		} else {
			_isTelNum = false;
		}
		return _isTelNum;
	}

}
