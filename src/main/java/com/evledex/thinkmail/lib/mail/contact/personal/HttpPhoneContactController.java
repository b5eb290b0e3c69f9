/*
 * Starts the contact download in two steps on the shared Volley queue. A LoginRequest runs first;
 * only if its result holds a non-empty sid is a DirtyContactDownRequest queued with that whole
 * result, from which it takes the sid and cookie. The controller holds no state apart from its
 * single instance.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * http增量请求联系人控制器<br/>
 */
public class HttpPhoneContactController {
	public static final String HTTP_MAIL_DOMAIN = "mail.example";
	public static final String HTTP_MAIL_HOST_PORT = "";
	public static final String HTTP_MAIL_LOGIN_URL = "";
	
	private static HttpPhoneContactController instance;

	private HttpPhoneContactController(){
		
	}
	
	/**
	 * 获取http增量同步联系人控制器实例
	 * @param context
	 * @return HttpPhoneContactController
	 */
	public static synchronized HttpPhoneContactController getInstance(Context context){
		// The context argument is not used; every caller gets the same instance.
		if (instance == null) {
			instance = new HttpPhoneContactController();
		}
		
		return instance;
	}
	
	/**
	 * 根据用户账号请求服务器端被操作过的数据
	 * @param context
	 * @param account
	 */
	public void requestServerDirtyData(final Context context, final Account account){
		//获得请求队列
		RequestQueue mQueue = VolleyConnectManager.getGloableQueue(context);
		//添加登录请求,获得sid
		mQueue.add(new LoginRequest(context,account, 
		new LoginRequestListener() 
			{
				@Override
				public void onLoginResponse(HashMap<String, String> loginResult) 
				{
				    // The download URL needs the sid, so an empty or missing sid logs a message
				    // and stops.
				    if(!TextUtils.isEmpty(loginResult.get("sid")))
					{
						requestServerDirtyDataStart(context,account,loginResult);
					}
				    else 
				    {
						Log.e("test", "login failed");
					}
				}

				// A login error ends the flow without any callback or retry.
				@Override
				public void onLoginErrorResponse(VolleyError error) {
					
				}

				// A request for a verification code is ignored, so the download never starts in
				// that case.
				@Override
				public void onLoginSpNeedVerifyCode()
				{

				}
			},"0"));         
	}
	
	/**
	 * 向服务器请求，第三个参数为登录结果，包含sid及cookie
	 * @param context
	 * @param account
	 * @param loginResult
	 */
	private void requestServerDirtyDataStart(final Context context,final Account account,HashMap<String, String> loginResult)
	{
		//然后开始请求数据
		RequestQueue mQueue = VolleyConnectManager.getGloableQueue(context);
		
		// The listener's methods are empty, because DirtyContactDownRequest applies its results
		// itself.
		mQueue.add(new DirtyContactDownRequest(loginResult,"Cookie="+loginResult.get("cookie"), new DirtyContactDownRequestListener() {
			
			@Override
			public void onLoginResponse(
					ArrayList<PhoneContact> createList,
					ArrayList<PhoneContact> updateList,
					ArrayList<PhoneContact> deleteList) {
				
			}
			
			@Override
			public void onLoginErrorResponse(VolleyError error) {
				
			}
		}));         
	}
	/**
	 * 请求新邮件
	 * @param context
	 * @param account
	 */
	private void requestNewMail(final Context context,final Account account)
	{

	}
	

}
