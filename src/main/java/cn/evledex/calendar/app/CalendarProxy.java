/*
 * Thin facade over CalendarHttpApiV1. Static factories build the API object, taking its base URL
 * from configuration according to the server mode, and the instance methods pass each request or
 * cookie store to the wrapped API unchanged.
 */
package cn.evledex.calendar.app;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import org.apache.http.client.CookieStore;

public class CalendarProxy {
	@interface V1 {
	}
	private static final String TAG = "ThinkDriveProxy";
	/**
	 * Set only by the constructor, and every instance method forwards to it, so a null API makes
	 * every call fail.
	 */
	private CalendarHttpApiV1 mThinkDriveHttpApiV1;

	@V1
	public CalendarProxy(CalendarHttpApiV1 httpApi) {
		mThinkDriveHttpApiV1 = httpApi;
	}

	/**
	 * Logs the root and builds a new API, which also overwrites the static base URL shared by all
	 * CalendarHttpApiV1 instances.
	 */
	public static final CalendarHttpApiV1 createHttpApi(String domain, String clientVersion) {
		EvtLog.i(CalendarProxy.class, TAG, "api root url: " + domain);
		return new CalendarHttpApiV1(domain, clientVersion);
	}

	public static final CalendarHttpApiV1 createHttpApi(String clientVersion, boolean useOAuth) {

		return createHttpApi(getApiRootUrl(), clientVersion);
	}

	/**
	 * Maps the server mode to a config key: DEBUG reads debug_root_url, TEST reads test_root_url,
	 * and any other mode reads api_root_url.
	 */
	private static String getApiRootUrl() {
		String url = "";
		if (Constants.Mode.DEBUG == Constants.USE_SERVER_MODE) {
			url = PackageUtil.getConfigString("debug_root_url");
		} else if (Constants.Mode.TEST == Constants.USE_SERVER_MODE) {
			url = PackageUtil.getConfigString("test_root_url");
		} else {
			url = PackageUtil.getConfigString("api_root_url");
		}
		return url;
	}

	public void sendRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendRequest(entity);
	}

	public void sendSyncRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendSyncRequest(entity);
	}

	/**
	 * Forwards to the API's PROPFIND sender, which uses the async client.
	 */
	public void sendPropfindSyncRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendPropfindSyscRequest(entity);
	}

	public void sendDeleteSyncRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendDeleteSyncRequest(entity);
	}

	public void sendReportSyncRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendReportSyncRequest(entity);
	}

	public void sendMKcalendarSyncRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendMKcalendarSyncRequest(entity);
	}

	public void sendPutSyncRequest(BaseEntity entity) {
		mThinkDriveHttpApiV1.sendPutSyncRequest(entity);
	}

	/**
	 * Each store reaches only its own client, so both setters may be needed.
	 */
	public void setAsyncCookieStore(CookieStore cookie) {
		mThinkDriveHttpApiV1.setAsyncCookieStore(cookie);
	}

	public void setSyncCookieStore(CookieStore cookie) {
		mThinkDriveHttpApiV1.setSyncCookieStore(cookie);
	}
}
