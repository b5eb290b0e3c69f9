/*
 * Builds the XML body for a paged request keyed by a sequence number. The constructor stores
 * seqNo, pageSize and pageIndex, and fmtRequestToXmlString writes them with comeFrom as named
 * child elements of one object root. Each call makes a fresh serializer and StringWriter, so the
 * instance holds no output state and can be formatted again.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 日历广场
 * */
public class CalendarSquareCalendarRequest implements IContentRequest {

	/**
	 * Read from CalendarHttpApiV1.COMEFROM once, when the instance is created, and sent as the
	 * text of a string element.
	 */
	private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	private long seqNo;
	private int pageIndex;
	private int pageSize;
	
	/**
	 * Parameters come in the order seqNo, pageSize, pageIndex, which differs from the search and
	 * detail requests that take pageIndex before pageSize.
	 */
	public CalendarSquareCalendarRequest(long seqNo, int pageSize,
			int pageIndex) {
		super();
		this.seqNo = seqNo;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}
	
	public String fmtRequestToXmlString() throws IllegalArgumentException,
	IllegalStateException, IOException {
		// The document is declared UTF-8 and standalone, and elements go out in the fixed order
		// comeFrom, seqNo, pageSize, pageIndex; endDocument closes any open tags and flushes
		// before the writer is read.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		
		// comeFrom
		serializer.startTag(null, "string").attribute("", "name", "comeFrom")
		.text(comeFrom).endTag(null, "string");
		
		// seqNo
		serializer.startTag(null, "int").attribute("", "name", "seqNo")
		.text(String.valueOf(seqNo)).endTag(null, "int");
		
		// pageSize
		serializer.startTag(null, "int").attribute("", "name", "pageSize")
		.text(String.valueOf(pageSize)).endTag(null, "int");
		// pageIndex
		serializer.startTag(null, "int").attribute("", "name", "pageIndex")
		.text(String.valueOf(pageIndex)).endTag(null, "int");
		
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}

}
