/*
 * Shows the step after a successful scan, where the user confirms or cancels the PC web login. The
 * scanned URL arrives as an intent extra put there by actionScanSuccesMakeSureActivity and read in
 * onCreate before the views are wired. The confirm button sends that URL unchanged through
 * QrCodeControl. The screen closes on success and stays open after a failure toast, so the user
 * can press confirm again. Cancel closes the screen without sending anything.
 */
package com.evledex.thinkmail.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.qrcode.QrCodeControl;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomLoadingDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.Observable;
import java.util.Observer;

/**
 * ScanSuccesMakeSureActivity 完成确定Pc端登陆<br/>
 *
 * 
 */
public class ScanSuccesMakeSureActivity extends ThinkMailBaseActivity implements View.OnClickListener {

    private static final String TAG = ScanSuccesMakeSureActivity.class.getSimpleName();

    /** 扫描二维码获得的url */
    private static final String  QRCODEURL   = "QRCODEURL";

    /** 确定登陆PC web版 */
    private Button               makeSureLoginButton;

    /** 取消确定登陆 */
    private TextView cancelLoginTextView;

    /** 二维码如的路径. */
    private String               qrcodeUrl;
    
	private QrCodeControl codeControl = null;
	private Account mAccount = null;
	private CustomLoadingDialog loadingDialog = null;


    public static void actionScanSuccesMakeSureActivity(Activity context, String qrCodeUrl) {
        Intent intent = new Intent(context, ScanSuccesMakeSureActivity.class);
        intent.putExtra(QRCODEURL, qrCodeUrl);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        context.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_down);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scansucces_makesure);
        // The intent is read first, so qrcodeUrl is set before any click. initData creates
        // loadingDialog before a click can reach makeSureLogin.
        initIntentData();
        initView();
        initData();
    }
    
    private void initData() {
    	setTitle(R.string.account_scancode_title);
    	codeControl = QrCodeControl.getInstance(this);
    	mAccount = Preferences.getPreferences(this).getCurrentAccount();
    	loadingDialog = new CustomLoadingDialog(this);
    }

    private void initView() {
        makeSureLoginButton = (Button) findViewById(R.id.makeSureLoginButton);       
        makeSureLoginButton.setOnClickListener(this);
        
        cancelLoginTextView = (TextView) findViewById(R.id.cancelLoginTextView);      
        cancelLoginTextView.setOnClickListener(this);

    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // qrcodeUrl stays null when there is no intent or no extra. makeSureLogin checks for
            // that.
            qrcodeUrl = intent.getStringExtra(QRCODEURL);
            LogUtil.i(TAG, qrcodeUrl + " -- ");
        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than these two falls through to the default case and does nothing.
        switch (v.getId()) {
        case R.id.makeSureLoginButton: {
            makeSureLogin();
        }
            break;
        case R.id.cancelLoginTextView: {
            finish();
        }
            break;
        default:
            break;
        }
    }
    
    /**
     * 确定pc端登陆，点击button事件
     */
    public void makeSureLogin(){
    	// For a null or empty URL the code shows a toast and returns without a request or a
    	// dialog.
    	if (TextUtils.isEmpty(qrcodeUrl)){
    		UICommon.showShortToast(TipType.error, "扫描得到的地址为空", 0);
    	} else{
    		loadingDialog.show();
    		// The URL is sent as received, without the "&func=scan" suffix the scan step added.
    		codeControl.requestScanSuccessMakeSure(this, mAccount, new Observer() {
				
				@Override
				public void update(Observable o, Object data) {
					// The dialog is dismissed before the result is checked. On failure the
					// activity stays open, and makeSureLogin can run again.
					loadingDialog.dismiss();
					BaseRequestControl.Result result = (BaseRequestControl.Result) data;
					if(result.isSuc()){
						finish();
					} else {
						UICommon.showShortToast(TipType.error, "确定登录失败，请稍后再试", 0);
					}
				}
			}, qrcodeUrl);
    	}
    }
}
