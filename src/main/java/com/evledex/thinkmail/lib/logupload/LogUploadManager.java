/*
 * Uploads the device log in two steps. getUpdateLogState posts the account email as JSON to the
 * state endpoint, and only when the reply's var.userstate is "OPEN" and a current log path exists
 * does it call putLogToServer, which posts the file as multipart form data. Both requests use one
 * static shared client and a host taken from the account through getRequestUrl. Results are only
 * logged; no caller is notified.
 */
package com.evledex.thinkmail.lib.logupload;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.logupload.interfaces.ILogUpload;
import com.evledex.thinkmail.lib.util.FileOptHolder;
import com.evledex.thinkmail.lib.util.GPSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadManager implements ILogUpload {

	/**
	 * Created on the first getInstance call and reused afterwards, so the upload flow has no
	 * per-instance state.
	 */
	private static ILogUpload instance = null;

	public static ILogUpload getInstance() {
		if (instance == null) {
			instance = new LogUploadManager();
		}

		return instance;
	}

	private static final String TAG = "LogUploadManager";

	private static final String URL_GETSTATE = "http://%s/AppClientUpgrade/data.do?func=client:getLogsUserState";
	private static final String URL_UPLOADLOG = "http://%s/AppClientUpgrade/data.do?func=client:pushUserLogs";

	private static AsyncHttpClient client = HttpClientManager.getHttpClient();

	@Override
	public void getUpdateLogState(final Context context,final Account account) {
		if (account != null) {
			try {
				// The body is the JSON object {"userId": email} encoded as UTF-8; the content type
				// argument is passed as null.
				client.post(context, getRequestUrl(account, URL_GETSTATE),
						new StringEntity(
								buildergetUploadLogStateXML(account.getEmail()),
								"UTF-8"), null,
						new AsyncHttpResponseHandler() {
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								super.onSuccess(statusCode, headers,
										responseBody);

								LogUtil.i(TAG,
										"getUpdateLogState onSuccess #############################");

								// 解析返回数据获取用户的状态
								try {
									// The reply is expected as {"var":{"userstate":"OPEN"}}. A
									// missing key or malformed body throws JSONException, which is
									// caught and printed, so no upload happens.
									JSONObject result = new JSONObject(new String(responseBody));
									JSONObject var = result.getJSONObject("var");
									String userstate = var.getString("userstate");
									
									// The comparison is exact and case-sensitive; any other state,
									// such as "open" or "CLOSED", skips the upload without
									// logging.
									if ("OPEN".equals(userstate)) {// 能开启查找根据类型获取日志文件
										String filepath = FileOptHolder.getCurrentLogPath();
										
										// A null or empty path from FileOptHolder only writes a
										// log line; no upload is attempted.
										if (!TextUtils.isEmpty(filepath)) {//log文件存在上报参数
											putLogToServer(context,
													account, new File(filepath));
										}else{
											
											LogUtil.i(TAG, "日志文件不存在 #############################");
										}

									} 
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								super.onFailure(statusCode, headers,
										responseBody, error);

								LogUtil.i("LogUploadManager",
										"getUpdateLogState onFailure #############################");

							}
						});
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
	}

	private String buildergetUploadLogStateXML(String userId) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void putLogToServer(Context context, Account account,File logFile) {
		// logFile is dereferenced without a null check, so callers must pass a non-null File. A
		// file that does not exist makes the call do nothing.
		if (account != null && logFile.exists()) {
			RequestParams params = new RequestParams();
			params.put("userId", account.getEmail());
			params.put("logsType", "SENDMAILlOGS");
			params.put("type", "ANDROID");
			// The position is read from the static GPSUtil field at call time, whatever value it
			// holds then.
			params.put("position", GPSUtil.mLocation);

			try {
				// If the file cannot be opened, the exception is only printed and the request is
				// still sent, without the logsFile part.
				params.put("logsFile", logFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The upload is fire-and-forget; both handler outcomes only write a log line.
			client.post(context, getRequestUrl(account, URL_UPLOADLOG), null, params,
					null, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);

							LogUtil.i(TAG,
									"putLogToServer onSuccess #############################");

						}

						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);

							LogUtil.i(TAG,
									"putLogToServer onFailure #############################");

						}
					});
		}
	}

	/**
	 * The account's domain replaces the single %s in the URL template; a null account yields an
	 * empty URL, although both callers here already pass non-null accounts.
	 */
	private String getRequestUrl(Account mAccount, String url) {

		return mAccount == null ? "" : String.format(url,
				LibCommon.getHttpUrlDomainByAccount(mAccount));
	}
}
