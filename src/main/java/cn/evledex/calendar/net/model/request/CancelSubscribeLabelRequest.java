/*
 * Builds the XML body that ends the subscription to one label, with comeFrom and labelId both
 * written as int elements under an object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CancelSubscribeLabelRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	/**
	 * 日历标签id
	 */
	public String labelId = "";

	
	/**
	 * The labelId text is sent as given inside an int element; for example, "12" yields an int
	 * element named labelId with text 12.
	 */
	public CancelSubscribeLabelRequest(String labelId) {
		super();
		this.labelId = labelId;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// Each call builds a new serializer and writer, so repeated calls return equal strings as
		// long as the public fields are not changed in between.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom 
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "int");
		
		// labelId
		serializer.startTag(null, "int").attribute("", "name", "labelId")
				.text(labelId).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}

}
