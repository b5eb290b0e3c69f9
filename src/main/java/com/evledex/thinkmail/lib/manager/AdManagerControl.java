/*
 * Lazily creates one shared instance that builds the ad icon info URL from an account's store URI
 * and session id, then sends it through AdInfoGetControl with the caller's Observer attached.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.manager.control.AdInfoGetControl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Observer;

public class AdManagerControl {

	@SuppressWarnings("unused")
	private final String TAG = AdManagerControl.class.getSimpleName();
	
	/**
	 * 唯一实例
	 */
	private static AdManagerControl instance;
	
	private AdManagerControl(){
	}
	
	/**
	 * The context argument is unused; synchronized keeps concurrent first calls from creating two
	 * instances.
	 */
	public static synchronized AdManagerControl getInstance(Context context) {
		if (instance == null) {
			instance = new AdManagerControl();
		}
		return instance;
	}
	
	/**
	 * 请求广告信息接口
	 */
	public void requestAdInfoSuccess(Context context, Account account, Observer o){
		URI uri = null;
		String url = null;
		try {
			// Only the part before the first "::::" is parsed; on a syntax error uri stays null
			// and url stays null.
			uri = new URI(account.getStoreUri().split("::::")[0]);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        
        if(uri != null){
            url = ("https".equalsIgnoreCase(uri.getScheme()) ? "https://" : "http://") + uri.getRawAuthority() + "/webmail/service/mail/data?func=mail:getIconInfo&appType=ANDROID";
            String sid = LibCommon.buildHttpSid(context, account.getEmail());
            // The sid parameter is added only when a non-empty sid was built.
            if(TextUtils.isEmpty(sid) == false)url += "&sid=" + sid;
        }
		
		BaseRequestControl brc = new AdInfoGetControl(context, account);
		brc.useCustomHostUrl(url);
		brc.addObserver(o);
		brc.sendRequest();
	}
	
}
