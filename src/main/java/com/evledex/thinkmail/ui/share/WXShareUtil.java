/*
 * Sends web pages, a QR-code image or fixed text to WeChat through the SDK's IWXAPI. The
 * constructor creates the API for APP_ID and registers the app, and getInstance caches the first
 * instance together with the context it was built with. shareImage2WX and shareWeb first check
 * that WeChat is installed and supports the API, toasting otherwise. They then build a
 * WXMediaMessage, wrap it in a SendMessageToWX.Req with a transaction id and a scene, and call
 * sendReq. getApi exposes the same registered IWXAPI.
 */
package com.evledex.thinkmail.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;

public class WXShareUtil {
	
	private Context mContext;
	
	private IWXAPI api;
	
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	public static final String TAG = WXShareUtil.class.getSimpleName();
	
	private static WXShareUtil wxShareUtil = null;
	
	/**
	 * Later calls ignore their context argument; the first one is kept for as long as the static
	 * instance lives.
	 */
	public static WXShareUtil getInstance(Context mContext) {
		if (wxShareUtil == null) {
			wxShareUtil = new WXShareUtil(mContext);
		}
		return wxShareUtil;
	}
	
	public WXShareUtil(Context mContext) {
		super();
		this.mContext = mContext;
		// 通过 WXAPIFactory 工厂，获得IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
		api.registerApp(APP_ID);
	}
	
	/**
	 * 分享图片到微信好友，此方法中已判断微信是否安装，当前版本是否支持
	 * @param qrCodeFileName 二维码文件名称
	 **/
	public void shareImage2WX(String qrCodeFileName, String title) {		

		if (api.isWXAppInstalled()) {
			if (api.isWXAppSupportAPI()) {					
				// The image always comes from the cachedqrcode drawable; saving it under
				// qrCodeFileName is a side copy, and a failed save is only logged while the send
				// still goes ahead.
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cachedqrcode);
				try {
					CommonUtils.saveBitmap2File(bitmap, qrCodeFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = title;
				WXImageObject imgObj = new WXImageObject(bitmap);
				msg.mediaObject = imgObj;
				// 设置缩略图
				Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);		
				bitmap.recycle();	
				msg.thumbData = CommonUtils.Bitmap2Bytes(scaleBitmap);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The bare millisecond time, the same value buildTransaction(null) would give.
				req.transaction =String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession; // 表示发送到微信好友
				api.sendReq(req);

			}else {
				UICommon.showShortToast(TipType.warn, "当前微信版本不支持，请先安装最新版本", 0);
			}
		} else {
			UICommon.showShortToast(TipType.error, "请先安装微信客户端", 0);
		}
	
	}
	
	/**
	 * 通过api向微信客户端分享网页到微信好友
	 * @param webpageUrl 
	 * @param title
	 * @param description
	 * */
	public void shareWeb(String webpageUrl, String title, String description) {
		if (api.isWXAppInstalled()) {
			if (api.isWXAppSupportAPI()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webpageUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				// This Util is the SDK's platformtools Util, not the app's attachment Util.
				msg.thumbData =Util.bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_share), true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Prefixes the type to the time: "webpage" at 12345 ms gives webpage12345.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}else {
				UICommon.showShortToast(TipType.warn, "当前微信版本不支持，请先安装最新版本", 0);
			}
		} else {
			UICommon.showShortToast(TipType.error, "请先安装微信客户端", 0);
		}
	}
	
	/**
	 * 微信文本分享测试，分享到朋友圈，此方法中未判断微信是否安装，或者当前微信版本是否支持
	 **/
	public void shareText() {
		// 初始化一个 WXTextObject 对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = "微信文本分享测试";

		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "微信文本分享测试";

		// 构造一个 Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction 字段用于唯一标识一个请求
		req.message = msg;
		// 分享到朋友圈
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		// 调用 api 接口，发送数据到微信
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		  // A null type gives the bare millisecond time; two calls with the same type within one
		  // millisecond produce the same id.
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * The same IWXAPI the share methods use, already registered with APP_ID.
	 */
	public IWXAPI getApi() {
		return api;
	}
	
}
