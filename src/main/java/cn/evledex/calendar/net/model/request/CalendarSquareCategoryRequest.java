/*
 * Builds the body of the label-type request as a small XML document: an object element holding one
 * string element named comeFrom, written with Android's pull serializer into an in-memory string.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 日历广场分类 (calendar:getAllLabelTypes); carries only comeFrom.
 */
public class CalendarSquareCategoryRequest implements IContentRequest {

	/**
	 * Set once from CalendarHttpApiV1.COMEFROM when the request is made; nothing here changes it.
	 */
	private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "string").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "string");
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}
}
