/*
 * Gives the calls from the WebView script default bodies. log and logFile both write the script's
 * text to the error log under "webview_js_log". Value-returning calls that are not overridden
 * report scale 1, a null image cache path and a title bar height of 0.
 */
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

	/*
	 * Calls from the read-mail page's script. The page tells the screen its zoom, height, audio
	 * links and edits; a screen overrides the calls it handles, the others are ignored.
	 */

	public float getScale() {
		// A scale of 1 leaves the page at its unzoomed size.
		return 1;
	}

	public void saveScale(float scale, long time) {
	}

	public void selectionRange(int width) {
	}

	public void setLoadsImagesAutomatically() {
	}

	public void showToolBar() {
	}

	public void switchMenu() {
	}

	public void playAudio(String url, String id, String download_url) {
	}

	public void finish() {
	}

	public void setRealContentHeight(float height) {
	}

	public void resetContentHeight() {
	}

	public String getImageCachePath(String id, String num) {
		// Returning null means no cached image path is offered.
		return null;
	}

	public void saveModifyContent(String content) {
	}

	public int getTitleBarHeight() {
		return 0;
	}
}
