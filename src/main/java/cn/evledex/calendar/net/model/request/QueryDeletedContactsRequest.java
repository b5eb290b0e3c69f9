/*
 * Builds a QueryDeletedContacts request from a user number and a modification time given to the
 * constructor. The time is a long that DateFormatUtil turns into "yyyy-MM-dd HH:mm:ss" text before
 * it is written. UIN is always sent as an empty element.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.util.DateFormatUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryDeletedContactsRequest implements IContentRequest {
    private String userNumber = "";
    private long modifyTime;

    /**
     * The fields are private and set only here. Each call on one instance therefore produces the
     * same body.
     */
    public QueryDeletedContactsRequest(String userNumber, long modifyTime) {
        this.userNumber = userNumber;
        this.modifyTime = modifyTime;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "QueryDeletedContacts");
        serializer.startTag(null, "UserNumber").text(userNumber).endTag(null, "UserNumber");
        serializer.startTag(null, "ModifyTime").text(fmtModifyTime(modifyTime)).endTag(null, "ModifyTime");
        serializer.startTag(null, "UIN").text("").endTag(null, "UIN");
        serializer.endTag(null, "QueryDeletedContacts");
        serializer.endDocument();

        return writer.toString();
    }

    /**
     * The pattern gives year, month and day joined by dashes, then 24-hour time to the second. How
     * the long is read is decided by DateFormatUtil.
     */
    private String fmtModifyTime(long modifyTime) {
        return DateFormatUtil.fmtCalendarToString(modifyTime, "yyyy-MM-dd HH:mm:ss");
    }
}
