/*
 * Builds an InviteMessageResponse from a JSON reply. The code and summary values come from the top
 * level. From var it reads a count and a data array, which GroupJsonParser turns into
 * InviteMessageVar objects using the inner LabelVarParser; that parser maps each JSON object
 * through Gson. The count is copied as sent and is never compared with the number of parsed
 * entries. The vars list is attached even when nothing was parsed, so callers see an empty list
 * rather than null.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.InviteMessageResponse;
import cn.evledex.calendar.net.model.response.InviteMessageResponse.InviteMessageVar;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessageParser extends AbstractJsonParser<InviteMessageResponse> {

    private static final String TAG = "InviteMessageParser";

    @Override
    public InviteMessageResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        InviteMessageResponse response = new InviteMessageResponse();

        List<InviteMessageVar> vars = new ArrayList<InviteMessageVar>();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");

                if (jsonVar.has("count")) {
                    response.count = jsonVar.getInt("count");
                }

                if (jsonVar.has("data")) {
                    // getJSONArray throws JSONException if data exists but is not an array, and
                    // parse does not catch it.
                    vars.addAll(new GroupJsonParser<InviteMessageVar>(new LabelVarParser()).parse(jsonVar.getJSONArray("data")));
                }

            }
        }

        if (vars != null) {
            response.vars = vars;
        }

        return response;
    }

    private class LabelVarParser extends AbstractJsonParser<InviteMessageVar> {

        @Override
        public InviteMessageVar parse(Object object) throws JSONException {
            JSONObject json = (JSONObject) object;
            InviteMessageVar inviteMessageVar = new InviteMessageVar();

            Gson gson = new Gson();

            // Each element must be a JSONObject for the cast above; Gson then builds a new
            // InviteMessageVar from its JSON text.
            inviteMessageVar = gson.fromJson(json.toString(), InviteMessageVar.class);

            return inviteMessageVar;
        }
    }
}
