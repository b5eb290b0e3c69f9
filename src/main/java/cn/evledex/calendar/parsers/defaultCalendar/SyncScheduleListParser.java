/*
 * Reads a snapshot sync reply into a SyncScheduleListReponse. It takes code and summary, then from
 * the "var" object the server time, the added, updated and deleted counts, the next-page flag and
 * the arrays of updated and deleted entries. Array elements go through GroupJsonParser with the
 * inner Gson-based SyncScheduleSnapshootParser. Failures are only logged, so a caller can receive
 * a partly filled response.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import android.util.Log;

import cn.evledex.calendar.net.model.response.defaultCalendar.SyncScheduleListReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncScheduleListReponse.SyncScheduleSnapshootResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncScheduleListParser extends AbstractJsonParser<SyncScheduleListReponse> {

	private static final String TAG = "SyncScheduleListParser";

	@Override
	public SyncScheduleListReponse parse(Object object) throws JSONException {
		// A null input yields a null result. A non-JSONObject argument fails this cast before the
		// try, so that error still reaches the caller.
		JSONObject jsonObject = (JSONObject) object;
		SyncScheduleListReponse syncScheduleListReponse = new SyncScheduleListReponse();
		List<SyncScheduleSnapshootResponse> syncScheduleSnapshootResponsesUpdate = new ArrayList<SyncScheduleListReponse.SyncScheduleSnapshootResponse>();
		List<SyncScheduleSnapshootResponse> syncScheduleSnapshootResponsesDelete = new ArrayList<SyncScheduleListReponse.SyncScheduleSnapshootResponse>();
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
				// With no object under "var", only code and summary are set and both lists end up
				// empty.
				if (jsonObject.optJSONObject("var") != null) {
					JSONObject var = jsonObject.getJSONObject("var");
					if (var.has("serverTime")) {
						syncScheduleListReponse.serverTime = var.getString("serverTime");
					}
					if (var.has("addSumCount")) {
						syncScheduleListReponse.addSumCount = var.getInt("addSumCount");
					}
					if (var.has("updateSumCount")) {
						syncScheduleListReponse.updateSumCount = var.getInt("updateSumCount");
					}
					if (var.has("delSumCount")) {
						syncScheduleListReponse.delSumCount = var.getInt("delSumCount");
					}
					if (var.has("isHasNextPage")) {
						syncScheduleListReponse.isHasNextPage = var.getInt("isHasNextPage");
					}
					// If updateCalendars parses but delCalendars throws, the catch below leaves
					// the update list filled and the delete list empty, and the response is still
					// returned.
					if (var.has("updateCalendars"))
						syncScheduleSnapshootResponsesUpdate.addAll(new GroupJsonParser<SyncScheduleSnapshootResponse>(new SyncScheduleSnapshootParser()).parse(var.getJSONArray("updateCalendars")));
					if (var.has("delCalendars"))
						syncScheduleSnapshootResponsesDelete.addAll(new GroupJsonParser<SyncScheduleSnapshootResponse>(new SyncScheduleSnapshootParser()).parse(var.getJSONArray("delCalendars")));
				}
			} catch (Exception e) {
				// The exception is not rethrown. Fields set before the failure keep their values
				// and the rest keep the model's defaults.
				Log.e(TAG, e.getMessage());
			}
			// The lists are assigned outside the try, so a non-null response always carries two
			// non-null lists, even after a failure.
			syncScheduleListReponse.syncScheduleSnapshootResponsesUpdate = syncScheduleSnapshootResponsesUpdate;
			syncScheduleListReponse.syncScheduleSnapshootResponsesDelete = syncScheduleSnapshootResponsesDelete;
		}
		return syncScheduleListReponse;
	}

	/**
	 * Gson fills a SyncScheduleSnapshootResponse from the entry's JSON text by matching field
	 * names; the instance from the constructor is replaced.
	 */
	private class SyncScheduleSnapshootParser extends AbstractJsonParser<SyncScheduleSnapshootResponse> {

		@Override
		public SyncScheduleSnapshootResponse parse(Object object) throws JSONException {
			JSONObject json = (JSONObject) object;
			SyncScheduleSnapshootResponse response = new SyncScheduleSnapshootResponse();
			Gson gson = new Gson();
			response = gson.fromJson(json.toString(), SyncScheduleSnapshootResponse.class);
			return response;
		}

	}
}
