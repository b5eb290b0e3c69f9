/*
 * Produces the XML body for deleting calendars or schedules by gid. The constructor joins the gid
 * list into one comma-separated string once. fmtRequestToXmlString() sends that string as a single
 * gid element next to the comeFrom constant.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CalendarOrScheduleDeleteRequest implements IContentRequest {
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    /**
     * Comma-joined gids built in the constructor. It is empty when the list was null or empty.
     */
    private String mGidArrayStr;

    /**
     * 构造器
     * 
     * @param gids
     *            日程gid列表
     */
    public CalendarOrScheduleDeleteRequest(List<String> gids) {
        mGidArrayStr = buildGidArray(gids);
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException,
            IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");

        serializer.startTag(null, "int");
        serializer.attribute("", "name", "comeFrom");
        serializer.text(comeFrom);
        serializer.endTag(null, "int");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "gid");
        serializer.text(mGidArrayStr);
        serializer.endTag(null, "string");

        serializer.endTag(null, "object");

        serializer.endDocument();

        return writer.toString();
    }

    /**
     * 构建以逗号隔开的日程gid组
     */
    private String buildGidArray(List<String> gids) {
        // Joins by appending each gid plus a comma, then cutting the last comma: ["a", "b"] gives
        // "a,b," and then "a,b". A null element is appended as the text null, and duplicates are
        // kept.
        String gidArray = "";
        // Null and empty lists both give the empty string, so the body then carries an empty gid
        // value.
        if (gids == null || gids.size() == 0) {
            return gidArray;
        }
        StringBuffer sb = new StringBuffer();
        for (String gid : gids) {
            sb.append(gid).append(",");
        }

        String str = sb.toString();
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        gidArray = str;
        return gidArray;
    }
}
