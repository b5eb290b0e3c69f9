/*
 * Builds request URLs for the calendar service and sends BaseEntity requests over HTTP. URL
 * helpers join a base address with one of the path or query fragments below. The base is either
 * the static base set by the constructor or the current account's calendar URL from CalendarSDK;
 * CalDAV paths are rebuilt from that URL's protocol, host and port. Each send method first checks
 * the entity's url, then turns its header map and string body into HttpClient headers and a UTF-8
 * entity, logs them, and hands them to the async or sync client for the chosen HTTP method. Cookie
 * stores are set per client.
 */
package cn.evledex.calendar.app;

import android.content.Context;

import cn.evledex.calendar.net.AsyncHttpClient;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.calendar.net.SyncHttpClient;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class CalendarHttpApiV1 {
	private static final String TAG = "CalendarHttpApiV1";

	/**
	 * Content type passed with every request that carries a body (post, put, report, propfind,
	 * MKcalendar); delete passes none.
	 */
	private static final String CONTENTTYPE_VALUE = "application/xml; charset=utf-8";

	/**
	 * Static, so it is shared by every instance: each constructor call overwrites it, and fullUrl
	 * reads whatever the latest construction stored. Before any construction it is null, and Java
	 * string concatenation then yields a URL starting with "null".
	 */
	private static String mApiBaseUrl;

	/**
	 * Kept apart from mSyncHttpClient: sendRequest, delete, propfind and MKcalendar go through
	 * this client, while sendSyncRequest, put and report go through the sync one.
	 */
	private AsyncHttpClient mAsyncHttpClient;

	private SyncHttpClient mSyncHttpClient;

	public static final int COMEFROM = 7;

	public static final String URL_API_ROOT = "http://portal.example";

	public static final String URL_DEBUG_ROOT = "http://portal.example";

	public static final String URL_DOMAIN_QW = "http://node1.portal.example/calendar/s";

	public static final String URL_DOMAIN_TS = "http://web.staging.example/mw2/calendar/s";

	public static final String URL_DOMAIN_HD = "http://node0.portal.example/calendar/s";

	public static final String URL_CALENDAR_BASE = "http://node46.staging.example/calendar/s";

	/**
	 * Relative path, compared by exact string equality in isLoginRequest.
	 */
	public static final String URL_CALENDAR_LOGIN = "/Login/CalendarLogin.ashx";

	/**
	 * The ?func= fragments are appended to a base address by fullCalendarUrl, fullUrl or
	 * fullSettingUrl, and any RequestParams are added after them as a query string.
	 */
	public static String URL_CALENDAR_DEL_LABEL = "?func=calendar:deleteLabel";

	public static final String URL_CALENDAR_DELETELABELSHARE = "?func=calendar:deleteLabelShare";

	public static final String URL_CALENDAR_PROCESSSHARELABELINFO = "?func=calendar:processShareLabelInfo";

	public static String URL_CALENDAR_SUBSCRIBELABEL = "?func=calendar:subscribeLabel";

	public static String URL_CALENDAR_CANCEL_SUBSCRIBELABEL = "?func=calendar:cancelSubscribeLabel";

	public static final String URL_USER_GET_MAINDATA = "?func=user:getMainData";

	public static final String URL_FETCH_CALENDAR_CATEGORY = "?func=calendar:getAllLabelTypes";

	public static final String URL_FETCH_CALENDAR_BY_CATEGORY = "?func=calendar:getLabelsByType";

	public static final String URL_FETCH_SCHEDULE_BY_CALENDARID = "?func=calendar:getCalendarList";

	public static final String URL_FETCH_SCHEDULE_DETAILS = "?func=calendar:getCalendar";

	public static final String URL_SYNC_CREATEORUPDATE_SCHEDULE = "?func=calendar:syncputCalendar";

	public static final String URL_SYNC_DEL_SCHEDULE = "?func=calendar:syncNewDelCalendar";

	public static final String URL_SYNC_MULTIGET_SCHEDULE = "?func=calendar:syncMultigetCalendars";

	public static final String URL_SYNC_FETCH_SCHEDULE_INCRE = "?func=sync:getUpdateCalendars";

	public static final String URL_SYNC_FETCH_SCHEDULE_INCRE_BY_TOKEN = "?func=calendar:getUpdateCalendars";

	public static final String URL_CREATEORUPDATE_CALENDAR = "?func=calendar:syncPutLabel";

	public static final String URL_DETAIL_CALENDAR = "?func=calendar:syncgetLabel";

	public static final String URL_DEL_CALENDAR = "?func=calendar:syncdelLabel";

	public static final String URL_LIST_CALENDAR = "?func=calendar:syncgetLabels";

	public static final String URL_SEARCH_CALENDAR = "?func=calendar:searchPublicLabel";

	/**
	 * CalDAV path templates with no leading slash, because the fill-in helpers add "/" after host
	 * and port. String.format fills the first %s with the account and, in this delete template,
	 * the second with a label id.
	 */
	public static final String URL_SYNC_DAV_Del_LABEL = "caldav/dav/%s/calendar/%s/";

	public static final String URL_SYNC_DAV_ADD_LABEL = "caldav/all/%s/calendar/all/";

	public static final String URL_SYNC_DAV_FETCH_SCHEDULE_INCRE_BY_TOKEN = "caldav/dav/%s/calendar/all/";

	// 日历
	public static final String URL_CALENDAR_INIT = "?func=calendar:initCalendar";

	public static final String URL_CALENDAR_ADDMAILCALENDAR = "?func=calendar:addMailCalendar";

	public static final String URL_CALENDAR_GETMAILCALENDAR = "?func=calendar:getMailCalendar";

	public static final String URL_CALENDAR_MEETTING = "?func=calendar:addMeetCalendar";

	public static final String URL_CALENDAR_UPDATEMAILCALENDAR = "?func=calendar:updateMailCalendar";

	public static final String URL_CALENDAR_UPDATEINVITESTATUS = "?func=calendar:updateInviteStatus";
	public static final String URL_CALENDAR_CANCELINVITEDINFO = "?func=calendar:cancelInvitedInfo";

	public static final String URL_CALENDAR_SETCALENDARREMIND = "?func=calendar:setCalendarRemind";

	public static final String URL_CALENDAR_GETCALENDAR = "?func=calendar:getCalendar";

	public static final String URL_CALENDAR_LABELS = "?func=calendar:getLabels";

	// 查询一段时间的所有日程
	public static final String URL_CALENDAR_LIST = "?func=calendar:getCalendarListView";

	// 查询时间轴最近一段时间的所有日程
	public static final String URL_CALENDAR_RECENT_CALENDAR_LIST = "?func=calendar:getCalendarListViewByInterval";

	public static final String URL_CALENDAR_GETMESSAGELIST = "?func=calendar:getMessageList";

	public static final String URL_CALENDAR_GETMESSAGEBYID = "?func=calendar:getMessageById";

	public static final String URL_CALENDAR_GETMESSAGECOUNT = "?func=calendar:getMessageCount";

	public static final String URL_CALENDAR_ADDBLACKWHITEITEM = "?func=calendar:addBlackWhiteItem";

	public static final String URL_CALENDAR_GETBLACKWHITEITEM = "?func=calendar:getBlackWhiteItem";

	public static final String URL_CALENDAR_DELMAILCALENDAR = "?func=calendar:delMailCalendar";

	/**
	 * Absolute addresses, unlike the ?func= fragments, which need a base prepended.
	 */
	public static final String URL_NBSSOLOGIN = "http://sso.portal.example:8080/ssointerface/NBSSOLogin";

	public static final String URL_USERLOGINAUTH_test = "http://203.0.113.10:19090/SSOInterface/UserLoginAuth";

	public static final String URL_USERLOGINAUTH = "http://sso.portal.example:8080/ssointerface/UserLoginAuth";

	public static final String URL_SSOREG = "http://sso.portal.example:8080/ssointerface/SSOReg";

	public static String URL_ADDR_GETUSERADDRJSONDATA = "http://contacts.portal.example/GetUserAddrJsonData";

	public static final String URL_ADDR_QUERYINCREMENTCONTACTS = "http://contacts.portal.example/QueryIncrementContacts";

	public static final String URL_ADDR_QUERYDELETEDCONTACTS = "http://contacts.portal.example/QueryDeletedContacts";

	public static String URL_CALENDAR_ADD_LABEL = "?func=calendar:addLabel";

	public static String URL_CALENDAR_UPDATA_LABEL = "?func=calendar:updateLabel";

	public static final String URL_CALENDAR_DEL = "?func=calendar:delCalendar";

	public static final String URL_CALENDAR_ADD = "?func=calendar:addCalendar";

	public static final String URL_CALENDAR_GET_DEL_CALENDARSEQNO = "?func=calendar:getDelCalendarSeqno";

	public static final String URL_CALENDAR_UPDATE = "?func=calendar:updateCalendar";

	public final static String URL_CALENDAR_DELMESSAGE = "?func=calendar:delMessage";

	public static String URL_CALENDAR_GETLABELBYID = "?func=calendar:getLabelById";

	public static String URL_ADDR_IMPORT_MCLOUD = "http://node1.portal.example/addr_p3_gw/SyncUserInfo/addrlistservice_sync_get";

	/**
	 * Stores the domain as the shared static base and creates a new async and sync client pair; no
	 * cookie store is set here.
	 */
	public CalendarHttpApiV1(String domain, String clientVersion) {
		mApiBaseUrl = domain;
		mAsyncHttpClient = new AsyncHttpClient();
		mSyncHttpClient = new SyncHttpClient();
	}

	/**
	 * Same result as fullCalendarUrl: the base comes from the current account, not from
	 * mApiBaseUrl.
	 */
	public static String fullUrlSync(Context context, String partUrl, RequestParams params) {

		return fullCalendarUrl(context, partUrl, params);
	}

	/**
	 * Plain concatenation with no separator added: base B plus "?func=a" gives "B?func=a".
	 */
	public static String fullUrl(String partUrl) {

		String fullUrl = mApiBaseUrl + partUrl;
		return fullUrl;
	}

	public static String fullUrl(String partUrl, RequestParams params) {

		String fullUrl = mApiBaseUrl + partUrl;
		return getUrlWithQueryString(fullUrl, params);
	}

	/**
	 * Reads the account's calendar URL on every call, so a change of account takes effect on the
	 * next URL built. Example: base B, part "?func=calendar:getLabels" and no params gives
	 * "B?func=calendar:getLabels".
	 */
	public static String fullCalendarUrl(Context context, String partUrl, RequestParams params) {

		String calendarUrl = CalendarSDK.getInstance(context).getCalAccount().getCalendarUrl();

		return getUrlWithQueryString(calendarUrl + partUrl, params);
	}

	public static String fullDavCalendarUrl(Context context, String partUrl) {
		String calendarUrl = CalendarSDK.getInstance(context).getCalAccount().getCalendarUrl();
		String bodyurl = String.format(partUrl, CalendarSDK.getInstance(context).getCalAccount().getAccount());
		try {
			URL mUrl = new URL(calendarUrl);
			String calendarHost = mUrl.getHost();
			// getPort returns -1 when the calendar URL names no port, so none is written. The
			// calendar URL's own path is dropped, keeping only protocol, host and port.
			return mUrl.getProtocol() + "://" + calendarHost + (-1 == mUrl.getPort() ? "" : (":" + mUrl.getPort())) + "/" + bodyurl;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same host rebuilding as fullDavCalendarUrl, with a new collection name appended after the
	 * formatted path.
	 */
	public static String fullDavCalendarAddLabelUrl(Context context, String partUrl) {
		String calendarUrl = CalendarSDK.getInstance(context).getCalAccount().getCalendarUrl();
		String bodyurl = String.format(partUrl, CalendarSDK.getInstance(context).getCalAccount().getAccount());
		try {
			// A random UUID per call, so two calls give two different URLs, for example
			// ".../calendar/all/<uuid>/".
			String uuid = UUID.randomUUID().toString();
			URL mUrl = new URL(calendarUrl);
			String calendarHost = mUrl.getHost();
			return mUrl.getProtocol() + "://" + calendarHost + (-1 == mUrl.getPort() ? "" : (":" + mUrl.getPort())) + "/" + bodyurl
					+ uuid + "/";
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String fullDavCalendarDelLabelUrl(Context context, String partUrl, String labelId) {
		String calendarUrl = CalendarSDK.getInstance(context).getCalAccount().getCalendarUrl();
		// The template takes two values in order: account first, then labelId.
		String bodyurl = String.format(partUrl, CalendarSDK.getInstance(context).getCalAccount().getAccount(), labelId);

		try {
			URL mUrl = new URL(calendarUrl);
			String calendarHost = mUrl.getHost();
			return mUrl.getProtocol() + "://" + calendarHost + (-1 == mUrl.getPort() ? "" : (":" + mUrl.getPort())) + "/" + bodyurl;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 设置地址
	 */
	public static String fullSettingUrl(Context context, String partUrl, RequestParams params) {
		// The account's calendar URL is reused here, with its "/calendar/s" segment swapped for
		// "/setting/s".
		String settingUrl = CalendarSDK.getInstance(context).getCalAccount().getCalendarUrl();
		return getUrlWithQueryString(settingUrl.replace("/calendar/s", "/setting/s") + partUrl, params);
	}

	/**
	 * 公共日历URL
	 */
	public static String fullCalendarSquareUrl(Context context, String partUrl, RequestParams params) {
		return fullCalendarUrl(context, partUrl, params);
	}

	public static String getUrlWithQueryString(String url, RequestParams params) {

		return AsyncHttpClient.getUrlWithQueryString(url, params);
	}

	/**
	 * True only for the bare relative login path; a full URL that contains it gives false.
	 */
	public static boolean isLoginRequest(String url) {
		return URL_CALENDAR_LOGIN.equals(url);
	}

	/**
	 * 统一调用所有服务接口
	 */
	public void sendRequest(final BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}

		post(entity, true);
	}

	/**
	 * Same url check, then a POST on the sync client.
	 */
	public void sendSyncRequest(BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}

		post(entity, false);
	}

	/**
	 * Same url check, then a REPORT on the sync client.
	 */
	public void sendReportSyncRequest(BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}

		report(entity);
	}

	/**
	 * Same url check, then a DELETE on the async client.
	 */
	public void sendDeleteSyncRequest(BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}

		delete(entity);
	}

	/**
	 * Same url check, then a PROPFIND on the async client.
	 */
	public void sendPropfindSyscRequest(BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}

		propfind(entity);
	}

	/**
	 * Same url check, then a PUT on the sync client.
	 */
	public void sendPutSyncRequest(BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}

		put(entity);
	}

	/**
	 * Same url check, then an MKcalendar request on the async client.
	 */
	public void sendMKcalendarSyncRequest(BaseEntity entity) {
		if (!StringUtil.checkUrl(entity.url)) {
			entity.onReceive();
			return;
		}
		MKcalendar(entity);
	}

	/**
	 * Affects only the async client; the sync client keeps its own store, so a session must be set
	 * on whichever client the request uses.
	 */
	public void setAsyncCookieStore(CookieStore cookie) {
		mAsyncHttpClient.setCookieStore(cookie);
	}

	public void setSyncCookieStore(CookieStore cookie) {
		mSyncHttpClient.setCookieStore(cookie);
	}

	/**
	 * A null header map or null body is passed on as null. isAsync picks the client, and the
	 * entity goes last with no separate URL argument.
	 */
	private void post(final BaseEntity entity, boolean isAsync) {
		final Header[] headers = getBaseHeaders(entity.httpHeaders);
		final HttpEntity params = getHttpEntity(entity.getSendData());

		EvtLog.i(CalendarHttpApiV1.class, TAG, "request url is: " + entity.url);
		if (entity.httpHeaders != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request header is: " + entity.httpHeaders.toString());
		}
		if (entity.getSendData() != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request body is: " + entity.getSendData());
		}
		if (isAsync) {
			mAsyncHttpClient.post(null, headers, params, CONTENTTYPE_VALUE, entity);
		} else {
			mSyncHttpClient.post(null, headers, params, CONTENTTYPE_VALUE, entity);
		}

	}

	/**
	 * Same header, body and logging steps as post, always on the async client.
	 */
	private void MKcalendar(final BaseEntity entity) {
		final Header[] headers = getBaseHeaders(entity.httpHeaders);
		final HttpEntity params = getHttpEntity(entity.getSendData());

		EvtLog.i(CalendarHttpApiV1.class, TAG, "request url is: " + entity.url);
		if (entity.httpHeaders != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request header is: " + entity.httpHeaders.toString());
		}
		if (entity.getSendData() != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request body is: " + entity.getSendData());
		}
		mAsyncHttpClient.MKcalendar(null, headers, params, CONTENTTYPE_VALUE, entity);
	}

	/**
	 * Same steps as post, always on the sync client.
	 */
	private void put(final BaseEntity entity) {
		final Header[] headers = getBaseHeaders(entity.httpHeaders);
		final HttpEntity params = getHttpEntity(entity.getSendData());
		EvtLog.i(CalendarHttpApiV1.class, TAG, "request url is: " + entity.url);
		if (entity.httpHeaders != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request header is: " + entity.httpHeaders.toString());
		}
		if (entity.getSendData() != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request body is: " + entity.getSendData());
		}
		mSyncHttpClient.put(null, headers, params, CONTENTTYPE_VALUE, entity);
	}

	/**
	 * Sends headers only: the client call takes no body or content type.
	 */
	private void delete(final BaseEntity entity) {
		final Header[] headers = getBaseHeaders(entity.httpHeaders);
		getHttpEntity(entity.getSendData());
		EvtLog.i(CalendarHttpApiV1.class, TAG, "request url is: " + entity.url);
		if (entity.httpHeaders != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request header is: " + entity.httpHeaders.toString());
		}
		if (entity.getSendData() != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request body is: " + entity.getSendData());
		}
		mAsyncHttpClient.delete(null, headers, entity);
	}

	/**
	 * Same steps as post, on the async client's propfind.
	 */
	private void propfind(final BaseEntity entity) {
		final Header[] headers = getBaseHeaders(entity.httpHeaders);
		final HttpEntity params = getHttpEntity(entity.getSendData());
		EvtLog.i(CalendarHttpApiV1.class, TAG, "request url is: " + entity.url);
		if (entity.httpHeaders != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request header is: " + entity.httpHeaders.toString());
		}
		if (entity.getSendData() != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request body is: " + entity.getSendData());
		}
		mAsyncHttpClient.propfind(null, headers, params, CONTENTTYPE_VALUE, entity);
	}

	/**
	 * Same steps as post, on the sync client's report.
	 */
	private void report(final BaseEntity entity) {
		final Header[] headers = getBaseHeaders(entity.httpHeaders);
		final HttpEntity params = getHttpEntity(entity.getSendData());
		EvtLog.i(CalendarHttpApiV1.class, TAG, "request url is: " + entity.url);
		if (entity.httpHeaders != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request header is: " + entity.httpHeaders.toString());
		}
		if (entity.getSendData() != null) {
			EvtLog.i(CalendarHttpApiV1.class, TAG, "request body is: " + entity.getSendData());
		}
		mSyncHttpClient.report(null, headers, params, CONTENTTYPE_VALUE, entity);

	}

	/**
	 * A null body gives a null entity; otherwise the string is encoded as UTF-8.
	 */
	private HttpEntity getHttpEntity(String sendData) {
		StringEntity entity = null;
		if (sendData == null) {
			return entity;
		}
		try {
			entity = new StringEntity(sendData, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * A null map gives null rather than an empty array, and the clients receive that null as is.
	 */
	private Header[] getBaseHeaders(Map<String, String> httpHeaders) {
		if (httpHeaders == null) {
			return null;
		}
		// The array is sized to the map, so each entry fills one slot in the map's iteration
		// order. For example, {A=1, B=2} gives two headers, A:1 and B:2.
		BasicHeader[] headers = new BasicHeader[httpHeaders.size()];

		int i = 0;
		// 原有的请求头标
		for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
			headers[i] = new BasicHeader(entry.getKey(), entry.getValue());
			++i;
		}
		return headers;
	}
}
