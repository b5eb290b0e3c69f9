/*
 * Offers a choice between the gesture pattern lock and the numeric lock, and keeps the two apart.
 * Each option opens its setup screen only when the other lock has nothing stored; otherwise it
 * shows an error toast. The back button closes the screen.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

/**
 * 密码保护选择界面
 */
public class PswProtectActivity extends ThinkMailBaseActivity implements
		View.OnClickListener {
	private ImageView backButton;
	private LinearLayout lockpatternButton;
	private LinearLayout numberpatternButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw_protect);

		initView();
		setListener();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		backButton = (ImageView) findViewById(R.id.pswprotect_back);
		lockpatternButton = (LinearLayout) findViewById(R.id.lockpattern_layout);
		numberpatternButton = (LinearLayout) findViewById(R.id.numberpattern_layout);
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		lockpatternButton.setOnClickListener(this);
		numberpatternButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pswprotect_back:
			finish();
			break;
		case R.id.lockpattern_layout:
			// An empty code from NumberPatternUtils means no numeric lock is set, so the pattern
			// screen may open. A stored code blocks it and tells the user to clear the number lock
			// first.
			String numberPsw = NumberPatternUtils.getInstance(this)
					.getNumberPsw();
			if (TextUtils.isEmpty(numberPsw)) {
				Intent intent = new Intent(this, LockPatternActivity.class);
				startActivity(intent);
				// Slides the new screen in from the right.
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_scale);
			} else {
				UICommon.showShortToast(TipType.error, R.string.clear_numebr_lock, 0);
			}

			break;
		case R.id.numberpattern_layout:
			// The pattern is read under the key "user_key"; only an empty result lets the numeric
			// lock screen open.
			String lockPaternString = LockPatternUtils.getInstance(
					ThinkMailSDKManager.instance.getApplication())
					.getLockPaternString("user_key");
			if (TextUtils.isEmpty(lockPaternString)) {
				Intent intent1 = new Intent(this, NumberLockActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_scale);	
			} else {
				UICommon.showShortToast(TipType.error, R.string.clear_pattern_lock, 0);
			}
			break;
		default:
			break;
		}
	}
}
