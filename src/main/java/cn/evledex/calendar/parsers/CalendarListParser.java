/*
 * Parses a calendar list reply into a CalendarListResponse with code, summary, serverTime, count
 * and the calendars, each element of the table array bound to a CalendarVar by Gson through
 * GroupJsonParser.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.CalendarListResponse;
import cn.evledex.calendar.net.model.response.CalendarListResponse.CalendarVar;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历列表 解析器
 *
 */
public class CalendarListParser extends AbstractJsonParser<CalendarListResponse> {

	private static final String TAG = "CalendarListParser";

	@Override
	public CalendarListResponse parse(Object object) throws JSONException {
		JSONObject jsonObject = (JSONObject) object;
		CalendarListResponse calendarListResponse = new CalendarListResponse();
		List<CalendarVar> calendarVars = new ArrayList<CalendarVar>();
		if (jsonObject.has("code")) {
			calendarListResponse.code = jsonObject.getString("code");
		}
		if (jsonObject.has("summary")) {
			calendarListResponse.summary = jsonObject.getString("summary");
		}
		// A var that is missing, JSON null or not an object is skipped, leaving serverTime, count
		// and the list at their empty values.
		if (jsonObject.has("var") && jsonObject.optJSONObject("var") != null) {
			JSONObject varJsnobj = jsonObject.getJSONObject("var");
			if (varJsnobj.has("serverTime")) {
				calendarListResponse.serverTime = varJsnobj.getString("serverTime");
			}
			if (varJsnobj.has("count")) {
				// count is copied as sent and is not compared with the number of table entries.
				calendarListResponse.count = varJsnobj.getInt("count");
			}
			if (varJsnobj.has("table")) {
				calendarVars.addAll(new GroupJsonParser<CalendarVar>(
						new CalendarVarParser())
						.parse(varJsnobj.getJSONArray("table")));
			}
		}
		// calendarVars is never null here, so the response always gets a list, empty when table
		// was absent.
		if (calendarVars != null) {
			calendarListResponse.calendars = calendarVars;
		}
		return calendarListResponse;
	}

	private class CalendarVarParser extends AbstractJsonParser<CalendarVar> {

		@Override
		public CalendarVar parse(Object object) throws JSONException {
			JSONObject jsonObject = (JSONObject) object;
			CalendarVar calendarVar = new CalendarVar();
			Gson gson = new Gson();

			// Gson binds the entry's keys to CalendarVar fields by name; a type mismatch throws a
			// Gson runtime exception that propagates out of parse.
			calendarVar = gson.fromJson(jsonObject.toString(), CalendarVar.class);

			return calendarVar;
		}

	}
}
