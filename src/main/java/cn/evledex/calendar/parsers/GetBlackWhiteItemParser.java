/*
 * Reads a black/white-item reply into GetBlackWhiteItemResponse: code and summary from the top
 * level, then uin and type from var when var is present and is a JSON object. Each field is set
 * only if its key exists, so absent keys leave the response's defaults.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.GetBlackWhiteItemResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBlackWhiteItemParser extends AbstractJsonParser<GetBlackWhiteItemResponse> {

    private static final String TAG = "GetBlackWhiteItemParser";

    @Override
    public GetBlackWhiteItemResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        GetBlackWhiteItemResponse response = new GetBlackWhiteItemResponse();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");

                if (jsonVar.has("uin")) {
                    response.uin = jsonVar.getString("uin");
                }
                if (jsonVar.has("type")) {
                    // getInt throws JSONException when type is present but is not a number or
                    // numeric string, and nothing here catches it.
                    response.type = jsonVar.getInt("type");
                }
            }
        }

        return response;
    }
}
