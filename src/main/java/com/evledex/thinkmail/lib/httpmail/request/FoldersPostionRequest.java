/*
 * Posts a new folder order to the server as one batched call. The URL, cookie header and body come
 * from static helpers because they are evaluated as super constructor arguments, before any
 * instance exists. URL and header both read the current account's login info. The body wraps one
 * mbox:updateFolders call per folder, carrying its id and sort location.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.HashMap;
import java.util.List;

/**
 * 更新邮箱顺序接口
 */
public class FoldersPostionRequest extends StringRequest {

	public FoldersPostionRequest(Context mContext,
			List<LocalStore.LocalFolder> mList, Response.Listener<String> listener, Response.CommonListener commonListener) {
		super(Method.POST, getUrl(mContext), getHeader(mContext),
				getRequestBody(mList), listener, commonListener, false,false);
	}
	
	private static HashMap<String,String> getHeader(Context mContext) {
		Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
		HashMap<String,String> loginInfos = LibCommon
				.getLoginInfo(mAccount, mContext);
		HashMap<String,String> map = new HashMap<String, String>();
		// Renames the key case-insensitively, e.g. "rmkey=abc" becomes "RMKEY=abc"; the login info
		// must contain a "cookie" entry.
		map.put("Cookie", loginInfos.get("cookie").replaceAll("(?i)rmkey=", "RMKEY="));
		return map;
	}
	
	private static String getUrl(Context mContext) {
		String url;
		Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
		HashMap<String,String> loginInfos = LibCommon
				.getLoginInfo(mAccount, mContext);
		String sid = loginInfos.get("sid");
		// The sid ties this call to the logged-in session of the current account.
		url = "http://"+LibCommon.getHttpUrlDomainByAccount(mAccount)+"/s/?func=global:sequential&sid="+sid;
		return url;
	}
	
	
	private static String getRequestBody(List<LocalStore.LocalFolder> mList) {
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append("<object>\n\t<array name=\"item\">");
		// Folders are sent in list order; an empty list yields an empty item array.
		for (LocalStore.LocalFolder localFolder : mList) {
			mStringBuilder
					.append("<object>\n<string name=\"func\">mbox:updateFolders</string>\n"
							+ "<object name=\"var\">\n"
							+ "<int name=\"fid\">"
							+ localFolder.getId()
							+ "</int>\n"
							+ "<int name=\"location\">"
							+ localFolder.getmSort_location()
							+ "</int>\n"
							+ "<int name=\"type\">2</int>\n" + "</object>\n"
							+ "</object>");
		}
		mStringBuilder.append("\t</array>\n" + "</object>");
		return mStringBuilder.toString();
	}
}
