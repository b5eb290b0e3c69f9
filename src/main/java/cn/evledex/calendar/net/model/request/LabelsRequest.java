/*
 * Serializes a two-field request into an object element. Each value goes in an int child whose
 * name attribute carries the field name. The fields are public strings, so callers change them
 * before calling fmtRequestToXmlString.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LabelsRequest implements IContentRequest {
    /**
     * The constant is converted to text once, when the object is created, and later written
     * verbatim.
     */
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    /**
     * Unless a caller sets actionType, it is sent as "0".
     */
    public String actionType = "0";

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "actionType").text(actionType).endTag(null, "int");
        serializer.endTag(null, "object");
        serializer.endDocument();

        return writer.toString();
    }
}
