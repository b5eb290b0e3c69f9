/*
 * Builds the XML body that asks for a message count: an "object" element holding two "int"
 * entries, comeFrom and type, in that order. Each call makes a new serializer and writer, so the
 * output always reflects the fields' current values and no state is shared between calls.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Sends comeFrom "7" and the int type, which defaults to 0. type is turned into decimal text, so 3
 * becomes "3".
 */
public class MessageCountRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    public int type = 0;

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        // String.valueOf keeps the sign, so a type of -1 goes out as "-1".
        serializer.startTag(null, "int").attribute("", "name", "type").text(String.valueOf(type)).endTag(null, "int");
        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }
}
