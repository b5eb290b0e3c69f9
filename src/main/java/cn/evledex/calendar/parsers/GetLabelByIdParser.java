/*
 * Fills a GetLabelByIdResponse from a single-label JSON reply: status fields from the top level,
 * then the label's details from var, copying each key only when it is present. Strings, integer
 * flags and notification settings are read directly. The two timestamps are converted through
 * DateUtil with its sdf2 format, and the shareInfo array is turned into a list by GroupJsonParser
 * using the inner ShareInfoParser, which hands each object to Gson. On a normal return the
 * response always carries a share list, empty when var or shareInfo is absent.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.GetLabelByIdResponse;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;
import cn.evledex.library.util.DateUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLabelByIdParser extends AbstractJsonParser<GetLabelByIdResponse> {

    private static final String TAG = "GetLabelByIdParser";


    @Override
    public GetLabelByIdResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        GetLabelByIdResponse response = new GetLabelByIdResponse();
        List<GetLabelByIdResponse.ShareInfo> shareInfos = new ArrayList<GetLabelByIdResponse.ShareInfo>();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            // optJSONObject returns null for a var that is a string, array or other non-object,
            // which skips the detail block instead of letting getJSONObject throw.
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");
                if (jsonVar.has("seqNo")) {
                    response.seqNo = jsonVar.getString("seqNo");
                }
                if (jsonVar.has("uin")) {
                    response.uin = jsonVar.getString("uin");
                }
                if (jsonVar.has("operatorUin")) {
                    response.operatorUin = jsonVar.getString("operatorUin");
                }
                if (jsonVar.has("trueName")) {
                    response.trueName = jsonVar.getString("trueName");
                }
                if (jsonVar.has("labelName")) {
                    response.labelName = jsonVar.getString("labelName");
                }
                if (jsonVar.has("description")) {
                    response.description = jsonVar.getString("description");
                }
                if (jsonVar.has("color")) {
                    response.color = jsonVar.getString("color");
                }
                if (jsonVar.has("isShare")) {
                    // isShare and isPublic, like calendarCount and the notify flags below, are
                    // read with getInt, so a non-numeric value throws JSONException out of parse.
                    response.isShare = jsonVar.getInt("isShare");
                }
                if (jsonVar.has("isPublic")) {
                    response.isPublic = jsonVar.getInt("isPublic");
                }
                if (jsonVar.has("author")) {
                    response.author = jsonVar.getString("author");
                }
                if (jsonVar.has("calendarCount")) {
                    response.calendarCount = jsonVar.getInt("calendarCount");
                }

                // The six notify settings pair SMS and email for new, updated and deleted
                // calendars; each is copied only when its key exists, otherwise the response keeps
                // its default.
                if (jsonVar.has("newCalendarSmsNotify")) {
                    response.newCalendarSmsNotify = jsonVar.getInt("newCalendarSmsNotify");
                }
                if (jsonVar.has("newCalendarEmailNotify")) {
                    response.newCalendarEmailNotify = jsonVar.getInt("newCalendarEmailNotify");
                }
                if (jsonVar.has("updateCalendarSmsNotify")) {
                    response.updateCalendarSmsNotify = jsonVar.getInt("updateCalendarSmsNotify");
                }
                if (jsonVar.has("updateCalendarEmailNotify")) {
                    response.updateCalendarEmailNotify = jsonVar.getInt("updateCalendarEmailNotify");
                }
                if (jsonVar.has("deleteCalendarSmsNotify")) {
                    response.deleteCalendarSmsNotify = jsonVar.getInt("deleteCalendarSmsNotify");
                }
                if (jsonVar.has("deleteCalendarEmailNotify")) {
                    response.deleteCalendarEmailNotify = jsonVar.getInt("deleteCalendarEmailNotify");
                }

                if (jsonVar.has("createTime")) {

                    // createTime and modifyTime both go through the same DateUtil.sdf2 format, so
                    // both strings from the server must follow that one pattern.
                    response.createTime = DateUtil.fmtStringToTimeMills(jsonVar.getString("createTime"), DateUtil.sdf2);
                }

                if (jsonVar.has("modifyTime")) {
                    response.modifyTime = DateUtil.fmtStringToTimeMills(jsonVar.getString("modifyTime"), DateUtil.sdf2);
                }
                if (jsonVar.has("shareInfo")) {
                    // getJSONArray throws JSONException if shareInfo exists but is not an array;
                    // otherwise the parsed list is appended to shareInfos.
                    shareInfos.addAll(new GroupJsonParser<GetLabelByIdResponse.ShareInfo>(new ShareInfoParser()).parse(jsonVar.getJSONArray("shareInfo")));
                }
            }
        }
        if (shareInfos != null) {
            // Assigned outside the var checks, so the response gets an empty list, not null, when
            // var or shareInfo is missing.
            response.shareInfo = shareInfos;
        }

        return response;
    }

    /**
     * 共享信息解析
     */
    private class ShareInfoParser extends AbstractJsonParser<GetLabelByIdResponse.ShareInfo> {

        @Override
        public GetLabelByIdResponse.ShareInfo parse(Object object) throws JSONException {
            JSONObject response = (JSONObject) object;
            GetLabelByIdResponse.ShareInfo info = new GetLabelByIdResponse.ShareInfo();

            Gson gson = new Gson();
            // The empty ShareInfo created above is replaced; Gson builds the object from the
            // element's JSON text, so the mapping follows ShareInfo's declared fields.
            info = gson.fromJson(response.toString(), GetLabelByIdResponse.ShareInfo.class);

            return info;
        }
    }
}
