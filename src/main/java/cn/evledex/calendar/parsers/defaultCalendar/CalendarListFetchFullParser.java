/*
 * Parses the reply to a full calendar-list fetch into a CalendarListFetchFullResponse. code and
 * summary come from the top level. The var array is handed to GroupJsonParser, which wraps the
 * inner CalendarListsParser, and the CalendarFetchDetailResponse objects it returns are appended
 * to labels.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarListFetchFullResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析全量拉取日历
 * @ClassName: CalendarListFetchFullParser
 */
public class CalendarListFetchFullParser extends
		AbstractJsonParser<CalendarListFetchFullResponse> {

	@Override
	public CalendarListFetchFullResponse parse(Object object)
			throws JSONException {
		JSONObject jsonObject = (JSONObject) object;
		CalendarListFetchFullResponse reponse = new CalendarListFetchFullResponse();
		// labels is created before anything is read, so a reply without a var array still yields
		// an empty list rather than null.
		reponse.labels= new ArrayList<CalendarFetchDetailResponse>();
		if (jsonObject.has("code")){
			reponse.code = jsonObject.getString("code");
		}
		if (jsonObject.has("summary")){
			reponse.summary = jsonObject.getString("summary");
		}
		if (jsonObject.optJSONArray("var") != null){
			reponse.labels.addAll(new GroupJsonParser<CalendarFetchDetailResponse>(new CalendarListsParser()).parse(jsonObject.getJSONArray("var")));
		}
		return reponse;
	}

	/**
	 * Maps one calendar object with Gson, which fills the CalendarFetchDetailResponse fields whose
	 * names match the JSON keys. CalendarFetchDetailParser instead reads each key by hand.
	 */
	private class CalendarListsParser extends AbstractJsonParser<CalendarFetchDetailResponse>{

		@Override
		public CalendarFetchDetailResponse parse(Object object) throws JSONException {

			JSONObject json = (JSONObject) object;
			CalendarFetchDetailResponse response = new CalendarFetchDetailResponse();
			Gson gson = new Gson();
			response = gson.fromJson(json.toString(), CalendarFetchDetailResponse.class);
			
			return response;
		}
		
	}
}
