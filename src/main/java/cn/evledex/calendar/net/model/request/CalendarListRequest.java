/*
 * Builds the XML body for fetching one page of the event list. The constructor chooses the page,
 * the page size defaults to Constants.CALENDAR_LIST_PAGE_SIZE, and fmtRequestToXmlString writes
 * the source, page, size and action under a single object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.data.Constants;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取日程列表请求
 * 
 *
 */
public class CalendarListRequest implements IContentRequest
{
    /** 调用端来源 */
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

    /** 获取列表的页码 */
    public int pageIndex = 1;

    /** 每页获取的日程条数 */
    public int pageSize = Constants.CALENDAR_LIST_PAGE_SIZE;

    /**
     * Sent as the actionType element; it defaults to "all" and can be changed before
     * fmtRequestToXmlString is called.
     */
    public String actionType = "all";

    /**
     * @param pageIndex
     *            获取日程列表的页码
     */
    public CalendarListRequest(int pageIndex)
    {
        // The page number is stored as given and replaces the field default of 1; zero or negative
        // values are not rejected here.
        this.pageIndex = pageIndex;
    }

    /**
     * 将该类转换为xml格式的数据
     */
    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");

        // Here comeFrom is written under a string tag, while actionType below is written as text
        // under an int tag.
        serializer.startTag(null, "string").attribute("", "name", "comeFrom")
                .text(comeFrom).endTag(null, "string");
        serializer.startTag(null, "int").attribute("", "name", "pageIndex")
                .text(String.valueOf(pageIndex)).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "pageSize")
                .text(String.valueOf(pageSize)).endTag(null, "int");

        // actionType is inserted as its text, so the default sends the element with the text
        // "all".
        serializer.startTag(null, "int").attribute("", "name", "actionType")
                .text(actionType).endTag(null, "int");

        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }

}
