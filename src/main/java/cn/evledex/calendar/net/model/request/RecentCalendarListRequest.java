/*
 * Serializes a query for calendar entries in a date range: an "object" with comeFrom, startDate
 * and endDate, each tagged "string". The constructor takes both bounds, and fmtRequestToXmlString
 * writes them together with the current comeFrom into a fresh writer on every call.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class RecentCalendarListRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    /**
     * The "" initializers never survive, because the only constructor assigns both dates, and
     * nothing here checks their format or that the start comes before the end.
     */
    public String startDate = "";
    public String endDate = "";

    public RecentCalendarListRequest(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        // A new StringWriter per call means the returned string holds only this request.
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        // comeFrom goes out as a "string" element here, while the other object requests send it as
        // "int". startDate and endDate are passed through without formatting.
        serializer.startTag(null, "string").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "startDate").text(startDate).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "endDate").text(endDate).endTag(null, "string");
        serializer.endTag(null, "object");
        serializer.endDocument();

        return writer.toString();
    }

}
