/*
 * Builds the XML body that deletes calendar entries named by seqNos. The constructor takes seqNos
 * and lastModifyTime. fmtRequestToXmlString writes comeFrom, seqNos, actionType and version,
 * taking actionType and version from public string fields that start at 0 and 1.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DelCalendarRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	public String seqNos = "";

	/**
	 * Kept as a String so it can be passed straight to text(); because the field is public,
	 * callers may overwrite it before formatting.
	 */
	public String actionType = "0";
	
	public String lastModifyTime = "";

	public String version = "1";
	
	public int isNotify = 1;

	/**
	 * Only seqNos and lastModifyTime are set here; every other field keeps its initializer value
	 * unless a caller assigns it directly.
	 */
	public DelCalendarRequest(String seqNos, String lastModifyTime) {
		super();
		this.seqNos = seqNos;
		this.lastModifyTime = lastModifyTime;
	}

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		// Elements follow a fixed order: comeFrom and seqNos as string elements, then actionType
		// and version as int elements.
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "object");

		// comeFrom 
		serializer.startTag(null, "string").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "string");

		// seqNos
		serializer.startTag(null, "string").attribute("", "name", "seqNos")
				.text(seqNos).endTag(null, "string");

		// actionType
		serializer.startTag(null, "int").attribute("", "name", "actionType")
				.text(actionType).endTag(null, "int");
		// version
		serializer.startTag(null, "int").attribute("", "name", "version")
				.text(version).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}

}
