/*
 * Holds the shared HTTP helper for the bill service calls. url() joins the host that
 * LibCommon.getServerHost returns for HOST with a function name, and post() sends one blocking
 * request and returns the raw body plus any Set-Cookie value in a Result. The callers in this
 * package chain a cookie from one Result into a later post to keep a session.
 */
package com.evledex.thinkmail.lib.suning;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 苏宁账单服务的HTTP请求（主机可在server_hosts设置中改写）
 */
class SuningHttp {

	static final String HOST = "mail.10035.com.cn";

	/**
	 * Plain holder filled only by post: cookie is the response's Set-Cookie value or null, body is
	 * the whole response content.
	 */
	static class Result {
		String cookie;
		byte[] body;
	}

	/**
	 * For example, url("bill:checkPhone") puts that name after func= on the host's /bill/s path.
	 */
	static String url(String func) {
		return "http://" + LibCommon.getServerHost(HOST) + "/bill/s?func=" + func;
	}

	static Result post(String url, Map<String, String> form, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// A null cookie sends no Cookie header at all, which starts a new session on the server
		// side.
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			// Only a non-null form switches to POST with a body; a null form sends none of these
			// settings.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
		}
		int status = conn.getResponseCode();
		// Any status other than 200 disconnects and throws Exception("HTTP 500") for a 500, before
		// any cookie or body is read.
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + status);
		}
		Result r = new Result();
		r.cookie = conn.getHeaderField("Set-Cookie");
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The loop stops on a read result of 0 or less, so end of stream (-1) ends it, and the
		// body is fully buffered in memory.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		r.body = bos.toByteArray();
		return r;
	}
}
