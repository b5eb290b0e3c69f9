/*
 * Builds an XML invite-status request: the constructor sets the schedule sequence numbers and the
 * action type, and fmtRequestToXmlString writes those, with the caller source and the refusal
 * reason, as named entries in one object element.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * “共享日程接受/拒绝”request
 */
public class UpdateInviteStatusRequest implements IContentRequest
{

	/**
	 * 调用来源
	 */
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	/**
	 * 动作类型
	 */
	public int actionType;

	/**
	 * 接收方拒绝时的原因
	 */
	public String refuseResion = "";
	
	/**
	 * 请求日程ID
	 */
	public String seqNos = "";

	
	/**
	 * refuseResion is not a constructor parameter; it stays "" unless set afterwards, and its
	 * element is still written even when empty.
	 */
	public UpdateInviteStatusRequest(String seqNos, int actionType)
	{
		this.seqNos = seqNos;
		this.actionType = actionType;
	}
	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "string").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "string");
		serializer.startTag(null, "int").attribute("", "name", "actionType").text(String.valueOf(actionType)).endTag(null, "int");
		// seqNos is written verbatim, so for example "1001" becomes an int element named seqNos
		// with text 1001.
		serializer.startTag(null, "int").attribute("", "name", "seqNos").text(seqNos).endTag(null, "int");
		serializer.startTag(null, "string").attribute("", "name", "refuseResion").text(refuseResion).endTag(null, "string");
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}
}
