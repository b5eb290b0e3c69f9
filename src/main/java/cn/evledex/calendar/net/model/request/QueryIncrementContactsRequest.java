/*
 * Builds one page of an incremental contacts query. It sends the user number, the formatted
 * modification time, a fixed QueryType "2", and a Start/End pair. End is always start plus
 * QUERY_SIZE. Because start is fixed by the constructor, another page needs a new instance.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.util.DateFormatUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryIncrementContactsRequest implements IContentRequest {
    /**
     * This is the width of the range written in each request, public so that code outside the
     * class can read it.
     */
    public static final int QUERY_SIZE = 100;

    private static final String QUERY_TYPE = "2";

    private String userNumber = "";
    private long modifyTime;
    private int start;

    public QueryIncrementContactsRequest(String userNumber, long modifyTime, int start) {
        this.userNumber = userNumber;
        this.modifyTime = modifyTime;
        this.start = start;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "QueryIncrementContacts");
        serializer.startTag(null, "UserNumber").text(userNumber).endTag(null, "UserNumber");
        serializer.startTag(null, "ModifyTime").text(fmtModifyTime(modifyTime)).endTag(null, "ModifyTime");
        serializer.startTag(null, "QueryType").text(QUERY_TYPE).endTag(null, "QueryType");
        serializer.startTag(null, "Start").text(String.valueOf(start)).endTag(null, "Start");
        // For example, start 0 gives End 100 and start 100 gives End 200. A start within 100 of
        // Integer.MAX_VALUE wraps the sum to a negative End.
        serializer.startTag(null, "End").text(String.valueOf(start + QUERY_SIZE)).endTag(null, "End");
        serializer.endTag(null, "QueryIncrementContacts");
        serializer.endDocument();

        return writer.toString();
    }

    /**
     * This uses the same pattern as the deleted-contacts request, so both send the time in one
     * format.
     */
    private String fmtModifyTime(long modifyTime) {
        return DateFormatUtil.fmtCalendarToString(modifyTime, "yyyy-MM-dd HH:mm:ss");
    }
}
