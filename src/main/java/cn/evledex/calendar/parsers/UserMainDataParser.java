/*
 * Parses a JSON reply about the user's mailbox into a UserMainDataResponse. Code and summary come
 * from the top level, and a uidList array from inside var; MailUidParser maps its elements to
 * MailUid objects with Gson.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.UserMainDataResponse;
import cn.evledex.calendar.net.model.response.UserMainDataResponse.MailUid;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户邮箱信息json数据解析
 */

public class UserMainDataParser extends AbstractJsonParser<UserMainDataResponse> {

	static final String TAG = "UserMainDataParser";
	
	@Override
	public UserMainDataResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject)object;
		
		UserMainDataResponse response = new UserMainDataResponse();
		// Assigned unconditionally, so uidList is an empty list rather than null when var or
		// uidList is absent.
		List<MailUid> uidList = new ArrayList<UserMainDataResponse.MailUid>();
		
		if (jsonObj.has("code")) {
			response.code = jsonObj.getString("code");
		}
		
		if (jsonObj.has("summary")) {
			response.summary = jsonObj.getString("summary");
		}

		if (jsonObj.has("var") && jsonObj.optJSONObject("var") != null) {
			JSONObject dataObj = jsonObj.getJSONObject("var");
			if (dataObj.has("uidList")) {
				// getJSONArray throws JSONException when uidList is present but isn't an array.
				uidList.addAll(new GroupJsonParser<MailUid>(new MailUidParser()).parse(dataObj.getJSONArray("uidList")));
			}
		}
		
		response.uidList = uidList;
		
		return response;
	}
	
	private class MailUidParser extends AbstractJsonParser<MailUid> {

		@Override
		public MailUid parse(Object object) throws JSONException {
			
			JSONObject jsonObj = (JSONObject)object;
			
			MailUid uid = new MailUid();
			
			Gson gson = new Gson();
			// Keys are matched to MailUid fields by name; unmatched keys are ignored.
			uid = gson.fromJson(jsonObj.toString(), MailUid.class);
			
			return uid;
		}
		
	}

}
