/*
 * Parses a square schedule details reply into a CalendarSquareShceduleDetailsResponse with code,
 * summary, count and a list built from var.table by GroupJsonParser using the inner detail parser.
 * Null input gives a null result, and exceptions raised while reading are logged and not rethrown.
 */
package cn.evledex.calendar.parsers;

import android.util.Log;

import cn.evledex.calendar.net.model.response.CalendarSquareShceduleDetailsResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSquareShceduleDetailsParser extends
		AbstractJsonParser<CalendarSquareShceduleDetailsResponse> {

	private static final String TAG = "CalendarSquareShceduleDetailsParser";

	@Override
	public CalendarSquareShceduleDetailsResponse parse(Object object)
			throws JSONException {
		// A reply that is not a JSONObject fails in this cast before the try block and throws
		// ClassCastException.
		JSONObject jsonObject = (JSONObject) object;
		CalendarSquareShceduleDetailsResponse calendarSquareShceduleDetailsResponse = new CalendarSquareShceduleDetailsResponse();
		List<CalendarSquareShceduleDetailsResponse.CalendarSquareShceduleDetailResponse> calendarSquareShceduleDetailResponses = new ArrayList<CalendarSquareShceduleDetailsResponse.CalendarSquareShceduleDetailResponse>();

		try {
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					calendarSquareShceduleDetailsResponse.code = jsonObject
							.getString("code");
				}
				if (jsonObject.has("summary")) {
					calendarSquareShceduleDetailsResponse.summary = jsonObject
							.getString("summary");
				}
				// Unlike the other square parsers, count is read from the top level of the reply,
				// not from inside var.
				if (jsonObject.has("count")) {
					calendarSquareShceduleDetailsResponse.count = jsonObject
							.getInt("count");
				}
				// Only table is read from var; any other keys in it are ignored.
				if (jsonObject.optJSONObject("var") != null) {
					JSONObject varJsonObject = jsonObject.getJSONObject("var");

					if (varJsonObject.has("table")) {
						calendarSquareShceduleDetailResponses
								.addAll(new GroupJsonParser<CalendarSquareShceduleDetailsResponse.CalendarSquareShceduleDetailResponse>(
										new CalendarSquareShceduleDetailParser())
										.parse(varJsonObject
												.getJSONArray("table")));
					}

				}

			} else {
				calendarSquareShceduleDetailsResponse = null;
			}

		} catch (Exception e) {
			// The exception message is logged under the class tag, and the partly filled response
			// is still returned.
			Log.e(TAG, e.getMessage());
		}

		// 空输入时直接返回 null
		if (calendarSquareShceduleDetailsResponse != null) {
			// The list is attached only after the try block, so a failure inside GroupJsonParser
			// leaves it empty rather than partly filled.
			calendarSquareShceduleDetailsResponse.calendarSquareShceduleDetailResponses = calendarSquareShceduleDetailResponses;
		}
		return calendarSquareShceduleDetailsResponse;
	}

	private class CalendarSquareShceduleDetailParser
			extends
			AbstractJsonParser<CalendarSquareShceduleDetailsResponse.CalendarSquareShceduleDetailResponse> {

		@Override
		public CalendarSquareShceduleDetailsResponse.CalendarSquareShceduleDetailResponse parse(
				Object object) throws JSONException {
			return null;
		}

	}

}
