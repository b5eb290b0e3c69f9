/*
 * Parses an initialization reply into InitCalendarResponse: code and summary are read as strings.
 * A var object, when present, is mapped as a whole into InitCalendarResponse.InitVar by the inner
 * InitVarParser using Gson. If var is absent or not a JSON object, response.var stays unset.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.InitCalendarResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class InitCalendarParser extends AbstractJsonParser<InitCalendarResponse> {

    private static final String TAG = "InitCalendarParser";

    @Override
    public InitCalendarResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        InitCalendarResponse response = new InitCalendarResponse();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");

                // InitVarParser has no fields, so creating one per call carries no state from one
                // parse to the next.
                response.var = new InitVarParser().parse(jsonVar);
            }
        }

        return response;
    }


    private class InitVarParser extends AbstractJsonParser<InitCalendarResponse.InitVar> {

        @Override
        public InitCalendarResponse.InitVar parse(Object object) throws JSONException {
            JSONObject json = (JSONObject) object;
            InitCalendarResponse.InitVar initVar = new InitCalendarResponse.InitVar();

            Gson gson = new Gson();

            // Gson works from the JSON text produced by toString() and returns a new InitVar,
            // replacing the empty one built above.
            initVar = gson.fromJson(json.toString(), InitCalendarResponse.InitVar.class);

            return initVar;
        }
    }
}
