/*
 * Runs gesture-lock creation, verification, change and deletion on one screen. onCreate asks the
 * inherited commonUtils for a stored pattern. With none, it opens the drawing area in set mode;
 * otherwise it shows the settings menu in verify mode. onClick records the chosen menu action in
 * state and reveals the drawing area. The pattern listener then uses MODE, isFirstSet and state to
 * decide what a finished drawing does. Creating a pattern takes two matching drawings: the first
 * is kept under a temporary key and checked against the second before it is saved under the
 * permanent key.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.List;

public class LockPatternActivity extends ThinkMailBaseActivity implements View.OnClickListener {

	private LockPatternView lockPatternView;
	private TextView tv_tip_gesture;

	public static final String INTENT_MODE = "mode";
	/**
	 * Storage key for the confirmed pattern; LockPatternCommonUtils reads the same literal key to
	 * decide whether pattern protection is on.
	 */
	private String user_key = "user_key";
	/**
	 * Holds the first drawing during creation until the second is checked against it; it is
	 * cleared once they match.
	 */
	private String temp_user_key = "temp_user_key";

	private LinearLayout setting_lockpattern_layout, verify_layout,
			modify_lockpattern_layout, delete_lockpattern_layout,
			reset_lockpattern_layout;

	/** 当前操作（修改/删除手势密码） */
	private int state = -1;

	/** 创建锁屏密码. */
	public static final int GESTURE_MODE_SET = 1;
	/** 确认锁屏密码，也可以用于删除/修改手势密码. */
	public static final int GESTURE_MODE_VERIFY = 3;

	/** 进入类型 */
	int MODE;

	/** 密码校验次数 */
	int verify_count = 0;

	/** 是否是设置密码时第一次输入 */
	boolean isFirstSet = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_pattern);

		setting_lockpattern_layout = (LinearLayout) findViewById(R.id.setting_lockpattern_layout);
		verify_layout = (LinearLayout) findViewById(R.id.verify_layout);

		modify_lockpattern_layout = (LinearLayout) findViewById(R.id.modify_lockpattern_layout);
		delete_lockpattern_layout = (LinearLayout) findViewById(R.id.delete_lockpattern_layout);
		reset_lockpattern_layout = (LinearLayout) findViewById(R.id.reset_lockpattern_layout);

		modify_lockpattern_layout.setOnClickListener(this);
		delete_lockpattern_layout.setOnClickListener(this);
		reset_lockpattern_layout.setOnClickListener(this);

		// 显示锁屏
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		tv_tip_gesture = (TextView) findViewById(R.id.tv_tip_gesture);
		setListener();

		// 首次设置密码
		if (commonUtils == null
				|| TextUtils.isEmpty(commonUtils.getLockPattern())) {
			// Reached when commonUtils is null or reports an empty pattern; isFirstSet is already
			// true, so the next drawing starts the two-step entry.
			setTitle(R.string.create_lock_pattern); // 设置锁屏

			tv_tip_gesture.setText(R.string.input_create_lock_pattern);
			MODE = GESTURE_MODE_SET;

			setting_lockpattern_layout.setVisibility(View.GONE);
			verify_layout.setVisibility(View.VISIBLE);
		} else {

			// A pattern exists, so drawings are checked against it, but only after a menu action
			// has revealed the drawing area.
			setTitle(R.string.mail_lock_pattern); // 锁屏

			MODE = GESTURE_MODE_VERIFY;

			setting_lockpattern_layout.setVisibility(View.VISIBLE);
			verify_layout.setVisibility(View.GONE);
		}
	}

	protected void setListener() {
		lockPatternView
				.setOnPatternListener(new LockPatternView.OnPatternListener() {
					public void onPatternStart() {
					}

					// Gets the finished drawing. In set mode the first drawing is length-checked
					// and stored temporarily, and the second is compared with it. In verify mode
					// the drawing is compared with the stored pattern, and the action recorded in
					// state is carried out.
					public void onPatternDetected(List<LockPatternView.Cell> pattern) {
						if (MODE == GESTURE_MODE_SET) { // 设置新的密码
							if (isFirstSet) {
								// Patterns of three or fewer cells are rejected: three cells fails
								// and four proceeds. isFirstSet stays true, so the user redraws
								// the first pattern.
								if (pattern.size() <= 3) {
									lockPatternView
											.setDisplayMode(LockPatternView.DisplayMode.Wrong);
									postClearPatternRunnable();
									UICommon.showShortToast(TipType.error,
											R.string.pw_short_lock_pattern, 0);
								} else {
									// 保存临时密码
									isFirstSet = false;
									// isFirstSet is cleared just before this save, so the next
									// detection goes to the comparison branch.
									LockPatternUtils.getInstance(
											ThinkMailSDKManager.instance
													.getApplication())
											.saveLockPattern(pattern,
													temp_user_key);
									postClearPatternRunnable();
									UICommon.showShortToast(TipType.info,
											R.string.input_again_lock_pattern, 0);
									tv_tip_gesture
											.setText(R.string.input_again_lock_pattern);
								}

							} else {
								int res = LockPatternUtils
										.getInstance(ThinkMailSDKManager.instance
												.getApplication())
										.checkPattern(pattern, temp_user_key);
								// checkPattern gives 1 on a match and 0 on a mismatch; any other
								// value falls through to the prompt to set a pattern.
								if (res == 1) {
									UICommon.showShortToast(TipType.info,
											R.string.set_success_lock_pattern, 0);
									// 保存正式密码
									LockPatternUtils
											.getInstance(
													ThinkMailSDKManager.instance
															.getApplication())
											.saveLockPattern(pattern, user_key);
									// 保存密码对应帐号
									Account account = Preferences
											.getPreferences(
													ThinkMailSDKManager.instance
															.getApplication())
											.getCurrentAccount();
									// Binds the new pattern to the account that is current at this
									// moment.
									LockPatternUtils
											.getInstance(
													ThinkMailSDKManager.instance
															.getApplication())
											.saveLockPatternCurrentAccount(
													account.getUuid());
									// 清除临时密码
									LockPatternUtils
											.getInstance(
													ThinkMailSDKManager.instance
															.getApplication())
											.clearLock(temp_user_key);

									commonUtils.saveExit(false);
									commonUtils.setForeGroundStatus(
											LockPatternActivity.this, true);
									finish();

								} else if (res == 0) {
									// On a mismatch the temporary first drawing is kept and
									// isFirstSet stays false, so only the confirming drawing must
									// be redrawn.
									lockPatternView
											.setDisplayMode(LockPatternView.DisplayMode.Wrong);
									postClearPatternRunnable();
									UICommon.showShortToast(TipType.error,
											R.string.not_match_lock_pattern, 0);
								} else {
									UICommon.showShortToast(TipType.info,
											"请设置密码", 0);
								}

							}

						} else if (MODE == GESTURE_MODE_VERIFY) {
							int res = LockPatternUtils.getInstance(
									ThinkMailSDKManager.instance
											.getApplication()).checkPattern(
									pattern, user_key);
							if (res == 1) {
								UICommon.showShortToast(TipType.info,
										R.string.pw_success_lock_pattern, 0);

								// If state holds no menu action, a correct drawing only shows the
								// success toast.
								if (state == R.id.modify_lockpattern_layout) {
									// isFirstSet is still true here, so this switch runs the full
									// two-drawing creation again, and its success path overwrites
									// the stored pattern.
									MODE = GESTURE_MODE_SET;
									tv_tip_gesture
											.setText(R.string.input_new_lock_pattern);
									postClearPatternRunnable();
								} else if (state == R.id.delete_lockpattern_layout) {
									UICommon.showShortToast(TipType.info,
											R.string.delete_pw_lock_pattern, 0);
									LockPatternUtils.getInstance(
											ThinkMailSDKManager.instance
													.getApplication())
											.clearLock();
									commonUtils.releaseData();
									finish();
								}

							} else if (res == 0) {
								// A wrong drawing is flagged, cleared after the delay and may be
								// retried.
								lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
								postClearPatternRunnable();
								UICommon.showShortToast(TipType.error,
										R.string.pw_wrong_lock_pattern, 0);
							} else {
								UICommon.showShortToast(TipType.info, "请设置密码", 0);
							}
						}
					}

					public void onPatternCleared() {
					}

					public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
					}
				});
	}

	/**
	 * 一秒后清除当前绘制的手势图案
	 */
	private void postClearPatternRunnable() {
		// Removing any pending clear first keeps only one timer, so a second call within the
		// second restarts the delay instead of stacking clears.
		lockPatternView.removeCallbacks(mClearPatternRunnable);
		lockPatternView.postDelayed(mClearPatternRunnable, 1000);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the reset case fills this bundle.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// 修改手势密码
		case R.id.modify_lockpattern_layout:
			setTitle(R.string.modify_lock_pattern); // 修改图案锁密码
			// Tells the listener's verify branch to switch into creation after a correct drawing.
			state = R.id.modify_lockpattern_layout;
			setting_lockpattern_layout.setVisibility(View.GONE);
			verify_layout.setVisibility(View.VISIBLE);
			tv_tip_gesture.setText(R.string.input_original_lock_pattern);
			break;

		// 删除手势密码
		case R.id.delete_lockpattern_layout:
			setTitle(R.string.delete_lock_pattern); // 删除图案锁密码
			// Tells the listener's verify branch to clear the lock and close the screen after a
			// correct drawing.
			state = R.id.delete_lockpattern_layout;
			setting_lockpattern_layout.setVisibility(View.GONE);
			verify_layout.setVisibility(View.VISIBLE);
			tv_tip_gesture.setText(R.string.input_original_lock_pattern);
			break;

		// 重置手势密码
		case R.id.reset_lockpattern_layout:
			// Tags the reset screen with its origin; commonUtils.skip gets the bundle and the true
			// flag.
			bundle.putInt("comefrom", ResetLockPatternActivity.COMEFROM_LOCK);
			commonUtils.skip(ResetLockPatternActivity.class, bundle, true);
			break;

		default:
			break;
		}
	}

}
