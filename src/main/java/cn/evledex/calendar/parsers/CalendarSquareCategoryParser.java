/*
 * Parses a calendar-square category reply into a CalendarSquareCategoryResponse with code,
 * summary, count and a list of CalendarCategory entries built from var.table through
 * GroupJsonParser and Gson. Null input gives a null result; errors while reading are logged and
 * parsing stops there without rethrowing.
 */
package cn.evledex.calendar.parsers;

import android.util.Log;

import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse.CalendarCategory;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSquareCategoryParser extends
		AbstractJsonParser<CalendarSquareCategoryResponse> {

	private static final String TAG = "CalendarSquareCategoryParser";

	@Override
	public CalendarSquareCategoryResponse parse(Object object)
			throws JSONException {

		// The cast happens outside the try block, so an object that is not a JSONObject throws
		// ClassCastException to the caller, while null passes through as null.
		JSONObject jsonObject = (JSONObject) object;
		CalendarSquareCategoryResponse calendarSquareCategoryResponse = new CalendarSquareCategoryResponse();
		List<CalendarCategory> calendarCategories = new ArrayList<CalendarCategory>();

		try {
			if (jsonObject != null) {

				if (jsonObject.has("code")) {
					calendarSquareCategoryResponse.code = jsonObject
							.getString("code");
				}
				if (jsonObject.has("summary")) {
					calendarSquareCategoryResponse.summary = jsonObject
							.getString("summary");
				}
				if (jsonObject.optJSONObject("var") != null) {

					JSONObject varJsonObject = jsonObject.getJSONObject("var");
					if (varJsonObject.has("count")) {
						// getInt throws if count is not numeric; the catch below then skips the
						// table as well, since it is read after count.
						calendarSquareCategoryResponse.count = varJsonObject
								.getInt("count");
					}
					if (varJsonObject.has("table")) {
						calendarCategories
								.addAll(new GroupJsonParser<CalendarCategory>(
										new CalendarCategoryParser())
										.parse(varJsonObject
												.getJSONArray("table")));
					}

				}

			} else {
				calendarSquareCategoryResponse = null;
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// 空输入时直接返回 null
		if (calendarSquareCategoryResponse != null) {
			// For non-null input the caller gets either the complete list or an empty one, never a
			// null list, even after a caught failure.
			calendarSquareCategoryResponse.calendarCategories = calendarCategories;
		}

		return calendarSquareCategoryResponse;
	}

	private class CalendarCategoryParser extends
			AbstractJsonParser<CalendarCategory> {

		@Override
		public CalendarCategory parse(Object object) throws JSONException {

			JSONObject jsonObject = (JSONObject) object;
			CalendarCategory mCalendarCategory = new CalendarCategory();
			Gson gson = new Gson();

			// Gson creates the CalendarCategory from the entry's JSON text, matching keys to field
			// names.
			mCalendarCategory = gson.fromJson(jsonObject.toString(),
					CalendarCategory.class);

			return mCalendarCategory;
		}

	}
}
