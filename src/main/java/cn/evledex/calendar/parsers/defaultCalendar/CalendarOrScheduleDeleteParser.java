/*
 * Reads the JSON reply to deleting a calendar or a schedule into a
 * CalendarOrScheduleDeleteResponse. Only the top-level code and summary strings are copied, and
 * any other key, var included, is ignored.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarOrScheduleDeleteResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除日历或者日程
 * @ClassName: CalendarOrScheduleDeleteParser
 */
public class CalendarOrScheduleDeleteParser extends
		AbstractJsonParser<CalendarOrScheduleDeleteResponse> {

	@Override
	public CalendarOrScheduleDeleteResponse parse(Object object)
			throws JSONException {
		JSONObject json = (JSONObject)object;
		CalendarOrScheduleDeleteResponse response = new CalendarOrScheduleDeleteResponse();
		// An absent key leaves code or summary at its default.
		if(json.has("code"))
			response.code = json.getString("code");
		if(json.has("summary"))
			response.summary = json.getString("summary");
		return response;
	}

}
