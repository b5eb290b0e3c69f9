/*
 * Builds the XML body for a fetch by a list of sequence numbers, with comeFrom as an int element
 * and the seqnos text as a string element.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetDelCalendarListRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	public String seqnos = "";


	/**
	 * The field is spelled seqnos, but the element name written is seqNos, so renaming the field
	 * does not change the XML.
	 */
	public GetDelCalendarListRequest(String seqnos) {
		super();
		
		this.seqnos = seqnos;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// The seqnos text passes through unparsed, so its separator format is whatever the caller
		// built.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "int");

		// seqNos
		serializer.startTag(null, "string").attribute("", "name", "seqNos")
				.text(seqnos).endTag(null, "string");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}

}
