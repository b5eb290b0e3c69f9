/*
 * Builds the XML body that deletes a message by seqno, writing comeFrom and seqno as int elements
 * under an object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DelMessageRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	public String seqno = "";

	/**
	 * The seqno string replaces the empty default and is written as element text without change.
	 */
	public DelMessageRequest(String seqno) {
		super();
		this.seqno = seqno;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// The element name is the lowercase seqno, matching the field, whereas the calendar and
		// invitation requests use the spelling seqNos.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "int");

		// seqno
		serializer.startTag(null, "int").attribute("", "name", "seqno")
				.text(seqno).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}
}
