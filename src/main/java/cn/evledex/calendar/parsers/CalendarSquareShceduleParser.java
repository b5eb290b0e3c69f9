/*
 * Turns a JSON square-schedule reply into a CalendarSquareShceduleResponse. The code and summary
 * values are copied as strings. The var.table array is turned into a list of
 * CalendarSquareShcedule by GroupJsonParser wrapped around the inner SquareShceduleParser, which
 * maps one JSON object with Gson. Errors inside the try are logged, not thrown, and the finally
 * block still attaches the list, so a failed parse returns whatever status fields were read before
 * the failure.
 */
package cn.evledex.calendar.parsers;

import android.util.Log;

import cn.evledex.calendar.net.model.response.CalendarSquareShceduleResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareShceduleResponse.CalendarSquareShcedule;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSquareShceduleParser extends AbstractJsonParser<CalendarSquareShceduleResponse> {

    private static final String TAG = "CalendarSquareShceduleParser";

    @Override
    public CalendarSquareShceduleResponse parse(Object object) throws JSONException {
        JSONObject response = (JSONObject) object;
        CalendarSquareShceduleResponse calendarSquareShceduleResponse = new CalendarSquareShceduleResponse();
        List<CalendarSquareShcedule> calendarSquareShcedules = new ArrayList<>();

        // A null input returns null rather than an empty response object.
        if (response == null) {
            return null;
        }

        try {
            if (response.has("code")) {
                calendarSquareShceduleResponse.code = response.getString("code");
            }
            if (response.has("summary")) {
                calendarSquareShceduleResponse.summary = response.getString("summary");
            }

            // optJSONObject gives null when var is missing or is not an object, so the
            // getJSONObject below only runs on an actual object.
            if (response.optJSONObject("var") != null) {
                JSONObject jsonVar = response.getJSONObject("var");
                if (jsonVar.has("table")) {
                    calendarSquareShcedules.addAll(new GroupJsonParser<CalendarSquareShcedule>(new SquareShceduleParser()).parse(jsonVar.getJSONArray("table")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Runs whether or not an exception was caught, so callers always get a non-null list,
            // empty when table was absent or its parsing failed.
            calendarSquareShceduleResponse.calendarSquareShcedules = calendarSquareShcedules;
        }

        return calendarSquareShceduleResponse;
    }

    /**
     * 广场日程解析
     */
    private class SquareShceduleParser extends AbstractJsonParser<CalendarSquareShcedule> {

        @Override
        public CalendarSquareShcedule parse(Object object) throws JSONException {
            JSONObject response = (JSONObject) object;
            CalendarSquareShcedule calendarSquareShcedule = new CalendarSquareShcedule();

            Gson gson = new Gson();
            // Gson builds a new instance from the object's JSON text, replacing the empty one
            // created above; each element must be a JSONObject for the cast to succeed.
            calendarSquareShcedule = gson.fromJson(response.toString(), CalendarSquareShcedule.class);

            return calendarSquareShcedule;
        }
    }
}
