/*
 * Sends enterprise-contact POST requests and delivers the results through OAContactLoadListener.
 * Each request reads the sid from the stored login values, adds the account cookie, sets a 15 s
 * timeout with 3 retries, and posts a JSON body from ContactRequestJsonBuilder to a ContactServer
 * URL with the sid appended. The mobile, relative-dept and card requests report to the listener
 * passed with each call, handing over the reply's "var" text, or the card's groupId.
 * requestListSmapDeptAndUser reports to the listener given to the constructor: it extracts "var"
 * through getJsonForVar and converts it with Gson into OAContactDeptAndUserBean. When the server
 * answers FA_INVALID_SESSION, it logs in again and repeats the same request. In every method, an
 * encoding error while building the body goes to the constructor's listener.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactDeptAndUserBean;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OAContactDeptAndUserControl {
	public static String TAG = "OAContactDeptAndUserControl";

	/**
	 * Receives results from requestListSmapDeptAndUser and from every encoding-error path; the
	 * other requests use the listener passed with each call instead.
	 */
	private OAContactLoadListener mOaContactLoadListener;
	private Context mContext;
	private Account mAccount;

	public interface OAContactLoadListener {

		void requestSucceed(Object object);
		void requestFailed();
	}

	/**
	 * 调用者已清除监听时返回一个只打印日志的监听
	 * 
	 * @return 监听对象
	 */
	private OAContactLoadListener getOAContactListener() {
		// Handlers call this rather than the field, so they need no null check after
		// clearManagerListener; the fallback listener only logs.
		return (mOaContactLoadListener != null) ? mOaContactLoadListener
				: new OAContactLoadListener() {

					@Override
					public void requestSucceed(Object obj) {
						Log.e("OAContactLoadListener", "调用者已经销毁，不处理");
					}

		
					@Override
					public void requestFailed() {

						Log.e("OAContactLoadListener", "调用者已经销毁，不处理");
					}
				};
	}

	/**
	 * Affects only callbacks that go through getOAContactListener; listeners passed with
	 * individual calls are still invoked.
	 */
	public void clearManagerListener() {
		mOaContactLoadListener = null;
	}

	public OAContactDeptAndUserControl(Context context, Account account,
			OAContactLoadListener oaContactLoadListener) {
		this.mContext = context;
		this.mAccount = account;
		this.mOaContactLoadListener = oaContactLoadListener;
	}

	/**
	 * Returns the "var" object as JSON text when "code" is "s_ok", ignoring case and surrounding
	 * spaces. Any other code returns null. It throws JSONException if "code" is missing or if
	 * "var" is not an object.
	 */
	public String getJsonForVar(JSONObject data, int corpId, String deptId)
			throws JSONException {
		String content = null;
		String respondCode = data.getString("code");
		if (!TextUtils.isEmpty(respondCode)
				&& respondCode.toLowerCase().trim().equals("s_ok")) {
			content = data.getJSONObject("var").toString();
		} else if (!TextUtils.isEmpty(respondCode)
				&& respondCode.trim().equalsIgnoreCase("FA_INVALID_SESSION")) {
			// The login runs asynchronously and this method still returns null. The caller
			// therefore reports failure now, and the repeated request reports again once the login
			// succeeds.
			reLogin(corpId, deptId);
		}
		return content;
	}

	/**
	 * 获取用户手机号码
	 * 
	 * @param deptId
	 *            部门id
	 * @param targetEmail
	 *            目标用户邮箱
	 * @param listener
	 *            回调对象
	 */
	public void requestGetContantMobileDetail(String deptId, String targetEmail, OAContactLoadListener listener) {

		// If the stored map has no sid, string concatenation puts the text "null" into the URL.
		String sid = LibCommon
				.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");
		
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			// Three retries with a 15 s timeout each means a failure can take several timeouts to
			// reach onFailure.
			aclient.setTimeout(15 * 1000);// 设置全局超时时间
			aclient.setMaxRetriesAndTimeout(3, 15 * 1000);// 设置重试次数和超时时间
			String strUrl = ContactServer.geUserMobileUrl(mAccount) + "&sid="
					+ sid;
			String strBody = ContactRequestJsonBuilder.buildGetMobileJsonBody(
					targetEmail, deptId);

			// No content type is passed, so the client's default is used for the JSON body.
			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							if (listener != null) {
								listener.requestFailed();
							}
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							LogUtil.w("AsyncHttpClient", "parseResponse");
							try {
								// Either getString call throws when its key is missing, which ends
								// in requestFailed through the catch block. The code is compared
								// exactly to "S_OK", so case matters here, unlike in
								// getJsonForVar.
								String code = response.getString("code");
								String var = response.getString("var");
								
								// An empty "var" counts as failure.
								if ("S_OK".equals(code) && !TextUtils.isEmpty(var)) {
									if (listener != null) {
										listener.requestSucceed(var);
									}
								} else {
									if (listener != null) {
										listener.requestFailed();
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								if (listener != null) {
									listener.requestFailed();
								}
							}
									

						}
					});
		} catch (UnsupportedEncodingException e) {

			// This failure goes to the constructor's listener, not to the one passed with this
			// call.
			getOAContactListener().requestFailed();
			e.printStackTrace();
		}

	}

	/**
	 * 获取本人邮箱关联的手机号信息
	 * 
	 * @param listener
	 *            回调对象
	 */
	public void requestGetEmailRelativeMobileDetail(
			OAContactLoadListener listener) {

		String sid = LibCommon
				.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");
		
		try {
			LogUtil.w("AsyncHttpClient", "requestGetEmailRelativeMobileDetail");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.setTimeout(15 * 1000);// 设置全局超时时间
			aclient.setMaxRetriesAndTimeout(3, 15 * 1000);// 设置重试次数和超时时间
			String strUrl = ContactServer.geUserEmailRelativeMobileUrl(mAccount)
					+ "&sid=" + sid;
			// This request needs no parameters, so the body is an empty JSON object.
			String strBody = "{}";

			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							LogUtil.w("AsyncHttpClient", "onFailure");
							if (listener != null) {
								listener.requestFailed();
							}
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							LogUtil.w("AsyncHttpClient", "onSuccess");
							try {
								String code = response.getString("code");
								String var = response.getString("var");
								// Only a non-null check is made here, so an empty "var" still
								// counts as success, unlike in the mobile and relative-dept
								// requests.
								if ("S_OK".equals(code) && var != null) {
									if (listener != null) {
										listener.requestSucceed(var);
									}
								} else {
									if (listener != null) {
										listener.requestFailed();
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								if (listener != null) {
									listener.requestFailed();
								}
							}
							
						}
					});
		} catch (UnsupportedEncodingException e) {
			getOAContactListener().requestFailed();
			e.printStackTrace();
		}

	}

	/**
	 * 获取用户及上级企业部门
	 * 
	 * @param userUid
	 *            uid
	 * @param corpId
	 *            企业id
	 * @param userId
	 *            用户id
	 * @param listener
	 *            回调对象
	 */
	public void requestGetUserRelativeDeptList(String userUid, int corpId,
			String userId, OAContactLoadListener listener) {

		String sid = LibCommon
				.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");
		
		try {
			LogUtil.w("AsyncHttpClient", "requestGetUserRelativeDeptList");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.setTimeout(15 * 1000);// 设置全局超时时间
			aclient.setMaxRetriesAndTimeout(3, 15 * 1000);// 设置重试次数和超时时间
			String strUrl = ContactServer.geUserRelativeDeptListUrl(mAccount)
					+ "&sid=" + sid;
			// The body carries the user's uid, the enterprise id and the user id.
			String strBody = ContactRequestJsonBuilder
					.buildGetUserRelativeDeptListJsonBody(userUid, corpId,
							userId);

			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							LogUtil.w("AsyncHttpClient", "onFailure");
							if (listener != null) {
								listener.requestFailed();
							}
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							LogUtil.w("AsyncHttpClient", "onSuccess");
							try {
								String code = response.getString("code");
								String var = response.getString("var");
								// An empty "var" counts as failure.
								if ("S_OK".equals(code) && !TextUtils.isEmpty(var)) {
									if (listener != null) {
										listener.requestSucceed(var);
									}
								} else {
									if (listener != null) {
										listener.requestFailed();
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								if (listener != null) {
									listener.requestFailed();
								}
							}
							
						}
					});
		} catch (UnsupportedEncodingException e) {
			// This failure goes to the constructor's listener, not to the one passed with this
			// call.
			getOAContactListener().requestFailed();
			e.printStackTrace();
		}

	}

	/**
	 * 获取个人属于的小名片的id
	 * 
	 * @param targetEmail
	 * @param listener
	 */
	public void requestGetSmapUserDept(String targetEmail,
			OAContactLoadListener listener) {

		String sid = LibCommon
				.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");

		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.setTimeout(15 * 1000);// 设置全局超时时间
			aclient.setMaxRetriesAndTimeout(3, 15 * 1000);// 设置重试次数和超时时间
			String strUrl = ContactServer.getSmapUserDept(mAccount) + "&sid="
					+ sid;
			String strBody = ContactRequestJsonBuilder
					.buildGetSmapUserDept(targetEmail);

			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							if (listener != null) {
								listener.requestFailed();
							}
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							LogUtil.w("AsyncHttpClient", "parseResponse");
							try {
								String code = response.getString("code");
								String var = response.getString("var");
								if ("S_OK".equals(code) && !TextUtils.isEmpty(var)) {
									// "var" is itself JSON text and must parse as an object with a
									// groupId; otherwise the JSONException path reports failure.
									JSONObject jsonObject = new JSONObject(var);
									String groupId = jsonObject.getString("groupId"); // 小名片id变量存取
									jsonObject.getString("groupName");
									
									if (listener != null) {
										// Only the groupId string is passed on, not the whole
										// object.
										listener.requestSucceed(groupId);
									}
								} else {
									if (listener != null) {
										listener.requestFailed();
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								if (listener != null) {
									listener.requestFailed();
								}
							}
						}
					});
		} catch (UnsupportedEncodingException e) {

			getOAContactListener().requestFailed();
			e.printStackTrace();
		}
	}

	/**
	 * 调用指定部门以及部门下用户列表接口
	 */
	public void requestListSmapDeptAndUser(final int corpId,
			final String deptId) {

		// Loads one department and its users. Unlike the other requests, it reports only through
		// the constructor's listener and may re-run itself after a new login.
		String sid = LibCommon
				.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");

		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.setTimeout(15 * 1000);// 设置全局超时时间
			aclient.setMaxRetriesAndTimeout(3, 15 * 1000);// 设置重试次数和超时时间
			String strUrl = ContactServer.getDeptAndUserUrl(mAccount)
					+ "&sid=" + sid;
			// The body uses the account's own email together with the requested department and
			// enterprise.
			String strBody = ContactRequestJsonBuilder
					.buildDeptAndUserJsonBody(mAccount.getEmail(), deptId, corpId);

			aclient.post(null, strUrl, new StringEntity(strBody), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							// Retries are left to the client's retry setting; a final failure
							// reaches the listener.
							getOAContactListener().requestFailed();
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							LogUtil.w("AsyncHttpClient", "parseResponse");
							// json stays null when the code is not "s_ok", including when a
							// re-login has been started.
							String json = null;
							try {
								json = getJsonForVar(response, corpId, deptId);
							} catch (JSONException e) {
								getOAContactListener().requestFailed();
								e.printStackTrace();
							}
							// A null json, or a Gson error, produces null here, which is reported
							// as failure.
							OAContactDeptAndUserBean data = parseDeptAndUserData(json);
							if (data == null) {
								getOAContactListener().requestFailed();
							} else {
								getOAContactListener().requestSucceed(data);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			getOAContactListener().requestFailed();
			e.printStackTrace();
		}
	}

	/**
	 * After a successful login, the same department request runs again and reads the sid from the
	 * stored login values once more. A failed login produces no further callback.
	 */
	private void reLogin(final int corpId, final String deptId) {
		ContactLoginManager loginManaer = new ContactLoginManager();
		loginManaer.requestLogin(mContext, mAccount,
				new ContactLoginManager.ContactLoginListrener() {

					@Override
					public void loginSuccess(ContactLoginManager.LoginResult result, String emails) {
						LogUtil.e(TAG, "loginSuccess");
						requestListSmapDeptAndUser(corpId, deptId);
					}

					@Override
					public void loginFailed() {
					}
				});
	}

	/**
	 * Returns null for null input. Any exception thrown by Gson is logged and also yields null, so
	 * callers only need to check for null.
	 */
	public OAContactDeptAndUserBean parseDeptAndUserData(String json) {
		OAContactDeptAndUserBean data = null;
		try {
			if (json != null) {
				data = new Gson().fromJson(json, OAContactDeptAndUserBean.class);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "解析异常" + e.getMessage());
		}
		return data;
	}
}
