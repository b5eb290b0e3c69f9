/*
 * Turns one MailEvent into the XML body for saving a calendar entry built from a mail. The
 * constructor keeps the event, and fmtRequestToXmlString reads its getters only when it is called,
 * so changes made to the event before then show up in the output. Text fields are copied as they
 * are, the start and end millisecond values are split into date and time strings through DateUtil,
 * and the numeric flags become decimal text. Everything goes into one "object" element, which is
 * written to an in-memory writer and returned as a string.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.library.util.DateUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PutMailCalendarRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

    /**
     * The constructor stores this reference without copying it, and there is no setter, so sending
     * a different event means building a new request.
     */
    private MailEvent mMailEvent;

    /**
     * mailEvent must not be null, because fmtRequestToXmlString calls its getters without a check.
     */
    public PutMailCalendarRequest(MailEvent mailEvent) {
        this.mMailEvent = mailEvent;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        // mid, title and content go in as "string" elements, and the serializer escapes markup
        // characters such as < and & in their text.
        serializer.startTag(null, "string").attribute("", "name", "mid").text(mMailEvent.getMid()).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "title").text(mMailEvent.getTitle()).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "content").text(mMailEvent.getContent()).endTag(null, "string");

        // Start and end are each sent as a date part and a time part. A time of 9:05 becomes
        // "0905", with a leading zero and no separator. An event that crosses midnight gets
        // differing dateFlag and endDateFlag.
        String dateFlag = DateUtil.fmtTimeMillsToString(mMailEvent.getDtStart(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
        // Both dates use the same pattern. An event from 23:30 one day to 00:30 the next therefore
        // gets two different date strings, with startTime "2330" numerically above endTime "0030".
        String endDateFlag = DateUtil.fmtTimeMillsToString(mMailEvent.getDtEnd(), DateUtil.getSimpleDateFormat("yyyy-MM-dd"));
        String startTime = DateUtil.fmtTimeMillsToString(mMailEvent.getDtStart(), DateUtil.getSimpleDateFormat("HHmm"));
        String endTime = DateUtil.fmtTimeMillsToString(mMailEvent.getDtEnd(), DateUtil.getSimpleDateFormat("HHmm"));

        serializer.startTag(null, "string").attribute("", "name", "dateFlag").text(dateFlag).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "endDateFlag").text(endDateFlag).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "startTime").text(startTime).endTag(null, "string");
        serializer.startTag(null, "string").attribute("", "name", "endTime").text(endTime).endTag(null, "string");

        // The flag getters are turned to text with String.valueOf. getRecMobile is written as it
        // is.
        serializer.startTag(null, "int").attribute("", "name", "enable").text(String.valueOf(mMailEvent.getEnable())).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(mMailEvent.getRecMySms())).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "recMyEmail").text(String.valueOf(mMailEvent.getRecMyEmail())).endTag(null, "int");
        serializer.startTag(null, "string").attribute("", "name", "recMobile").text(mMailEvent.getRecMobile()).endTag(null, "string");
        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }

}
