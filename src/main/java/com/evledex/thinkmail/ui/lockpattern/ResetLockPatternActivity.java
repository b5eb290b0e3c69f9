/*
 * Removes the app lock once the user enters the mail account's password. onCreate loads the
 * account that LockPatternUtils recorded when the lock was set and shows its address. The confirm
 * menu item compares the typed password with that account's password and, on a match, clears both
 * the pattern lock and the numeric lock. The COMEFROM extra only chooses the title and the success
 * toast text.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

public class ResetLockPatternActivity extends ThinkMailBaseActivity {
	/**
	 * Intent extra key. COMEFROM_NUMBER selects the number-lock texts; any other value, including
	 * the missing-extra default of -1, selects the pattern-lock texts.
	 */
	public static final String COMEFROM = "comefrom";
	public static final int COMEFROM_LOCK = 1;
	public static final int COMEFROM_NUMBER = 2;
	private int flag = -1;

	private Account mAccount;

	private TextView mail_account_tv;
	private EditText edt_login_password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the base activity's swipe-back gesture on this screen.
		mSwipeBackLayout.setEnableGesture(false);
		setContentView(R.layout.lock_pattern_reset);

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				flag = bundle.getInt(COMEFROM, -1);
				setTitle(flag == COMEFROM_NUMBER ? R.string.reset_number_pattern
						: R.string.reset_lock_pattern);
			}
		}

		mAccount = Preferences
				.getPreferences(this)
				.getAccount(
						LockPatternUtils.getInstance(
								ThinkMailSDKManager.instance.getApplication())
								.getLockPaternCurrentAccount());
		mail_account_tv = (TextView) findViewById(R.id.mail_account_tv);
		mail_account_tv.setText(mAccount.getEmail());
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.comfirm:
			// 点击确定，验证密码
			String passWord = edt_login_password.getText().toString();

			// An empty field only shows a toast, and no comparison is made.
			if (passWord == null || passWord.equals("")) {
				UICommon.showShortToast(TipType.error, R.string.emptypwd, 0);
			} else {
				if (passWord.equals(mAccount.getPassword())) {

					UICommon.showShortToast(TipType.info,
							flag == COMEFROM_NUMBER ? R.string.pw_reset_number_pattern
									: R.string.pw_reset_lock_pattern, 0);

					// Both locks are cleared whichever screen led here, so either reset leaves the
					// app with no lock.
					LockPatternUtils.getInstance(
							ThinkMailSDKManager.instance.getApplication())
							.clearLock();
					NumberPatternUtils.getInstance(this).clearLock();
					commonUtils.releaseData();
					hideSoft();
					finish();
				} else {
					UICommon.showShortToast(TipType.error,
							R.string.pw_wrong_lock_pattern, 0);
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.reset_lockpattern_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 收起输入法
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideSoft();
		this.finish();
	}
}
