/*
 * Builds the XML body of a label-subscription request: the constructor stores the label ID and
 * colour, and fmtRequestToXmlString writes them, together with the caller-source value, into a
 * single object element. Each child element carries its field name in a name attribute.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * “订阅标签”request
 */
public class SubscribeLabelRequest implements IContentRequest
{
	/**
	 * 调用来源
	 */
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	/**
	 * 标签ID
	 */
	public String labelId = "";

	/**
	 * 日历标签颜色
	 */
	public String labelColor = "";

	public SubscribeLabelRequest(String labelId, String labelColor)
	{
		this.labelId = labelId;
		this.labelColor = labelColor;
	}

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "labelId").text(labelId).endTag(null, "int");
		// The labelColor field is written under the name "color"; for example, new
		// SubscribeLabelRequest("12", "#ff0000") yields int labelId 12 followed by string color
		// #ff0000.
		serializer.startTag(null, "string").attribute("", "name", "color").text(labelColor).endTag(null, "string");
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}
}
