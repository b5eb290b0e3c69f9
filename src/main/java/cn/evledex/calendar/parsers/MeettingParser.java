/*
 * Turns a JSON object with code, summary and a nested var object into a MeettingResponse. Each key
 * is copied only when present, so an absent key leaves that field at its initial value.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.MeettingResponse;
import cn.evledex.calendar.net.model.response.MeettingResponse.MeettingVar;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MeettingParser extends AbstractJsonParser<MeettingResponse> {

	private static final String TAG = "MeettingParser";
	
	@Override
	public MeettingResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject) object;
		
		MeettingResponse meettingRsp = new MeettingResponse();
		// Created up front and attached to the response in every case. Callers therefore get a
		// MeettingVar even when var is missing, with seqNo, createTime and modifyTime unset.
		MeettingVar meettings = new MeettingVar();

		if (jsonObj.has("code")) {
			meettingRsp.code = jsonObj.getString("code");
		}
		
		if (jsonObj.has("summary")) {
			meettingRsp.summary = jsonObj.getString("summary");
		}

		if (jsonObj.has("var") && jsonObj.optJSONObject("var") != null) {
			JSONObject dataObj = jsonObj.getJSONObject("var");
			
			if (dataObj.has("seqNo")) {
				meettings.seqNo = dataObj.getString("seqNo");
			}
			if (dataObj.has("createTime")) {
				meettings.createTime = dataObj.getString("createTime");
			}
			if (dataObj.has("modifyTime")) {
				meettings.modifyTime = dataObj.getString("modifyTime");
			}
		}
		
		if (meettings != null) {
			meettingRsp.meettings = meettings;
		}
		
		return meettingRsp;
	}
	
}
