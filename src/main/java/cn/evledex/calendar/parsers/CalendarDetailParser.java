/*
 * Parses a calendar detail reply into a CalendarDetailResponse holding code and summary, one
 * CalendarDetailVar of event fields, a list of invite entries and a list of share entries. The
 * nested var object is read field by field by the inner CalendarDetailVarParser, while the
 * inviteInfo and shareInfos arrays go through GroupJsonParser with element parsers that hand each
 * object's text to Gson. Missing keys are skipped, so the response always carries a detail object
 * and both lists, empty when the server sent nothing. Type mismatches raised by getInt or
 * getJSONArray are not caught and reach the caller as JSONException.
 */
package cn.evledex.calendar.parsers;

import android.util.Log;

import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse.CalendarDetailVar;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse.InviteInfoVar;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse.ShareInfo;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历详情 解析器
 * 
 */
public class CalendarDetailParser extends
        AbstractJsonParser<CalendarDetailResponse> {

    private static final String TAG = "CalendarDetailParser";

    @Override
    public CalendarDetailResponse parse(Object object) throws JSONException {
        JSONObject jsonObject = (JSONObject) object;
        // Logs the whole reply at info level under its own tag before any field is read.
        Log.i("hjmm", "json:" + jsonObject.toString());

        // The detail object and lists are created before parsing so the response is filled with
        // empty values when var is absent or not an object.
        CalendarDetailResponse calendarDetailResponse = new CalendarDetailResponse();
        CalendarDetailVar calendarDetailVar = new CalendarDetailVar();
        List<InviteInfoVar> invList = new ArrayList<InviteInfoVar>();
        List<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
        if (jsonObject.has("code")) {
            calendarDetailResponse.code = jsonObject.getString("code");
        }
        if (jsonObject.has("summary")) {
            calendarDetailResponse.summary = jsonObject.getString("summary");
        }

        if (jsonObject.has("var") && jsonObject.optJSONObject("var") != null) {
            JSONObject varJsnobj = jsonObject.getJSONObject("var");
            // The nested parser returns a new CalendarDetailVar, replacing the placeholder made
            // above.
            calendarDetailVar = new CalendarDetailVarParser().parse(varJsnobj);
            // inviteInfo must be a JSON array when present; any other value makes getJSONArray
            // throw and the whole parse fails.
            if (varJsnobj.has("inviteInfo")) {
                invList.addAll(new GroupJsonParser<InviteInfoVar>(
                        new InviteInfoVarParser()).parse(varJsnobj
                        .getJSONArray("inviteInfo")));
            }
            // Same rule for shareInfos, whose entries go into the separate shareInfo list of the
            // response.
            if (varJsnobj.has("shareInfos")) {
                shareInfos
                        .addAll(new GroupJsonParser<ShareInfo>(
                                new ShareInfoParser()).parse(varJsnobj
                                .getJSONArray("shareInfos")));
            }
        }
        // Each of these values is non-null at this point, so the response always receives them.
        if (calendarDetailVar != null) {
            calendarDetailResponse.calendarDetailVar = calendarDetailVar;
        }

        if (invList != null) {
            calendarDetailResponse.vars = invList;
        }
        if (shareInfos != null) {
            calendarDetailResponse.shareInfo = shareInfos;
        }
        return calendarDetailResponse;
    }

    /**
     * Copies each known key of the var object into a new CalendarDetailVar, leaving fields for
     * absent keys at whatever CalendarDetailVar starts with. Flags, reminder switches and counts
     * are read with getInt and the rest with getString, so a flag sent as text that is not a
     * number throws JSONException.
     */
    private class CalendarDetailVarParser extends
            AbstractJsonParser<CalendarDetailVar> {

        @Override
        public CalendarDetailVar parse(Object object) throws JSONException {
            JSONObject jsonObject = (JSONObject) object;
            CalendarDetailVar calendarDetailVar = new CalendarDetailVar();

            if (jsonObject.has("seqNo")) {
                calendarDetailVar.seqNo = jsonObject.getString("seqNo");
            }
            // isInvitedCalendar, isSharedCalendar and isSubCalendar are ints, stored as given
            // without mapping to booleans.
            if (jsonObject.has("isInvitedCalendar")) {
                calendarDetailVar.isInvitedCalendar = jsonObject
                        .getInt("isInvitedCalendar");
            }
            if (jsonObject.has("isSharedCalendar")) {
                calendarDetailVar.isSharedCalendar = jsonObject
                        .getInt("isSharedCalendar");
            }
            if (jsonObject.has("isSubCalendar")) {
                calendarDetailVar.isSubCalendar = jsonObject
                        .getInt("isSubCalendar");
            }
            if (jsonObject.has("labelId")) {
                calendarDetailVar.labelId = jsonObject.getString("labelId");
            }
            if (jsonObject.has("labelName")) {
                calendarDetailVar.labelName = jsonObject.getString("labelName");
            }
            if (jsonObject.has("color")) {
                calendarDetailVar.color = jsonObject.getString("color");
            }
            if (jsonObject.has("uin")) {
                calendarDetailVar.uin = jsonObject.getString("uin");
            }
            if (jsonObject.has("operatorUin")) {
                calendarDetailVar.operatorUin = jsonObject
                        .getString("operatorUin");
            }
            if (jsonObject.has("trueName")) {
                calendarDetailVar.trueName = jsonObject.getString("trueName");
            }
            if (jsonObject.has("serviceId")) {
                calendarDetailVar.serviceId = jsonObject.getString("serviceId");
            }
            if (jsonObject.has("spsId")) {
                calendarDetailVar.spsId = jsonObject.getString("spsId");
            }
            if (jsonObject.has("title")) {
                calendarDetailVar.title = jsonObject.getString("title");
            }
            if (jsonObject.has("content")) {
                calendarDetailVar.content = jsonObject.getString("content");
            }
            if (jsonObject.has("site")) {
                calendarDetailVar.site = jsonObject.getString("site");
            }
            // dtStart and dtEnd are kept as the server's strings here; no conversion to
            // milliseconds happens in this parser.
            if (jsonObject.has("dtStart")) {
                calendarDetailVar.dtStart = jsonObject.getString("dtStart");
            }
            if (jsonObject.has("dtEnd")) {
                calendarDetailVar.dtEnd = jsonObject.getString("dtEnd");
            }
            if (jsonObject.has("dateDescript")) {
                calendarDetailVar.dateDescript = jsonObject
                        .getString("dateDescript");
            }
            if (jsonObject.has("status")) {
                calendarDetailVar.status = jsonObject.getString("status");
            }
            if (jsonObject.has("recMySms")) {
                calendarDetailVar.recMySms = jsonObject.getInt("recMySms");
            }
            if (jsonObject.has("recMyEmail")) {
                calendarDetailVar.recMyEmail = jsonObject.getInt("recMyEmail");
            }
            if (jsonObject.has("recMobile")) {
                calendarDetailVar.recMobile = jsonObject.getString("recMobile");
            }
            if (jsonObject.has("recEmail")) {
                calendarDetailVar.recEmail = jsonObject.getString("recEmail");
            }
            if (jsonObject.has("enable")) {
                calendarDetailVar.enable = jsonObject.getInt("enable");
            }
            if (jsonObject.has("comeFrom")) {
                calendarDetailVar.comeFrom = jsonObject.getString("comeFrom");
            }
            if (jsonObject.has("calendarType")) {
                calendarDetailVar.calendarType = jsonObject
                        .getString("calendarType");
            }
            // dateFlag and endDateFlag are stored as separate strings beside dtStart and dtEnd;
            // MailEvent combines fields of these names with times, but this parser leaves them
            // uncombined.
            if (jsonObject.has("dateFlag")) {
                calendarDetailVar.dateFlag = jsonObject.getString("dateFlag");
            }
            if (jsonObject.has("endDateFlag")) {
                calendarDetailVar.endDateFlag = jsonObject
                        .getString("endDateFlag");
            }
            if (jsonObject.has("nextSendDate")) {
                calendarDetailVar.nextSendDate = jsonObject
                        .getString("nextSendDate");
            }
            // Reminder timing fields mix types: beforeType and sendInterval are ints while
            // sendTime, beforeTime and eachTime stay strings.
            if (jsonObject.has("sendTime")) {
                calendarDetailVar.sendTime = jsonObject.getString("sendTime");
            }
            if (jsonObject.has("beforeType")) {
                calendarDetailVar.beforeType = jsonObject.getInt("beforeType");
            }
            if (jsonObject.has("beforeTime")) {
                calendarDetailVar.beforeTime = jsonObject.getString("beforeTime");
            }
            if (jsonObject.has("sendInterval")) {
                calendarDetailVar.sendInterval = jsonObject
                        .getInt("sendInterval");
            }
            if (jsonObject.has("eachTime")) {
                calendarDetailVar.eachTime = jsonObject.getString("eachTime");
            }
            // modifyTime stays a string here, unlike AddCalendarParser, which turns its modifyTime
            // into milliseconds.
            if (jsonObject.has("modifyTime")) {
                calendarDetailVar.modifyTime = jsonObject
                        .getString("modifyTime");
            }
            if (jsonObject.has("gid")) {
                calendarDetailVar.gid = jsonObject.getString("gid");
            }
            if (jsonObject.has("allDay")) {
                calendarDetailVar.allDay = jsonObject.getInt("allDay");
            }
            if (jsonObject.has("specialType")) {
                calendarDetailVar.specialType = jsonObject
                        .getInt("specialType");
            }
            // Keys absent from the object leave the matching fields untouched, so the caller
            // cannot tell an absent key from a default value.
            return calendarDetailVar;
        }

    }

    /**
     * Maps one shareInfos entry to ShareInfo by serializing the JSONObject back to text and
     * letting Gson bind keys to fields of the same name.
     */
    private class ShareInfoParser extends AbstractJsonParser<ShareInfo> {

        @Override
        public ShareInfo parse(Object object) throws JSONException {
            JSONObject jsonObject = (JSONObject) object;
            ShareInfo shareInfo = new ShareInfo();
            Gson gson = new Gson();

            // Gson throws its own runtime exception, not JSONException, when a value does not fit
            // the field type, and that exception is not caught in this parser.
            shareInfo = gson.fromJson(jsonObject.toString(), ShareInfo.class);

            return shareInfo;
        }

    }

    /**
     * Same Gson round trip for one inviteInfo entry, producing an InviteInfoVar.
     */
    private class InviteInfoVarParser extends
            AbstractJsonParser<InviteInfoVar> {

        @Override
        public InviteInfoVar parse(Object object) throws JSONException {
            JSONObject jsonObject = (JSONObject) object;
            InviteInfoVar inviteInfoVar = new InviteInfoVar();
            Gson gson = new Gson();

            // Keys with no matching field in InviteInfoVar are ignored by Gson, and fields with no
            // matching key keep their initial values.
            inviteInfoVar = gson.fromJson(jsonObject.toString(),
                    InviteInfoVar.class);

            return inviteInfoVar;
        }

    }
}
