/*
 * Supplies a request body made from a single string: setRequestStr stores it and getEntity wraps
 * it in a UTF-8 StringEntity each time it is called.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.utils.AsyncHttpLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Request parameters sent as a single UTF-8 string body.
 */
public class SimplePostRequestParams extends RequestParams2{
	
	private static final String logTag = "SimpleRequestParams";
    
    /**
     * 字符串
     */
	protected String requestStr = null;
	
	public SimplePostRequestParams(){
		super();
	}
	
    @Override
	@SuppressWarnings("all")
	public HttpEntity getEntity() {
		
		// A null string is replaced by "" and kept, so an empty body is sent.
		if(requestStr == null){
			requestStr = "";
		}
		AsyncHttpLog.i(logTag, requestStr);
		
		StringEntity entity = null;
		// If UTF-8 is rejected, the exception is only printed and null is returned.
		try {
			entity = new StringEntity(requestStr, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

	public String getRequestStr() {
		return requestStr;
	}

	public void setRequestStr(String requestStr) {
		this.requestStr = requestStr;
	}

	
}
