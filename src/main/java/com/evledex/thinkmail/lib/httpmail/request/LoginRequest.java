/*
 * Builds the mail server's user:login call as a Volley POST and turns the JSON reply into
 * LoginRequestListener callbacks. The static helpers run inside the super call, before the object
 * exists. One builds the URL from the account; the other builds an XML body with the email, the
 * stored password (possibly hashed, the email possibly DES-encrypted), the caller's passType and a
 * device RMKEY. An S_OK reply saves the session fields under the account email and sends a delayed
 * broadcast. Failure codes map to localized messages, and most transport errors send a
 * password-change broadcast.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MD5;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.DesHelp;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends StringRequest {
	
	
	
	/**
	 * Store URI fields are separated by "::::" and the password is the third field, so
	 * "a::::b::::pw" gives "pw", while a URI with fewer than three fields gives an empty string.
	 */
	private static String getPasswordFromAccount(Account account)
	{
		String storeUri = account.getStoreUri();
		String[] strg = storeUri.split("::::");
		String password = "";
		if (strg!=null && strg.length>2) {
			password = strg[2];
		}
		return password;
	}

	/**
	 * Returns the XML object body; authType is 0 in every path, passType is passed through as
	 * given, and attrs carries the device UUID as RMKEY.
	 */
	private static String getPostStringFromAccount(final Context context, Account account,String passType)
	{
		String password = getPasswordFromAccount(account);
		String email = account.getEmail();
		String paramString = null;
		try {
			String compString = "        <int name=\"authType\">0</int>\r\n";
			
			// On this first mail type the password and email go out as stored; otherwise the
			// password is MD5-hashed unless the email contains the domain text tested below.
			if (LibCommon.isSuNingWorkMailType()) {
				compString = "        <int name=\"authType\">0</int>\r\n";
			} else {
				if (!email.contains("chinamobile")) {
					password = MD5.getMD5(password);
				}

				// OA accounts send a DES-encrypted email; if encryption throws, the error is only
				// logged and the plain email is sent.
				if (LibCommon.isQCOAMailAccount(account)) {
					//如果是OA邮箱，传入email时，对其进行DES加密处理
					try {
						email = DesHelp.encryptDES(email,"DES_KEY_PLACEHOLDER");
					} catch (Exception e) {

						Log.e("loginreq","==encrypterror===");
					}
				}

			}

			// The password sits in a CDATA section so characters such as < or & need no escaping,
			// while the & in attrs is plain element text and so is written as &amp;.
			paramString = "  <object><string name=\"userId\">" + email + "</string>\r\n<string name=\"password\">" +
					String.format("<![CDATA[%s]]>",password) + "</string>\r\n" +
					compString +
					"        <int name=\"passType\">"+passType+"</int>\r\n" +
					"<string name=\"attrs\">RMKEY=" + LibCommon.getUUid(context) + "&amp;channel=1001</string>\r\n" + "   </object>";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Only MD5.getMD5 declares NoSuchAlgorithmException, and it runs before the DES step,
			// so this fallback carries the unhashed password and unencrypted email, passType 0 and
			// an attrs without the channel part.
			paramString = "  <object><string name=\"userId\">" + email + "</string>\r\n<string name=\"password\">" + String.format("<![CDATA[%s]]>",password) + "</string>\r\n" +
					"        <int name=\"authType\">0</int>\r\n" +
					"        <int name=\"passType\">0</int>\r\n" +
					"<string name=\"attrs\">RMKEY=" + LibCommon.getUUid(context) + "</string>\r\n" + "   </object>";
		}
		return paramString;

	}
	public static String getLoginUrlByAccount(final Context context,Account account)
	{
		String urlString = LibCommon.getHttpUrlByAccount(account);
		urlString += "?func=user:login";
		
		
		if (LibCommon.isOAMailAccount(account)) {
			if (!account.getEmail().endsWith("jx.chinamobile.com"))
			{
				// Only the scheme changes here, so any non-default port in the URL is kept.
				urlString = urlString.replace("http://", "https://");
			}
			
		}
		
		//是否用安全登录，由设置项控制
		boolean isHttpsLogin = ThinkMailAppSetting.getInstance(context).isHttpsLogin();
		
		if (LibCommon.isChongQingOAMailType() && isHttpsLogin) {
			if (urlString.contains("http://") && urlString.contains("60000")) {
				urlString = urlString.replace("http", "https").replace("60000", "443");
				
			}
		}
		return urlString;
	}
	/**
	 * Method 1 is POST in Volley's numbering. The URL and body are computed from the same context
	 * and account that the listeners below capture.
	 */
	public LoginRequest(final Context context, final Account account,
			final LoginRequestListener loginListener,String passType) {
		super(1, getLoginUrlByAccount(context, account),
				null,getPostStringFromAccount(context,account,passType), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("--test---", "login response received");
						try {
							JSONObject jsonObject = new JSONObject(response);
							// code is required: a reply without it throws JSONException and lands
							// in the catch below. summary is optional and stays empty when absent.
							String code = jsonObject.getString("code");
							String summary = "";
							try {
								summary = jsonObject.getString("summary");
							} catch (Exception e) {
								
							}
							
							HashMap<String, String> loginInfos = new HashMap<String, String>();
							if (code.equalsIgnoreCase("S_OK")) {
								// Every var field read here is required, so an S_OK reply missing
								// one, or with a non-integer corpId, is reported as an error.
								JSONObject varJsonObject = jsonObject.getJSONObject("var");
								String sid = varJsonObject.getString("sid");
								String cookie = varJsonObject.getString("attrs");
                                String mobileNumber = varJsonObject.getString("mobileNumber");
                                String corpId = String.valueOf(varJsonObject.getInt("corpId"));
                                String trueName = varJsonObject.getString("trueName");
								loginInfos.put("sid", sid);
								loginInfos.put("cookie", cookie);
                                loginInfos.put("mobileNumber", mobileNumber);
                                loginInfos.put("trueName", trueName);
								loginInfos.put("summary", summary);
								loginInfos.put("corpId", corpId);

								// Stored as one comma-joined string in the order sid, cookie,
								// mobileNumber, corpId; a reader must split in that order, and a
								// comma inside a value would shift the fields.
								LibCommon.saveLoginStringValue(context, account.getEmail(), sid
										+ "," + cookie + "," + mobileNumber + "," + corpId);
								try {
									Intent intent = new Intent();
									intent.setAction(LibCommon.CALENDAR_STATUS_CHANGED);
									// setPackage limits delivery to receivers in this app.
									intent.setPackage(context.getPackageName());
									intent.putExtra("sid", sid);
									// attrs goes into loginInfos unchanged but reaches the
									// broadcast with its RMKEY= prefix removed.
									intent.putExtra("rmkey", cookie.replace("RMKEY=",""));
									intent.putExtra("mobilenumber", mobileNumber);
									intent.putExtra("email", account.getEmail());
                                    final Context context2 = context;
                                    // new Handler() binds to the looper of the thread delivering
                                    // this response, so the broadcast runs on that thread 2000 ms
                                    // later.
                                    Handler h = new Handler();

                                    Runnable run = new Runnable() {
                                        @Override
                                        public void run() {
                                            context2.sendOrderedBroadcast(intent,null);
                                        }
                                    };
                                    h.postDelayed(run,2000);


								} catch (Exception e2) {

								}
								
							} else if (code
									.equalsIgnoreCase("FA_INVALID_PASSWORD")) {
								//密码错误
								try {
									Preferences mPreferences = Preferences.getPreferences(context);
									// For an account already stored locally, a wrong password is
									// taken as a change on the server. The password-change
									// broadcast goes out and the method returns without calling
									// any listener method.
									if (mPreferences.getAccountByEmail(account.getEmail()) != null) {
										//密码被修改了

										Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
										Intent intent = new Intent();
										intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
										intent.putExtra("account", account.getEmail());
										context.sendOrderedBroadcast(intent, null);
										return;
									}
									
									loginInfos.put("sid", "");
									loginInfos.put("cookie", "");
									loginInfos.put("summary", summary);
									loginListener.onLoginErrorResponse(new VolleyError(
											ThinkMailSDKManager.instance.getString("errorpassword")));
									return;
								} catch (Exception ee) {
									// Any exception in this branch also ends the callback without
									// notifying the listener.
									return;
								}
							} else if (code
									.equalsIgnoreCase("FA_MD_UNKNOWN_REGISTERID")) {
								//用户名不存在
								loginInfos.put("sid", "");
								// Each mapped failure below looks up a message key through
								// ThinkMailSDKManager; FA_USER_LOCKED and FA_USER_SELF_LOCK share
								// the userlocked message.
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("usernoexist")));
							} else if (code
									.equalsIgnoreCase("FA_UNAUTHORIZED")) {
								//用户未授权
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("userunauthorized")));
							} else if (code
									.equalsIgnoreCase("FA_INVALID_VERIFY_CODE")) {
								//验证码错误
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("invalidverifycode")));
							} else if (code
									.equalsIgnoreCase("FA_INVALID_SESSION")) {
								//用户注销，无效会话
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("invalidsession")));
							} else if (code
									.equalsIgnoreCase("FA_NEED_VERIFY_CODE")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								//需要验证码
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("needverifycode")));
							} else if(code.equalsIgnoreCase("FA_USER_LOCKED")){
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								//用户锁定
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("userlocked")));
							}
							else if(code.equalsIgnoreCase("FA_USER_SUSPENDED")){
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								//用户挂起
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("usersuspend")));
							}
							else  if(code.equalsIgnoreCase("FA_USER_WRONG_STATUS")){
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								//用户状态不正确
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("userstatuserror")));
							}
							else  if(code.equalsIgnoreCase("FA_USER_SELF_LOCK")){
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								//用户自主加锁
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("userlocked")));
							}
							else  if(code.equalsIgnoreCase("FA_FORBIDDEN")){
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								//用户被禁用
								loginListener.onLoginErrorResponse(new VolleyError(
										ThinkMailSDKManager.instance.getString("userforbidden")));
							}
							
							else if(code.equalsIgnoreCase("FA_SP_NEED_VERIFY_CODE"))
							{
								//需要图片验证码
								loginInfos.put("error_code", "FA_SP_NEED_VERIFY_CODE");
								// No error callback here; the listener gets
								// onLoginSpNeedVerifyCode and then onLoginResponse with a map
								// holding only error_code.
								loginListener.onLoginSpNeedVerifyCode();
							}
							else if (code.equalsIgnoreCase("FA_SP_BLACK_IP")){
								//ip暂时被封禁
								String error_hint = "密码输入次数过多，请十分钟之后再试!";
								// This mail type shows a fixed hint: too many password attempts,
								// try again in ten minutes. Others show the server summary. The
								// map passed on afterwards stays empty.
								if(LibCommon.isSuNingWorkMailType()){
									loginListener.onLoginErrorResponse(new VolleyError(error_hint));
								}else{
									loginListener.onLoginErrorResponse(new VolleyError(summary));
								}
							}
							else {
								// Unknown codes report the server summary, which is empty when the
								// reply had none.
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener.onLoginErrorResponse(new VolleyError(
										summary));
							}
							// Reached by every branch that does not return, so after an error
							// callback the listener also gets this map, with empty sid and cookie
							// for mapped failures.
							loginListener.onLoginResponse(loginInfos);
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON or a missing required field ends here, and
							// onLoginResponse is not called.
							loginListener.onLoginErrorResponse(new VolleyError(e));
						}
					}

				}, new Response.CommonListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport errors reach the listener first. Any error whose message is
						// non-empty and lacks ConnectException then also triggers the app-wide
						// password-change broadcast; an empty message triggers nothing.
						loginListener.onLoginErrorResponse(error);
						String errmsg =  error.getMessage();
						if(!TextUtils.isEmpty(errmsg) && !errmsg.contains("ConnectException"))
						{
							Log.e("登录异常","登录异常可能是密码错误引起的"+error);
							Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
							Intent intent = new Intent();
							intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
							intent.putExtra("account", account.getEmail());
							context.sendOrderedBroadcast(intent, null);		
						}
					}

					// These two hooks do nothing for this request.
					@Override
					public void onProccessResponse(int size) {
					}

					@Override
					public void onProccessPost(int totalSize, int size) {
					}

				}, false,false);
	}
}
