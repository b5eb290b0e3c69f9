/*
 * Fetches one contact's details from the address-book service. Unlike the other controls, it
 * overrides addRequest to post a hand-written XML body to QueryContactsAndGroup with cookie-based
 * headers, so buildNode is not used. The JSON reply goes to handleResponse, which either
 * broadcasts an intent for certain error codes or passes the first ContactsInfo entry to parseData
 * and notifies observers with a Result.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailControl extends BaseRequestControl{

	public PersonalDetailControl(Context _c, Account _account) {
		super(_c, _account);
	}

	@Override
	public int requestMethod() {
		return 1;
	}

	/**
	 * Builds the Cookie header from the stored login cookie plus an Os_SSO_ pair keyed by the
	 * session id. The pair's value is the first 32 characters of Md5Coder.md5 over the sid with a
	 * fixed suffix, so that output must be at least 32 characters long.
	 */
	public static HashMap<String, String> buildHttpHeader(Context context, String account){
		String sid = LibCommon.buildHttpSid(context, account);
         HashMap<String, String> logininfo = LibCommon.getLoginStringValueMap(context, account);
         HashMap<String, String> miyuheader = new HashMap<String, String>();
         StringBuffer sb = new StringBuffer();
         String os_sso = Md5Coder.md5(new StringBuilder(sid).append("<SSO_SALT>").toString());
         sb.append(logininfo.get("cookie"))
                 .append(";")
                 .append("cookiepartid=12;")
                 .append("Os_SSO_").append(sid).append("=").append(os_sso.subSequence(0, 32));
		miyuheader.put("Cookie", sb.toString());
		return miyuheader;
	}

	@Override
	protected Request<?> addRequest() {
		// The host comes from LibCommon; here the session id goes only into the cookie header, not
		// into the URL.
		String url="http://" + LibCommon.getServerHost("contacts.example") + "/addrsvr/QueryContactsAndGroup";
		String requestBody = null;
		// params is the base class field; when it is null, the request body stays null.
		if (params != null) {
			requestBody = buildPostData(params).toString();
		}
		// The body is the XML string from buildPostData, and the headers come from buildHttpHeader
		// for the account's email.
		BaseJsonRequest request = rb.newRequest(url, requestMethod(), this, this, buildHttpHeader(c,account.getEmail()),  requestBody);
		// Caching and the post-gzip option are turned off before the request is queued.
		request.setShouldCache(false);
		request.setShouldPostGZip(false);
		//添加请求
		VolleyConnectManager.addRequest(request);
		return request;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		return null;
	}
	
	private String buildPostData(Object... params){
		StringBuffer sb = new StringBuffer();
		sb.append("<QueryContactsAndGroup>");
		// params[0] is placed as the SerialId text by string concatenation.
		sb.append("   <SerialId>" + params[0] + "</SerialId>");
		sb.append("  </QueryContactsAndGroup>");
		return sb.toString();
	}

	@Override
	public Object parseData(String data) {
		Gson gson = new Gson();
		// data is a single element of the ContactsInfo array, turned into a ContactInfoBean with
		// Gson.
		ContactInfoBean contactInfoBean = gson.fromJson(data, ContactInfoBean.class);
		Log.e("--test--", data);
		return contactInfoBean;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("msg_add_label_failed");
	}
	
	@Override
	public void handleResponse(JSONObject serviceStringObject) {
		Result result = new Result();
		try 
        {
            // An errorCode field is checked before ResultCode, and the codes listed below end
            // handling early.
            if (serviceStringObject.has("errorCode")) {
                final int serviceErrorCode = serviceStringObject.getInt("errorCode");
                switch (serviceErrorCode) {
                    case 2012:
                    case 2026:
                    case 2200002:
                    case 2200019:
                        try {
                            Context ctx = ThinkMailSDKManager.instance.getApplication().getApplicationContext();

                            // 发送自定义Intent，让程序自行处理
                            Intent intent = new Intent();
                            intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
                            intent.putExtra("account",account.getEmail());
                            // An ordered broadcast of LibCommon.PASSWORD_CHANGE_ACTION carrying
                            // the account email lets the app react; any exception while sending is
                            // ignored.
                            ctx.sendOrderedBroadcast(intent, null);
                        } catch (Exception e) {

                        }
                        // Returns without notifying observers, so listeners get no Result for
                        // these codes.
                        return;
                    default:
                        break;
                }
            }
			// A missing ResultCode or ContactsInfo throws JSONException, which the catch below
			// turns into a failed Result.
			String resultCode=serviceStringObject.getString("ResultCode");
			if (resultCode.equals("0")) {
				JSONArray jsonArray=serviceStringObject.getJSONArray("ContactsInfo");
				// Only the first array entry is parsed, and an empty array is treated as a
				// failure.
				if(jsonArray != null && jsonArray.length() >= 1){
					
					Object object = parseData(jsonArray.get(0).toString());
					result.setData(object);
					result.setSuc(true);
					result.setMsg(ThinkMailSDKManager.instance.getString("success"));
				}else{
					result.setErrorStatus(Result.REQUEST_ERROR);
					result.setSuc(false);
					result.setMsg(errorMsg());
				}
			}else{
				result.setErrorStatus(Result.REQUEST_ERROR);
				result.setSuc(false);
				result.setMsg(errorMsg());
			}
		} catch (JSONException e) {
			// On a JSON error the exception message becomes the Result message instead of
			// errorMsg.
			result.setErrorStatus(Result.REQUEST_ERROR);
			result.setSuc(false);
			result.setMsg(e.getMessage());
			e.printStackTrace();
		}
		// setChanged is called before notifyObservers so that the Result is delivered to
		// observers.
		setChanged();
		this.notifyObservers(result);
	}

}
