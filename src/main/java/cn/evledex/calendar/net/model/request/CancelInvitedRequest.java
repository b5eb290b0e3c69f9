/*
 * Builds the XML body that cancels invitations identified by seqNos, written together with
 * comeFrom under one object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CancelInvitedRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	/**
	 * 邀请函的seqNo
	 */
	public String seqNos = "";

	/**
	 * The given text is written unchanged as the seqNos element and is not parsed, so whatever
	 * separator or format the caller uses reaches the output as is.
	 */
	public CancelInvitedRequest(String seqNos) {
		super();
		this.seqNos = seqNos;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// comeFrom is tagged string and seqNos int, even though both are Java strings; the tag
		// names, not the field types, set the declared type.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom
		serializer.startTag(null, "string").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "string");

		// seqNos
		serializer.startTag(null, "int").attribute("", "name", "seqNos")
				.text(seqNos).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}

}
