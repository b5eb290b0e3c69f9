/*
 * Fills a CalendarFetchDetailResponse from a JSON reply that describes one calendar, using its
 * setters. code and summary are copied from the top level when present. The calendar's own fields,
 * from labelId through modifyTime, are read one by one from the var object. A missing key leaves
 * its field untouched.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询日历列表详情
 * @ClassName: CalendarFetchDetailParser
 */
public class CalendarFetchDetailParser extends
		AbstractJsonParser<CalendarFetchDetailResponse> {

	@Override
	public CalendarFetchDetailResponse parse(Object object)
			throws JSONException {
		JSONObject jsonObject = (JSONObject) object;
		CalendarFetchDetailResponse reponse = new CalendarFetchDetailResponse();
		if (jsonObject.has("code")){
			reponse.setCode(jsonObject.getString("code"));
		}
		if (jsonObject.has("summary")){
			reponse.setSummary(jsonObject.getString("summary"));
		}
		// A missing or non-object var skips every calendar field, so the response then carries
		// only code and summary.
		if(jsonObject.optJSONObject("var") != null){
			JSONObject var = jsonObject.getJSONObject("var");
			if(var.has("labelId")){
				reponse.setLabelId(var.getInt("labelId"));
			}
			if(var.has("labelName")){
				reponse.setLabelName(var.getString("labelName"));
			}
			if(var.has("description")){
				reponse.setDescription(var.getString("description"));
			}
			if(var.has("color")){
				reponse.setColor(var.getString("color"));
			}
			if(var.has("gid")){
				reponse.setGid(var.getString("gid"));
			}
			if(var.has("createTime")){
				reponse.setCreateTime(var.getString("createTime"));
			}
			if(var.has("modifyTime")){
				reponse.setModifyTime(var.getString("modifyTime"));
			}
		}

		return reponse;
	}

}
