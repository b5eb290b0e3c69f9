/*
 * Issues one HTTP GET per call on a new plain Thread to learn whether the account may use the
 * feedback center, and reports back through InternetRequestListener. The listener runs on the
 * caller's thread when account is null and on the worker thread otherwise, so any UI work inside
 * it must be posted to the main thread.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 更多页的网络请求
 */
public class InternetUtil {

	public interface InternetRequestListener {
		void requestSucceed(Object object);

		void requestFailed();
	}

	/**
	 * 查询当前用户能否访问意见反馈中心; 成功时回调 "true" 或 "false" (在后台线程)
	 */
	public static void requestGetFeedbackCenterAccessInfo(final Context context, final Account account,
			final InternetRequestListener listener) {
		if (account == null) {
			listener.requestFailed();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// The URL comes from ContactServer for this account; the 15-second limits
					// apply to connecting and to each read.
					conn = (HttpURLConnection) new URL(ContactServer.getFeedbackCenterAccessUrl(account)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Headers from buildHttpHeader are copied one by one; a null map sends the
					// request with default headers only.
					HashMap<String, String> headers = LibCommon.buildHttpHeader(context, account.getEmail());
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					// getResponseCode sends the request; any status other than 200 is a failure,
					// and the body is not read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.requestFailed();
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					// Reads until read reports end of stream, so the whole body is held in memory
					// before parsing.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					JSONObject json = new JSONObject(out.toString("UTF-8"));
					// A body with no code field counts as success; any code other than S_OK,
					// compared case-insensitively, is a failure.
					if (!"S_OK".equalsIgnoreCase(json.optString("code", "S_OK"))) {
						listener.requestFailed();
						return;
					}
					// The reported value is the var field, else the result field, else the string
					// false; e.g. code S_OK with var true gives "true".
					listener.requestSucceed(json.optString("var", json.optString("result", "false")));
				} catch (Exception e) {
					listener.requestFailed();
				} finally {
					if (conn != null) {
						// The connection is released on every path, including the early returns.
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
