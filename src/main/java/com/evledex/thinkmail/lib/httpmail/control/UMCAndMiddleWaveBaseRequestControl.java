/*
 * Logs the account back in to 139 mail, then replays the pending request with the new sid.
 * umcJudgeReLoginPattern is the entry point. A digit-only 139.com user name goes through the UMC
 * SDK, using auto login for a registered device account or a password login otherwise, and
 * login139init then trades the UMC token for sid and RMKEY. A non-digit 139.com user name goes to
 * the middleware password login. Each success stores partid, saves the session, reissues the
 * request through reLoginRequestServerMail and passes sid, RMKEY, partid and number to the
 * calendar listener. UMC failures re-enter the entry point while loginCount allows, then log out
 * and raise the password notice. Network calls run on new threads or SDK callbacks.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.AnalysisLogin139AuthXML;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.httpmail.control.entity.Login139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.Mail139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.MiddleWareBean;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.VerificationUtil;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class UMCAndMiddleWaveBaseRequestControl extends BaseRequestControl {
	/**
	 * Counts entries into umcJudgeReLoginPattern. It is private and only ever incremented, so it
	 * caps relogin attempts for the whole life of this object. The entry guard admits counts 0 to
	 * 3, which is four attempts, while the retry sites stop re-entering once the count reaches 3.
	 */
	private int loginCount= 0;
	/**
	 * Optional listener that receives the new sid, RMKEY, partid and number after a successful
	 * relogin; while it is null, nobody is told.
	 */
	private CalendarCallbackRelogin calendarCallbackRelogin;
	/**
	 * Builder that receives every GET parameter added through addGetParam, including the sid set
	 * after a relogin.
	 */
	protected final RequestBuilder rb = new RequestBuilder();
	private UMCAndMiddleWareLoginUtils umcAndMiddleWareLoginUtils = new UMCAndMiddleWareLoginUtils();
	
	public UMCAndMiddleWaveBaseRequestControl(Context c, Account account) {
		super(c, account);
		// The UMC SDK singleton is initialised with this context before umcReLogin and
		// getAuthToken call it.
		UMCSDK.getInstance().init(c);
	}
	
	//中间层&umc重连
	public void setCalendarCallbackRelogin(CalendarCallbackRelogin calendarCallbackRelogin){
		this.calendarCallbackRelogin = calendarCallbackRelogin;
	}
	
	//umc和中间层重连
	 public void umcJudgeReLoginPattern(){
		// Once loginCount has passed 3 the call does nothing, which ends the retry chains in
		// getAuthToken, login139init and reLoginRequestServerMail.
		if(loginCount<=3){
			loginCount++;
		String emailAddress = account.getEmail();
		String[] emailParts = ThinkMailStringUtils.splitEmail(emailAddress);
		final String userEmailAddress = emailParts[0];
		final String domain = emailParts[1];
		boolean userEmailAddIsNum = VerificationUtil.isDigit(userEmailAddress);
		// 判断是否为一点通号码
		TelephoneNumMatch telephoneNumMatch = new TelephoneNumMatch(userEmailAddress);
		int telNumType = telephoneNumMatch.matchNum();
		//如果是移动139
		if (userEmailAddIsNum && (1 == telNumType || 2 == telNumType) && domain.equals("139.com")) {
			Log.i("!!!...lhy...", "umc relogin start...userName = "+userEmailAddress);
			umcReLogin(userEmailAddress, account.getPassword());
		} else if(!userEmailAddIsNum && domain.equals("139.com")){
			Log.i("!!!...lhy...", "middlewave relogin start...userName "+userEmailAddress);
			umcMiddlewareLogin(userEmailAddress,account.getPassword());
		}
		
	}
	}

	/**
	 * umc重连接口
	 */
	private void umcReLogin(final String userLoginName,
			final String userLoginPwd) {
		// If the UMC SDK already holds an account for this name, a token is fetched without the
		// password; otherwise the stored password is sent to log in.
		android.accounts.Account umcAccount = UMCSDK.getInstance().getAccount(
				c, userLoginName);
		if (umcAccount != null) {
		   Log.i("!!!...lhy...umcrelog...", "umcAccount is exists...");
		   getAuthToken(umcAccount, userLoginName);
		} else {
			UMCSDK.getInstance().login(c, userLoginName, userLoginPwd, "1", new CallbackGetAuthToken() {	
				 public void onCallback(boolean success,String errorCode, String desc, String passId, String authToken,String tokenNonce, String tokenTimeStamp, String machineCode,String mobileNumber, String uId) {
					 Log.i("!!!...lhy...umc relogin...", " umcAccount isn't exists autoLogin...success = "+success+" errorCode = "+errorCode+" desc = "+desc);
					 // A failed password login is not retried. It goes straight to the password
					 // notice, and any exception thrown there is only printed.
					 if (success) {
						 login139init(passId, authToken, tokenNonce,
									tokenTimeStamp, machineCode, userLoginName);
		          	} else {
		          		try {
		          			showPWDErrorDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
		          	}
				}
			});
		}
	}

	/**
	 * If Preferences still holds the account, an ordered password-change broadcast carrying the
	 * email is sent through the application context. Otherwise observers receive a failed Result
	 * built from the errorpassword string.
	 */
	private void showPWDErrorDialog(){
		Preferences mPreferences = Preferences.getPreferences(c);
		Account accountinfo = mPreferences.getAccountByEmail(account.getEmail());
		if (null!=accountinfo) {
			Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
			Intent intent = new Intent();
			intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
			intent.putExtra("account", account.getEmail());
			context.sendOrderedBroadcast(intent, null);
		} else {
			String summary = "";
			initErrorLoginInfos(summary,  "errorpassword");
		}
	}

	
	/**
	 * Builds the auth XML from the bean and, if it is non-empty, posts it on a new thread and
	 * parses the XML reply. On S_OK it runs the same store, replay and calendar steps as
	 * login139init. Any other result code is dropped without notice.
	 */
	private void requestSID_RMK(Mail139AuthBean bean){
		
		final String requestXML = umcAndMiddleWareLoginUtils.build139AuthXML(bean);
		
			if(requestXML!=null&&!requestXML.equals("")){
				new Thread(new Runnable(){
					@Override
					public void run() {
							final String requentJson =  UMCAndMiddleWareLoginUtils.sendMiddlewareLogin("https://" + LibCommon.getServerHost("mail.10086.cn") + "/s?func=login:getMailAuthentication", requestXML);
							String summary = "";
							if(requentJson!=null&&!requentJson.equals("")){
									// XML解析Mail139Auth.xml
									AnalysisLogin139AuthXML analysisLogin139AuthXML = new AnalysisLogin139AuthXML();
									Login139AuthBean login139AuthBean = analysisLogin139AuthXML.getlogin139AuthObject(new InputSource(new StringReader(requentJson)));
									if (login139AuthBean.getResultcode().equals("S_OK")) {	
										HashMap<String, String> loginInfos = new HashMap<String,String>();
										loginInfos.put("sid", login139AuthBean.getSid());
										loginInfos.put("cookie", "RMKEY="+login139AuthBean.getRmKey());
										loginInfos.put("mobileNumber", login139AuthBean.getUserTelNumber());
										loginInfos.put("trueName", login139AuthBean.getTrueName());
										loginInfos.put("summary", summary);
										// This overwrite comes after loginInfos was filled. The
										// replayed request's map therefore keeps the number from
										// the reply, while the saved session and the calendar
										// listener get the bean's mobile number.
										login139AuthBean.setUserTelNumber(bean.getMobileNumber());
										// 139邮箱存partiid
										Mail139SharedPreferences.getInstance().put(c, account.getEmail(),login139AuthBean.getPartId());
										saveLoginSession(login139AuthBean.getSid(),login139AuthBean.getRmKey(),login139AuthBean.getUserTelNumber(),login139AuthBean.getTrueName());
										reLoginRequestServerMail(loginInfos);
										UMCAndMiddleWareLoginUtils.save139LoginAccount(c, account);
										callBackCalendar_SendSid_RMK_Partid(login139AuthBean.getSid(),login139AuthBean.getRmKey(), login139AuthBean.getPartId(), login139AuthBean.getUserTelNumber());
									}
							}
						}
					}).start();
				}
	}
	
	/**
	 * 自动登录
	 */
	private void getAuthToken(final android.accounts.Account umcAccount,
			final String userName) {
		// Asks the UMC SDK to log in again with the account it already holds; the result arrives
		// in the callback below.
		UMCSDK.getInstance().autoLogin(c, new CallbackGetAuthToken() {
			@Override
		    public void onCallback(boolean success,String errorCode, String desc, String passId, String authToken,
					String tokenNonce, String tokenTimeStamp, String machineCode,
					String mobileNumber, String uId){
				Log.i("!!!...lhy...relogin...", " getAuthToken...success = "+success+" errorCode = "+errorCode+" desc = "+desc); 
				if(success){
					login139init(passId, authToken, tokenNonce,
							 tokenTimeStamp,  machineCode,  userName);
				}else{
					// A failed auto login re-runs the whole route selection while loginCount is
					// below 3. At 3 or more, the UMC account is logged out and the password notice
					// is shown.
					if(loginCount<3)
					 umcJudgeReLoginPattern();
					 else{
						Log.i("!!!...lhy...umc relogin count > 3...", "getAuthToken fail");
						noticeUserAccountException(userName);
					 }
				}
			}

		});
	}
	
	// 调用139登录
	private void login139init(final String passId,final String authToken,
			 final String tokenNonce,  final String tokenTimeStamp, final String machineCode,final String userLoginName) {
		new Thread(){
	        	@Override
	        	public void run() {
	        		  // Only the auth token is URL-encoded; passId, nonce, timestamp and machine
	        		  // code are appended as they are.
	        		  final String url = "https://" + LibCommon.getServerHost("mail.10086.cn") + "/s?func=login:sdkLogin&ver=2.0&sourceid=3&appid=5&passid="
	        				+ passId + "&token=" + URLEncoder.encode(authToken)
	        				+ "&token_cnonce=" + tokenNonce
	        				+ "&token_timestamp=" + tokenTimeStamp
	        				+ "&machinecode=" + machineCode
	        				+ "&clientId=1007";															
	        		 String requestResultString = UMCAndMiddleWareLoginUtils.sendOauthToken(url);
	        		 String summary = "";
	                 if (requestResultString != null && !requestResultString.equals("")) {
	                   try {
	        			JSONObject json = new JSONObject(requestResultString);
	        			String code = json.getString("code");
                   // A reply without a code key throws JSONException, which is only printed, so
                   // that reply causes nothing further.
                   if (code != null && !code.equals("") && code.equals("S_OK")) {
									HashMap<String, String> loginInfos;
									LoginReturnBean loginReturnBean = UMCAndMiddleWareLoginUtils
											.analysisLoginJson(requestResultString);
										loginInfos = new HashMap<String, String>();
										loginInfos.put("sid",loginReturnBean.getSid());
										loginInfos.put("cookie","RMKEY="+ loginReturnBean.getRmkey());
										// The leading 86 is stripped from the reply's number, so
										// 86123 becomes 123. The same stripped value goes to the
										// session and to the calendar listener.
										loginInfos.put("mobileNumber",defuseTelNumber86(loginReturnBean.getUerNumber()));
										loginInfos.put("trueName",loginReturnBean.getTrueName());
										loginInfos.put("summary", summary);
									// 139邮箱存partiid
									Mail139SharedPreferences.getInstance().put(c, account.getEmail(),loginReturnBean.getPartid());
									saveLoginSession(loginReturnBean.getSid(),loginReturnBean.getRmkey(),defuseTelNumber86(loginReturnBean.getUerNumber()),loginReturnBean.getTrueName());
									reLoginRequestServerMail(loginInfos);
									UMCAndMiddleWareLoginUtils.save139LoginAccount(c,account);
									callBackCalendar_SendSid_RMK_Partid(loginReturnBean.getSid(),loginReturnBean.getRmkey(),loginReturnBean.getPartid(),defuseTelNumber86(loginReturnBean.getUerNumber()));
									Log.i("!!!...lhy...umc relogin...success","sid = "+loginReturnBean.getSid()+"rmk = "+loginReturnBean.getRmkey());
									
                   }else{
						// A code other than S_OK while loginCount is below 3 is only logged, with
						// no retry. At 3 or more, the account is logged out and the notice is
						// shown.
						if(loginCount<3){
							Log.e(tag, "umcJudgeReLoginPattern 为了139手机号登录成功注释掉了");
						}else{
							Log.i("!!!...lhy...umc relogin ", " get sid rmk code!= S_OK count > 3...");
							noticeUserAccountException(userLoginName);
						}
				    	 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	
	          }else{
	      		// An empty or null reply re-runs the entry point while loginCount is below 3.
	      		if(loginCount<3)
	  			 umcJudgeReLoginPattern();
	  			 else{
	  				Log.i("!!!...lhy...umc relogin ", " get sid rmk fail returnString null count > 3...");
	  				noticeUserAccountException(userLoginName);
	  			 }
	          }
	               }
	       }.start();
		
	}
	
	/**
	 * 将账号置为无效，并登出   用于登陆时候多次重连后，获取用户登陆参数失败，或者获取用户关键信息失败
	 */
	private void noticeUserAccountException(String userNumber){
		   // The UMC logout for this number runs before the notice. Both calls share one try
		   // block, so an exception in logOut skips the notice and is only printed.
		   try {
		    UMCSDK.getInstance().logOut(c, userNumber);
		    showPWDErrorDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重连后，跟新日历的参数
	 * 
	 * @param sid
	 * @param rmk
	 * @param partId
	 * @param userTelNumber
	 */
	private void callBackCalendar_SendSid_RMK_Partid(String sid, String rmk,
			String partId, String userTelNumber) {
		// The listener is optional, so with none set a successful relogin updates nothing outside
		// this object.
		if (calendarCallbackRelogin != null) {
			calendarCallbackRelogin.reloginSidSussfullSetCalendar(sid, rmk,
					partId, userTelNumber);
		}
	}
	
	/**
	 * The login string saved under the email is sid, RMKEY=rmkey and the number joined by commas,
	 * for example s1,RMKEY=k1,n1. onLoginResponse then adds the sid as a GET parameter. The
	 * summary in this map is the email, unlike the maps built by the callers.
	 */
	private void saveLoginSession(String sid,String rmkey,String number,String truename){
		HashMap<String, String> loginInfos = new HashMap<String,String>();
		loginInfos.put("sid", sid);
		loginInfos.put("cookie", "RMKEY="+rmkey);
		loginInfos.put("mobileNumber",number);
		loginInfos.put("trueName", truename);
		loginInfos.put("summary", account.getEmail());
		LibCommon.saveLoginStringValue(c, account.getEmail(), sid+",RMKEY="+rmkey+","+number);
		//保存数据
		onLoginResponse(loginInfos);
	}
	
	private void reLoginRequestServerMail(HashMap<String, String> loginInfos) {
		String sid = loginInfos.get("sid");
		// With a sid present, the pending request is reissued through the parent's addRequest. An
		// empty or null sid loops back to umcJudgeReLoginPattern, so loginCount is the only bound
		// on this loop.
		if(!TextUtils.isEmpty(sid)){//当sid有效时继续请求
			addGetParam("sid", sid);
			super.addRequest();
		}else{
			umcJudgeReLoginPattern();//从新获取SID
		}
	}

	/**
	 * Notifies observers of a failed Result with NET_ERROR status, and the summary argument is not
	 * read. The message depends on the error's cause: an unknown-host cause gives the literal
	 * connectserverfail, and any other cause or no cause gives the innererror string.
	 */
	private void initErrorLoginInfos(String summary,String errorString){
		VolleyError error = new VolleyError(ThinkMailSDKManager.instance.getString(errorString));
		Result result = new Result();

	    Throwable cause = error.getCause();
	    if (cause!=null) {
	    	if (cause.toString().contains("java.net.UnknownHostException")) {
				result.setMsg("connectserverfail");
			} else {
				result.setMsg(ThinkMailSDKManager.instance.getString("innererror"));
			}
		} else {
			result.setMsg(ThinkMailSDKManager.instance.getString("innererror"));
		}
	    result.setErrorStatus(Result.NET_ERROR);
	    result.setSuc(false);
		setChanged();
		notifyObservers(result);
	}
	
	/**
	 * Maps a server failure code, compared without regard to case, to a string key for the
	 * observer Result. FA_USER_LOCKED and FA_USER_SELF_LOCK both give userlocked, and an unknown
	 * code uses the summary itself as the key. Every branch then passes an empty sid to
	 * reLoginRequestServerMail, which starts another relogin.
	 */
	private void showErrorInfoAndReLogin(String code,String summary){
		if (code.equalsIgnoreCase("FA_MD_UNKNOWN_REGISTERID")) { 
			initErrorLoginInfos(summary, "usernoexist");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_UNAUTHORIZED")) {
			initErrorLoginInfos(summary, "userunauthorized");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_INVALID_VERIFY_CODE")) {
			initErrorLoginInfos(summary, "invalidverifycode");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_INVALID_SESSION")) {
			initErrorLoginInfos(summary, "invalidsession");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_NEED_VERIFY_CODE")) {
			initErrorLoginInfos(summary, "needverifycode");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_USER_LOCKED")) {
			initErrorLoginInfos(summary, "userlocked");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_USER_SUSPENDED")) {
			initErrorLoginInfos(summary, "usersuspend");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_USER_WRONG_STATUS")) {
			initErrorLoginInfos(summary, "userstatuserror");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_USER_SELF_LOCK")) {
			initErrorLoginInfos(summary, "userlocked");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else if (code.equalsIgnoreCase("FA_FORBIDDEN")) {
			initErrorLoginInfos(summary, "userforbidden");
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		} else {
			initErrorLoginInfos(summary, summary);
			HashMap<String, String> loginErrorInfo = initLoginErrorInfos(summary);
			reLoginRequestServerMail(loginErrorInfo);
		}
	}
	
	/**
	 * The empty sid and cookie are what make reLoginRequestServerMail take its relogin branch.
	 */
	private HashMap<String, String> initLoginErrorInfos(String summary){
		HashMap<String, String> loginInfos = new HashMap<String,String>();
		loginInfos.put("sid", "");
		loginInfos.put("cookie", "");
		loginInfos.put("summary", summary);
		return loginInfos;
	}
	/**
	 * An empty or null sid leaves the GET parameters unchanged.
	 */
	private void onLoginResponse(HashMap<String, String> loginInfos) {
		String sid = loginInfos.get("sid");
		if (!TextUtils.isEmpty(sid)) {
			addGetParam("sid", sid);
		}
	}

	// 调用中间层登录接口
    private void umcMiddlewareLogin(final String userEmailAddress,final String userPassword){
    	// Sends the email's user name and the stored password as middleware XML; this route never
    	// goes through UMC.
    	MiddleWareBean bean = new MiddleWareBean();
		bean.setLoginName(userEmailAddress);
		bean.setLoginPassword(userPassword);
		final String requestXML = umcAndMiddleWareLoginUtils.buildMiddleWareXML(bean);
		new Thread(new Runnable(){
			@Override
			public void run() {
				final String loginReturnString = UMCAndMiddleWareLoginUtils.sendMiddlewareLogin("https://" + LibCommon.getServerHost("mail.10086.cn") + "/login/inlogin.action", requestXML);
				if(loginReturnString!=null&&!loginReturnString.equals("")){
					try {
						JSONObject json = new JSONObject(loginReturnString);
						String code = json.getString("code");
						// If either code or summary is missing, JSONException is thrown and the
						// reply is ignored apart from the printed trace.
						String summary =json.getString("summary");
						if(code!=null&&!code.equals("")){
							   if(code.equals("S_OK")){
								   LoginReturnBean loginReturnBean = UMCAndMiddleWareLoginUtils.analysisLoginJson(loginReturnString);
									  // On this route partid is saved before the session, and the
									  // reply's number is used without stripping 86, unlike in
									  // login139init.
									  saveAuthSharedPrefs(loginReturnBean.getPartid());
									   HashMap<String, String> loginInfos = new HashMap<String,String>();
										  loginInfos.put("sid", loginReturnBean.getSid());
										  loginInfos.put("cookie", "RMKEY="+loginReturnBean.getRmkey());
										  loginInfos.put("mobileNumber",loginReturnBean.getUerNumber());
										  loginInfos.put("trueName", loginReturnBean.getTrueName());
										  loginInfos.put("summary", summary);
												//重连以后的所要做的操作
											saveLoginSession(loginReturnBean.getSid(),loginReturnBean.getRmkey(),loginReturnBean.getUerNumber(),loginReturnBean.getTrueName());
											reLoginRequestServerMail(loginInfos);
											UMCAndMiddleWareLoginUtils.save139LoginAccount(c,account);
										    callBackCalendar_SendSid_RMK_Partid(loginReturnBean.getSid(), loginReturnBean.getRmkey(), loginReturnBean.getPartid(), loginReturnBean.getUerNumber());
											Log.i("!!!...lhy...", " middlewave relogin success......");
					
							   }else if(code.equals("S001")){
								   //登录异常
								   try {
									   // An S001 code shows the password notice with no retry;
									   // every other code except S_OK is ignored.
									   showPWDErrorDialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
							   }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
     * 去掉移动号码前面的86
     * @param userNumber
     * @return
     */
    private static String defuseTelNumber86(String  userNumber){
    	String _telPhoneNumber = "";
		// An empty number, or one of two characters or fewer, returns an empty string, so 86 alone
		// gives an empty result. A null argument throws NullPointerException at equals.
		if(userNumber.equals("")||userNumber.length()<=2){
			return _telPhoneNumber;
		}
    	// Only a leading 86 is removed: 86123 becomes 123, while 12386 is returned unchanged.
    	if(userNumber.substring(0, 2).equals("86")){
    		_telPhoneNumber = userNumber.substring(2, userNumber.length());
    	}else{
    		_telPhoneNumber = userNumber;
    	}
    	return _telPhoneNumber;
    }
    
    // 存partid
 	private void saveAuthSharedPrefs(String partId) {
 		// Stores partId under the account email, in the same store that login139init and
 		// requestSID_RMK write to directly.
 		Mail139SharedPreferences.getInstance().put(c, account.getEmail(),
 				partId);
 	}

	/**
	 * Fixed answers for the parent's request hooks: method 0 here, then no body node, no parsed
	 * data and no error message in the three overrides below.
	 */
	@Override
	public int requestMethod() {
		return 0;
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		return null;
	}

	@Override
	public Object parseData(String str) {
		return null;
	}

	@Override
	public String errorMsg() {
		return null;
	}

	/**
	 * Sends GET parameters to this class's own builder rb, which is where onLoginResponse and
	 * reLoginRequestServerMail put the sid.
	 */
	@Override
	public void addGetParam(String key, String value) {
		rb.addGetParam(key, value);
	}


}
