/*
 * Parses a message detail reply: the top level gives code, errorCode and summary, and the nested
 * var object gives a type plus a calendar or label body. CalendarVarParser reads the calendar body
 * field by field, converts its start and end date-time strings to milliseconds, and collects
 * conflict entries through ConflictVarParser. Gson maps label bodies and conflict entries
 * wholesale. Both nested results go into the same response.var field.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.MessageDetailResponse;
import cn.evledex.calendar.net.model.response.MessageDetailResponse.CalendarVar;
import cn.evledex.calendar.net.model.response.MessageDetailResponse.CalendarVar.ConflictVar;
import cn.evledex.calendar.net.model.response.MessageDetailResponse.LabelVar;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;
import cn.evledex.library.util.DateUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailParser extends AbstractJsonParser<MessageDetailResponse> {

	private static final String TAG = "MessageDetailParser";

	@Override
	public MessageDetailResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject)object;
		
		MessageDetailResponse response = new MessageDetailResponse();
		
		if (jsonObj.has("code")) {
			response.code = jsonObj.getString("code");
		}
		if (jsonObj.has("errorCode")) {
			// getInt throws JSONException when errorCode can't be read as a number, and that
			// exception leaves parse.
			response.errorCode = jsonObj.getInt("errorCode");
		}
		if (jsonObj.has("summary")) {
			response.summary = jsonObj.getString("summary");
		}
		
		if (jsonObj.has("var") && jsonObj.optJSONObject("var") != null) {
			
			JSONObject dataObj = jsonObj.getJSONObject("var");
			
			if (dataObj.has("type")) {
				response.type = dataObj.getInt("type");
			}
			
			if (dataObj.has("calendar")) {
				response.var = new CalendarVarParser().parse(dataObj.getJSONObject("calendar"));
			}
			
			// Checked after calendar, so when both keys exist the label result is the one
			// response.var keeps.
			if (dataObj.has("label")) {
				response.var = new LabelVarParser().parse(dataObj.getJSONObject("label"));
			}
		}
		
		return response;
	}
	
	/**
	 * Reads a calendar entry key by key; a missing key leaves that field at the value a new
	 * CalendarVar gives it.
	 */
	private class CalendarVarParser extends AbstractJsonParser<CalendarVar> {

		@Override
		public CalendarVar parse(Object object) throws JSONException {
			
			JSONObject jsonObj = (JSONObject)object;
			
			CalendarVar var = new CalendarVar();
			List<ConflictVar> conflictVars = new ArrayList<ConflictVar>();
			
			if (jsonObj.has("seqno")) {
				var.seqno = jsonObj.getString("seqno");
			}
			if (jsonObj.has("title")) {
				var.title = jsonObj.getString("title");
			}
			if (jsonObj.has("content")) {
				var.content = jsonObj.getString("content");
			}
			if (jsonObj.has("startDate")) {
				var.startDate = jsonObj.getString("startDate");
			}
			if (jsonObj.has("startTime")) {
				var.startTime = jsonObj.getString("startTime");
			}
			if (jsonObj.has("endDate")) {
				var.endDate = jsonObj.getString("endDate");
			}
			if (jsonObj.has("endTime")) {
				var.endTime = jsonObj.getString("endTime");
			}
			
			// Runs only after all four date and time fields are read, because each millisecond
			// value combines a date string with its time string. If a key was absent, the field's
			// initial value is what DateUtil receives.
			var.dtstart = DateUtil.fmtServerDateStringToTimemills(var.startDate, var.startTime);
			var.dtend = DateUtil.fmtServerDateStringToTimemills(var.endDate, var.endTime);
			
			if (jsonObj.has("site")) {
				var.site = jsonObj.getString("site");
			}
			if (jsonObj.has("status")) {
				var.status = jsonObj.getInt("status");
			}
			if (jsonObj.has("uin")) {
				var.uin = jsonObj.getString("uin");
			}
			if (jsonObj.has("conflictList")) {
				// Each element of the conflictList array goes through ConflictVarParser. The list
				// starts empty, so an entry with no conflictList still gets an empty, non-null
				// list.
				conflictVars.addAll(new GroupJsonParser<ConflictVar>(new ConflictVarParser()).parse(jsonObj.getJSONArray("conflictList")));
			}
			if (conflictVars != null) {
				var.conflictVars = conflictVars;
			}
			if (jsonObj.has("calendarType")) {
				var.calendarType = jsonObj.getString("calendarType");
			}
			
			return var;
		}
		
		public class ConflictVarParser extends AbstractJsonParser<ConflictVar> {

			@Override
			public ConflictVar parse(Object object) throws JSONException {
				
				JSONObject jsonObj = (JSONObject)object;
				
				ConflictVar var = new ConflictVar();
				
				Gson gson = new Gson();
				// Gson fills the fields from the JSON text by matching key names, so keys without
				// a matching field are ignored.
				var = gson.fromJson(jsonObj.toString(), ConflictVar.class);
				
				return var;
			}
			
		}
		
	}
	
	private class LabelVarParser extends AbstractJsonParser<LabelVar> {

		@Override
		public LabelVar parse(Object object) throws JSONException {
			
			JSONObject jsonObj = (JSONObject)object;
			
			LabelVar var = new LabelVar();
			
			Gson gson = new Gson();
			var = gson.fromJson(jsonObj.toString(), LabelVar.class);
			
			return var;
		}
		
	}
	
}
