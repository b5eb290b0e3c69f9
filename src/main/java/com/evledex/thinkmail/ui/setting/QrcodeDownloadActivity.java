/*
 * Shows a page for sharing the app's download link and sends it through WXShareUtil or
 * QQShareUtil. The WX button shares the link with a title and a description from string resources.
 * The QQ button first writes the share icon to a file under CommonUtils.savePath and passes that
 * file's path, with the same link and texts, to QQShareUtil. Results of the QQ share come back
 * through onActivityResult, which forwards them to QQShareUtil.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.share.QQShareUtil;
import com.evledex.thinkmail.ui.share.WXShareUtil;
import com.evledex.thinkmail.ui.util.CommonUtils;

import java.io.IOException;

public class QrcodeDownloadActivity extends ThinkMailBaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private ImageView ivWxShare;
    private ImageView ivQqShare;
	private TextView btnShareMsg;
	
	/**
	 * Link shared by both share buttons.
	 */
	private static final String shareUrl = "https://download.example/resource/html.html";    
    private static final String qrCodeFileName = "scan_qrcode_download_app.jpg";
    private static final String iconFileName = "scan_qrcode_download_app.jpg";
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setting_qrcodedownload_layout);
	    // Kept so the click handler can reach the activity for resources and the share helpers.
	    activity = this;
	    initViewAndListener();
	}
	
	private void initViewAndListener(){
		ivBack = (ImageView) findViewById(R.id.qrcodedownload_back);
		ivBack.setOnClickListener(this);
		
		ivWxShare = (ImageView) findViewById(R.id.ivWxShare);
        ivWxShare.setOnClickListener(this);

        ivQqShare = (ImageView) findViewById(R.id.ivQqShare);
        ivQqShare.setOnClickListener(this);
        btnShareMsg = (TextView) findViewById(R.id.btnShareMsg);
        btnShareMsg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qrcodedownload_back:
			finish();
			break;
		case R.id.ivWxShare:
        	// 分享
        	WXShareUtil.getInstance(activity).shareWeb(shareUrl, getString(R.string.china_mobile_oa_mail_client_scan_code_download), getString(R.string.efficient_mobile_office_start_from_oa_mobile_client));
        	break;
            case R.id.ivQqShare:
			// The icon is decoded from resources, saved under iconFileName and then recycled; if
			// saving throws, the error is printed and the share still goes ahead with the same
			// path.
			Bitmap iconBitmap =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share);
			try {
				CommonUtils.saveBitmap2File(iconBitmap, iconFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			iconBitmap.recycle();
			String iconImgPath = CommonUtils.savePath + iconFileName;
            QQShareUtil.getIntance(this).share(this, shareUrl,
            		getString(R.string.china_mobile_oa_mail_client_scan_code_download),
            		getString(R.string.efficient_mobile_office_start_from_oa_mobile_client),
            		iconImgPath, QQShareUtil.iUiListener);
            
            break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to QQShareUtil with its shared iUiListener before the base
        // class handles it.
        QQShareUtil.getIntance(this).onActivityResult(requestCode, resultCode, data,
                QQShareUtil.iUiListener);
        super.onActivityResult(requestCode, resultCode, data);

    }
}
