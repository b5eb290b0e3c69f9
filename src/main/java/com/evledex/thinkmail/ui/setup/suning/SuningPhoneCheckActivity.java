/*
 * Collects a phone number and service password, checks them through the manager from
 * PhoneCheckFactory on a worker thread, and routes the user by the response code. onClick
 * validates both fields, shows the progress overlay and calls checkPhone. checkPhone returns early
 * with a toast when the network is down; otherwise the manager's callbacks are posted back through
 * mHandler before any view or toast is touched. An S_OK code opens SuningActivationActivity with
 * request code 101, and onActivityResult hands that result to this activity's caller and finishes.
 */
package com.evledex.thinkmail.ui.setup.suning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.suning.PhoneCheckFactory;
import com.evledex.thinkmail.lib.suning.interfaces.IOnCheckListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningCheckManager;
import com.evledex.thinkmail.lib.suning.response.BaseResp;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

public class SuningPhoneCheckActivity extends ThinkMailBaseActivity implements View.OnClickListener {

    private EditText phoneNumberText;
    private EditText serviceNumberText;

    private Button nextBtn;

    private RelativeLayout progressLayout;

    private TextView progressMessage;

    /**
     * Set once in initData; checkPhone uses it from the worker thread, so initData must run before
     * any click reaches onClick.
     */
    private ISuningCheckManager suningCheckManager = null;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it posts to the main looper; both check callbacks use it to get back onto the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.sunning_activation);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suning_check_layout);

        // initView must follow setContentView, because findViewById only searches the inflated
        // layout.
        initView();
        initData();
    }

    private void initView() {

        phoneNumberText = (EditText) findViewById(R.id.phone_number);
        serviceNumberText = (EditText) findViewById(R.id.service_number);
        nextBtn = (Button) findViewById(R.id.next);

        nextBtn.setOnClickListener(this);

        progressMessage = (TextView) findViewById(R.id.progress_message);
        progressMessage.setText("正在加载中...");
        progressLayout = (RelativeLayout) findViewById(R.id.progress_lay);
        // The overlay starts hidden and is shown only while a check is running; the offline branch
        // and both callbacks hide it again.
        progressLayout.setVisibility(View.GONE);
    }

    private void initData() {
        suningCheckManager = PhoneCheckFactory.getPhoneCheckManager();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next:
                // Neither field is trimmed, so input of only spaces passes the empty checks and is
                // sent as typed.
                String phoneNumber = phoneNumberText.getText().toString();
                String serviceNumber = serviceNumberText.getText().toString();
                if ("".equals(phoneNumber) || phoneNumber == null) {
                    UICommon.showShortToast(TipType.warn, "手机号码不能为空", 0);
                    return;
                }
                if ("".equals(serviceNumber) || serviceNumber == null) {
                    UICommon.showShortToast(TipType.warn, "服务密码不能为空", 0);
                    return;
                }
                // The overlay is shown before checkPhone, so the offline branch hides it again at
                // once; nothing disables the button, so each further tap starts another check.
                progressLayout.setVisibility(View.VISIBLE);
                checkPhone(phoneNumber, serviceNumber);
                break;
            default:
                break;
        }
    }

    private void checkPhone(String phoneNum, String pwd) {
        // Offline means a toast and a hidden overlay, and the manager is never called.
        boolean IsNetAvailable = Util.isNetworkAvailable(this);
        if (!IsNetAvailable) {
            UICommon.showShortToast(TipType.warn, "网络异常，请检查网络设置或稍后重试!", 0);
            progressLayout.setVisibility(View.GONE);
        } else {
            // onCheckPhone is called from this new thread, so its callbacks can run off the main
            // thread; that is why each one re-posts to mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    suningCheckManager.onCheckPhone(SuningPhoneCheckActivity.this, phoneNum, pwd, new IOnCheckListener() {
                        @Override
                        public void onCallbackSuc(final String str) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    progressLayout.setVisibility(View.GONE);

                                    Gson gson = new Gson();
                                    BaseResp resp = null;
                                    // A parse exception toasts an unknown error and leaves resp
                                    // null, which then reaches the null branch below and toasts
                                    // the same message a second time.
                                    try {
                                        resp = gson.fromJson(str, BaseResp.class);
                                    } catch (Exception e) {
                                        UICommon.showShortToast(TipType.warn, "未知错误", 0);
                                    }
                                    if (resp != null) {
                                        // Codes match exactly and case-sensitively: FAIL only
                                        // toasts, PHONE_EXIST toasts and then finishes through
                                        // goLogin, S_OK opens activation, and anything else, a
                                        // null code included, gets the unknown-error toast.
                                        String code = resp.getCode();
                                        if ("FAIL".equals(code)) {
                                            UICommon.showShortToast(TipType.warn, "认证失败", 0);
                                        } else if ("PHONE_EXIST".equals(code)) {
                                            UICommon.showShortToast(TipType.warn, "手机号码已存在", 0);
                                            goLogin();
                                        } else if ("S_OK".equals(code)) {
                                            goActivation();
                                        } else {
                                            UICommon.showShortToast(TipType.warn, "未知错误", 0);
                                        }
                                    } else {

                                        UICommon.showShortToast(TipType.warn, "未知错误", 0);
                                    }

                                }
                            });
                        }

                        @Override
                        public void onCallbackFail(int errorCode, String msg) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    UICommon.showShortToast(TipType.warn, "接口返回错误", 0);
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                }
            }).start();
        }
    }

    private void goActivation() {
        // The phone field is read again at launch time, so an edit made while the check was
        // running is what goes out as phoneNum; request code 101 must match the check in
        // onActivityResult.
        Intent intent = new Intent(this, SuningActivationActivity.class);
        intent.putExtra("phoneNum", phoneNumberText.getText().toString());
        startActivityForResult(intent, 101);
    }

    /**
     * Only closes this screen with no result set, so its caller sees RESULT_CANCELED unless a
     * result was set earlier.
     */
    private void goLogin() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activation screen's resultCode and data are passed on unchanged, so the activity
        // that opened this screen receives the activation outcome directly; other request codes go
        // only to super.
        if (requestCode == 101) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
