/*
 * Builds the XML body for a lookup by uin, writing comeFrom as an int element and uin as a string
 * element under an object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetBlackWhiteItemRequest implements IContentRequest {

	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	/**
	 * Public and empty at first; the constructor replaces it, and any later assignment made before
	 * formatting changes what is sent.
	 */
	public String uin = "";

	public GetBlackWhiteItemRequest(String uin) {
		super();
		this.uin = uin;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// Output is built fresh on every call from the current field values, so the request object
		// can be formatted more than once.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "int");

		// uin
		serializer.startTag(null, "string").attribute("", "name", "uin")
				.text(uin).endTag(null, "string");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}
}
