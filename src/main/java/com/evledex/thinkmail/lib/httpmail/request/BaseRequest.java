/*
 * Volley request that parses the JSON reply into the given entity class with Gson and routes it by
 * outcome. Success goes to the listener, an invalid-session reply triggers a re-login, and
 * anything else goes to the error callback. It is a GET when built without a body and a POST
 * carrying the body string otherwise. The re-login stores the new session id and key on the
 * Account but still reports an error, so the caller has to send the request again.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.helper.net.HttpXmlBuilder;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.BaseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest<T extends BaseEntity> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private String mBody;
	private Account mAccount;
	
	public BaseRequest(String url, Account account, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.CommonListener commonListener) {
		super(Method.GET, url, commonListener);
		this.mAccount = account;
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	public BaseRequest(String url, Account account, Class<T> clazz, Map<String, String> headers, String body,
			Response.Listener<T> listener, Response.CommonListener commonListener) {
		super(Method.POST, url, commonListener);
		this.mAccount = account;
		this.mBody = body;
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The caller's headers replace Volley's defaults entirely; they are not merged.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		// Gson yields null for an empty body, and that null ends up here.
		if(response != null) {
			if (response.isSuccess()) {
				listener.onResponse(response);
			} else if (response.isInvalidSession()) {
				// Nothing is delivered yet; login() delivers the error later, once the login
				// request finishes.
				login();
			} else {
				deliverError(new VolleyError("request failed"));
			}
		} else {
			deliverError(new VolleyError("empty response"));
		}
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return super.getParams();
	}

	@Override
	public String getBodyContentType() {
		return super.getBodyContentType();
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		if(mBody != null){
			// Only the POST constructor sets mBody; a GET falls back to Volley's parameter-based
			// body.
			return mBody.getBytes();
		}
		return super.getBody();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> entity;
		try {
			// The charset comes from the Content-Type header; HttpHeaderParser.parseCharset uses
			// its own default when the header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Cache headers are parsed so that Volley's cache can keep the reply.
			entity = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));	
		} catch (UnsupportedEncodingException e) {
			// Both decoding failures become a ParseError, which reaches the error callback rather
			// than deliverResponse.
			entity = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			entity = Response.error(new ParseError(e));
		}
		return entity;
	}
	
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		return super.parseNetworkError(volleyError);
	}		
	
	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	private void login() {
		BaseJsonRequest request = new BaseJsonRequest(
				HttpUrlHelper.getUrlWithFunc("http://mail.example/RmWeb/mail",
						"user:login"), HttpXmlBuilder.buildLoginXml(mAccount),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only an "S_OK" code updates the account: var.sid becomes the session
							// id and var.attrs the rmkey, both saved through Preferences.
							if ("S_OK".equals(response.get("code"))) {
								Preferences preferences = Preferences
										.getPreferences(ThinkMailSDKManager.instance
												.getApplication());
								JSONObject var = response.getJSONObject("var");
								String sid = var.getString("sid");
								String rmKey = var.getString("attrs");
								mAccount.setSessionId(preferences, sid);
								mAccount.setRmkey(preferences, rmKey);
							}
						} catch (Exception e) {
						}
						// Runs whether or not the login worked, so this request always ends in an
						// error after a session expiry.
						deliverError(new VolleyError("session expired"));
					}
				}, new Response.CommonListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure of the login request itself is passed on as this request's
						// error.
						deliverError(error);
					}

					@Override
					public void onProccessResponse(int size) {
					}

					@Override
					public void onProccessPost(int totalSize, int size) {
					}
				});
		VolleyConnectManager.addRequest(request);
	}

}
