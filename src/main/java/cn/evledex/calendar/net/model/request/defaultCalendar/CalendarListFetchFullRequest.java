/*
 * Produces the XML body for fetching the calendar list of one label type. The constructor reduces
 * the LabelType to its string value. fmtRequestToXmlString() then writes comeFrom and, when that
 * value is present, a type element, both inside one object element.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.defaultCalendar.LabelType;
import cn.evledex.calendar.net.model.request.IContentRequest;
import cn.evledex.library.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取日历列表请求
 */
public class CalendarListFetchFullRequest implements IContentRequest {

	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	/**
	 * 类型
	 */
	private String type;
	
	/**
	 * 构造器
	 * @param labelType 日历类型
	 */
	public CalendarListFetchFullRequest(LabelType labelType) {
		// labelType must not be null, since getValue() is called on it straight away. Only the
		// resulting string is kept.
		this.type = labelType.getValue();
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

        // A null or empty type drops the element entirely instead of sending an empty int, so the
        // body then holds only comeFrom.
        if (!StringUtil.isNullOrEmpty(type)) {
            serializer.startTag(null, "int");
        	serializer.attribute("", "name", "type");
        	serializer.text(type);
        	serializer.endTag(null, "int");
        }

        serializer.endTag(null, "object");

        serializer.endDocument();

        return writer.toString();
    }
}
