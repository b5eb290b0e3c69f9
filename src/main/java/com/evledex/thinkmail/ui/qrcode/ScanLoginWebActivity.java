/*
 * Runs the camera screen for logging in to the web version by QR code: the base capture class
 * decodes frames and passes each result to dealDecode. Only text that LibCommon.isOurURL accepts
 * beeps and goes on to scanSuccess; anything else restarts scanning. scanSuccess sends the scan
 * request through QrCodeControl and waits on an Observer. On success it opens
 * ScanSuccesMakeSureActivity with the URL as scanned. On failure it shows a toast and restarts
 * scanning three seconds later through the handler. onCreate runs initView before initData, and
 * both must finish before onResume and decoding use the fields they set.
 */
package com.evledex.thinkmail.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.qrcode.QrCodeControl;
import com.evledex.thinkmail.ui.dialog.CustomLoadingDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.zxing.Result;
import com.zxing.client.android.AutoScannerView;
import com.zxing.client.android.BaseCaptureActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * ScanLoginWebActivity 扫描二维码登录网页版
 * 
 * 
 */
public class ScanLoginWebActivity extends BaseCaptureActivity {

	private static final String TAG = ScanLoginWebActivity.class
			.getSimpleName();

	private AutoScannerView coverView;
	private SurfaceView previewScreen;
	/**
	 * initData fills this and the next two fields during onCreate, and scanSuccess reads all
	 * three.
	 */
	private QrCodeControl codeControl = null;
	private Account mAccount = null;
	private CustomLoadingDialog loadingDialog = null;

	/**
	 * 作用：跳转至二维码扫描页面
	 * 
	 * @param activity
	 */
	public static void rediretScanLoginWeb(Activity activity) {
		Intent i = new Intent(activity, ScanLoginWebActivity.class);
		activity.startActivity(i);

		// The transition is applied to the calling activity right after it starts this screen.
		activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left_scale);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_loginweb);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setSwipeBackEnable(false);
		setTitle(R.string.account_scancode_title);
		codeControl = QrCodeControl.getInstance(this);
		mAccount = Preferences.getPreferences(this).getCurrentAccount();
		loadingDialog = new CustomLoadingDialog(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		coverView = (AutoScannerView) findViewById(R.id.cover_view);
		previewScreen = (SurfaceView) findViewById(R.id.preview_screen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay is given the base class's cameraManager on every resume. coverView was
		// looked up in initView during onCreate, so it is set by now.
		coverView.setCameraManager(cameraManager);
	}

	@Override
	public SurfaceView getSurfaceView() {
		// Falls back to a fresh lookup in case the base class asks for the surface before initView
		// has assigned previewScreen.
		return previewScreen != null ? previewScreen : (SurfaceView) findViewById(R.id.preview_screen);
	}

	@Override
	public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		// A null result and a text that isOurURL rejects both go to reScan. Only an accepted text
		// beeps and starts the request.
		if (rawResult != null) {
			String qrUrl = rawResult.getText();
			if (LibCommon.isOurURL(qrUrl)){
				playBeepSoundAndVibrate();
				scanSuccess(qrUrl);
			} else {
				reScan();
			}
		} else {
			reScan();
		}
	}

	
	/**
	 * 扫描登录
	 */
	private void scanSuccess(final String url) {
		loadingDialog.show();
		// The request goes to the scanned text with "&func=scan" appended, so a scanned "X" is
		// requested as "X&func=scan". The confirmation screen still receives the plain "X".
		codeControl.requestScanSuccess(ScanLoginWebActivity.this, mAccount,
				new Observer() {
					@Override
					public void update(Observable o, Object data) {
						BaseRequestControl.Result result = (BaseRequestControl.Result) data;
						// The dialog is dismissed before the branch, so it closes on success and
						// on failure alike.
						loadingDialog.dismiss();
						if (result.isSuc()) {
							ScanSuccesMakeSureActivity
									.actionScanSuccesMakeSureActivity(
											ScanLoginWebActivity.this, url);
						} else {
							UICommon.showShortToast(TipType.error, "扫描确认失败，请稍后重试", 0);
							// handleMessage ignores what, so the 1 has no effect. After 3 * 1000 =
							// 3000 ms the handler calls reScan.
							handler.sendEmptyMessageDelayed(1, 3 * 1000);
						}
					}

				}, url + "&func=scan");
	}
	
	/** The handler. */
    private Handler  handler       = new Handler() {
                                       @Override
                                       public void handleMessage(Message msg) {
                                           super.handleMessage(msg);
                                           
                                           // Every message, whatever its what, restarts scanning.
                                           // The Handler was built without a Looper, so it runs on
                                           // the thread that created the activity.
                                           reScan();
                                       }
                                  
                                   };
}
