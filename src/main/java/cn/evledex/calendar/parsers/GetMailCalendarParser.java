/*
 * Parses a mail-calendar reply into GetMailCalendarResponse. The code and summary values are
 * copied from the top level. When var is a JSON object, the whole of it is mapped to a single
 * MailEventType by the inner MailCalendarParser, which passes the object's JSON text to Gson. A
 * missing or non-object var leaves mailEventType unset.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.GetMailCalendarResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMailCalendarParser extends AbstractJsonParser<GetMailCalendarResponse> {

    static final String TAG = "GetMailCalendarParser";

    @Override
    public GetMailCalendarResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        GetMailCalendarResponse response = new GetMailCalendarResponse();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");
                // The var object itself, not a key nested inside it, is the mail event, so all of
                // var's JSON is handed to Gson.
                response.mailEventType = new MailCalendarParser().parse(jsonVar);

            }
        }

        return response;
    }

    /**
     * 邮件日程
     */
    private class MailCalendarParser extends AbstractJsonParser<GetMailCalendarResponse.MailEventType> {

        @Override
        public GetMailCalendarResponse.MailEventType parse(Object object) throws JSONException {
            JSONObject json = (JSONObject) object;
            GetMailCalendarResponse.MailEventType mailCalendar = new GetMailCalendarResponse.MailEventType();

            Gson gson = new Gson();
            mailCalendar = gson.fromJson(json.toString(), GetMailCalendarResponse.MailEventType.class);

            return mailCalendar;
        }
    }

}
