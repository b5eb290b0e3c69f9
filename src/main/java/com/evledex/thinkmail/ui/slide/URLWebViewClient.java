/*
 * Routes taps inside a WebView to Android intents instead of letting the WebView navigate. It
 * reads the WebView's hit test result to decide what was tapped. Phone numbers open a tel: view,
 * e-mail addresses go to an optional compose listener, and images and ordinary links open in an
 * external view. Subscription links open an in-app web screen. Calendar links start an event
 * lookup whose callback opens either the schedule detail screen or a plain view of the link.
 */
package com.evledex.thinkmail.ui.slide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;

import com.evledex.thinkmail.ui.adwebview.AdWebViewActivity;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleWebViewActivity;

public class URLWebViewClient extends WebViewClient{
	
	/**
	 * Links starting with this prefix open in SubScribleWebViewActivity, with the full link under
	 * the "url" extra.
	 */
	public static final String SUBSCRIBLE_URL = "http://subscribe.mail.10086.cn/subscribe/readAll.do";
	/**
	 * Links starting with this prefix carry calendarId and type query values that drive an event
	 * lookup.
	 */
	public static final String CALENDAR_URL = "http://mail.10086.cn/?calendarId";
	public static String TAG = "URLWebViewClient";

    public static interface IComposeClickListener {
        void onCompose(String email);
    }

    /**
     * Optional; when null, tapped e-mail addresses do nothing.
     */
    IComposeClickListener composeClickListener = null;

    Activity mContext;
    public URLWebViewClient(Activity context) {
        this.mContext = context;
    }

    public URLWebViewClient(Activity context, IComposeClickListener composeListener) {
        this.mContext = context;
        this.composeClickListener = composeListener;
    }

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Choices are made from what the user touched, not from the url argument; only image links
		// use url.
		WebView.HitTestResult hit = view.getHitTestResult();
		if(null != hit)
		{
			int hitType = hit.getType();
			switch (hitType)
			{
				case WebView.HitTestResult.PHONE_TYPE:
					String phoneNum = hit.getExtra();
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent call = new Intent(Intent.ACTION_VIEW,uri );
					mContext.startActivity(call);
					break;

				case WebView.HitTestResult.EMAIL_TYPE:
					if (composeClickListener != null) {
						String email = hit.getExtra();
						// A missing address is passed as an empty string, so the listener never
						// gets null.
						composeClickListener.onCompose(email == null? "":email);
					}
					break;
				case WebView.HitTestResult.IMAGE_TYPE:
					//彈出圖片
					String linkurl= null;
					linkurl= hit.getExtra();
					boolean imgtype=linkurl.startsWith("http");
					Intent imgi = new Intent(Intent.ACTION_VIEW,Uri.parse(linkurl) );
					
					// Non-http sources, such as content URIs, get read permission so the receiving
					// app can open them.
					if(!imgtype)
						imgi.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mContext.startActivity(imgi);
					break;
				case WebView.HitTestResult.EDIT_TEXT_TYPE:
					//不予反應
					break;
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					//點擊鏈接跳轉
					String netlink= null;
					netlink = hit.getExtra();

					Intent i = null;
					if (netlink.startsWith(SUBSCRIBLE_URL))
					{
						//訂閱號
						i = new Intent(mContext, SubScribleWebViewActivity.class);
						i.putExtra("url", netlink);

					} else if (netlink.startsWith(CALENDAR_URL))
					{
						//日程跳轉或展示網頁
						int startcallid = netlink.indexOf("calendarId=") + "calendarId=".length();
						// For example, "...?calendarId=abc&type=1" gives calendarid "abc"; with no
						// following "&", the ID runs to the end of the link.
						int endcallid = netlink.indexOf("&", startcallid);
						if (endcallid < 0) endcallid = netlink.length();
						String calendarid = netlink.substring(startcallid, endcallid);

						int starttype =  netlink.indexOf("type=")+"type=".length();
						int endtype = netlink.length();
						int type = hitType;
						// Everything after the first "type=" is parsed, so "type=1" gives 1, while
						// a missing or non-numeric tail keeps type at hitType.
						try {
							type = Integer.parseInt(netlink.substring(starttype,endtype));
						} catch (NumberFormatException e) {
							//無type參數或非數字
						}

						//檢查日程保存 狀態;
						dipatchScheduleDetailActivity(netlink, calendarid, type);
						// This break skips the startActivity below, because i is still null here
						// and the lookup opens the screen instead.
						break;
					}
					else
					{
						i = new Intent(Intent.ACTION_VIEW,Uri.parse(netlink) );
					}
					mContext.startActivity(i);
					break;
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					String urlstring1 = url;
					boolean urlstringtype=urlstring1.startsWith("http");
					Intent artticlei = new Intent(Intent.ACTION_VIEW,Uri.parse(urlstring1) );
					if(!urlstringtype)
						artticlei.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					else
					{
						// http image links open in AdWebViewActivity and return at once, so the
						// generic view intent is never started.
						AdWebViewActivity.actionAdWebViewActivity(mContext, urlstring1);
						return true;
					}
					mContext.startActivity(artticlei);
					break;

			}

		}

		// Returning true in every case stops the WebView from loading url itself.
		return true;
	}

	private void dipatchScheduleDetailActivity(String url, String calendarid, int type)
	{
		// Final copy so the anonymous callback can capture the link.
		final String url_temp = url;
		CalendarController.IFetchEventCallback mCallback = new CalendarController.IFetchEventCallback()
		{
			@Override
			public void onSuccess(VEvent event)
			{
				// A null event is handled like onFail: the link opens as a plain view intent.
				if (event != null)
				{
					redirectToScheduleDetailActivity(event);
				}else
					{
					redirectToWebViewActivity(url_temp);
				}
			}

			@Override
			public void onFail(String code, String failReason)
			{
				redirectToWebViewActivity(url_temp);
			}
		};
		//获取 VEvent;
		CalendarSDK.getInstance(mContext).fetchEvent(calendarid, type, mCallback);
	}

	private void redirectToScheduleDetailActivity(VEvent vEvent)
	{
		// 跳转到已存在的日程
		Intent intent = new Intent(mContext, ScheduleDetailActivity.class);
		intent.putExtra("schedule", vEvent);
		mContext.startActivity(intent);
	}

	private void redirectToWebViewActivity(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mContext.startActivity(i);
	}
}
