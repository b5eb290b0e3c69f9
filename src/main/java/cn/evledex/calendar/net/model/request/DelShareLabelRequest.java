/*
 * Builds the XML body that removes a shared label, writing comeFrom as a string element and
 * labelId as an int element.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DelShareLabelRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	public String labelId = "";

	/**
	 * labelId is kept as text and written as is; for example, "15" yields an int element named
	 * labelId with text 15.
	 */
	public DelShareLabelRequest(String labelId) {
		super();
		this.labelId = labelId;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// A new StringWriter is used for each call, so the returned XML holds only this request
		// and begins with the UTF-8 standalone declaration.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom
		serializer.startTag(null, "string").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "string");

		// labelId
		serializer.startTag(null, "int").attribute("", "name", "labelId")
				.text(labelId).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}
}
