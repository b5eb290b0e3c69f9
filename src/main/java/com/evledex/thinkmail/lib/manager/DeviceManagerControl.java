/*
 * Checks whether the current mail account's device is still registered for push on its server,
 * logging in again when the session has expired and broadcasting a logout when the server answers
 * with a device flag. checkDeviceAllAccount calls checkDevice, which calls registDevice. When
 * registDevice gets FA_INVALID_SESSION it calls login, and a successful login calls registDevice
 * again with the new sid. Results are kept in the "registed" SharedPreferences, keyed by email
 * with "true" or "false", and in the login string saved through LibCommon. Every network call is
 * asynchronous, so each public method returns before its outcome is known.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.model.BaseResponse;
import cn.evledex.common.http.utils.AsyncHttpLog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.HttpJSONBuilder;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.helper.net.HttpXmlBuilder;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.service.MailService;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理
 *
 */
public class DeviceManagerControl{
	/**
	 * The value is in milliseconds: 60000 ms is one minute.
	 */
	public static final long CHECK_DEVICE_PERIOD = 60000;// 每分钟检测一次推送设备注册情况
	/**
	 * login uses this when LibCommon gives no HTTP URL for the account.
	 */
	public static final String LOGIN_DEFAULT_DOMAIN = "https://mail.chinamobile.com/RmWeb/mail"; // 如果帐号类型没有域名地址，默认使用地址
	/**
	 * registDevice falls back to this when the account's store URI can't be parsed.
	 */
	public static final String REGIST_DEFAULT_DOMAIN = "https://mail.chinamobile.com/webmail/service/user"; // 移动通用注册地址
	/**
	 * Both delete helpers send this action; only delAccount adds an "account" extra.
	 */
	public static final String LOGOUT_BROADCAST_ACTION = LibCommon.getPackageName() + ".logout";// 退出本地账户广播
	
	/**
	 * 检查当前登录的帐号，是否被踢
	 * @param context
	 */
	public static void checkDeviceAllAccount(Context context) {
		Preferences preference = Preferences.getPreferences(context);
		Account account = preference.getCurrentAccount();
		
		if (account.isOurServer(preference) != 2 && account.getEmail() != null && !account.getEmail().endsWith("139.com")) {
			checkDevice(preference, account, context);
		} 
		
		// The check time is saved even when the check was skipped or its request is still running.
		MailService.saveLastCheckDevice(context);
	}

	/**
	 * 单个账号,可能被踢下线
	 * 
	 * @param preferences
	 * @param account
	 * @param context
	 */
	private static void checkDevice(Preferences preferences, Account account, Context context) {
		// The return value is discarded; only the sid from buildHttpSid decides whether a request
		// is sent.
		account.getSessionId(preferences);
		
		String sid = LibCommon.buildHttpSid(context, account.getEmail());

		// With an empty sid no request is made; otherwise this runs a registration check (isCheck
		// true).
		if (!TextUtils.isEmpty(sid)) {
			// 查询是否注册，是否需要重新注册
			registDevice(context, preferences, account, sid, true);
		}
	}

	/**
	 * 登录	后有sessionId，再判断是否需要推送注册，在回调判断
	 * 
	 * @param context
	 * @param preferences
	 * @param account
	 * @param isFirst
	 */
	public static void login( final Context context, final Preferences preferences, final Account account, final boolean isFirst) {
		String httpUrl = LibCommon.getHttpUrlByAccount(account);
		if(httpUrl == null){
			httpUrl = LOGIN_DEFAULT_DOMAIN;
		}

		// Posts the login XML to the "user:login" function URL; both listeners run later on a
		// response.
		Request request = new BaseJsonRequest(HttpUrlHelper.getUrlWithFunc(httpUrl, "user:login"), HttpXmlBuilder.buildLoginXml(account), new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject jsonObject) {
				try {
					Object obs = jsonObject.get("code");
					// Only an exact "S_OK" code goes on; any other code is just logged.
					if("S_OK".equals(obs)){
						JSONObject vars = jsonObject.getJSONObject("var");
						String sid = vars.getString("sid");
						String attrs = vars.getString("attrs");
						// The value is not kept, but org.json's getString throws if the key is
						// missing, which skips the save and the registration.
						vars.getString("trueName");
						String mn = vars.getString("mobileNumber");
						// Saved as one comma-joined string, e.g. sid "s1", attrs "a1", number "m1"
						// give "s1,a1,m1".
						LibCommon.saveLoginStringValue(context,account.getEmail(), sid + "," + attrs +","+ mn);
						
								// A first login registers (isCheck false), any other login checks
								// (isCheck true), so the mode registDevice had before its session
								// expired is kept.
								if (isFirst) {
									registDevice(context, preferences, account,sid, false);
					
								} else {
									registDevice(context, preferences, account,sid, true);
								}
							
					}else{
						LogUtil.i("DeviceManager", "response login onResponse -- ");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.CommonListener() {

			public void onErrorResponse(VolleyError volleyError) {
				LogUtil.i("DeviceManager", "response login onErrorResponse -- ");
				// Any network error is treated as a possible password change.
				Log.e("登录异常", "登录异常可能是密码错误引起的"+volleyError);
				
				//密码可能已发生改变
				Context applicationContext =ThinkMailSDKManager.instance.getApplication().getApplicationContext();
				Intent intent = new Intent();
				intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
				intent.putExtra("account", account.getEmail());
				// An ordered broadcast carrying the email is sent from the application context,
				// not from the context passed in.
				applicationContext.sendOrderedBroadcast(intent,null);
				
			}

			public void onProccessResponse(int position) {
				LogUtil.i("DeviceManager", "response login onProccessResponse -- ");
			}

			public void onProccessPost(int bytesWritten, int totalSize) {
				LogUtil.i("DeviceManager", "response login onProccessPost -- ");
			}
		});

		VolleyConnectManager.addRequest(request);
	}

	
	/**
	 * 注册推送设备
	 * 
	 * @param context
	 * @param preferences
	 * @param account
	 * @param sid
	 * @param isCheck
	 */
	public static void registDevice(final Context context, final Preferences preferences, final Account account, final String sid, final boolean isCheck) {

		String httpUrl = REGIST_DEFAULT_DOMAIN;
		
		URI uri = null;
		try {
			// Only the part before the first "::::" is parsed; if parsing fails, uri stays null
			// and the default URL is kept.
			uri = new URI(account.getStoreUri().split("::::")[0]);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		if(uri != null){
			httpUrl = ("https".equalsIgnoreCase(uri.getScheme()) ? "https://" : "http://")+uri.getHost()+(uri.getPort() > 0 ? ":"+uri.getPort() : "")+"/webmail/service/user";
		}
		
		String url = HttpUrlHelper.getUrlWithFuncSid(httpUrl, "app:userDeviceManage", sid);
    	String post = HttpJSONBuilder.buildRegistJSON(account.getEmail(), context, isCheck);
    	
    	AsyncHttpLog.enableLog();
    	AsyncHttpUtil.simplePostRequest(context, url, post, 0,null,LibCommon.buildHttpHeader(context,account.getEmail()), new ISimpleHttpRequestListener() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson(); 
				DeviceStatusRsp rsp= gson.fromJson(result, DeviceStatusRsp.class);
				String code = rsp.getCode();
				rsp.getErrorCode();
				String var = rsp.getVar();
				// When S_OK comes with a non-null var, the server has flagged this device; a null
				// var means the device is registered.
				if(code != null && !code.equals("") && code.equals("S_OK")){
					if(var !=null){
						//设备验证异常
						Log.e("var","delAllAccount");
						// Logs out every local account, because the broadcast names none, and then
						// marks this email as not registered.
						delAllAccount(context, preferences);
								SharedPreferences sharedata =context.getSharedPreferences("registed", 0);
								SharedPreferences.Editor editor = sharedata.edit();
								editor.putString(account.getEmail(), "false");
								// commit writes synchronously, so the flag is stored before the
								// next log line.
								editor.commit();
						Log.e("--设备擦除成功--","----");
											
					}else{
							SharedPreferences sharedata =context.getSharedPreferences("registed", 0);
							SharedPreferences.Editor editor = sharedata.edit();
							editor.putString(account.getEmail(), "true");
							editor.commit();
						Log.e("--设备注册成功--","----");
					}
				}else if(code != null && !code.equals("") && code.equals("FA_INVALID_SESSION")){
					// The login is passed !isCheck: a check (true) gives isFirst false, which
					// checks again, and a registration (false) gives isFirst true, which registers
					// again.
					login(context, preferences, account, !isCheck);
				}
				
				
			}

			@Override
			public void onFailed(int code, String errorMsg) {
				// Failures are only logged; the "registed" flag is left unchanged.
				Log.e("response1111111","[错误码]"+code+"[错误信息]"+errorMsg);
			}

			@Override
			public void onStart() {
				
				
			}
		});
		
		
	}

	/**
	 * 删除本地账户
	 * @param context
	 * @param account
	 */
	private static void delAccount(final Context context,final Account account) {
		// Unlike delAllAccount, the email extra lets receivers log out a single account.
		Intent intent = new Intent();		 
        intent.setAction(LOGOUT_BROADCAST_ACTION);        
        intent.putExtra("account", account.getEmail());
        context.sendBroadcast(intent);
	}
	
	/**
	 * 删除所有账户
	 * @param context
	 * @param preferences
	 */
	private static void delAllAccount(final Context context, final Preferences preferences){
		Intent intent = new Intent();		 
        intent.setAction(LOGOUT_BROADCAST_ACTION);        
        context.sendBroadcast(intent);
	}
	
	/**
	 * Gson fills these fields by name from the JSON keys "var", "code" and "errorCode"; a missing
	 * key leaves the field null.
	 */
	class DeviceStatusRsp extends BaseResponse<DeviceStatusRsp>{

		private static final long serialVersionUID = 1L;
		/**
		 * Only whether var is null matters to registDevice, not its content.
		 */
		private String var = null;
		private String code = null;
		private String errorCode = null;
		
		public String getVar() {
			return var;
		}
		public void setVar(String var) {
			this.var = var;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getErrorCode() {
			return errorCode;
		}
		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}
	    
	    
	    
	}
	
}
