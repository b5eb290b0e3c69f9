/*
 * Serializes one calendar event, with an optional invitee list, into the server's XML request
 * body. Each field becomes an element whose tag gives its wire type, int or string, with a name
 * attribute for the field, all under a single object root. Invitees, when present, follow the
 * event fields as a named array of nested objects. The caller fills the public fields before
 * calling fmtRequestToXmlString, which reads them without changing them.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 添加日程请求
 *
 */
public class AddCalendarRequest implements IContentRequest {

    // --入参
    public int sendInterval;// 循环规则
    public int beforeType;// 闹钟提醒时间类型
    public List<InviteInfo> inviteInfos;// 邀请列表
    public int recMySms;// 提醒方式为短信 0 不提醒 1 提醒
    public int recMyEmail;// 提醒方式为邮件 0 不提醒 1 提醒
    public int allDay;// 全天 是否启用
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);// 调用端来源
    public String labelId = "";// 标签id
    public String startTime = "";// 开始日期
    public String endTime = "";// 结束日期
    public String calendarType = "10";// 日程类型
    public String beforeTime = "";// 闹钟提醒时间
    public String week = "";// 循环星期
    public String content = "";// 备注
    public String title = "";// 日程主题
    public String site = "";// 日程地址
    public String dateFlag = "";// 是否为循环日程 null为非循环
    public String endDateFlag = "";// 日程的循环截止类型 0 表示按次数循环 1表示按时间循环 null 非循环日程
    public String recMobile = "";// 提醒方式为短信时：phoneNumber1;phoneNumber2;……;
                                  // phoneNumber1、phoneNumber2可以是uin对应的手机号，也可以是手机邮箱；
    public String recEmail = "";// 提醒方式为邮件时：mail1;mail2;……;
                                 // mail1、mail2可以是uin对应邮箱，也可以是合作的手机邮箱
    public int enable = 1;// 是否启用
    public int specialType = 0;

    public String gid = "";
    public String dtStart = "";// 开始时间
    public String dtEnd = "";// 结束时间

    public String untilDate = "";

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        // Xml.newSerializer writes into the StringWriter, startDocument declares UTF-8 and
        // standalone, and the text is read back only after endDocument.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");

        // The tag tells the server what type to read; String fields such as comeFrom, labelId,
        // startTime, endTime and calendarType are written under int tags with their text
        // unchanged.
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "labelId").text(labelId).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(recMySms))
                .endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "recMyEmail").text(String.valueOf(recMyEmail)).endTag(
                null, "int");
        serializer.startTag(null, "int").attribute("", "name", "startTime").text(startTime).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "endTime").text(endTime).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "calendarType").text(calendarType).endTag(null, "int");
        // beforeTime is already a String, so String.valueOf returns the same text, or "null" when
        // the field is null.
        serializer.startTag(null, "int").attribute("", "name", "beforeTime").text(String.valueOf(beforeTime)).endTag(
                null, "int");
        serializer.startTag(null, "int").attribute("", "name", "beforeType").text(String.valueOf(beforeType)).endTag(
                null, "int");
        serializer.startTag(null, "int").attribute("", "name", "sendInterval").text(String.valueOf(sendInterval))
                .endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "enable").text(String.valueOf(enable)).endTag(null,
                "int");

        // String fields that are still at their "" default are written anyway, as elements with no
        // text, so every name in the list appears in every request.
        serializer.startTag(null, "string").attribute("", "name", "week").text(week).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "content").text(content).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "title").text(title).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "site").text(site).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "dateFlag").text(dateFlag).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "endDateFlag").text(endDateFlag).endTag(null,
                "string");

        serializer.startTag(null, "string").attribute("", "name", "recMobile").text(recMobile).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "recEmail").text(recEmail).endTag(null, "string");

        serializer.startTag(null, "string").attribute("", "name", "gid").text(gid).endTag(null, "string");
        serializer.startTag(null, "int").attribute("", "name", "specialType").text(String.valueOf(specialType))
                .endTag(null, "int");
        // dtStart, dtEnd and untilDate are written exactly as given; unlike the iCalendar request,
        // nothing here parses or reformats them.
        serializer.startTag(null, "string").attribute("", "name", "dtStart").text(dtStart).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "dtEnd").text(dtEnd).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "untilDate").text(untilDate).endTag(null, "string");

        serializer.startTag(null, "int").attribute("", "name", "allDay").text(String.valueOf(allDay)).endTag(null,
                "int");

        // When the list is null or empty, the inviteInfo array is left out entirely rather than
        // written as an empty array.
        if (inviteInfos != null && inviteInfos.size() != 0) {
            serializer.startTag(null, "array");
            serializer.attribute(null, "name", "inviteInfo");
            // Each invitee becomes one nested object, and its fields are written in a fixed order
            // whatever their values.
            for (InviteInfo info : inviteInfos) {
                serializer.startTag(null, "object");
                serializer.startTag(null, "string").attribute("", "name", "inviterUin").text(info.inviterUin).endTag(
                        null, "string");
                serializer.startTag(null, "string").attribute("", "name", "recEmail").text(info.recEmail).endTag(null,
                        "string");
                serializer.startTag(null, "string").attribute("", "name", "recMobile").text(info.recMobile).endTag(null,
                        "string");
                serializer.startTag(null, "int").attribute("", "name", "inviteAuth")
                        .text(String.valueOf(info.inviteAuth)).endTag(null, "int");
                serializer.startTag(null, "int").attribute("", "name", "actionType")
                        .text(String.valueOf(info.actionType)).endTag(null, "int");

                serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(info.recMySms))
                        .endTag(null, "int");
                serializer.startTag(null, "int").attribute("", "name", "recMyEmail")
                        .text(String.valueOf(info.recMyEmail)).endTag(null, "int");

                // recMySms and recMyEmail are each sent twice, once under their own names and
                // again as smsNotify and emailNotify, so both names always carry the same 0 or 1.
                serializer.startTag(null, "int").attribute("", "name", "smsNotify").text(String.valueOf(info.recMySms))
                        .endTag(null, "int");
                serializer.startTag(null, "int").attribute("", "name", "emailNotify")
                        .text(String.valueOf(info.recMyEmail)).endTag(null, "int");

                serializer.endTag(null, "object");
            }
            serializer.endTag(null, "array");
        }
        // The root is closed only after the optional array, which makes the array the last child
        // inside the object root.
        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * One invitee entry. A fresh instance sends inviteAuth 2, actionType 0, no SMS or email notice
     * and empty addresses unless the caller changes them, while inviterUin has no default.
     */
    public static class InviteInfo {
        public String inviterUin;
        // 邀请类型
        public int inviteAuth = 2;

        // 操作类型
        public int actionType = 0;
        // 是否发送短信:0否,1:是
        public int recMySms = 0;
        // 是否发送邮件:0否,1:是
        public int recMyEmail = 0;

        // 短信地址
        public String recMobile = "";
        // email地址
        public String recEmail = "";

    }
}
