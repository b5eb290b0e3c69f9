/*
 * Base for server calls that send one Volley request and report outcomes to java.util.Observable
 * observers as a Result. A subclass supplies the HTTP method, the body tree built from params, the
 * parsing of the response's var field and an error text. sendRequest or addRequest build the URL,
 * headers and body, then queue the request through VolleyConnectManager. Responses arrive in
 * onResponse or onErrorResponse, and handleResponse turns them into a Result. On an invalid
 * session, judgeReLoginPattern picks a relogin path; a successful login() adds the new sid as a
 * GET parameter and replays the request.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.VerificationUtil;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestControl extends Observable implements Response.Listener<JSONObject>, Response.CommonListener {
	
	/** 用来构造请求 */
	protected final RequestBuilder rb = new RequestBuilder();
	protected Context c;
	protected Account account;
	public final String tag = BaseRequestControl.class.getSimpleName();
	/**
	 * Holds the last request queued by addRequest() or addRequest(boolean), or the login request
	 * during relogin. handleResponse reads its URL to decide whether S_PARTIAL_OK counts as
	 * success.
	 */
	private Request currentRequest;
	
	protected String queryString;
	
	/** 是否在新线程中处理响应，默认为是 */
	private boolean isHandleInThread = true;
	
	/** 发送POST过程中，是否输出该过程 */
	private boolean isShowPostProgress = false;
	
	/** 是否对POST内容采用Gzip，默认为是 */
	private boolean shouldGzip = true;
	
	
	/** 自定义Host */
	private String customUrl = null;
	
	/**
	 * Body arguments handed to buildNode. While this is null no body is built, and the request
	 * carries a null body.
	 */
	public Object[] params;
	
	public BaseRequestControl(Context c, Account account) {
		this.c = c;
		this.account = account;
	}
	
	public BaseRequestControl(Context c, Account account, String queryString) {
		this.c = c;
		this.account = account;
		this.queryString = queryString;
	}
	
	public Request getCurrentRequest() {
		return currentRequest;
	}

	/**
	 * Delegates to rb, which builds every request of this control; relogin uses this to attach the
	 * new sid before replaying.
	 */
	public void addGetParam(String key, String value) {
		rb.addGetParam(key, value);
	}
	
	public void setBodyParams(Object... params) {
		this.params = params;
	}
	
	public void setHandleInThread(boolean isHandleInThread) {
		this.isHandleInThread = isHandleInThread;
	}
	
	public void setIsShowPostProgress(boolean isShowPostProgress) {
		this.isShowPostProgress = isShowPostProgress;
	}

	public boolean isShouldGzip() {
		return shouldGzip;
	}

	/**
	 * 设置是否适用Gzip，不设置默认为使用
	 * @param shouldGzip
	 */
	public void setShouldGzip(boolean shouldGzip) {
		this.shouldGzip = shouldGzip;
	}

	/** 服务端返回的状态码 */
	public class Code {
		/**
		 * String constants are compared with the response's code field and int constants with its
		 * errorCode field. INVALID_SESSION is matched as a substring of the lowercased code.
		 */
		static final String INVALID_SESSION = "session";
		static final int SID_FAIL = 2012;
		static final int FA_INVALID_SESSION = 2200002;
		static final int ERROR_PASSWORD = 2200019;	//密码错误
		static final int INVALID_SID = 2026;
		static final int FA_SP_NEED_VERIFY_CODE = 2200023;
		static final String FA_REDUNDANT_REQUEST = "FA_REDUNDANT_REQUEST";
		static final String S_PARTIAL_OK = "S_PARTIAL_OK";	//部分成功
		static final String S_OK = "S_OK";	
	}

	/**
	 * 构造请求
	 * @return
	 */
	public abstract RequestBuilder.BodyNode buildNode(Object... params);
	
	/**
	 * 实现不同的解析
	 * @param json
	 * @return
	 */
	public abstract Object parseData(String json);

	/**
	 * 获取请求方式
	 * @return
	 */
	public abstract int requestMethod();
	
	/**
	 * 错误提示语
	 * @return
	 */
	public abstract String errorMsg();

	/**
	 * Logs in again and, on success, replays the request with the new sid. Once the attempt limit
	 * is passed, it returns without notifying observers and asks for the login page of the account
	 * (broadcastIntent, StartLoginActivityBroadcastReceiver).
	 */
	protected void login() {
		// loginCount starts at 0 and is raised before each attempt, so attempts run at counts 0 to
		// 3 (four logins). The fifth call finds 4 > 3 and broadcasts instead.
		if (loginCount > LIMIT_LOGIN_COUNT) {
			// setPackage limits delivery to receivers in the context's own package.
			Intent intent = new Intent(broadcastIntent).setPackage(c.getPackageName());
			intent.putExtra("sessioninValiadEmailAddress", account.getEmail());
			c.sendBroadcast(intent);
			return;
		}
		
		++loginCount;
		
		currentRequest = new LoginRequest(c, account, new LoginRequestListener() {
			@Override
			public void onLoginErrorResponse(VolleyError error) {
				Result r = new Result();
				Throwable throwable = error.getCause();
				
				// Uses the same cause check as onErrorResponse.
				if (throwable != null && throwable.toString().contains("java.net.UnknownHostException")) {
					r.setMsg(ThinkMailSDKManager.instance.getString("connectserverfail"));
				} else {
					r.setMsg(ThinkMailSDKManager.instance.getString("innererror"));
				}
				
				r.setErrorStatus(Result.NET_ERROR);
				r.setSuc(false);
				
				 setChanged();
					notifyObservers(r);	
					Log.e("登录异常","登录异常可能是密码错误引起的" + error);

				// After observers get the failure, an ordered broadcast of PASSWORD_CHANGE_ACTION
				// carries the account email.
				Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
				Intent intent = new Intent();
				intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
				intent.putExtra("account",account.getEmail());
				context.sendOrderedBroadcast(intent,null);
			}

			@Override
			public void onLoginResponse(HashMap<String, String> response) {

				String sid = response.get("sid");
				
				// An empty or missing sid ends the flow silently: no observer is notified and the
				// original request is not replayed.
				if (!TextUtils.isEmpty(sid)) {
					Log.i("!!!...lhy...", "alias relogin success...");
					
					// session重登陆成功
					addGetParam("sid", sid);
					// The replay goes through the no-argument addRequest, which rebuilds the body
					// from params and does not set the gzip flag.
					addRequest();
				}
			}

			@Override
			public void onLoginSpNeedVerifyCode() {
				// Broadcasts the password change and reports REQUEST_ERROR with the subclass error
				// text. Any exception here is swallowed, and observers then get nothing.
				try{
					Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
					Intent intent = new Intent();
					intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
					intent.putExtra("account",account.getEmail());
					context.sendOrderedBroadcast(intent,null);

					Result r = new Result();
					
					r.setErrorStatus(Result.REQUEST_ERROR);
					r.setSuc(false);

					r.setMsg(errorMsg());
					setChanged();
					notifyObservers(r);
				}catch (Exception e){

				}

			}
			
		}, 
		"0");
		
		// addHttpsTrust runs before each enqueue, here as in every addRequest variant.
		LibCommon.addHttpsTrust(account, c);
		VolleyConnectManager.addRequest(currentRequest);
	}

	
	@Override
	public void onErrorResponse(VolleyError error) {
		Result r = new Result();
		Throwable throwable = error.getCause();
		// An UnknownHostException in the cause's text selects the cannot-reach-server message; any
		// other cause, or none, gives the inner-error message.
		if (throwable != null && throwable.toString().contains("java.net.UnknownHostException")) {
			r.setMsg(ThinkMailSDKManager.instance.getString("connectserverfail"));
		} else {
			r.setMsg(ThinkMailSDKManager.instance.getString("innererror"));
		}
		r.setSuc(false);
		// NET_ERROR is 0, which is also Result's default errorStatus, so observers should test
		// isSuc first.
		r.setErrorStatus(Result.NET_ERROR);
		setChanged();
		notifyObservers(r);	
	}

	@Override
	public void onResponse(final JSONObject response) {
		
		// With isHandleInThread on (the default), each response is parsed on a new thread, and
		// observers are notified on that thread rather than on the one that delivered the
		// response.
		if (isHandleInThread) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handleResponse(response);
				}
			}).start();
		}else{
			handleResponse(response);
		}
		
	}

	@Override
	public void onProccessPost(int total, int current) {

		// Upload progress, like the download progress below, is reported only when enabled.
		if (isShowPostProgress) {
			Result r = new Result();
			r.setMsg("process:" + current);
			r.setSuc(true);
			setChanged();
			notifyObservers(r);	
		}
	
		
	}

	@Override
	public void onProccessResponse(int current) {

		if (!isShowPostProgress) {
			return;
		}
		Result r = new Result();
		r.setMsg("process:" + current);
		r.setSuc(true);
		setChanged();
		notifyObservers(r);	
	}
	
	/**
	 * Checks run in a fixed order: session text in code, then errorCode, then the success test.
	 * The first two can end the call early with a relogin or a password-change report, which skips
	 * the final notify.
	 */
	public void handleResponse(JSONObject response) {
		Result r = new Result();
		
		try {
			// 	判断Session是否超时，超时为文字信息
			if (response.has("code")) {
				String code = response.getString("code");
				r.setCode(code);
				
				// For example, code FA_INVALID_SESSION lowercases to a string containing session,
				// so a relogin starts and no Result is sent for this response.
				if (code != null && code.toLowerCase().contains(Code.INVALID_SESSION)) {
					judgeReLoginPattern();
					Log.i("!!!...lhy...", "session invalid...");
					return;
				}
			}

			// 判断本次发送请求是否失败
			if (response.has("errorCode")) {
				Object errorObj = response.get("errorCode");
				
				// An errorCode holding an empty string is skipped, because getInt would throw on
				// it.
				if (errorObj != null && !"".equals(errorObj)) {
					int errorCode = response.getInt("errorCode");
					r.setErrorCode(errorCode);
					
					// 2012, 2026 and 2200002 trigger a relogin. 2200019 and 2200023 broadcast a
					// password change and report failure. Other values fall through to the code
					// check, and errorCode stays in the Result.
					switch (errorCode) {
					// session重登陆的状态码
					case Code.SID_FAIL:
					case Code.INVALID_SID:
					case Code.FA_INVALID_SESSION:
						judgeReLoginPattern();
						Log.i("!!!...lhy...", "session invalid...");
						return;
					case Code.ERROR_PASSWORD:
					case Code.FA_SP_NEED_VERIFY_CODE:

					//发送密码变更广播
                        try {

							Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
							Intent intent = new Intent();
							intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
							intent.putExtra("account", account.getEmail());
							context.sendOrderedBroadcast(intent, null);

							r.setErrorStatus(Result.REQUEST_ERROR);
							r.setSuc(false);
							r.setMsg(errorMsg());
							setChanged();
							notifyObservers(r);
							return;
                        }catch (Exception e){
							return;
						}
					default:
						break;
						
					}
				}
			}
			
			if (response.has("summary")) {
				String summary = response.getString("summary");
				r.setSummary(summary);
			}

			// Read with getString, so a response without code throws JSONException and ends as
			// REQUEST_ERROR carrying the exception message.
			String code = response.getString("code");
			// S_OK and FA_REDUNDANT_REQUEST count as success. S_PARTIAL_OK counts only when the
			// current request URL contains mbox:getMessageInfo.
			if (code.equals(Code.S_OK) || code.equals(Code.FA_REDUNDANT_REQUEST)
					|| (getCurrentRequest() != null && getCurrentRequest().getUrl() != null
					&& getCurrentRequest().getUrl().contains("mbox:getMessageInfo")
					&& code.equals(Code.S_PARTIAL_OK))) {
				// The stats counts are optional; absent keys leave them at 0.
				if (response.has("stats")) {
					JSONObject stats = response.getJSONObject("stats");
					if (stats.has("messageCount")) {
						r.setMessageCount(stats.getInt("messageCount"));
					}
					
					if (stats.has("unreadMessageCount")) {
						r.setUnreadMessageCount(stats.getInt("unreadMessageCount"));
					}
				}
				
				if (response.has("var")) {
					// var is read as a string, even when it holds JSON, and passed to the subclass
					// parseData. Only JSONException is caught around it.
					final String data = response.getString("var");
					Object d = parseData(data);
					
					r.setData(d);
				}
				
				r.setSuc(true);
				r.setMsg(ThinkMailSDKManager.instance.getString("success"));
			} else {
				r.setErrorStatus(Result.REQUEST_ERROR);
				r.setSuc(false);
				r.setMsg(errorMsg());
			}
		} catch (JSONException e) {
			r.setErrorStatus(Result.REQUEST_ERROR);
			r.setSuc(false);
			r.setMsg(e.getMessage());
			e.printStackTrace();
		}
		
		// setChanged must come before notifyObservers, which otherwise does nothing in
		// java.util.Observable.
		setChanged();
		notifyObservers(r);
	}
	
	/**
	 * Observers get one such object per notification. Progress notices reuse it with msg
	 * process:<n> and isSuc true.
	 */
	public class Result {
		public static final int NET_ERROR = 0;
		public static final int REQUEST_ERROR = 1;
		public static final int JSON_ERROR = 2;
		
		private String code;
		private int errorCode;
		private String summary;
		private Object data;
		private boolean isSuc;
		private String msg;
		private int messageCount;
		private int unreadMessageCount;
		/**
		 * Defaults to 0, the value of NET_ERROR, even on success.
		 */
		private int errorStatus;
		
		public int getErrorStatus() {
			return errorStatus;
		}

		public void setErrorStatus(int errorStatus) {
			this.errorStatus = errorStatus;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public boolean isSuc() {
			return isSuc;
		}

		public void setSuc(boolean isSuc) {
			this.isSuc = isSuc;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		public int getMessageCount() {
			return messageCount;
		}

		public void setMessageCount(int messageCount) {
			this.messageCount = messageCount;
		}

		public int getUnreadMessageCount() {
			return unreadMessageCount;
		}

		public void setUnreadMessageCount(int unreadMessageCount) {
			this.unreadMessageCount = unreadMessageCount;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}
	}

	
	/**
	 * 发送请求
	 * @param shouldGzip
	 */
	public void sendRequest(boolean shouldGzip) {
		// If the account never logged in, a relogin is started and the request is still queued
		// right after. sendRequest(String) does one or the other.
		if (LibCommon.isNevelLogin(c, account.getEmail())) {
			judgeReLoginPattern();
		}

			
		addRequest(shouldGzip);
	}

	/**
	 * 发送请求
	 */
	public void sendRequest() {
		if (LibCommon.isNevelLogin(c, account.getEmail())) {
			judgeReLoginPattern();
		}
			
		addRequest();
	}
	
	/**
	 * 添加到请求队列中
	 * @param shouldGzip
	 */
	protected Request addRequest(boolean shouldGzip) {
		String url;

		// A null or empty customUrl means the account URL is used. If getHttpUrlByAccount gives
		// null, nothing is sent and null is returned.
		if (TextUtils.isEmpty(customUrl)) {
			url = LibCommon.getHttpUrlByAccount(account);
		} else {
			//使用自定义Host
			url = customUrl;
		}
		
		RequestBuilder.BodyNode node = null;
			
		if (params != null) {
			node = buildNode(params);
		}
		
		BaseJsonRequest request = null;
		if (null != url) {
			// When params is set, buildNode's result must be non-null, since its toString becomes
			// the body.
			request = rb.newRequest(url, requestMethod(), this, this, LibCommon.buildHttpHeader(c, account.getEmail()), 
					(params == null ? null : node.toString()));
			currentRequest = request;
			// Only this variant sets the gzip flag; the no-argument addRequest does not set it.
			currentRequest.setShouldPostGZip(shouldGzip);

			LibCommon.addHttpsTrust(account, c);
			VolleyConnectManager.addRequest(currentRequest);
		}
		
		return request;

	}
	
	/**
	 * 添加到请求队列中
	 */
	protected Request addRequest() {
		String url;

		if (TextUtils.isEmpty(customUrl)) {
			url = LibCommon.getHttpUrlByAccount(account);
		} else {
			//使用自定义Host
			url = customUrl;
		}
		
		String body = null;
			
		if (params != null) {
			// A first param of getAttrs swaps the subclass body for the fixed buildGetAttrsXml
			// document, whatever buildNode would produce.
			if (params[0] instanceof String && params[0].equals("getAttrs")){
				 body = buildGetAttrsXml();
			}else{
				body = buildNode(params).toString();
			}
		}
		
		BaseJsonRequest request = null;
		if (null != url) {
			request = rb.newRequest(url, requestMethod(), this, this, LibCommon.buildHttpHeader(c, account.getEmail()), 
					body);
			currentRequest = request;
			
				
			LibCommon.addHttpsTrust(account, c);
			VolleyConnectManager.addRequest(currentRequest);
			
		}
		
		return request;
	}
	
	/**
	 * Returns an XML declaration followed by an object element that wraps an empty attrs element.
	 */
	public static String buildGetAttrsXml(){
		String xmlStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
				"<object>" +
				 "  <attrs>" +
				 "</attrs>" +
				"</object>";
		return xmlStr;
	}

	/**
	 * 发送请求
	 * @param tag
	 */
	public void sendRequest(String tag) {
		if (LibCommon.isNevelLogin(c, account.getEmail())) {
			judgeReLoginPattern();
		} else {
			addRequest(tag);
		}
	}

	
	/**
	 * 添加到请求队列中
	 * @param tag
	 */
	protected void addRequest(String tag) {
		String url;
		if (TextUtils.isEmpty(customUrl) ) {
			url = LibCommon.getHttpUrlByAccount(account);
		} else {
			url = customUrl;
		}
		
		RequestBuilder.BodyNode node = null;
		
		if (params != null) {
			node = buildNode(params);
		}
		
		// currentRequest is not updated here, so handleResponse's S_PARTIAL_OK test sees whichever
		// request was queued before. The tag is set on the request and also passed to
		// VolleyConnectManager.
		BaseJsonRequest request = rb.newRequest(url, requestMethod(), this, this, LibCommon.buildHttpHeader(c, account.getEmail()), 
				(params == null ? null : node.toString()));
		request.setTag(tag);
		
		LibCommon.addHttpsTrust(account, c);
		
		VolleyConnectManager.addRequest(request, tag);
		
	}
	
	/**
	 * 使用自定义的域名
	 * @param url
	 */
	public void useCustomHostUrl(String url) {
		// Replaces the account URL for all later sends; null or empty restores it.
		customUrl = url;
	}
	
	//Session失效时，判断采用UMC重登陆还是普通重登陆
	public void judgeReLoginPattern() {
		// splitEmail gives the local part at [0] and the domain at [1].
		String emailAddress = account.getEmail();
		String[] emailParts = ThinkMailStringUtils.splitEmail(emailAddress);
		String userEmailAddress = emailParts[0];
		String domain = emailParts[1];
		boolean userEmailAddIsNum = VerificationUtil.isDigit(userEmailAddress);
		TelephoneNumMatch telephoneNumMatch = new TelephoneNumMatch(userEmailAddress);
		int telNumType = telephoneNumMatch.matchNum();
		UMCAndMiddleWaveBaseRequestControl umcRequestControl = new UMCAndMiddleWaveBaseRequestControl(c, account);
		if (userEmailAddIsNum && (telNumType == 1 || telNumType == 2) && domain.equals("139.com")) {
			umcRequestControl.umcJudgeReLoginPattern();
		} else if (!userEmailAddIsNum && domain.equals("139.com")) {
			umcRequestControl.umcJudgeReLoginPattern();
		} else {
			login();
		}
	}
	
	/** 重登陆次数超过该值后不再重登陆 */
	private static final int LIMIT_LOGIN_COUNT = 3;
	/**
	 * Per-instance count of login() attempts, checked against LIMIT_LOGIN_COUNT.
	 */
	private int loginCount = 0;
	
	/**
	 * Action of the broadcast sent once the relogins are used up.
	 */
	private String broadcastIntent = "com.evledex.thinkmail.ui.setup.LoginActivity";
}
