/*
 * Parses a calendar-square reply into a CalendarSquareCalendarResponse holding code, summary,
 * count and a list of CalendarSquare entries bound by Gson from the var.table array. A null input
 * yields a null result, while any exception during field reading is logged and swallowed, so the
 * caller receives whatever was filled before the failure.
 */
package cn.evledex.calendar.parsers;

import android.util.Log;

import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse.CalendarSquare;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSquareCalendarParser extends
		AbstractJsonParser<CalendarSquareCalendarResponse> {

	private static final String TAG = "CalendarSquareCalendarParser";

	@Override
	public CalendarSquareCalendarResponse parse(Object object)
			throws JSONException {

		JSONObject jsonObject = (JSONObject) object;
		CalendarSquareCalendarResponse calendarSquareCalendarResponse = new CalendarSquareCalendarResponse();
		List<CalendarSquare> calendarSquares = new ArrayList<CalendarSquare>();

		// Catching Exception here also stops Gson's runtime exceptions and getInt mismatches from
		// reaching the caller.
		try {
			if (jsonObject != null) {

				if (jsonObject.has("code")) {
					calendarSquareCalendarResponse.code = jsonObject
							.getString("code");
				}
				if (jsonObject.has("summary")) {
					calendarSquareCalendarResponse.summary = jsonObject
							.getString("summary");
				}
				// optJSONObject returns null both when var is absent and when it is not an object,
				// so no separate has check is needed.
				if (jsonObject.optJSONObject("var") != null) {

					JSONObject varJsonObject = jsonObject
							.getJSONObject("var");
					if (varJsonObject.has("count")) {
						calendarSquareCalendarResponse.count = varJsonObject
								.getInt("count");
					}
					if (varJsonObject.has("table")) {
						calendarSquares
								.addAll(new GroupJsonParser<CalendarSquare>(
										new CalendarSquareParser())
										.parse(varJsonObject
												.getJSONArray("table")));
					}

				}

			} else {
				calendarSquareCalendarResponse = null;
			}

		} catch (Exception e) {
			// If the table array fails, addAll never runs and the list stays empty, but code,
			// summary and count read earlier remain set.
			Log.e(TAG, e.getMessage());
		}
		// 空输入时直接返回 null
		if (calendarSquareCalendarResponse != null) {
			calendarSquareCalendarResponse.calendarSquares = calendarSquares;
		}

		return calendarSquareCalendarResponse;
	}

	private final class CalendarSquareParser extends
			AbstractJsonParser<CalendarSquare> {

		@Override
		public CalendarSquare parse(Object object) throws JSONException {

			JSONObject jsonObject = (JSONObject) object;
			CalendarSquare calendarSquare = new CalendarSquare();
			Gson gson = new Gson();

			calendarSquare = gson.fromJson(jsonObject.toString(),
					CalendarSquare.class);

			return calendarSquare;
		}

	}
}
