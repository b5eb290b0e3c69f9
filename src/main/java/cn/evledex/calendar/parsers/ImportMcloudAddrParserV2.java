/*
 * Reads an import reply into ImportMcloudAddrResponse and renames its keys: code becomes the
 * integer resultcode, summary becomes resultdesc, and batch becomes ccbatchid.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.ImportMcloudAddrResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMcloudAddrParserV2 extends AbstractJsonParser<ImportMcloudAddrResponse> {

    private static final String TAG = "ImportMcloudAddrParserV2";

    @Override
    public ImportMcloudAddrResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        ImportMcloudAddrResponse response = new ImportMcloudAddrResponse();

        if (json.has("code")) {
            // Integer.valueOf needs a valid integer string such as "0"; any other code text throws
            // NumberFormatException, which escapes parse.
            response.resultcode = Integer.valueOf(json.getString("code"));
        }
        if (json.has("summary")) {
            response.resultdesc = json.getString("summary");
        }
        if (json.has("batch")) {
            response.ccbatchid = json.getString("batch");
        }

        return response;
    }

}
