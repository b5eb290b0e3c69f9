/*
 * The same client with blocking delivery. put and report build their requests like the inherited
 * verbs, and the overridden send runs AsyncHttpRequest on the caller's thread instead of the pool.
 */
package cn.evledex.calendar.net;

import android.content.Context;

import cn.evledex.calendar.framework.net.AEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The calendar client that sends on the calling thread: the entity is filled and its listener
 * called before the call returns. Adds PUT and the CalDAV REPORT.
 */
public class SyncHttpClient extends AsyncHttpClient {

	public SyncHttpClient() {
		super();
	}

	public void put(Context context, Header[] headers, HttpEntity entity, String contentType, AEntity responder) {
		send(withBody(new HttpPut(responder.url), headers, entity, contentType), responder);
	}

	public void report(Context context, Header[] headers, HttpEntity entity, String contentType, AEntity responder) {
		send(withBody(new DavMethod("REPORT", responder.url), headers, entity, contentType), responder);
	}

	@Override
	protected void send(HttpUriRequest request, AEntity responder) {
		// Calls run() directly, so the caller waits through connecting, reading and any retries
		// until the entity is filled and its listener has been called.
		new AsyncHttpRequest(httpClient, httpContext, request, responder).run();
	}
}
