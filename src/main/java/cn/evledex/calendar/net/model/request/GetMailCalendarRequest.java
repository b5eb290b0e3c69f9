/*
 * Builds the XML body for a fetch of the calendar entry tied to a mid value, writing comeFrom as
 * an int element and mid as a string element.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetMailCalendarRequest implements IContentRequest {
	
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	/**
	 * Private and set only by the constructor, so the mid sent is fixed for the life of the
	 * instance.
	 */
	private String mid;

	public GetMailCalendarRequest(String mid) {
		super();
		this.mid = mid;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// Elements are written in the order comeFrom, then mid, inside one object root, and the
		// text is returned after endDocument.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "int");

		// mid 
		serializer.startTag(null, "string").attribute("", "name", "mid")
				.text(mid).endTag(null, "string");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}

}
