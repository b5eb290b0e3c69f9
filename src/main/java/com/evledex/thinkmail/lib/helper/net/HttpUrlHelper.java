/*
 * Builds request URLs by appending func, sid and other parameters as a query string, and turns
 * header maps into header arrays or a single cookie header map. The plain path joins key=value
 * pairs with & without encoding them, while getUrlWithQueryStringEncode URL-encodes each key and
 * value. Both add ? or & depending on whether the URL already has a query, and leave the URL
 * unchanged when the map is null or empty.
 */
package com.evledex.thinkmail.lib.helper.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpUrlHelper {
	public static final String CONTENT_TYPE_XML = "application/xml; charset=utf-8"; 


	public static String getUrlWithFunc(String host,String func){
		Map<String,String> params = new HashMap<String, String>();
		params.put("func", func);
		return getUrlWithQueryString(false, host, params);
	}

	public static String getUrlWithFuncSid(String host,String func,String sid){
		// A LinkedHashMap keeps func before sid, giving host?func=f&sid=s.
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("func", func);
		params.put("sid", sid);
		return getUrlWithQueryString(false, host, params);
	}
	
	public static String getUrlWithFuncAndValue(String host,String func,Map<String,String> value){
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("func", func);
		// Entries from value follow func in their own iteration order. A key named func in value
		// overwrites the first entry's value but keeps its position.
		params.putAll(value);
		return getUrlWithQueryString(false, host, params);
	}
	
	public static String getUrlWithQueryString(String url, Map<String,String> params) {
        return getUrlWithQueryString(false, url, params);
    }
	
    /**
     * Appends the params to the url as a query string, optionally escaping spaces in the url first.
     */
	private static String getUrlWithQueryString(boolean shouldEncodeUrl, String url, Map<String,String> params) {
        if(shouldEncodeUrl) {
            url = url.replace(" ", "%20");
        }
        if(params != null) {
        	String paramsStr = getParamString(params).trim();
            // Don't touch the url if no parameters are passed in
            if(!paramsStr.equals("") && !paramsStr.equals("?")) {
                StringBuilder urlBuilder = new StringBuilder(url);
                // Example: url h?a=1 with func=x becomes h?a=1&func=x, while url h becomes
                // h?func=x.
                if(url.contains("?")) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append(paramsStr);
                url = urlBuilder.toString();
            }
        }
        return url;
    }
    /**
     * 
     * url encode
     */
    public static String getUrlWithQueryStringEncode(String url, Map<String,String> params) {
    	String param ="";
    	 if(params != null) {
         	// The unencoded string is built only to decide whether any parameters exist; the
         	// encoded pairs below are what gets appended.
         	String paramsStr = getParamString(params).trim();
             // Don't touch the url if no parameters are passed in
             if(!paramsStr.equals("") && !paramsStr.equals("?")) {
            	 StringBuilder urlBuilder = new StringBuilder(param);
                 if(url.contains("?")) {
                     urlBuilder.append("&");
                 } else {
                     urlBuilder.append("?");
                 }
                 param = urlBuilder.toString();
                 try {
 					StringBuilder encoded = new StringBuilder();
 					for(Map.Entry<String, String> entry: params.entrySet()) {
 						if(encoded.length() > 0) {
 							encoded.append("&");
 						}
 						// String.valueOf turns a null key or value into the text null. URLEncoder
 						// uses form encoding, so a value "a b" becomes a+b.
 						encoded.append(URLEncoder.encode(String.valueOf(entry.getKey()),"utf-8"));
 						encoded.append("=");
 						encoded.append(URLEncoder.encode(String.valueOf(entry.getValue()),"utf-8"));
 					}
 					param = param + encoded.toString();
 				} catch (UnsupportedEncodingException e) {
 					e.printStackTrace();
 				}
                
             }
         }
    	
         return (url+param);
     }
	private static String getParamString(Map<String,String> params) {
        StringBuilder paramString = new StringBuilder();
        if(params != null){
        	for(Map.Entry<String, String> entry: params.entrySet()) {
        		if(paramString.length() > 0) {
        			paramString.append("&");
        		}
        		paramString.append(entry.getKey());
        		paramString.append("=");
        		paramString.append(entry.getValue());
        	}
        }
        return paramString.toString();
    }
	
	/**
	 * Headers come out in the map's key iteration order; a null map gives an empty array.
	 */
	public static Header[] changeToHeads(Map<String ,String> params){
		List<Header> list = new ArrayList<Header>();
		if(params != null){
			Iterator<String> iterator = params.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				list.add(new BasicHeader(key, params.get(key)));
			}
		}
		return list.toArray(new Header[list.size()]);
	}
	
	/**
	 * The returned map suits the header-map constructors of BaseJsonRequest, whose getHeaders then
	 * sends only this cookie.
	 */
	public static Map<String, String> getRmKeyHead(String rmKey){
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cookie", rmKey);
		return map;
	}
	
}
