/*
 * Shows the branded welcome screen and, one second later, sends the user to the right first screen
 * before finishing itself. With no accounts it opens the OA guide, but only for OA mail builds on
 * first launch; otherwise it opens the new-account login. When accounts exist it opens the
 * net-disk guide on its first opening and the account list otherwise.
 */
package com.evledex.thinkmail.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setup.guide.OAGuideActivity;
import com.evledex.thinkmail.ui.setup.guide.OANetDiskGuideActivity;

public class WelcomeMessage extends ThinkMailBaseActivity {

	private Bundle bundle;
	private static String EXTRA_HAS_UPDATE_TO_HTTP_VERSION = "hasUpdateToHttpVersion";

	public static void showWelcomeMessage(final Context context) {
		Intent intent = new Intent(context, WelcomeMessage.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.welcome_message);
		// Swipe-back is switched off so the welcome screen cannot be dismissed by gesture before
		// routing runs.
		mSwipeBackLayout.setEnableGesture(false);
		DataStatisticsManager.setDataStatisticsToServerFlag(this, true);
		findViewById(R.id.content).setBackgroundResource(
				R.drawable.bglogo_oamail);

		Handler handler = new Handler();
		// The Handler is created in onCreate on the UI thread, so the routing below runs on that
		// thread after one second.
		handler.postDelayed(new WelcomeHandler(), 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class WelcomeHandler implements Runnable {
		public void run() {
			LibCommon.getLoginStringValue(WelcomeMessage.this,
					EXTRA_HAS_UPDATE_TO_HTTP_VERSION);
			Account[] accounts = Preferences.getPreferences(
					WelcomeMessage.this).getAccounts();
			// "First opened" is checked with a different setting in each branch: the general
			// first-open flag when there are no accounts, the net-disk flag when there are.
			if (accounts.length < 1) {
				boolean isFirstOpened = ThinkMailAppSetting.getInstance(
						WelcomeMessage.this).isFirstOpened();
				if (LibCommon.isOAMailType() && isFirstOpened) {
					OAGuideActivity.startGuide(WelcomeMessage.this);
				} else {
					LoginActivity.actionNewLoginAccount(WelcomeMessage.this);
				}
			} else {
				boolean isFirstOpened = ThinkMailAppSetting.getInstance(
						WelcomeMessage.this).isFirstDynamicNetdiskOpened();
				if (isFirstOpened) {
					OANetDiskGuideActivity.startGuide(WelcomeMessage.this);
				} else {
					Accounts.actionAccounts(WelcomeMessage.this);
				}
			}
			// Finishing after starting the next screen removes the welcome screen from the back
			// stack.
			finish();
		}
	}
	
	
}
