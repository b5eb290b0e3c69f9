/*
 * Reads only the code and summary strings from a calendar-operation JSON reply into an
 * OperateCalendarResponse. Any other keys, including var, are ignored, and absent keys leave the
 * fields unset.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.OperateCalendarResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateCalendarParser extends AbstractJsonParser<OperateCalendarResponse> {

	private static final String TAG = "OperateCalendarParser";
	
	@Override
	public OperateCalendarResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject) object;
		
		OperateCalendarResponse rsp = new OperateCalendarResponse();
		
		if (jsonObj.has("code")) {
			rsp.code = jsonObj.getString("code");
		}
		if (jsonObj.has("summary")) {
			rsp.summary = jsonObj.getString("summary");
		}
		
		return rsp;
	}

}
