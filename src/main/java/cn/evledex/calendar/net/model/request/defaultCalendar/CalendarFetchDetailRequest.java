/*
 * Produces the XML body that asks for one calendar's details: a single object element holding the
 * int comeFrom constant and the string gid given to the constructor.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取日历详情请求
 */
public class CalendarFetchDetailRequest implements IContentRequest {

	/**
	 * Public and non-final, so a caller may replace the client value before serialising. By
	 * default it is CalendarHttpApiV1.COMEFROM as text.
	 */
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	private String gid;
	
	/**
	 * 构造器
	 * @param gid 日历gid
	 */
	public CalendarFetchDetailRequest(String gid) {
		this.gid = gid;
	}
	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Each call builds a fresh serializer and writer, so the method can be called more than
		// once and returns the same text while the fields are unchanged.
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
        serializer.text(gid);
        serializer.endTag(null, "string");
		  
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}

}
