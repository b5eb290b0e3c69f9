/*
 * Lets the user create, change or remove a four-digit numeric lock by typing into one password
 * field, and a text watcher on that field drives every step. The screen starts in create mode
 * unless a four-character code is already stored. The modify and delete buttons switch STATE so
 * that the next four digits are checked against the code held by NumberPatternUtils. Creating
 * takes two entries: the first is kept in curPsw and cleared from the field, and the second must
 * equal it before the code is saved, the current account is recorded in LockPatternUtils and the
 * screen closes. A successful modify check drops back into that create flow.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.BigPswEditView;

/**
 * 数字密码界面
 */
public class NumberLockActivity extends ThinkMailBaseActivity implements
		View.OnClickListener {
	private LinearLayout createContentButton;
	private LinearLayout motifyContentButton;
	private LinearLayout modifyButton;
	private LinearLayout deleteButton;
	private LinearLayout resetButton;
	private BigPswEditView editView;
	private ImageView backButton;
	/**
	 * Marks which entry of the create flow is expected: MODE_0 for the first four digits, MODE_1
	 * for the confirming repeat.
	 */
	private static final int MODE_0 = 0;
	private static final int MODE_1 = 1;
	private int curMode = MODE_0;

	private static final int STATE_DEFAULT = -1;
	private static final int STATE_MOTIFY = 11;
	private static final int STATE_DELETE = 12;
	private static final int STATE_RESET = 13;
	/**
	 * Decides what a four-digit entry does. STATE_DEFAULT creates a code, STATE_MOTIFY checks the
	 * old code before a new one is created, and STATE_DELETE checks the old code and removes it.
	 */
	private int STATE = STATE_DEFAULT;

	private TextView mHintText;
	private TextView mTitleText;
	private static final String TAG = "NumberLockActivity";
	private Context mContext;
	private NumberPatternUtils patternUtils = null;

	/**
	 * Set only in afterTextChanged from the first create entry, and compared with the second entry
	 * in MODE_1.
	 */
	private String curPsw;// 当前输入的密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_lock);
		mContext = this;

		initView();
		setListener();
		initData();
	}

	private void initData() {
		patternUtils = NumberPatternUtils.getInstance(mContext);
		String mPsw = patternUtils.getNumberPsw();
		// A stored code counts only if it is exactly four characters. For an empty string the
		// create panel shows and the modify panel hides; for a four-digit code it is the reverse.
		createContentButton.setVisibility(TextUtils.isEmpty(mPsw)
				|| mPsw.length() != 4 ? View.VISIBLE : View.INVISIBLE);
		motifyContentButton.setVisibility(TextUtils.isEmpty(mPsw)
				|| mPsw.length() != 4 ? View.INVISIBLE: View.VISIBLE);
	}

	private void initView() {
		createContentButton = (LinearLayout) findViewById(R.id.ll_numberlock_create);
		motifyContentButton = (LinearLayout) findViewById(R.id.ll_numberlock_motify);
		modifyButton = (LinearLayout) findViewById(R.id.modify_numberpattern_layout);
		deleteButton = (LinearLayout) findViewById(R.id.delete_numberpattern_layout);
		resetButton = (LinearLayout) findViewById(R.id.reset_numberpattern_layout);

		mHintText = (TextView) findViewById(R.id.tv_tip_gesture);
		mTitleText = (TextView) findViewById(R.id.numberlock_title);
		backButton = (ImageView) findViewById(R.id.numberlock_back);
		editView = (BigPswEditView) findViewById(R.id.bpe);

		showInputMethod(editView);
	}

	private void setListener() {
		modifyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		editView.addTextChangedListener(mTextWatcher);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.d(TAG, " onTextChanged : count : " + count);
			// For the same edit, onTextChanged runs before afterTextChanged. So this method reacts
			// using the state and mode as they were before afterTextChanged clears the field or
			// moves them on.
			switch (STATE) {
			case STATE_DEFAULT:// 创建
				switch (curMode) {
				case MODE_0:
					if (s.length() == 4) {
						setHintText(R.string.input_again_number_pattern);
						UICommon.showShortToast(TipType.info,
								R.string.input_again_number_pattern, 0);

					}
					break;
				case MODE_1:
					if (s.length() == 4) {
						// Compares the second entry with the first. On a mismatch only an error
						// toast appears and curMode stays MODE_1, so the next four-character text
						// is again compared with the same first entry.
						if (curPsw.equals(s.toString())) {
							patternUtils.saveNumberPsw(curPsw);
							Account currentAccount = Preferences
									.getPreferences(
											ThinkMailSDKManager.instance
													.getApplication())
									.getCurrentAccount();
							// Records which account set the lock. ResetLockPatternActivity later
							// loads this account and checks its mail password.
							LockPatternUtils
									.getInstance(
											ThinkMailSDKManager.instance
													.getApplication())
									.saveLockPatternCurrentAccount(
											currentAccount.getUuid());
							UICommon.showShortToast(TipType.info,
									R.string.set_success_lock_pattern, 0);
							commonUtils.saveExit(false);
							commonUtils.setForeGroundStatus(
									NumberLockActivity.this, true);

							finish();
						} else {
							UICommon.showShortToast(TipType.error,
									R.string.not_match_lock_pattern, 0);
						}
					}
					break;
				default:
					break;
				}
				break;
			case STATE_MOTIFY:
				// This step only checks the old code and updates the hint; the switch into create
				// mode happens in afterTextChanged. With no stored code, any four digits are
				// accepted.
				if (s.length() == 4) {
					String mPsw = patternUtils.getNumberPsw();
					LogUtil.d(TAG, "修改 之前存储的密码");
					if (!TextUtils.isEmpty(mPsw)) {
						if (mPsw.equals(s.toString())) {
							setHintText(R.string.input_new_number_pattern);
							UICommon.showShortToast(TipType.info,
									R.string.pw_success_lock_pattern, 0);

						} else {
							UICommon.showShortToast(TipType.error,
									R.string.pw_wrong_lock_pattern, 0);
						}
					} else {
						setHintText(R.string.input_new_number_pattern);
						UICommon.showShortToast(TipType.info,
								R.string.pw_success_lock_pattern, 0);
					}

				}
				break;
			case STATE_DELETE:
				// Removes the code when the entry matches it. If nothing is stored, any four
				// digits clear the store and release data, but the screen stays open.
				if (s.length() == 4) {
					String mPsw = patternUtils.getNumberPsw();
					if (TextUtils.isEmpty(mPsw)) {
						patternUtils.clearLock();
						commonUtils.releaseData();
						UICommon.showShortToast(TipType.info,
								R.string.delete_pw_lock_pattern, 0);
					} else {
						if (mPsw.equals(s.toString())) {
							patternUtils.clearLock();
							UICommon.showShortToast(TipType.info,
									R.string.delete_pw_lock_pattern, 0);
							commonUtils.releaseData();
							finish();
						} else {
							UICommon.showShortToast(TipType.error,
									R.string.pw_wrong_lock_pattern, 0);
						}
					}
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (STATE) {
			case STATE_DEFAULT:// 创建
				switch (curMode) {
				case MODE_0:
					if (s.length() == 4) {
						String psw = editView.getText().toString();
						LogUtil.d(TAG, " 当前密码已输入");
						curPsw = psw;
						// Clearing the field fires the watcher again with length zero, which does
						// nothing because no branch acts below four characters. curMode changes
						// only after that.
						s.delete(0, s.length());
						curMode = MODE_1;
					}
					break;
				default:
					break;
				}
				break;
			case STATE_MOTIFY:
				if (s.length() == 4) {
					String mPsw = patternUtils.getNumberPsw();
					if (!TextUtils.isEmpty(mPsw)) {
						// On a match the field is cleared and STATE returns to STATE_DEFAULT with
						// MODE_0, so the next two entries run the create flow and overwrite the
						// stored code. A wrong code leaves the state unchanged.
						if (mPsw.equals(editView.getText().toString())) {
							s.delete(0, s.length());
							STATE = STATE_DEFAULT;
							curMode = MODE_0;
						}
					} else {
						s.delete(0, s.length());
						STATE = STATE_DEFAULT;
						curMode = MODE_0;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.numberlock_back:
			finish();
			break;

		case R.id.modify_numberpattern_layout:
			setTitleText(R.string.modify_number_pattern);
			setHintText(R.string.input_original_number_pattern);
			STATE = STATE_MOTIFY;
			// Shows the create panel again and hides the modify panel, the same layout initData
			// uses when no code exists.
			createContentButton.setVisibility(View.VISIBLE);
			motifyContentButton.setVisibility(View.INVISIBLE);
			showInputMethod(editView);
			break;
		case R.id.delete_numberpattern_layout:
			setTitleText(R.string.delete_number_pattern);
			setHintText(R.string.input_original_number_pattern);
			STATE = STATE_DELETE;
			createContentButton.setVisibility(View.VISIBLE);
			motifyContentButton.setVisibility(View.INVISIBLE);
			showInputMethod(editView);
			break;
		case R.id.reset_numberpattern_layout:
			// Passes COMEFROM_NUMBER so the reset screen shows the number-lock wording. That
			// screen clears both the number lock and the pattern lock.
			Bundle bundle = new Bundle();
			bundle.putInt(ResetLockPatternActivity.COMEFROM,
					ResetLockPatternActivity.COMEFROM_NUMBER);
			commonUtils.skip(ResetLockPatternActivity.class, bundle, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != patternUtils) {
			patternUtils = null;
		}
	}

	/**
	 * The field is made focusable and given focus first, because showSoftInput acts on the view
	 * that holds focus.
	 */
	private void showInputMethod(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	private void setHintText(int resId) {
		mHintText.setText(resId);
	}

	private void setTitleText(int resId) {
		mTitleText.setText(resId);
	}
}
