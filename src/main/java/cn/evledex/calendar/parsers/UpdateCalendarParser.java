/*
 * Reads code and summary from an update-calendar JSON reply. When var holds a modifyTime string,
 * it is stored as milliseconds in UpdateCalendarResponse.modifyTime.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.UpdateCalendarResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCalendarParser extends AbstractJsonParser<UpdateCalendarResponse> {

	private static final String TAG = "UpdateCalendarParser";
	
	@Override
	public UpdateCalendarResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject) object;
		
		UpdateCalendarResponse rsp = new UpdateCalendarResponse();
		
		if (jsonObj.has("code")) {
			rsp.code = jsonObj.getString("code");
		}
		if (jsonObj.has("summary")) {
			rsp.summary = jsonObj.getString("summary");
		}
		if (jsonObj.has("var") && jsonObj.optJSONObject("var") != null) {
			JSONObject dataObj = jsonObj.getJSONObject("var");
			
			if (dataObj.has("modifyTime")) {
				
				// The text must follow yyyy-MM-dd HH:mm:ss, the pattern of the SimpleDateFormat
				// handed to DateUtil for the conversion.
				rsp.modifyTime = DateUtil.fmtStringToTimeMills(
						dataObj.getString("modifyTime"), DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			}
		}
		
		return rsp;
	}

}
