/*
 * Base activity for the app's screens. onCreate applies the static theme, builds a custom
 * action-bar view, enables swipe-back from the left edge, and registers a receiver for logout and
 * password-change broadcasts. Lifecycle methods forward to the analytics agent, to the
 * lock-pattern helper (except for WelcomeMessage) and to ActivityManager's list of open
 * activities. A logout broadcast deletes the accounts, their local stores and their cloud data,
 * closes every tracked activity and opens login. A password-change broadcast shows a dialog whose
 * button sends that logout broadcast for the account.
 */
package com.evledex.thinkmail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ActivityManager;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;
import com.evledex.thinkmail.lib.misc.SwipeGestureDetector;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomLoadingDialog;
import com.evledex.thinkmail.ui.lockpattern.LockPatternCommonUtils;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.setup.WelcomeMessage;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.WindowBackgroundColorDrawable;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import me.imid.swipebacklayout.lib.views.SwipeBackLayout;

public class ThinkMailBaseActivity extends SwipeBackActivity implements
		ThinkMailActivityCommon.K9ActivityMagic {
	public static String TAG = "ThinkMailBaseActivity";
	/**
	 * Static, so it is shared by every subclass instance; onResume compares it with
	 * Common.THEME_COLOR and reloads the screen when they differ.
	 */
	public static int mTheme = R.style.theme_blue;
	private ThinkMailActivityCommon mBase;
	/**
	 * Kept so that repeated password-change broadcasts reuse one dialog; it is set back to null
	 * only when its button is tapped.
	 */
	private CustomContentDialog ccd = null;

	// 自定义loading弹出框
	private CustomLoadingDialog loadingDialog = null;

	protected SwipeBackLayout mSwipeBackLayout;
	protected ActionBar mActionBar;

	protected CustomActionbarView mActionbarView;
	public LockPatternCommonUtils commonUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate so the window decor and any views inflated later
		// use this theme.
		setTheme(mTheme);
		getWindow().setBackgroundDrawable(new WindowBackgroundColorDrawable());
		// mBase must exist before the first touch reaches dispatchTouchEvent, which forwards every
		// event to it.
		mBase = ThinkMailActivityCommon.newInstance(this);
		initActionbar();
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		commonUtils = new LockPatternCommonUtils(this);
		
		//自定义对话框 实例化
		loadingDialog = new CustomLoadingDialog(this);
		
		// Any failure in registration or in ActivityManager is swallowed; the matching cleanup in
		// onDestroy is wrapped the same way.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(DeviceManagerControl.LOGOUT_BROADCAST_ACTION);
			filter.addAction(LibCommon.PASSWORD_CHANGE_ACTION);
			// From Android 13 the receiver is registered as not exported, so broadcasts from other
			// apps cannot reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(broadcastReceiver, filter);
			}
			ActivityManager.getInstance().addActivity(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("theme", mTheme);
	}

	private void initActionbar() {
		if (mActionBar == null) {
			mActionBar = getSupportActionBar();
			mActionbarView = new CustomActionbarView(
					this,
					ThinkMailBaseActivity.this
							.getActionbarType());
			mActionbarView.setTitle(ThinkMailBaseActivity.this.getTitle()
					.toString());
			TypedArray array = obtainStyledAttributes(R.styleable.App_Themes);
			if (array != null) {
				mActionbarView.setHomeDrawable(array
						.getDrawable(6));
			}

			mActionbarView.setHomeClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ThinkMailBaseActivity.this.onBackPressed();
				}
			});
			// The custom view is attached only when a support action bar exists; without one,
			// mActionbarView is still built and setTitle keeps updating it.
			if (mActionBar != null)
				mActionBar.setCustomView(mActionbarView);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Keeps the custom view's title in step with the activity title; the null check covers any
		// call made before initActionbar has run.
		if (mActionbarView != null)
			mActionbarView.setTitle(title.toString());
	}

	protected CustomActionbarView.ActionbarType getActionbarType() {
		return CustomActionbarView.ActionbarType.TYPE_HOME_TITLE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches mBase before normal dispatch, so a gesture detector set up through
		// setupGestureDetector sees the whole stream.
		mBase.preDispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setupGestureDetector(SwipeGestureDetector.OnSwipeGestureListener listener) {
		mBase.setupGestureDetector(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The welcome screen is left out of the lock-pattern start, resume and stop calls.
		if (!(this instanceof WelcomeMessage)) {
			commonUtils.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e(TAG, "MobclickAgent.onResume");
		if (!(this instanceof WelcomeMessage)) {
			commonUtils.onResume();
		}

		// Only the OA mail type follows theme changes; reload restarts this screen so setTheme in
		// onCreate picks up the new static value.
		if (LibCommon.isOAMailType() && Common.THEME_COLOR != mTheme) {
			mTheme = Common.THEME_COLOR;
			reload();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!(this instanceof WelcomeMessage)) {
			commonUtils.onStop();
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "MobclickAgent.onPause");
		MobclickAgent.onPause(this);
	}

	public void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSoft(View view) {
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
	}

	/**
	 * 输入法处于活动状态时为true
	 */
	protected boolean isSoftShow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Each step is inside one try block, so if an earlier step throws, the steps after it
			// are skipped.
			ActivityManager.getInstance().removeActivity(this);
			this.unregisterReceiver(broadcastReceiver);
			commonUtils.onDestroy();
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Restarts with the same intent and no transition: the zero-animation overrides around finish
	 * and the NO_ANIMATION flag suppress both exit and entry animations.
	 */
	protected void reload() {
		// 无动画地重新启动当前页面
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action != null) {
					if (action
							.equalsIgnoreCase(DeviceManagerControl.LOGOUT_BROADCAST_ACTION)) {
						// A null "account" extra means log out every available account; otherwise
						// only the named account is logged out.
						String email = intent.getStringExtra("account");
						Preferences pref = Preferences.getPreferences(context);
						MessagingController mController = MessagingController
								.getInstance(getApplication());
						ArrayList<Account> alAccount = new ArrayList<Account>();
						if (email != null) {
							Account account = LibCommon.getAccount(context,
									email);
							alAccount.add(account);
						} else {
							alAccount.addAll(pref.getAvailableAccounts());// 获取所有账户
						}
						if (alAccount != null && alAccount.size() > 0) {
							for (Account account : alAccount) {
								// 取消该账户的所有通知
								mController.notifyAccountCancelAll(context,
										account);
								// Runs once for each account in the loop, with the same
								// preferences each time.
								Account
										.clearRegister(Preferences
												.getPreferences(context));
								pref.deleteAccount(account);
								// A failed local-store delete is ignored so that the cloud-data
								// cleanup and the remaining accounts still go ahead.
								try {
									account.getLocalStore().delete();
								} catch (Exception e) {
									// 删除本地存储失败时忽略
								}
								// 清除该账户的云邮件和云附件数据
								if (context != null && account != null) {
									try {
										CloudMsgManager
												.getInstance(context)
												.clearAllCloudMsg(
														account.getUuid());
										CloudAttachManager.getInstance(
												context)
												.clearAllCloudAttach(
														account.getUuid());
									} catch (Exception e) {
									}
								}

							}
							try {
								// Reached only when at least one account was collected: all
								// tracked activities close and the login screen opens from this
								// activity.
								ActivityManager.getInstance().exit();
								LoginActivity
										.actionNewLoginAccount(ThinkMailBaseActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (action
							.equalsIgnoreCase(LibCommon.PASSWORD_CHANGE_ACTION)) {
						// Keeps this ordered broadcast from reaching any further receivers.
						abortBroadcast(); // 直接中断广播
						final String email = intent.getStringExtra("account");

						Account account = LibCommon.getAccount(context, email);
						// An unknown account is only logged; no dialog is shown.
						if (account == null) {
							Log.e("登录异常", "为什么不弹框 ");
						} else if (ccd == null) {
							ccd = new CustomContentDialog(context,
									new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent
													.setAction(DeviceManagerControl.LOGOUT_BROADCAST_ACTION);
											intent.putExtra("account", email);
											// Sent as an ordered broadcast carrying the same
											// email, so the logout branch above removes only that
											// account in every receiver.
											context.sendOrderedBroadcast(intent,
													null);
											ccd.dismiss();
											ccd.hide();
											ccd = null;
										}
									}, null, getString(
											R.string.excetpion_account, email),
									getString(R.string.retrylogin), null);
							ccd.show();
						} else if (!ccd.isShowing()) {
							ccd.show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * loading 加载中dialog 显示或隐藏方法
	 * 
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		// loadingDialog is created in onCreate, so calls made before then do nothing; show and
		// dismiss run only when the state actually changes, so repeated calls are harmless.
		if (loadingDialog != null) {
			if (isLoading) {
				if (!loadingDialog.isShowing())
					loadingDialog.show();
			} else {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
		
	}
}
