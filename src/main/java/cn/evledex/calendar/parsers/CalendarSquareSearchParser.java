/*
 * Parses a label search reply into a LabelsSearchResponse with code, summary and a list of
 * LabelSearchVar entries bound by Gson from var.table. Null input returns null, and any exception
 * during reading is logged and swallowed, leaving the list empty.
 */
package cn.evledex.calendar.parsers;

import android.util.Log;

import cn.evledex.calendar.net.model.response.LabelsSearchResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSquareSearchParser extends AbstractJsonParser<LabelsSearchResponse> {

	private static final String TAG = "CalendarSquareSearchParser";
	
	@Override
	public LabelsSearchResponse parse(Object object) throws JSONException {
		JSONObject jsonObject = (JSONObject) object;
		LabelsSearchResponse labelsSearchResponse = new LabelsSearchResponse();
		List<LabelsSearchResponse.LabelSearchVar> labelSearchVars = new ArrayList<LabelsSearchResponse.LabelSearchVar>();
		
		try {
			if (jsonObject != null) {

				if (jsonObject.has("code")) {
					labelsSearchResponse.code = jsonObject.getString("code");
				}
				if (jsonObject.has("summary")) {
					labelsSearchResponse.summary = jsonObject.getString("summary");
				}
				if (jsonObject.optJSONObject("var") != null) {

					JSONObject varJsonObject = jsonObject.getJSONObject("var");
					if (varJsonObject.has("count")) {
					}
					// table must be a JSON array; otherwise getJSONArray throws, the catch logs it
					// and the response keeps only code and summary.
					if (varJsonObject.has("table")) {
						labelSearchVars.addAll(new GroupJsonParser<LabelsSearchResponse.LabelSearchVar>(
								new LabelSearchVarParse()).parse(varJsonObject
								.getJSONArray("table")));
					}

				}

			} else {
				labelsSearchResponse = null;
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// 空输入时直接返回 null
		if (labelsSearchResponse != null) {
			// For non-null input the response always gets a list, empty when var or table was
			// absent or could not be parsed.
			labelsSearchResponse.labelSearchVars = labelSearchVars;
		}
		return labelsSearchResponse;
	}

	/**
	 * Turns one table entry into a LabelSearchVar by passing its JSON text to Gson, which fills
	 * fields whose names match the keys.
	 */
	private final class LabelSearchVarParse extends AbstractJsonParser<LabelsSearchResponse.LabelSearchVar>{

		@Override
		public LabelsSearchResponse.LabelSearchVar parse(Object object) throws JSONException {
			JSONObject jsonObject = (JSONObject) object;
			LabelsSearchResponse.LabelSearchVar labelSearchVar = new LabelsSearchResponse.LabelSearchVar();
			Gson gson = new Gson();

			labelSearchVar = gson.fromJson(jsonObject.toString(),
					LabelsSearchResponse.LabelSearchVar.class);

			return labelSearchVar;
			
		}
		
	}
}
