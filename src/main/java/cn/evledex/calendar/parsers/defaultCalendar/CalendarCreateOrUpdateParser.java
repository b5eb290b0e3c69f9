/*
 * Builds a CalendarCreateOrUpdateResponse from the JSON reply to creating or updating a calendar.
 * code and summary come from the top level, and labelId and gid come from the nested var object.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarCreateOrUpdateResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建日历和 更新 日历
 * @ClassName: CalendarCreateOrUpdateParser
 */
public class CalendarCreateOrUpdateParser extends
		AbstractJsonParser<CalendarCreateOrUpdateResponse> {

	@Override
	public CalendarCreateOrUpdateResponse parse(Object object)
			throws JSONException {
		JSONObject json = (JSONObject)object;
		CalendarCreateOrUpdateResponse response = new CalendarCreateOrUpdateResponse();
		if(json.has("code"))
			response.code = json.getString("code");
		if(json.has("summary"))
			response.summary = json.getString("summary");
		// optJSONObject is null when var is absent or not a JSON object, such as JSON null, so the
		// getJSONObject call below cannot throw.
		if(json.has("var") && json.optJSONObject("var") != null){
			JSONObject dataObject = json.getJSONObject("var");
			if(dataObject.has("labelId"))
				response.labelId = dataObject.getInt("labelId");
			if(dataObject.has("gid"))
				response.gid = dataObject.getString("gid");
		}
		return response;
	}

}
