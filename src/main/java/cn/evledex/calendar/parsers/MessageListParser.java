/*
 * Builds a MessageListResponse from a JSON reply: code and summary come from the top level, and a
 * count plus a table array from inside var. The inner MessageVarParser turns each table element
 * into a MessageVar with Gson, and the results are collected in order into response.vars.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.MessageListResponse;
import cn.evledex.calendar.net.model.response.MessageListResponse.MessageVar;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParser extends AbstractJsonParser<MessageListResponse> {

	private static final String TAG = "MessageListParser";
	
	@Override
	public MessageListResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject)object;
		
		MessageListResponse response = new MessageListResponse();
		// Assigned to the response whether or not var or table exist, so vars is an empty list
		// rather than null when the reply has no rows.
		List<MessageVar> vars = new ArrayList<MessageListResponse.MessageVar>();
		
		if (jsonObj.has("code")) {
			response.code = jsonObj.getString("code");
		}
		if (jsonObj.has("summary")) {
			response.summary = jsonObj.getString("summary");
		}
		if (jsonObj.has("var") && jsonObj.optJSONObject("var") != null) {
			
			JSONObject dataObj = jsonObj.getJSONObject("var");
			
			if (dataObj.has("count")) {
				response.count = dataObj.getInt("count");
			}
			if (dataObj.has("table")) {
				vars.addAll(new GroupJsonParser<MessageVar>(new MessageVarParser()).parse(dataObj.getJSONArray("table")));
			}
		}
		
		if (vars != null) {
			response.vars = vars;
		}
		
		return response;
	}

	private class MessageVarParser extends AbstractJsonParser<MessageVar> {

		@Override
		public MessageVar parse(Object object) throws JSONException {
			
			JSONObject jsonObj = (JSONObject)object;
			
			MessageVar var = new MessageVar();
			
			Gson gson = new Gson();
			// Maps keys to MessageVar fields by name; the element is turned back into text first
			// because this fromJson call takes a string.
			var = gson.fromJson(jsonObj.toString(), MessageVar.class);
			
			return var;
		}
		
	}
	
}
