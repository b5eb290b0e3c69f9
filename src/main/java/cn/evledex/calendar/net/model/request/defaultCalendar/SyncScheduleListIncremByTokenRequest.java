/*
 * Builds the XML body of a request that fetches schedule changes since a sync token. The
 * constructor keeps the label gid and the token only when they are non-empty.
 * fmtRequestToXmlString then writes them, together with comeFrom and fixed paging values, as
 * name-attributed elements under an object root.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;
import cn.evledex.library.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 同步增量获取日程列表
 */
public class SyncScheduleListIncremByTokenRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

    /**
     * Starts as "" rather than null, so the emptiness checks and the text writes in this class can
     * rely on a string being present.
     */
    private String labelGid = ""; // 标记ID
    private String syncToken = "";

    /**
     * 一次性拉取同步增量日程列表
     *
     * @param labelGid -
     */
    public SyncScheduleListIncremByTokenRequest(String labelGid, String syncToken) {
        // A null or empty argument leaves the "" default in place instead of storing null.
        if (!StringUtil.isNullOrEmpty(labelGid)) {
            this.labelGid = labelGid;
        }
        if (!StringUtil.isNullOrEmpty(syncToken)) {
            this.syncToken = syncToken;
        }
    }


    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException,
            IllegalStateException, IOException {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        // The labelGid element is omitted entirely when no label was given, so the request then
        // carries no label filter element.
        if (!StringUtil.isNullOrEmpty(labelGid)) {
            serializer.startTag(null, "string").attribute("", "name", "labelGid").text(labelGid).endTag(null, "string");
        }
        // Paging is fixed here rather than taken from the caller: isPage is always "1" and
        // pageSize is always "60", and no page index is sent. Both are written as string elements.
        serializer.startTag(null, "string").attribute("", "name", "isPage").text("1").endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "pageSize").text("60").endTag(null, "string");
        // Written unconditionally. With no token it becomes an empty syncToken element rather than
        // being left out.
        serializer.startTag(null, "string").attribute("", "name", "syncToken").text(syncToken).endTag(null, "string");
        serializer.endTag(null, "object");
        serializer.endDocument();

        return writer.toString();
    }
}
