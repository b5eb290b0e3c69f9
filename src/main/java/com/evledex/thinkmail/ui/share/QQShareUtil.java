/*
 * Wraps the QQ SDK's Tencent object for sharing from activities. getIntance keeps one shared
 * instance whose Tencent object comes from the first activity's application context, while every
 * call swaps in the caller's activity for the methods that use the field. share, shareImageAndText
 * and share2QQ fill a Bundle of share keys and call shareToQQ, and the static iUiListener toasts
 * on success or error and stays silent on cancel. The host activity must pass its own
 * onActivityResult to onActivityResult here so Tencent.onActivityResultData can hand the outcome
 * to the listener.
 */
package com.evledex.thinkmail.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.adwebview.AdWebViewActivity;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

public class QQShareUtil {
	
	private Activity activity;
	
	private static final String AppId = "YOUR_QQ_APP_ID";
	
	/**
	 * The singleton keeps the activity from the latest getIntance call; later calls with another
	 * activity get that same instance.
	 */
	private static QQShareUtil qqShareUtil = null; 
	
	/**
	 * Static, so one listener object can be passed to the share methods and to onActivityResult.
	 */
	public static IUiListener iUiListener = new  IUiListener() {

		@Override
		public void onComplete(Object response) {
			UICommon.showShortToast(TipType.info, "QQ分享成功", 0);
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onError(UiError uiError) {
			UICommon.showShortToast(TipType.error, "QQ分享出错", 0);
		}
		
	};
	
	
	public Tencent mTencent = null;
	
	public QQShareUtil(Activity activity) {
		super();
		this.activity = activity;
		// Uses the application context, so mTencent is not tied to this particular activity even
		// though the activity itself is still held.
		mTencent = Tencent.createInstance(AppId, activity.getApplicationContext());
	}
	
	public static QQShareUtil getIntance(Activity activity) {
		if (qqShareUtil == null) {
			qqShareUtil = new QQShareUtil(activity);
		}
		// Reassigned on every call, so shareImage2QQ and share2QQ act on the most recent caller,
		// while share and shareImageAndText use the activity passed to them.
		qqShareUtil.activity = activity;
		return qqShareUtil;
	}
	
	// Saves the QR code image and prepares the share bundle; the bundle is not sent
	public void shareImage2QQ(String qrCodeFileName, String title) {
		if(!AdWebViewActivity.isQQClientAvailable(activity)) { 
			UICommon.showShortToast(TipType.error, "请先安装QQ客户端", 0);
			return;
		}
		final Bundle bundle = new Bundle();
		Bitmap bitmap = null;
		// The image always comes from the cachedqrcode drawable and is written to
		// CommonUtils.savePath plus qrCodeFileName; a failed save is only logged and the bitmap is
		// recycled either way.
		bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cachedqrcode);
		try {
			CommonUtils.saveBitmap2File(bitmap, qrCodeFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		
		String imgUrl = CommonUtils.savePath + qrCodeFileName;
		bundle.putString("imageLocalUrl", imgUrl);
		// Same req_type and imageLocalUrl keys that share2QQ sends for a local image.
		bundle.putInt("req_type", 5);
		bundle.putString("title", title);
	}
	
	public void share(final Activity activity, String webpageUrl, String title, String description, String imgurl, IUiListener iUiListener) {
		if(!AdWebViewActivity.isQQClientAvailable(activity)) { 
			UICommon.showShortToast(TipType.error, "请先安装QQ客户端", 0);
			return;
		}
		// No req_type key is set here; the listener argument, not necessarily the static one,
		// receives the result.
		final Bundle bundle = new Bundle();
		bundle.putString("targetUrl", webpageUrl);
		bundle.putString("title", title);
		bundle.putString("imageUrl", imgurl);
		bundle.putString("summary", description);
		mTencent.shareToQQ(activity, bundle, iUiListener);
	}
	
	public void shareImageAndText(Activity act, String webpageUrl, String title, String description, String imgurl, IUiListener iUiListener) {
		final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "要分享的标题");
        params.putString("summary",  "要分享的摘要");
        params.putString("targetUrl",  "http://www.qq.com/news/1.html");
        params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        mTencent.shareToQQ(act, params, iUiListener);
	}


    /**
     * fileName must already exist under CommonUtils.savePath, for example written by shareImage2QQ
     * under the same name; the path is plain concatenation, so any separator has to be part of
     * savePath.
     */
    public void share2QQ(String fileName, IUiListener qqShareListener) {
    	Bundle bundle = new Bundle();
    	String imgUrl = CommonUtils.savePath + fileName;
		System.out.println("imgUrl="+imgUrl);
		bundle.putString("imageLocalUrl", imgUrl);
		bundle.putInt("req_type", 5);
		mTencent.shareToQQ(activity, bundle, qqShareListener);
	}

	public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data, final IUiListener listener) {
		if (null != mTencent) {

			 // requestCode, resultCode and data are passed as received so the SDK can match them
			 // to the share it started.
			 Tencent.onActivityResultData(requestCode, resultCode, data,
			 listener);
		}
	}
}
