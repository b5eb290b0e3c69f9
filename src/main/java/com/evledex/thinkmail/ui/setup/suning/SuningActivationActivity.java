/*
 * Collects an alias, a password with its confirmation and an image verification code, checks them
 * locally and, when all checks pass, sends an activation request for the phone number passed in
 * the launching intent. A background thread fetches a new verification image at start and on each
 * tap of the image area. The cookie returned with that image is kept in setCookie and sent with
 * the activation request. Both network calls report back on other threads, and their results are
 * posted through mHandler before any view is touched. On success, or when the alias already
 * exists, the activity finishes with RESULT_OK carrying the entered email and password.
 */
package com.evledex.thinkmail.ui.setup.suning;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.suning.ActivationFactory;
import com.evledex.thinkmail.lib.suning.interfaces.IGetVerificationListener;
import com.evledex.thinkmail.lib.suning.interfaces.IOnActivationListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningActivationManager;
import com.evledex.thinkmail.lib.suning.response.BaseResp;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuningActivationActivity extends ThinkMailBaseActivity implements
		View.OnClickListener {

	private ImageView verificationView;

	private RelativeLayout verificationLayout;

	private EditText aliasText;
	private EditText passwordText;
	private EditText confirmPasswordText;
	private EditText verificationText;

	private Button nextBtn;

	/**
	 * Obtained once in initData and used for both the image fetch and the activation request.
	 */
	private ISuningActivationManager suningActivationManager;

	/**
	 * Read from the "phoneNum" extra and passed unchanged to the activation request; it is null if
	 * the extra is absent.
	 */
	private String phoneNum;

	/**
	 * Holds the same Bitmap shown in verificationView, so the previous image can be recycled once
	 * a replacement has decoded.
	 */
	private Bitmap bitmap;

	private RelativeLayout progressLayout;
	private TextView progressMessage;
	/**
	 * Built when the activity is constructed on the main thread, so Runnables posted to it run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Written on the fetch thread by each successful image fetch and read when activation starts;
	 * it stays empty until the first fetch succeeds.
	 */
	private String setCookie = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suning_activation_layout);
		setTitle(R.string.sunning_activation);
		initView();
		// initView must run first because initData's image fetch ends up writing into
		// verificationView.
		initData();
	}

	private void initView() {
		aliasText = (EditText) findViewById(R.id.account_email);
		passwordText = (EditText) findViewById(R.id.account_password);
		confirmPasswordText = (EditText) findViewById(R.id.confirm_password);
		verificationText = (EditText) findViewById(R.id.verification_code);

		nextBtn = (Button) findViewById(R.id.next);
		nextBtn.setOnClickListener(this);

		verificationView = (ImageView) findViewById(R.id.verification_view);

		verificationLayout = (RelativeLayout) findViewById(R.id.verification_layout);
		verificationLayout.setOnClickListener(this);

		progressMessage = (TextView) findViewById(R.id.progress_message);
		progressMessage.setText("正在激活中...");
		progressLayout = (RelativeLayout) findViewById(R.id.progress_lay);
		// The overlay stays hidden except while an activation request is in flight.
		progressLayout.setVisibility(View.GONE);
	}

	private void initData() {
		suningActivationManager = ActivationFactory.getActivationManager();
		setVerificationView();
		phoneNum = getIntent().getStringExtra("phoneNum");
	}

	private void setVerificationView() {
		// A failed fetch changes nothing, so the previous image and cookie both stay in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				suningActivationManager.getVerification(SuningActivationActivity.this,
						new IGetVerificationListener() {
							@Override
							public void onCallbackSuc(String cookie,
									final byte[] buffer) {
								setCookie = cookie;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										setVerificationView(buffer);
									}
								});
							}

							@Override
							public void onCallbackFail(int errorCode,
									String msg) {

							}

						});
			}
		}).start();

	}

	/**
	 * Runs on the main thread. Bytes that do not decode return early and keep the current image.
	 * The old bitmap is recycled only after a replacement exists, and the new one is shown
	 * straight after.
	 */
	private void setVerificationView(byte[] buffer) {
		Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));
		if (decoded == null)
			return;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = decoded;
		verificationView.setImageBitmap(bitmap);
	}

	/**
	 * Checks the fields in a fixed order and shows only the first failing rule's warning. The
	 * order is: alias empty, alias with Chinese characters, alias length, alias first letter,
	 * password empty, password with Chinese characters, password length, confirmation empty, code
	 * empty, passwords differ. For example, a mismatched confirmation is reported only once a
	 * verification code has been entered.
	 */
	private void onActivation() {
		final String password = passwordText.getText().toString();
		final String confirmPassword = confirmPasswordText.getText().toString();
		final String alias = aliasText.getText().toString();
		final String verification = verificationText.getText().toString();

		if ("".equals(alias) || alias == null) {
			UICommon.showShortToast(TipType.warn, "邮箱帐号不能为空", 0);
		} else {

			if (isChineseChar(alias)) {
				UICommon.showShortToast(TipType.warn, "邮箱帐号不能有中文字符", 0);
			} else {

				// Length must be strictly between 1 and 21, so 2 to 20 characters: "a" is rejected
				// and a 20-character alias passes; this also guarantees check has a first
				// character to read.
				if (alias.length() > 1 && alias.length() < 21) {

					if (!check(alias)) {
						UICommon.showShortToast(TipType.warn, "邮箱帐号必须以字母开头",
								0);
					} else {

						if ("".equals(password) || password == null) {
							UICommon.showShortToast(TipType.warn, "邮箱密码不能为空",
									0);
						} else {

							if (isChineseChar(password)) {
								UICommon.showShortToast(TipType.warn,
										"设置密码不能有中文字符", 0);
							} else {

								// Length must be 6 to 30 characters: "12345" (5) is rejected and
								// "123456" (6) is accepted.
								if (password.length() > 5
										&& password.length() < 31) {

									if ("".equals(confirmPassword)
											|| confirmPassword == null) {
										UICommon.showShortToast(TipType.warn,
												"确认密码不能为空", 0);
									} else {

										if ("".equals(verification) || verification == null) {
											UICommon.showShortToast(
													TipType.warn, "请输入验证码", 0);
										} else {
											if (!password.equals(confirmPassword)) {
												UICommon.showShortToast(
														TipType.warn,
														"两次密码输入不一致", 0);

											} else {
												progressLayout
														.setVisibility(View.VISIBLE);
												new Thread(new Runnable() {
													@Override
													public void run() {
														// Sends the phone number, alias, password, typed
														// code and the cookie from the latest image fetch;
														// the listener is called off the main thread, so
														// each branch posts to mHandler.
														suningActivationManager
																.onActivation(
																		SuningActivationActivity.this,
																		phoneNum,
																		alias,
																		password,
																		verification,
																		setCookie,
																		new IOnActivationListener() {
																			@Override
																			public void onCallbackSuc(
																					final String result) {
																				Log.e("--test--",
																						result);
																				mHandler.post(new Runnable() {
																					@Override
																					public void run() {
																						// The overlay is hidden before parsing, so every
																						// outcome below leaves it hidden.
																						progressLayout.setVisibility(View.GONE);
																						Gson gson = new Gson();
																						BaseResp resp = null;
																						// Gson maps the JSON reply onto BaseResp; a reply
																						// that cannot be parsed shows an unknown-error toast
																						// and loads a fresh image.
																						try {
																							resp = gson
																									.fromJson(
																											result,
																											BaseResp.class);
																						} catch (Exception e) {
																							UICommon.showShortToast(
																									TipType.warn,
																									"未知错误",
																									0);
																							setVerificationView();
																						}
																						if (resp != null) {
																							String code = resp
																									.getCode();
																							// FAIL, CODE_ERRO and unrecognised codes keep the
																							// user on this screen with a new image;
																							// USERID_IS_EXIST and S_OK both return to the
																							// caller.
																							if ("FAIL"
																									.equals(code)) {
																								UICommon.showShortToast(
																										TipType.warn,
																										"激活失败",
																										0);
																								setVerificationView();
																							} else if ("USERID_IS_EXIST"
																									.equals(code)) {
																								UICommon.showShortToast(
																										TipType.warn,
																										"别名邮箱已存在",
																										0);
																								GoLogin();
																							} else if ("S_OK"
																									.equals(code)) {
																								UICommon.showShortToast(
																										TipType.info,
																										"激活成功",
																										0);
																								GoLogin();
																							} else if ("CODE_ERRO"
																									.equals(code)) {
																								UICommon.showShortToast(
																										TipType.warn,
																										"验证码错误",
																										0);
																								setVerificationView();
																							} else {
																								UICommon.showShortToast(
																										TipType.warn,
																										"未知错误",
																										0);
																								setVerificationView();
																							}
																						} else {
																							UICommon.showShortToast(
																									TipType.warn,
																									"未知错误",
																									0);
																							setVerificationView();
																						}

																					}

																				});

																			}

																			@Override
																			public void onCallbackFail(
																					int errorCode,
																					String msg) {
																				// Only hides the overlay and shows an error toast;
																				// the current image and cookie are kept.
																				mHandler.post(new Runnable() {
																					@Override
																					public void run() {
																						progressLayout.setVisibility(View.GONE);
																						UICommon.showShortToast(
																								TipType.error,
																								"激活失败",
																								0);

																					}
																				});
																			}

																		});

													}
												}).start();
											}
										}
									}
								} else {
									UICommon.showShortToast(TipType.warn,
											"设置密码长度6-30位", 0);
								}
							}
						}
					}
				} else {
					UICommon.showShortToast(TipType.warn, "邮箱帐号长度2-20位", 0);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The exit animation is set before super.onBackPressed finishes the activity.
		overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The next button runs validation and activation; tapping the verification area fetches a
		// new image.
		if (v.getId() == R.id.next) {
			onActivation();
		} else if (v.getId() == R.id.verification_layout) {
			setVerificationView();
		}

	}

	/**
	 * The email and password are re-read from the text fields rather than taken from the values
	 * that were sent, then the caller receives them with RESULT_OK.
	 */
	private void GoLogin() {
		Intent data = new Intent();
		data.putExtra("email", aliasText.getText().toString());
		data.putExtra("password", passwordText.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 判断是否有中文。
	 */
	public static boolean isChineseChar(String str) {
		boolean temp = false;
		// Matches any character in the CJK ideograph range U+4E00 to U+9FA5; find searches the
		// whole string, so "ab中" returns true, while full-width punctuation outside the range does
		// not match.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			temp = true;
		}
		return temp;
	}

	/**
	 * 判断首字符是否字母
	 */
	public static boolean check(String fstrData) {
		// Compares against ASCII letters, 97-122 for a-z and 65-90 for A-Z: 'm' (109) passes, '3'
		// (51) and '_' (95) fail. An empty string would throw from charAt(0).
		char c = fstrData.charAt(0);
		if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90)) {
			return true;
		} else {
			return false;
		}
	}

}
