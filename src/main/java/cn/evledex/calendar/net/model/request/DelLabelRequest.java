/*
 * Builds the XML body that deletes one label, together with two int flags, isDelAllCals and
 * isNotify. The two-argument constructor delegates to the three-argument one with isDelAllCals set
 * to 1. fmtRequestToXmlString writes comeFrom, labelId, isDelAllCals and isNotify, all as int
 * elements.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DelLabelRequest implements IContentRequest {
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	/**
	 * 日历标签id
	 */
	public String labelId = "";

	/**
	 * Both constructors assign isDelAllCals and isNotify, so these initializer values are always
	 * replaced by the values given at construction.
	 */
	public int isDelAllCals = 1;

	public int isNotify = 0;

	public DelLabelRequest(String labelId, int isNotify, int isDelAllCals) {
		super();
		this.labelId = labelId;
		this.isNotify = isNotify;
		this.isDelAllCals = isDelAllCals;
	}

	/**
	 * Example: new DelLabelRequest("7", 0) produces labelId 7, isDelAllCals 1 and isNotify 0.
	 */
	public DelLabelRequest(String labelId, int isNotify) {
		this(labelId, isNotify, 1);
	}

	/**
	 * The int flags become text through String.valueOf, so any int, including a negative one, is
	 * written in decimal form.
	 */
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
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

		// isDelAllCals
		serializer.startTag(null, "int").attribute("", "name", "isDelAllCals")
				.text(String.valueOf(isDelAllCals)).endTag(null, "int");
		// isNotify
		serializer.startTag(null, "int").attribute("", "name", "isNotify")
				.text(String.valueOf(isNotify)).endTag(null, "int");

		serializer.endTag(null, "object");

		serializer.endDocument();

		return writer.toString();
	}
}
