package com.evledex.thinkmail.ui.slide;

import android.util.Log;

/**
 * WebView JS 日志接口
 */
public abstract class JavascriptInterface {

	public void log(final String paramString) {
		Log.e("webview_js_log", paramString);
	}

	public void logFile(final String paramString) {
		Log.e("webview_js_log", paramString);
	}
}
