/*
 * Turns the JSON reply to an add-calendar request into an AddCalendarResponse: top-level code and
 * summary are copied when present, and seqNo, createTime and modifyTime are read from the nested
 * var object.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.AddCalendarResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加日程 解析器
 *
 */
public class AddCalendarParser extends AbstractJsonParser<AddCalendarResponse> {

	private static final String TAG = "AddCalendarParser";

	@Override
	public AddCalendarResponse parse(Object object) throws JSONException {
		JSONObject jsonObject = (JSONObject) object;
		AddCalendarResponse addCalendarResponse = new AddCalendarResponse();
		if (jsonObject.has("code")) {
			addCalendarResponse.code = jsonObject.getString("code");
		}
		if (jsonObject.has("summary")) {
			addCalendarResponse.summary = jsonObject.getString("summary");
		}
		// optJSONObject returns null when var is JSON null or not an object, so such replies skip
		// the nested fields instead of failing in getJSONObject.
		if (jsonObject.has("var") && jsonObject.optJSONObject("var") != null) {
			JSONObject varJsnobj = jsonObject.getJSONObject("var");
			if (varJsnobj.has("seqNo")) {
				addCalendarResponse.seqNo = varJsnobj.getString("seqNo");
			}
			if (varJsnobj.has("createTime")) {
				addCalendarResponse.createTime = varJsnobj.getString("createTime");
			}
			// modifyTime is parsed with the pattern yyyy-MM-dd HH:mm:ss into milliseconds, while
			// createTime is kept as the server string.
			if (varJsnobj.has("modifyTime")) {
				//返回时间转换成毫秒
				addCalendarResponse.modifyTime = DateUtil.fmtStringToTimeMills(
						varJsnobj.getString("modifyTime"),
						DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			}
		}
		return addCalendarResponse;
	}

}
