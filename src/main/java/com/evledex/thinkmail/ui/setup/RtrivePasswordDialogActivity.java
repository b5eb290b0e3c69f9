/*
 * Shows a progress screen while UMCSDK.modifyPassword resets the password with the number, new
 * password and SMS code passed in as extras. The call is made in onStart, and its callback maps
 * success or an error code to a message for mHandler. mHandler then calls setResult with one of
 * the codes RetrivePasswordActivity.onActivityResult checks, and finishes.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackModifyPassword;

public class RtrivePasswordDialogActivity extends ThinkMailBaseActivity implements View.OnClickListener {
	private static final String TAG = RtrivePasswordDialogActivity.class.getSimpleName();
	/**
	 * Carries setMessage updates to the main thread.
	 */
	private Handler myHandler = new Handler();
	private RelativeLayout progressLay;
	private TextView mMessageView;
	private ProgressBar mProgressBar;

	private boolean mCanceled;
	private boolean mDestroyed;
	protected IntentFilter mIntentFilter;
	private Context mContext;

	/**
	 * Matches RetrivePasswordActivity's request code, so results go back to its onActivityResult.
	 */
	public static final int RETRIVEPASSWORD_REQUEST_CODE = 0X00000003;
	/**
	 * Values 2, 4, 5, 6 and 7 are passed to setResult and must match the caller's constants; the
	 * others serve only as message codes for mHandler.
	 */
	private static final int RESULT_RETRIVEPWD_FAIL = 0X000000002;// 重新设置密码失败
	private static final int RESULT_REGISTER = 0X00010189;
	private static final int RESULT_MODIFYUSERPASSWORDSUCCESSFUL = 0X000000111;// 重新设置密码成功
	private static final int RESULT_MODIFYUSERPASSWORD_FAIL = 0X00000114;// 重新设置密码失败
	private static final int RESULT_RETRIVEPWD_EQUALS_FAIL = 0X000000004;// 找回密码失败，新密码与旧密码相同
	private static final int RESULT_RETRIVESMS_OVERDUE = 0X000000005;// 短信验证码过期
	private static final int RESULT_RETRIVESMS_SMS_ERROR = 0X000000006;// 短信验证码错误
	private static final int RESULT_RETRIVESMS_PWD_FORMATERROR = 0X000000007;// 新密码格式错误
	private static final int RESULT_EQUALSPWD = 0X000000115;
	private static final int RESULT_SMSOVERDUE = 0X000000116;
	private static final int RESULT_SMS_ERROR = 0X000000117;
	private static final int RESULT_PWD_FORMATERROR = 0X000000118;

	private String errorTip = "";
	private String userNum = "";
	private String re_passwd = "";
	private String smsCode = "";

	/**
	 * Any calling Activity receives the outcome in onActivityResult under request code 3.
	 */
	public static void retrivePasswordActionDialogActivity(Activity context, String userName, String password,
			String smsCode) {
		Intent intent = new Intent(context, RtrivePasswordDialogActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("re_passwd", password);
		intent.putExtra("smsCode", smsCode);
		context.startActivityForResult(intent, RETRIVEPASSWORD_REQUEST_CODE);
		context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_check_settings);
		getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
		mContext = this;
		progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
		mMessageView = (TextView) findViewById(R.id.progress_message);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
		findViewById(R.id.cancel).setOnClickListener(this);
		// The cancel button gets a listener but is hidden, so the reset can't be cancelled from
		// this screen.
		findViewById(R.id.cancel).setVisibility(View.GONE);

		setMessage(R.string.account_setup_check_settings_retrivepwd_info_msg);
		mProgressBar.setIndeterminate(true);

		// The extras are read here so they are set before onStart sends the request.
		userNum = getIntent().getStringExtra("userName");
		re_passwd = getIntent().getStringExtra("re_passwd");
		smsCode = getIntent().getStringExtra("smsCode");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every start, so a restart before finishing sends modifyPassword again.
		retriveUserPassword(mContext, userNum, smsCode, re_passwd);
	}

	/**
	 * The text is posted and skipped once mDestroyed is set, so a late update doesn't touch a
	 * destroyed view.
	 */
	private void setMessage(final int resId) {
		myHandler.post(new Runnable() {
			public void run() {
				if (!mDestroyed) {
					mMessageView.setText(RtrivePasswordDialogActivity.this.getString(resId));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mCanceled = true;
	}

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
	 * 
	 * 找回密码 smsCode 验证码
	 * 
	 * @param mContext
	 * @param userNum
	 */
	private void retriveUserPassword(Context mContext, String userNum, String smsCode, String re_passwd) {
		UMCSDK umcsdk = UMCSDK.getInstance();
		umcsdk.modifyPassword(mContext, smsCode, userNum, re_passwd, new CallbackModifyPassword() {
			public void onCallback(boolean success, String errorCode, String desc) {
				Log.d(TAG, "success:" + success + "errorCode:" + errorCode + "desc:" + desc);
				// Error codes map as "110" to RESULT_EQUALSPWD, "103" to RESULT_SMSOVERDUE, "104"
				// to RESULT_SMS_ERROR and "105" to RESULT_PWD_FORMATERROR. Null, empty or any
				// other code falls through to RESULT_MODIFYUSERPASSWORD_FAIL, and each match
				// returns, so exactly one message is sent.
				if (success) {
					mHandler.sendEmptyMessage(RESULT_MODIFYUSERPASSWORDSUCCESSFUL);
				} else {
					if (null != errorCode && !errorCode.equals("")) {
						if (errorCode.equals("110")) {
							mHandler.sendEmptyMessage(RESULT_EQUALSPWD);
							return;
						}
					}
					if (null != errorCode && !errorCode.equals("")) {
						if (errorCode.equals("103")) {
							mHandler.sendEmptyMessage(RESULT_SMSOVERDUE);
							return;
						}
					}
					if (null != errorCode && !errorCode.equals("")) {
						if (errorCode.equals("104")) {
							mHandler.sendEmptyMessage(RESULT_SMS_ERROR);
							return;
						}
					}
					if (null != errorCode && !errorCode.equals("")) {
						if (errorCode.equals("105")) {
							mHandler.sendEmptyMessage(RESULT_PWD_FORMATERROR);
							return;
						}
					}

					mHandler.sendEmptyMessage(RESULT_MODIFYUSERPASSWORD_FAIL);

				}
			}
		});
	}

	/**
	 * Runs on the main thread and turns each internal code into a result before finishing; e.g.
	 * "104" gives RESULT_SMS_ERROR, so setResult(6), and the caller clears the code and password
	 * and shows the wrong-code tip.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_MODIFYUSERPASSWORDSUCCESSFUL:
				setResult(RESULT_OK);
				RtrivePasswordDialogActivity.this.finish();
				break;
			case RESULT_MODIFYUSERPASSWORD_FAIL:
				setResult(RESULT_RETRIVEPWD_FAIL);
				RtrivePasswordDialogActivity.this.finish();
				break;
			case RESULT_EQUALSPWD:
				setResult(RESULT_RETRIVEPWD_EQUALS_FAIL);
				RtrivePasswordDialogActivity.this.finish();
				break;
			case RESULT_SMSOVERDUE:
				setResult(RESULT_RETRIVESMS_OVERDUE);
				RtrivePasswordDialogActivity.this.finish();
				break;
			case RESULT_SMS_ERROR:
				setResult(RESULT_RETRIVESMS_SMS_ERROR);
				RtrivePasswordDialogActivity.this.finish();
				break;
			case RESULT_PWD_FORMATERROR:
				setResult(RESULT_RETRIVESMS_PWD_FORMATERROR);
				RtrivePasswordDialogActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

}
