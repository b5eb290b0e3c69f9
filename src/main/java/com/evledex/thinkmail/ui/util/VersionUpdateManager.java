/*
 * Runs app version checks through UpgradeManager and passes each result to every registered
 * IVersionCheckListener. Each check hands UpgradeManager an UpgradeCheckListener tagged with a
 * type: 1 from checkVerUpdate and 0 from checkVerUpdateDirect. Its callbacks wrap the result in a
 * Message for mHandler, which runs on the main looper, calls the listeners and updates the shared
 * mHasNewVersion flag. Type 1 skips the "no new version" and "check failed" listener calls, so it
 * is the quiet check; type 0 makes those calls. The listener set, flag and handler are static, so
 * every caller of getIntance sees the same state.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog2;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.evledex.thinkmail.ui.upgrade.interfaces.IUpgradeCheckListener;
import com.evledex.thinkmail.ui.upgrade.manager.ActivityCallBack;
import com.evledex.thinkmail.ui.upgrade.manager.UpgradeManager;

import java.util.HashSet;

public final class VersionUpdateManager {
	private static VersionUpdateManager mInstance;
	/**
	 * Message "what" codes that mHandler switches on; the check type travels separately in arg1.
	 */
	private static final int MESSAGE_HAVE_NEW_VERSION = 1;
	private static final int MESSAGE_NO_NEW_VERSION = 2;
	private static final int MESSAGE_CHECK_FAIL = 3;

	private static UpgradeManager mUpgradeManager;
	/**
	 * A set, so registering the same listener twice keeps one entry. Listeners are called in no
	 * defined order.
	 */
	private static HashSet<IVersionCheckListener> mCheckListeners = new HashSet<IVersionCheckListener>();
	private static SharedPreferences mPreferences;

	/**
	 * Last known update state. Listeners are told of every change through
	 * changeHasNewVersionState.
	 */
	private static boolean mHasNewVersion = false;
	
	private VersionUpdateManager() {
		mUpgradeManager = new UpgradeManager();
		// Needs ThinkMailSDKManager.instance to hold an application before the first getIntance
		// call.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(ThinkMailSDKManager.instance.getApplication());
	}

	/**
	 * Stores the flag first and then notifies each listener, so a listener that reads
	 * hasNewVersion during the callback gets the new value.
	 */
	private static void changeHasNewVersionState(boolean hasNewVersion)
	{
		mHasNewVersion = hasNewVersion;
		for (IVersionCheckListener listener : mCheckListeners) {
			listener.changeVersionState(hasNewVersion);
		}
	}
	
	public boolean hasNewVersion() {
		return mHasNewVersion;
	}

	/**
	 * Builds the instance on the first call and returns the same one afterwards.
	 */
	public static VersionUpdateManager getIntance() {
		if (mInstance == null) {
			mInstance = new VersionUpdateManager();
		}
		return mInstance;
	}

	public void addUpgradeCheckListener(IVersionCheckListener listener) {
		mCheckListeners.add(listener);
	}

	public void removeUpgradeCheckListener(IVersionCheckListener listener) {
		mCheckListeners.remove(listener);
	}

	public void checkVerUpdate() {
		// Type 1 is the quiet check: if no update is found, mHandler only clears the flag, and a
		// failure produces no listener call.
		mUpgradeManager.upgradeCheck(ThinkMailSDKManager.instance.getApplication(), new UpgradeCheckListener(1));
	}

	public void checkVerUpdateDirect() {
		// Type 0 lets listeners show both the "no new version" and the "check failed" toasts.
		mUpgradeManager.upgradeCheck(ThinkMailSDKManager.instance.getApplication(), new UpgradeCheckListener(0));
	}

	public void showForceUpdateDialog(final Context context, String verName, String verDesc, View.OnClickListener leftListener,
			View.OnClickListener rightListener, final int upgradeLevel) {
		boolean cancelable = false;
		// Level 2 is the forced update (see VersionInfoItem.upgradeLevel). Only then can the
		// dialog not be dismissed.
		if (upgradeLevel != 2) {
			cancelable = true;
		}
		String title = context.getString(R.string.upgradeversion);
		// The version name is appended to the title with no separator.
		title = title + verName;
		CustomContentDialog2 ccd = new CustomContentDialog2(context,//
				leftListener, rightListener, String.format(context.getString(R.string.upgrade_have_new_version),
						verDesc), title, context.getString(R.string.exit_app), context.getString(R.string.upgrade_now), cancelable);
		ccd.show();
	}

	public void showUpdateDialog(final Context context, String verName, String verDesc, View.OnClickListener leftListener,
			View.OnClickListener rightListener, final int upgradeLevel) {
		boolean cancelable = false;

		// For example, level 1 makes the dialog cancelable with an "ask later" left button, while
		// level 2 makes it non-cancelable with an "exit app" left button.
		if (upgradeLevel != 2) {
			cancelable = true;
		}
		String title = context.getString(R.string.upgradeversion);
		title = title + verName;
		
		CustomContentDialog2 ccd = new CustomContentDialog2(context, //
				leftListener, rightListener, //
				String.format(context.getString(R.string.upgrade_have_new_version), verDesc),//
				title,//
				context.getString(cancelable?R.string.upgrade_ask_later:R.string.exit_app),//
				context.getString(R.string.upgrade_now),//
				cancelable);
		ccd.show();
	}

	public void updateNow(Context context, String upgradeUrl, long fileSize) {
		// Clears the flag before the download starts, so listeners drop any "new version" marker.
		changeHasNewVersionState(false);
		// The receiver of this broadcast reads these extra keys, so they must not be renamed on
		// one side only.
		Intent it = new Intent(BaseConfig.getUpgradeBoardcast());
		it.putExtra("packageName", context.getPackageName());
		it.putExtra("appName", AppTypeManager.getAppName());
		it.putExtra("tickText", AppTypeManager.getAppName());
		it.putExtra("res_icon", R.drawable.icon);
		it.putExtra("downloadUrl", upgradeUrl);
		it.putExtra("fileSize", fileSize);
		it.putExtra("cn.evledex.framework.appupdate.ActivityCallBack", new ActivityCallBack());
		context.sendBroadcast(it);
	}

	public void updateLater() {
		// The user deferred the update, so the "new version" state stays on.
		changeHasNewVersionState(true);
	}

	public void showUnFindNewVersionToast() {
		UICommon.showShortToast(TipType.info, R.string.checkversiontip, 0);
	}

	public void showCheckFailToast(String msg) {
		UICommon.showShortToast(TipType.warn, R.string.networkconnectfail, 0);
	}

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread no matter which thread
	 * UpgradeManager reports from.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Carries the type given to UpgradeCheckListener (0 or 1).
			int type = msg.arg1;
			switch (msg.what) {
			case MESSAGE_HAVE_NEW_VERSION:
				VersionInfoItem item = (VersionInfoItem) msg.obj;
				for (IVersionCheckListener listener : mCheckListeners) {
					// A found update is shown for both check types.
					listener.showNewVerionDialog(item.versionName, item.versionDesc, item.versionUrl, item.upgradeLevel, item.fileSize);
				}
				changeHasNewVersionState(true);
				break;
			case MESSAGE_NO_NEW_VERSION:
				// Quiet check: clear the state and return without any toast.
				if (type > 0) {
					changeHasNewVersionState(false);
					return;
				}
				for (IVersionCheckListener listener : mCheckListeners) {
					listener.showUnFindNewVersionToast();
				}
				changeHasNewVersionState(false);
				break;
			case MESSAGE_CHECK_FAIL:
				String string = (String) msg.obj;
				// A failure leaves mHasNewVersion unchanged. Only a direct check (type 0) tells
				// listeners.
				if (type <= 0) {
					for (IVersionCheckListener listener : mCheckListeners) {
						listener.showCheckFailToast(string);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapts UpgradeManager callbacks into main-thread messages and carries the check type in
	 * arg1.
	 */
	private static class UpgradeCheckListener implements IUpgradeCheckListener {
		private int mType;
		public UpgradeCheckListener(int type) {
			mType = type;
		}
		@Override
		public void onFindNewVersion(String newVersionName, String newVersionDesc, String newVersionUrl, int upgradeLevel
                , long fileSize) {
			VersionInfoItem item = new VersionInfoItem(newVersionName, newVersionDesc, newVersionUrl, upgradeLevel, fileSize);
			// obtainMessage(what, arg1, arg2, obj) reuses a pooled Message. arg2 is unused.
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HAVE_NEW_VERSION, mType, 0, item));
		}

		@Override
		public void onUnFindNewVersion() {
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_NO_NEW_VERSION, mType, 0, null));
		}

		@Override
		public void onCheckFail(String msg) {
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CHECK_FAIL, mType, 0, msg));
		}
	}

	/**
	 * Carries the values of one found update from the callback thread to mHandler in a single
	 * message object.
	 */
	private static class VersionInfoItem
	{
		String versionName;

		String versionDesc;

		String versionUrl;
		
		int upgradeLevel;  // 升级级别  2：强更
		
		long fileSize;
		
		public VersionInfoItem(String versionName, String versionDesc, //
				String versionUrl, int upgradeLevel
                , long fileSize) {
			this.versionName = versionName;
			this.versionDesc = versionDesc;
			this.versionUrl = versionUrl;
			this.upgradeLevel = upgradeLevel;
			this.fileSize = fileSize;
		}
	}

	/**
	 * Implemented by screens that show update dialogs and toasts or an update badge. Every method
	 * is called on the main thread.
	 */
	public interface IVersionCheckListener {

		void showNewVerionDialog(String newVersionName, String newVersionDesc, //
				String newVersionUrl, int upgradeLevel
                , long fileSize);

		void showUnFindNewVersionToast();

		void showCheckFailToast(String msg);
		
		void changeVersionState(boolean hasNewVersion);
	}
}
