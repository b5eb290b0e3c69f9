/*
 * Reads a deleted-calendar-list reply into GetDelCalendarListResponse: code and summary from the
 * top level and delSeqNos from the var object. A missing var, or a var that is not an object,
 * leaves delSeqNos unset instead of failing.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.GetDelCalendarListResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDelCalendarListParser extends AbstractJsonParser<GetDelCalendarListResponse> {

    private static final String TAG = "GetDelCalendarListParser";

    @Override
    public GetDelCalendarListResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        GetDelCalendarListResponse response = new GetDelCalendarListResponse();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");

                if (jsonVar.has("delSeqNos")) {
                    // delSeqNos is stored as the single string sent, with no splitting done here.
                    response.delSeqNos = jsonVar.getString("delSeqNos");
                }
            }
        }

        return response;
    }
}
