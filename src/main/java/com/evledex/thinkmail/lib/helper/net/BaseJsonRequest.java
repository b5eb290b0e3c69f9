/*
 * Wraps a Volley JSON request so callers can send a POST, or any method through the last
 * constructor, with either a JSONObject or a ready-made string body and an optional replacement
 * header map. The response is still parsed as a JSONObject and handed to the listener. A string
 * body, when present, wins over the JSON body in getBody.
 */
package com.evledex.thinkmail.lib.helper.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class BaseJsonRequest extends JsonObjectRequest {
	
	private Map<String, String> mHead = null;
	private String mBody = null;
	
	/**
	 * The null JSONObject passed to the superclass leaves mBody as the only source of the body.
	 */
	public BaseJsonRequest(String url, String body, Response.Listener<JSONObject> listener,Response.CommonListener errorListener){
		super(Method.POST, url, null,listener, errorListener);
		mBody = body;
		
	}
	
	public BaseJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,Response.CommonListener errorListener){
		super(Method.POST, url, jsonRequest, listener, errorListener);
	}

	public BaseJsonRequest(String url,Map<String, String> params,JSONObject jsonRequest, Response.Listener<JSONObject> listener,Response.CommonListener errorListener){
		super(Method.POST, url, jsonRequest, listener, errorListener);
		mHead = params;
	}

	public BaseJsonRequest(String url,Map<String, String> params,String jsonRequest, Response.Listener<JSONObject> listener,Response.CommonListener errorListener){
		super(Method.POST, url, null,listener, errorListener);
		mHead = params;
		mBody = jsonRequest;
	}

	public BaseJsonRequest(int requestMethond, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.CommonListener errorListener){
		super(requestMethond, url, null,listener, errorListener);
		mHead = params;
		mBody = null;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A supplied map replaces the default headers completely rather than adding to them.
		return mHead != null ? mHead : super.getHeaders();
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
	public byte[] getBody() {
		return mBody != null ? mBody.getBytes() : super.getBody();
	}
	
	
	@Override
	public String getBodyContent() {
		// Returns only the raw string body, so this is null when the request was built from a
		// JSONObject.
		return mBody;
	}

}
