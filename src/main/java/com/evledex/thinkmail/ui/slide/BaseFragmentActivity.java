/*
 * Base activity for screens with a sliding side menu. onCreate sets the theme, configures the
 * menu, registers a receiver for the logout and password-change broadcasts, and adds itself to
 * ActivityManager; onDestroy undoes the registration and the tracking. The lock-pattern helper is
 * driven by the start, resume, stop and destroy callbacks. A logout deletes one account or all of
 * them, along with their local and cloud data, then closes every tracked activity and opens the
 * login screen. A password change shows a single dialog whose button sends the logout broadcast
 * for that address.
 */
package com.evledex.thinkmail.ui.slide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ActivityManager;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.lockpattern.LockPatternCommonUtils;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.util.UICommon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseFragmentActivity extends SlidingFragmentActivity {
	/**
	 * This field is static and shared by every instance. Each onCreate resets it to blue, and
	 * onResume may replace it for the OA mail type.
	 */
	public static int mTheme = R.style.theme_blue;

	public static String TAG = "BaseFragmentActivity";

	private SlidingMenu sm = null;

	public LockPatternCommonUtils commonUtils;
	private CustomContentDialog ccd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, ahead of any view inflation.
		mTheme = R.style.theme_blue;
		this.setTheme(mTheme);

		super.onCreate(savedInstanceState);
		commonUtils = new LockPatternCommonUtils(this);
		setBehindContentView(R.layout.menu_frame);

		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// When the menu is open, 64dp of the content stays visible beside it.
		sm.setBehindOffset(UICommon.dip2px(this, 64));
		sm.setFadeDegree(0.35f);
		// In full-screen touch mode, a swipe anywhere on the content can open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(DeviceManagerControl.LOGOUT_BROADCAST_ACTION);
			filter.addAction(LibCommon.PASSWORD_CHANGE_ACTION);
			// Android 13 added the export flag to runtime registration. RECEIVER_NOT_EXPORTED
			// keeps broadcasts from other apps from reaching this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(broadcastReceiver, filter);
			}

			// Registration and activity tracking share one try block, and any exception there is
			// ignored.
			ActivityManager.getInstance().addActivity(BaseFragmentActivity.this);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("theme", mTheme);
	}

	public void slidingMenuToggle() {
		// Each call opens a closed menu or closes an open one, and logs an analytics event.
		sm.toggle();
		// 统计
		MobclickAgent.onEvent(BaseFragmentActivity.this, "UM_E_OptQuickMenu");
	}

	@Override
	public void showContent() {
		sm.showContent();
	}

	@Override
	public void showMenu() {
		sm.showMenu();
	}

	public boolean isMenuShowing() {
		return sm.isMenuShowing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			ActivityManager.getInstance().removeActivity(BaseFragmentActivity.this);
			// This undoes the registration made in onCreate.
			this.unregisterReceiver(broadcastReceiver);
			commonUtils.onDestroy();
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		commonUtils.onStart();

	}

	@Override
	protected void onResume() {
		// OA邮箱类型时同步当前主题
		if (LibCommon.isOAMailType()) {
			// Only the OA mail type follows Common.THEME_COLOR, and the theme is set before
			// super.onResume.
			if (mTheme != Common.THEME_COLOR) {
				mTheme = Common.THEME_COLOR;
				this.setTheme(mTheme);
			}
		}
		super.onResume();
		commonUtils.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

		commonUtils.onStop();
		// 清理资源
		System.gc();
	}

	/**
	 * Restarts the activity with the same intent. overridePendingTransition(0, 0) is called on
	 * both sides of finish() so that neither the exit nor the enter transition plays.
	 */
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * 监听两个广播: 退出登录时删除账号并跳转到登录页, 密码变更时弹出提示框
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				if (action != null) {
					if (action.equalsIgnoreCase(DeviceManagerControl.LOGOUT_BROADCAST_ACTION)) {
						// An "account" extra limits the logout to that address; without it, every
						// available account is logged out.
						String email = intent.getStringExtra("account");
						Preferences pref = Preferences.getPreferences(context);
						MessagingController mController = MessagingController.getInstance(getApplication());
						ArrayList<Account> accounts = new ArrayList<Account>();
						if (email != null) {
							Account account = LibCommon.getAccount(context, email);
							accounts.add(account);
						} else {
							accounts.addAll(pref.getAvailableAccounts());
						}
						if (accounts != null && accounts.size() > 0) {
							for (Account account : accounts) {
								// For each account: cancel its notifications, clear the
								// registration, delete the account, delete its local store (a
								// failure is ignored), then clear its cloud messages and
								// attachments by uuid.
								mController.notifyAccountCancelAll(context, account);
								Account.clearRegister(Preferences.getPreferences(context));
								// 删除账号,同时删除与改账号相关的邮件及通知
								pref.deleteAccount(account);
								// delete mails in this account
								boolean lAccessStoreDeleteError = false;
								try {
									account.getLocalStore().delete();
								} catch (Exception e) {
									lAccessStoreDeleteError = true;
								}
								if (lAccessStoreDeleteError) {
								}
								if (context != null && account != null) {
									try {
										CloudMsgManager.getInstance(context).clearAllCloudMsg(account.getUuid());
										CloudAttachManager.getInstance(context).clearAllCloudAttach(account.getUuid());
									} catch (Exception e) {
									}
								}
							}
							// 清理所有activity
							try {
								// This runs only after at least one account was processed. It
								// closes every tracked activity and then opens the login screen.
								ActivityManager.getInstance().exit();
								LoginActivity.actionNewLoginAccount(BaseFragmentActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (action.equalsIgnoreCase(LibCommon.PASSWORD_CHANGE_ACTION)) {
						// For an ordered broadcast, this stops lower-priority receivers, such as
						// other open activities, from handling the same change.
						abortBroadcast();
						final String email = intent.getStringExtra("account");
						Account account = LibCommon.getAccount(context, email);
						if (account == null) {
							Log.e("登录异常", "为什么不弹框 ");
						} else {
							// The dialog is kept in a field, so each activity builds it once.
							// Later broadcasts re-show it only if it is not already showing.
							if (ccd == null) {
								ccd = new CustomContentDialog(context, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// to logout
										Intent intent = new Intent();
										intent.setAction(DeviceManagerControl.LOGOUT_BROADCAST_ACTION);
										intent.putExtra("account", email);
										// The logout is sent as an ordered broadcast carrying the
										// same address, so the branch above deletes only that
										// account. The field is then cleared so a later change
										// builds a fresh dialog.
										context.sendOrderedBroadcast(intent, null);
										ccd.dismiss();
										ccd.hide();
										ccd = null;
									}
								}, null, BaseFragmentActivity.this.getString(R.string.excetpion_account, email), BaseFragmentActivity.this.getString(R.string.retrylogin), null);
								ccd.show();
							} else {
								// if ccd have shown , do not show
								if (ccd.isShowing() == false) {
									ccd.show();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
