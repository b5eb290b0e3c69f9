/*
 * Reads a token-based sync reply into a SyncVEventListReponse. It takes code and summary from the
 * top level, then serverTime, syncToken, isHasNextPage and the arrays of updated and deleted
 * entries from the "var" object. GroupJsonParser maps each array element through Gson using the
 * inner SyncScheduleSnapshootParser. Errors are not swallowed: they are logged and rethrown.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import android.util.Log;

import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse.SyncScheduleByTokenResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncScheduleListByTokenParser extends AbstractJsonParser<SyncVEventListReponse> {

	private static final String TAG = "SyncScheduleListByTokenParser";
	
	/**
	 * A null input returns null. Any failure inside the try is logged and rethrown as a
	 * JSONException, so the caller never gets a partly read response.
	 */
	@Override
	public SyncVEventListReponse parse(Object object) throws JSONException {
		JSONObject jsonObject = (JSONObject) object;
		SyncVEventListReponse syncScheduleListReponse = new SyncVEventListReponse();
		// Both lists are built before the null check and stay local until parsing inside the try
		// has finished.
		List<SyncScheduleByTokenResponse> updateCalendars = new ArrayList<SyncScheduleByTokenResponse>();
		List<SyncScheduleByTokenResponse> delCalendars = new ArrayList<SyncScheduleByTokenResponse>();
		if (jsonObject == null) {
			syncScheduleListReponse = null;
		} else {
			try {
				if (jsonObject.has("code")) {
					syncScheduleListReponse.code = jsonObject.getString("code");
				}
				if (jsonObject.has("summary")) {
					syncScheduleListReponse.summary = jsonObject.getString("summary");
				}
				// optJSONObject is null when "var" is missing or is not an object, so such a reply
				// yields only code and summary plus two empty lists.
				if (jsonObject.optJSONObject("var") != null) {
					JSONObject var = jsonObject.getJSONObject("var");
					if (var.has("serverTime")) {
						syncScheduleListReponse.serverTime = var.getString("serverTime");
					}
					if (var.has("syncToken")) {
						syncScheduleListReponse.syncToken = var.getString("syncToken");
					}
					if (var.has("isHasNextPage")) {
						syncScheduleListReponse.isHasNextPage = var.getInt("isHasNextPage");
					}
					
					if (var.has("updateCalendars"))
						updateCalendars.addAll(new GroupJsonParser<SyncScheduleByTokenResponse>(new SyncScheduleSnapshootParser()).parse(var.getJSONArray("updateCalendars")));
					if (var.has("delCalendars"))
						delCalendars.addAll(new GroupJsonParser<SyncScheduleByTokenResponse>(new SyncScheduleSnapshootParser()).parse(var.getJSONArray("delCalendars")));
				}
			} catch (Exception e) {
				Log.e(TAG, "parse failed", e);
				// The JSONException is built from the message text, and String.valueOf turns a
				// null message into the text "null". initCause keeps the original exception and
				// its stack trace attached.
				JSONException jsonException = new JSONException(String.valueOf(e.getMessage()));
				jsonException.initCause(e);
				throw jsonException;
			}
			// Assigned after the try, so on a non-null response both lists are never null.
			syncScheduleListReponse.updateCalendars = updateCalendars;
			syncScheduleListReponse.delCalendars = delCalendars;
		}
		return syncScheduleListReponse;
	}
	
	/**
	 * Turns one entry object into a SyncScheduleByTokenResponse by handing its JSON text to Gson,
	 * which fills fields whose names match the keys. The instance created first is discarded.
	 */
	private class SyncScheduleSnapshootParser extends AbstractJsonParser<SyncScheduleByTokenResponse> {

		@Override
		public SyncScheduleByTokenResponse parse(Object object) throws JSONException {
			JSONObject json = (JSONObject) object;
			SyncScheduleByTokenResponse response = new SyncScheduleByTokenResponse();
			Gson gson = new Gson();
			response = gson.fromJson(json.toString(), SyncScheduleByTokenResponse.class);
			return response;
		}

	}
}
