/*
 * Builds the XML body that asks for the entries of one label, page by page. The constructor stores
 * labelId, pageIndex and pageSize, while the start date is a fixed string set when the field is
 * initialised. fmtRequestToXmlString emits comeFrom, startDate, includeLabels, pageIndex and
 * pageSize in that order under an object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CalendarSquareShceduleDetailRequest implements IContentRequest {

	/**
	 * Converted to decimal text and sent under the name includeLabels rather than labelId; for
	 * example, 42 becomes the text 42.
	 */
	private int labelId;
	/**
	 * Sent as the startDate element; no constructor or setter changes it, unlike the schedule
	 * request that formats the current time.
	 */
	private String defaultStartDate = "2013-11-01";
	private int pageIndex;
	private int pageSize;
	private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	
	public CalendarSquareShceduleDetailRequest(int labelId, int pageIndex,
			int pageSize) {
		super();
		this.labelId = labelId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// comeFrom is held as a String but written inside an int element, and labelId goes out
		// inside a string element, so the tag names, not the Java field types, set the declared
		// types.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		
	    //comeFrom
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
		.text(comeFrom).endTag(null, "int");
	    //defaultStartDate
		serializer.startTag(null, "string").attribute("", "name", "startDate")
		.text(defaultStartDate).endTag(null, "string");
		//labelId
		serializer.startTag(null, "string").attribute("", "name", "includeLabels")
		.text(String.valueOf(labelId)).endTag(null, "string");	
		
		//pageIndex
		serializer.startTag(null, "int").attribute("", "name", "pageIndex")
		.text(String.valueOf(pageIndex)).endTag(null, "int");	
		//pageSize
		serializer.startTag(null, "int").attribute("", "name", "pageSize")
		.text(String.valueOf(pageSize)).endTag(null, "int");	
		
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}
	

}
