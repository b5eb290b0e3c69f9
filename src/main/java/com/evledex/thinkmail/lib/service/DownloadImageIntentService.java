/*
 * Fetches the welcome-guide image list for the current account and stores those images under
 * filepath, on the IntentService worker thread. startService queues an intent, and onHandleIntent
 * hands the download action to handleActionDownloadImg. That method posts a JSON request built
 * from the account email and the stored guide version. Its synchronous response handler parses the
 * URL list and calls startDownloadImage, which first empties the directory through deleteAllFiles
 * and then copies each image in. Only when every download finishes without an exception are the
 * opened flag and the new guide version saved to ThinkMailAppSetting.
 */
package com.evledex.thinkmail.lib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取欢迎页图片列表，并把图片下载保存到 filepath 目录。
 * 全部下载成功后记录欢迎页已打开以及服务端返回的欢迎页版本号。
 */
public class DownloadImageIntentService extends IntentService {
	private static final String TAG =  "DownloadImageIntentService";
	private static final String ACTION_DOWNLOAD_IMG = "com.evledex.thinkmail.lib.service.DownloadImageIntentService.downloadimg";
	/**
	 * Static, so every service instance sends through the one client that HttpClientManager
	 * supplies.
	 */
	private static AsyncHttpClient client = HttpClientManager.getHttpClient();
	/**
	 * The %s host is filled in by getRequestUrl from the account's HTTP domain.
	 */
	private static final String URL = "http://%s/AppClientUpgrade/data.do?func=client:getUserGuide";
	/**
	 * Computed once when the class loads; the trailing slash lets File(filepath, name) and the
	 * directory operations share one value.
	 */
	public static final String filepath  = Environment.getExternalStorageDirectory() + "/OAMail/welcome/";


	/**
	 * IntentService uses this name for its worker thread.
	 */
	public DownloadImageIntentService() {
		super("DownloadImageIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG,"onCreate ~~~~~~~~~~");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.i(TAG,"onStart ~~~~~~~~~~");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG,"onDestroy ~~~~~~~~~~");
	}

	/**
	 * Starts this service to download the welcome images. If the service is
	 * already performing a task this action will be queued.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, DownloadImageIntentService.class);
		intent.setAction(ACTION_DOWNLOAD_IMG);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Intents with any other action are ignored.
			if (ACTION_DOWNLOAD_IMG.equals(action)) {
				handleActionDownloadImg();
			}
		}
	}

	/**
	 * Requests the guide image list for the current account and downloads
	 * the images when the server answers with S_OK.
	 */
	private void handleActionDownloadImg() {
		LogUtil.i(TAG,"handleActionFoo ~~~~~~~~~~");
		Account mAccount;
		try {
			mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
			// Without a current account no request is sent and nothing is deleted or saved.
			if (mAccount == null) {
				return;
			}
			// The stored version goes into the request body as a string, for example 3 becomes
			// "3".
			int verion = ThinkMailAppSetting.getInstance(getApplicationContext()).getFirstDynamicNetdiskVersion();
			// Content type is null, so only the UTF-8 JSON entity is supplied; the charset catch
			// below covers building that entity.
			client.post(this.getApplicationContext(), getRequestUrl(mAccount), new StringEntity(buildRequest(mAccount,""+verion), "UTF-8"), null, new AsyncHttpResponseHandler() {
				{
					// 回调在请求线程执行：onHandleIntent 返回后服务停止，工作线程的 Looper 已退出
					setUseSynchronousMode(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					LogUtil.i(TAG,"DownloadImageIntentServiceonFailure ~~~~~~~~~");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					LogUtil.i(TAG,"DownloadImageIntentServiceonSuccess ~~~~~~~~~~");
					try {
						// The expected body is code "S_OK" with var.guideVersion (int) and
						// var.guideUrl (array of strings); a missing key throws JSONException,
						// which is printed and leaves the settings unchanged.
						String result = new String(responseBody, "UTF-8");
						JSONObject object = new JSONObject(result);
						String code = object.getString("code");
						if ("S_OK".equals(code)){
							JSONObject varObject = object.getJSONObject("var");
							int guideVersion = varObject.getInt("guideVersion");
							List<String> imgUrls = new ArrayList<String>();
							JSONArray imgs = varObject.getJSONArray("guideUrl");
							for (int i=0;i<imgs.length();i++){
								imgUrls.add((String)imgs.get(i));
							}
							LogUtil.i(TAG,"DownloadImageIntentServiceonSuccess ~~~~~~~~~~ "+guideVersion+" "+imgUrls.size());

							// Because the handler is synchronous, the downloads run on the same
							// background thread as the request.
							boolean isOK = startDownloadImage(imgUrls);
							LogUtil.i(TAG,"DownloadImageIntentService确定下载完成了吗 ~~~~~~~~~~ "+isOK);
							// When any image fails, the old version stays stored, so the next run
							// sends the old version again.
							if (isOK){
								ThinkMailAppSetting.getInstance(getApplicationContext()).setIsFirstdynamicNetdiskOpened(true);
								ThinkMailAppSetting.getInstance(getApplicationContext()).setFirstdynamicNetdiskVersion(guideVersion);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			});
		} catch (java.nio.charset.UnsupportedCharsetException mE) {
			LogUtil.i(TAG,"UnsupportedEncodingException ~~~~~~~~~~~");
			mE.printStackTrace();
		}

	}


	/**
	 * Returns true only if no URL threw; an empty list also returns true. For example, with three
	 * URLs where the second raises IOException, isOKList becomes [false] and the result is false.
	 */
	private boolean startDownloadImage(List<String> mListImage) {
		File filedir = new File(filepath);
		// Clearing first means the directory holds only the current set; mkdirs then recreates it
		// if it was missing.
		deleteAllFiles(filedir);
		filedir.mkdirs();
		LogUtil.i(TAG,filedir.getPath());
		boolean isDownloadOK = false;
		List<Boolean> isOKList = new ArrayList<>();
		for (int i=0;i<mListImage.size();i++){

			String urlString = mListImage.get(i);
			String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
			LogUtil.i(TAG,"begin ----- "+urlString + " " + filename);
			try {
				// 构造URL
				URL url = new URL(urlString);
				// 打开连接
				URLConnection con = url.openConnection();
				// 输入流
				InputStream is = con.getInputStream();

				LogUtil.i(TAG,filepath);
				// 输出的文件流
				File sf=new File(filepath, filename);

				LogUtil.i(TAG, sf.getPath());
				if (!sf.exists()) {
					sf.createNewFile();
					LogUtil.i(TAG, " 创建文件成功");
				}
				FileOutputStream os = new FileOutputStream(sf);
				byte[] buffer = new byte[1024];
				int ch = -1;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				ch = is.read(buffer);
				//下载的太大需要分批
				while(ch != -1){
					os.write(buffer, 0, ch);
					ch = is.read(buffer);
				}

				LogUtil.i(TAG, "下载成功");
				os.flush();
				os.close();
				//完毕，关闭所有链接
				is.close();
			} catch (MalformedURLException e) {
				LogUtil.i(TAG, "下载失败");
				isOKList.add(false);
				e.printStackTrace();
			} catch (IOException e) {
				LogUtil.i(TAG, "下载失败");
				isOKList.add(false);
				e.printStackTrace();
			}
		}
		if (isOKList.size()<=0){
			isDownloadOK = true;
		}
		return isDownloadOK;
	}

	/**
	 * Recursively deletes everything under root but keeps root itself; listFiles returns null for
	 * a missing path or a non-directory, and then nothing happens. Failed deletes are silently
	 * skipped.
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				}else if (f.exists()) { // 判断是否存在
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				}
			}

	}


	/**
	 * Produces {"useruid": email, "type": "ANDROID", "guideVersion": version}; JSON errors are
	 * printed and whatever was added so far is still returned.
	 */
	private String buildRequest(Account mAccount,String guideVersion) {
		JSONObject params = new JSONObject();
		try {
			params.put("useruid", Exchange(mAccount.getEmail()));
			params.put("type", "ANDROID");
			params.put("guideVersion", Exchange(guideVersion));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params.toString();
	}

	/**
	 * Turns null or empty into "", so each field is always a string.
	 */
	private String Exchange(String param){
		return TextUtils.isEmpty(param)?"":param;
	}

	private String getRequestUrl(Account mAccount) {
		// Returns an empty URL when the account is null; handleActionDownloadImg already stops
		// before reaching this in that case.
		if(mAccount==null){
			return "";
		}
		return String.format(URL, LibCommon.getHttpUrlDomainByAccount(mAccount));
	}
}
