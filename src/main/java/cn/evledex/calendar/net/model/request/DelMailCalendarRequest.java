/*
 * Builds the XML body that deletes the calendar entry tied to a mid value, sending comeFrom, mid
 * and a fixed actionType of 0.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DelMailCalendarRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	
	private String mid;
	
	/**
	 * Private and with no setter, so every instance sends actionType 0; the int is turned into
	 * text only when formatting.
	 */
	private int actionType = 0;

	/**
	 * mid is stored as given and emitted as the text of a string element named mid.
	 */
	public DelMailCalendarRequest(String mid) {
		super();
		this.mid = mid;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// Elements go out in the order comeFrom as int, mid as string, then actionType as int, all
		// inside one object root.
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
		
		// actionType
		serializer.startTag(null, "int").attribute("", "name", "actionType")
				.text(String.valueOf(actionType)).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}

}
