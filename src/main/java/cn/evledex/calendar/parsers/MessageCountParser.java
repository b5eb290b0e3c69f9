/*
 * Reads code and summary from the top level of a JSON reply, and an integer count from its nested
 * var object, into a MessageCountResponse.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.MessageCountResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCountParser extends AbstractJsonParser<MessageCountResponse> {

	private static final String TAG = "MessageCountParser";
	
	@Override
	public MessageCountResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject) object;
		
		MessageCountResponse response = new MessageCountResponse();
		
		if (jsonObj.has("code")) {
			response.code = jsonObj.getString("code");
		}
		
		if (jsonObj.has("summary")) {
			response.summary = jsonObj.getString("summary");
		}
		// optJSONObject returns null when var is JSON null or not an object, so such a var is
		// skipped instead of making getJSONObject throw.
		if (jsonObj.has("var") && jsonObj.optJSONObject("var") != null) {
			JSONObject dataObj = jsonObj.getJSONObject("var");
			if (dataObj.has("count")) {
				response.count = dataObj.getInt("count");
			}
		}
		
		return response;
	}

}
