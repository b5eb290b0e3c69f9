/*
 * Builds a ScheduleCreateOrUpdateResponse from the JSON reply to creating or updating a schedule.
 * code and summary come from the top level, and the schedule's gid and modifyTime come from var
 * when var is a JSON object.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.ScheduleCreateOrUpdateResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建日程与更新日程
 * @ClassName: ScheduleCreateOrUpdateParser
 */
public class ScheduleCreateOrUpdateParser extends
		AbstractJsonParser<ScheduleCreateOrUpdateResponse> {

	@Override
	public ScheduleCreateOrUpdateResponse parse(Object object)
			throws JSONException {
		JSONObject json = (JSONObject)object;
		ScheduleCreateOrUpdateResponse response = new ScheduleCreateOrUpdateResponse();
		if(json.has("code"))
			response.code = json.getString("code");
		if(json.has("summary"))
			response.summary = json.getString("summary");
		if(json.has("var") && json.optJSONObject("var") != null){
			JSONObject dataObject = json.getJSONObject("var");
			if(dataObject.has("gid"))
				response.gid = dataObject.getString("gid");
			if(dataObject.has("modifyTime"))
				response.modifyTime = dataObject.getString("modifyTime");
		}
		// A reply without a var object yields a response with only code and summary set.
		return response;
	}

}
