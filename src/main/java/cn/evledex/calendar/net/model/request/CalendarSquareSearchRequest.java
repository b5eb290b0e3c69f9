/*
 * Builds the XML body for a text search, with optional paging. Both constructors store the search
 * text, but only the three-argument one sets pageIndex and pageSize; otherwise they keep the int
 * default of zero. fmtRequestToXmlString writes comeFrom and searchText as string elements and
 * adds the two paging ints only when both are non-zero.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CalendarSquareSearchRequest implements IContentRequest {

	private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	private String searchText;
	private int pageIndex;
	private int pageSize;
	
	/**
	 * Leaves pageIndex and pageSize at 0, so the formatted XML carries no paging elements.
	 */
	public CalendarSquareSearchRequest(String searchText) {
		super();
		this.searchText = searchText;
	}
	
	public CalendarSquareSearchRequest(String searchText,int pageIndex,int pageSize) {
		super();
		this.searchText = searchText;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		
	    //comeFrom
		serializer.startTag(null, "string").attribute("", "name", "comeFrom")
		.text(comeFrom).endTag(null, "string");	
		//searchText
		serializer.startTag(null, "string").attribute("", "name", "searchText")
		.text(searchText).endTag(null, "string");
		// Both values must be non-zero. For example, pageIndex 0 with pageSize 20 omits both
		// elements rather than sending just one of them.
		if (0 != pageIndex && 0 != pageSize) {
			//pageIndex
			serializer.startTag(null, "int").attribute("", "name", "pageIndex")
			.text(String.valueOf(pageIndex)).endTag(null, "int");		
			//pageSize
			serializer.startTag(null, "int").attribute("", "name", "pageSize")
			.text(String.valueOf(pageSize)).endTag(null, "int");	
		}

		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}
	
	
}
