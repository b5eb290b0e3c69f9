/*
 * Serializes a paged message-list query: an "object" with comeFrom, pageIndex, type and pageSize
 * entries, all tagged "int" and written in that order. The caller picks the page in the
 * constructor and may change pageSize afterward, because fmtRequestToXmlString reads the fields
 * only when it runs.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.data.Constants;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class MessageListRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    /**
     * The initializer 1 is always replaced by the constructor argument, so callers supply the page
     * number themselves.
     */
    public int pageIndex = 1;
    public int pageSize = Constants.PAGE_SIZE;

    /**
     * pageIndex defaults to 1, so the first page is numbered 1, not 0. pageSize comes from
     * Constants.PAGE_SIZE unless the public field is changed.
     */
    public MessageListRequest(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        // pageIndex is written as plain decimal, so page 3 goes out as "3", and an index of 0 is
        // sent unchanged.
        serializer.startTag(null, "int").attribute("", "name", "pageIndex").text(String.valueOf(pageIndex)).endTag(null, "int");
        // type is fixed at 0 here, unlike MessageCountRequest where it is a field.
        serializer.startTag(null, "int").attribute("", "name", "type").text(String.valueOf(0)).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "pageSize").text(String.valueOf(pageSize)).endTag(null, "int");
        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }
}
