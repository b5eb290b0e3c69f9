/*
 * Serializes a request for one message's detail as an "object" with comeFrom and messageId
 * entries, both tagged "int". The constructor stores the id, and fmtRequestToXmlString writes the
 * fields as they stand when it is called into a fresh in-memory writer, then returns the whole
 * document as a string.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class MessageDetailRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    /**
     * The "" initializer is overwritten by the constructor, the only one declared, so it never
     * survives construction.
     */
    public String messageId = "";

    /**
     * messageId goes verbatim into an element typed "int". Any non-digit characters in it are sent
     * as they are.
     */
    public MessageDetailRequest(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "messageId").text(messageId).endTag(null, "int");
        serializer.endTag(null, "object");
        serializer.endDocument();

        return writer.toString();
    }
}
