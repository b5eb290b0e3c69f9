/*
 * Shows a four-digit number lock with the soft keyboard open and the back key swallowed. The
 * stored number is read once in onCreate. Each text change checks the input once it reaches
 * exactly four characters: a match calls saveExit(false) and closes the screen, and a mismatch
 * shows an error toast. onStart closes the screen when no number is stored, IS_SHOW marks the
 * screen as alive until onDestroy, and the forget link opens the reset screen.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.BigPswEditView;

public class InputNumberLockActivity extends ThinkMailBaseActivity implements View.OnClickListener {

    private TextView forgetButton;
    private BigPswEditView bigPswEditView;
    public LockPatternCommonUtils commonUtils;
    public static boolean IS_SHOW = false;
    private String curPsw;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lock_inputnumber_layout);
        IS_SHOW = true;
        commonUtils = new LockPatternCommonUtils(this);
        initView();
        initData();
    }
    
    private void initData() {
        NumberPatternUtils utils = NumberPatternUtils.getInstance(this);
        // Cached for the text watcher and not refreshed later.
        curPsw = utils.getNumberPsw();
    }

    private void initView() {
        forgetButton = (TextView) findViewById(R.id.tv_tip_numberlock);
        forgetButton.setOnClickListener(this);
        bigPswEditView = (BigPswEditView) findViewById(R.id.bpe);
        bigPswEditView.addTextChangedListener(mTextWatcher);
        showInputMethod(bigPswEditView);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        NumberPatternUtils utils = NumberPatternUtils.getInstance(this);
        // Reads into a local that shadows the field, so this check only decides whether to close
        // and leaves the cached number unchanged.
        String curPsw = utils.getNumberPsw();
        if (TextUtils.isEmpty(curPsw)) {
            this.finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IS_SHOW = false;
    }
    
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a length of exactly 4 is checked. "1234" against a stored "1234" unlocks,
            // "1235" shows the toast, and digits beyond four trigger no check.
            if (s.length() == 4) {
                if (curPsw.equals(s.toString())) {
                    commonUtils.saveExit(false);
                    InputNumberLockActivity.this.finish();
                } else {
                    UICommon.showShortToast(TipType.error, R.string.pw_wrong_lock_pattern, 0);
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tip_numberlock:
                Bundle bundle = new Bundle();
                // COMEFROM_NUMBER tells the reset screen that the request came from the number
                // lock.
                bundle.putInt("comefrom", ResetLockPatternActivity.COMEFROM_NUMBER);
                commonUtils.skip(ResetLockPatternActivity.class, bundle, false);
                break;
        }
    }
    
    private void showInputMethod(EditText mEdiText) {
        // The field is made focusable and focused first, since showSoftInput opens the keyboard
        // only for the view that has focus.
        mEdiText.setFocusable(true);
        mEdiText.setFocusableInTouchMode(true);
        mEdiText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEdiText.getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEdiText, 0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the lock can't be dismissed with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
