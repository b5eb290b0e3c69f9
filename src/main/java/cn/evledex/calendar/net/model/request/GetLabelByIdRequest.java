/*
 * Builds the XML body for a fetch of one label by id, writing comeFrom and labelId as int elements
 * under an object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetLabelByIdRequest implements IContentRequest {

	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	public String labelId = "";

	/**
	 * The id stays a String and is written unchanged; for example, "3" becomes an int element
	 * named labelId with text 3.
	 */
	public GetLabelByIdRequest(String labelId) {
		super();
		this.labelId = labelId;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// Every call creates its own serializer and writer, so the result reflects the public
		// fields as they are at call time.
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
