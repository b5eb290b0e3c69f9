/*
 * Builds the XML body of a request that asks for the details of several schedules at once. The
 * constructor takes a label gid and a list of schedule gids. fmtRequestToXmlString joins the gids
 * into one comma-separated string and writes it, with comeFrom, as typed child elements of an
 * object root. The stored labelGid is never written into the XML.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 批量获取日程详情请求
 *
 */
public class SyncScheduleDetailFetchBatchRequest implements IContentRequest {
    /**
     * Public and mutable, so a caller can change it before serialising. It is sent as the text of
     * an int element named comeFrom.
     */
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);//此处写死为7

    private String labelGid; // 分类的gid
    private List<String> gidArray; // 日程gid列表

    /**
     * Stores the list reference as given. The list must not be null, because fmtRequestToXmlString
     * iterates over it.
     */
    public SyncScheduleDetailFetchBatchRequest(String labelGid, List<String> gidArray){
        this.labelGid = labelGid;
        this.gidArray = gidArray;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException,
            IllegalStateException, IOException {

        // The list size is only the builder's starting capacity. The builder grows as gids and
        // commas are appended.
        StringBuilder gidArrayStr = new StringBuilder(gidArray.size());
        for (String gid : gidArray) {
            gidArrayStr.append(gid).append(",");
        }
        String gids = gidArrayStr.toString();
        // Each gid is followed by a comma, so one trailing comma is trimmed. For example,
        // ["a","b"] becomes "a,b," and then "a,b". An empty list yields "", which has no comma to
        // trim, so an empty gids element is written.
        if(gids.endsWith(",")){
            gids = gids.substring(0, gids.length() - 1);
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        serializer.startTag(null, "string").attribute("", "name", "gids").text(gids).endTag(null, "string");
        serializer.endTag(null, "object");
        serializer.endDocument();

        return writer.toString();
    }
}
