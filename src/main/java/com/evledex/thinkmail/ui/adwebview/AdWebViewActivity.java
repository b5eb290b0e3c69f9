/*
 * Shows one web page, opened from an ad banner, in a full-screen WebView with its own back and
 * close controls and a progress bar. Callers start it through actionAdWebViewActivity, which puts
 * the URL and an optional hide-title flag into the Intent. onCreate reads those extras, inflates
 * the layout, binds the views, and then sets up and loads the WebView, but only when the URL is
 * non-empty. Page scripts call back into the app through JsBridge, registered as "control", to
 * start QQ or WX sharing or to clear history. QQ share results come back through onActivityResult
 * to iUiListener, and back navigation walks the WebView history before finishing.
 */
package com.evledex.thinkmail.ui.adwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.share.QQShareUtil;
import com.evledex.thinkmail.ui.share.WXShareUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 广告banner 跳转到网页界面
 */
public class AdWebViewActivity extends ThinkMailBaseActivity implements View.OnClickListener{
	
	private static final String TAG = AdWebViewActivity.class.getSimpleName();
	
	/**
	 * Intent extra key for the page URL; initIntentData reads it back into url.
	 */
	private static final String TARGETURL = "TARGETURL";
	
	/**
	 * Intent extra key for the hide-title flag; initIntentData reads it with a default of false
	 * when the extra is absent.
	 */
	private static final String IS_HIDDEN_TITLE = "isHiddenTitle";
	
	private WebView mainWebView; 
	 
	private ProgressBar mProgressBar;
	
	private View layBack;
	
	private TextView tvTitle;
	
	private TextView tvClose;
	
	/**
	 * Stays null when the extra is missing, and in that case initData skips all WebView setup and
	 * loading.
	 */
	private String url;
	
	private boolean isHiddenTitle;
	
	/**
	 * Sets only the URL extra, so isHiddenTitle is read back as false.
	 */
	public static void actionAdWebViewActivity(Context mContext, String targetUrl){
		Intent intent = new Intent(mContext, AdWebViewActivity.class);
		intent.putExtra(TARGETURL, targetUrl);
		mContext.startActivity(intent);
	}
	
	public static void actionAdWebViewActivity(Context mContext, String targetUrl,boolean isHiddenTitle){
		Intent intent = new Intent(mContext, AdWebViewActivity.class);
		intent.putExtra(TARGETURL, targetUrl);
		intent.putExtra(IS_HIDDEN_TITLE, isHiddenTitle);
		mContext.startActivity(intent);
	}

    @SuppressLint("JavascriptInterface")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because initData decides whether to load anything from
        // url.
        initIntentData();
        getSupportActionBar().hide(); //需要在setContentView之前调用
        setContentView(R.layout.activity_ad_webview); 
        // initView must run before initData, because initData uses tvTitle and mainWebView.
        initView();
        initData();
    }
	
	private void initIntentData() {
		Intent mIntent = getIntent();
		if(mIntent != null){
			url = mIntent.getStringExtra(TARGETURL);
			isHiddenTitle = mIntent.getBooleanExtra(IS_HIDDEN_TITLE, false);
		}
	}
	
	private void initView() {
		mainWebView = (WebView) findViewById(R.id.mainWebView);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		
		layBack = findViewById(R.id.navButton);
		layBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.navTitle);
		// The close control reuses the navigation view with id folderEditText and relabels it;
		// onClick sends that id straight to finish().
		tvClose = (TextView) findViewById(R.id.folderEditText);
		tvClose.setText(R.string.colse);
		tvClose.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		
    	setSwipeBackEnable(false);

		// The title starts blank, and onReceivedTitle fills it in with each page's title as it
		// loads.
		setTitle("");
		tvTitle.setText("");
		
		// With a null or empty URL nothing is set up or loaded, and the first-click flag is not
		// written.
		if(!TextUtils.isEmpty(url)){
			mainWebView.setWebViewClient(webViewClient);
			mainWebView.setWebChromeClient(webChromeClient);
			// Page script can call, for example, control.wxshare(url, title, desc); only methods
			// annotated @JavascriptInterface are reachable from the page.
			mainWebView.addJavascriptInterface(new JsBridge(), "control");
			WebSettings mSettings = mainWebView.getSettings();
			mSettings.setBuiltInZoomControls(true);
			mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			// Wide viewport together with overview mode makes a page laid out for a wide screen
			// open zoomed out to fit the screen width.
			mSettings.setUseWideViewPort(true);
			mSettings.setLoadWithOverviewMode(true);
			mSettings.setSavePassword(true);
			mSettings.setSaveFormData(true);
	    	// JavaScript must be on, or the page could not call the "control" bridge at all.
	    	mSettings.setJavaScriptEnabled(true);
	    	// enable navigator.geolocation 
	    	mSettings.setGeolocationEnabled(true);
	    	mSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
	    	// enable Web Storage: localStorage, sessionStorage
	    	mSettings.setDomStorageEnabled(true);
			
			// 部分网页字体太小，单独处理
			if(isFuckingBug(url)){
				// The check in isFuckingBug is a substring test on the URL, so any host or query
				// string around the annual-report path still gets the LARGEST text size.
				mSettings.setTextSize(WebSettings.TextSize.LARGEST);
			}
			
			
	        // 兼容处理 解决https加载中http图片的问题  
	        try {  
	            // setMixedContentMode is looked up by reflection and called with 2 on KITKAT and
	            // above; any reflection failure lands in the catch and is only logged, so the page
	            // still loads.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	                Method m = WebSettings.class.getMethod("setMixedContentMode",int.class);  
	                if (m == null)  
	                    LogUtil.i("WebSettings","Error getting setMixedContentMode method");  
	                else {  
	                    m.invoke(mainWebView.getSettings(), 2 /*MIXED_CONTENT_COMPATIBILITY_MODE*/);  
	                    LogUtil.i("WebSettings","Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");  
	                }  
	            }  
	        } catch (Exception e) {  
	            LogUtil.i("WebSettings","Error calling setMixedContentMode: " + e.getMessage(), e);  
	        }  
			
			mainWebView.requestFocus();
			mainWebView.loadUrl(url);
			
			// 标记用户已经点击banner进入网页界面
			if(!ThinkMailAppSetting.getInstance(this).getFirstClickAdBanner()){
				ThinkMailAppSetting.getInstance(this).setFirstClickAdBanner(true);
			}
		}
	}
		
	/**
	 * Every override defers to the default WebViewClient; with a client set, links the page
	 * follows load inside this WebView.
	 */
	WebViewClient webViewClient = new WebViewClient(){
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	};
	
	/**
	 * Drives the progress bar and the title from page-load events, and answers script alerts
	 * without showing a dialog.
	 */
	WebChromeClient webChromeClient = new WebChromeClient(){
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.i(TAG, "newProgress : " + newProgress);
			mProgressBar.setProgress(newProgress);
			// Progress runs from 0 to 100. For example, 35 shows the bar at 35%, and 100 hides it;
			// a new load reporting less than 100 shows it again.
			mProgressBar.setVisibility(newProgress >= 100?View.GONE:View.VISIBLE);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			LogUtil.i(TAG, "title : " + title);
			tvTitle.setText(title);
		}

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming and returning true marks the alert as handled, so no dialog appears, the
            // alert text is dropped and the page script carries on.
            result.confirm();
            return true;
        }

	};
	

    /**
     * Receives the outcome of QQ shares started by qqshare and shows a short toast for success,
     * error or cancel; results reach it only through onActivityResult.
     */
    IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            LogUtil.i("MainActivity", o.toString() + "  ~");
            UICommon.showShortToast(TipType.info, "QQ分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.i("MainActivity", uiError.errorDetail + "  ~   " +
                    uiError.errorMessage);
            UICommon.showShortToast(TipType.error, "分享出错", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            LogUtil.i("MainActivity", " 取消了 ~");
            UICommon.showShortToast(TipType.warn, "QQ分享取消", Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**获取分享成功回调*/
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the QQ share helper together with iUiListener, which
        // is how share outcomes reach that listener.
        QQShareUtil.getIntance(this).onActivityResult(requestCode, resultCode, data, iUiListener);
    }

    /**
     * Methods here run when page script calls control.<name>(...); the WebView calls them on a
     * background thread rather than the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void wxshare(String webpageUrl, String title, String description) {
        	LogUtil.i(TAG, " call _____------___---__-__- " + webpageUrl + " " +
                    title + " " + description);
            WXShareUtil shareUtil = WXShareUtil.getInstance(AdWebViewActivity.this);
            // If getApi returns null, nothing happens and no toast appears. Otherwise the checks
            // run in order: app installed, API supported, then all three strings non-empty; an
            // empty argument does nothing and shows no message.
            if (shareUtil.getApi() != null) {
                if (!shareUtil.getApi().isWXAppInstalled()) {
                    UICommon.showShortToast(TipType.error, "请先安装微信客户端", Toast.LENGTH_SHORT);
                } else if (!shareUtil.getApi().isWXAppSupportAPI()) {
                    UICommon.showShortToast(TipType.warn, "当前微信版本不支持，请先安装最新版本", Toast.LENGTH_SHORT);
                } else if (!TextUtils.isEmpty(webpageUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
                    shareUtil.shareWeb(webpageUrl, title, description);
                }
            }
        }

        @JavascriptInterface
        public void qqshare(String webpageUrl, String title, String description, String imgurl) {
        	LogUtil.i(TAG, " call _____------___---__-__- " + webpageUrl + " " +
                    title + " " + description + " " + imgurl);
            QQShareUtil qqShareUtil = QQShareUtil.getIntance(AdWebViewActivity.this);
            // Unlike wxshare, the argument check comes first: any empty argument, imgurl included,
            // skips both the install check and the share, with no message.
            if (!TextUtils.isEmpty(webpageUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(imgurl)) {
                if (!isQQClientAvailable(AdWebViewActivity.this)) {
                    UICommon.showShortToast(TipType.error, "请先安装QQ客户端", Toast.LENGTH_SHORT);
                } else {
                    qqShareUtil.share(AdWebViewActivity.this, webpageUrl, title, description, imgurl, iUiListener);
                }
            }
        }

        @JavascriptInterface
        public void clearWebViewHistory() {
        	if (mainWebView == null) {
        		LogUtil.e("mainWebView is null");
        	} else {
        		LogUtil.e("clearWebViewHistory");
        		// clearHistory is posted to the UI thread because this bridge method runs on a
        		// WebView background thread.
        		runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mainWebView.clearHistory();
					}
        		});
        	}
        }
    }

	@Override
	public void onBackPressed() {
		back2LastPage();
	}
	
    /**
     * 返回上一个页面
     */
    private void back2LastPage() {
        // Hardware back and the nav button both step back through pages loaded in this WebView,
        // and close the activity only when there is no history left; after clearWebViewHistory,
        // the next back press finishes.
        if (mainWebView.canGoBack()) {
        	mainWebView.goBack();
        }else{
            if (!isFinishing()) {
            	finish();
            }
        }
    }
    
    
    /**
     * 该网站展示的时候字体非常小，特殊处理
     */
    private boolean isFuckingBug(String url){
    	// Returns false for a null or empty URL, and true when the annual-report path appears
    	// anywhere in the URL.
    	return !TextUtils.isEmpty(url) && url.contains("resource/se/activities/annualreport/index.html");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navButton:
			back2LastPage();			
			break;
		case R.id.folderEditText:
			// Close finishes at once, whatever the WebView history holds, unlike navButton.
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Scans every installed package and returns true as soon as one matches either of two QQ
	 * package names, ignoring case; a null package list gives false.
	 */
	public static boolean isQQClientAvailable(Context context) {  
	    final PackageManager packageManager = context.getPackageManager();  
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);  
	    if(pinfo != null){  
	        for(int i = 0; i < pinfo.size(); i++){  
	            String pn = pinfo.get(i).packageName;  
	            if(pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")){  
	                return true;  
	            }  
	        }  
	    }  
	    return false;  
	}

}
