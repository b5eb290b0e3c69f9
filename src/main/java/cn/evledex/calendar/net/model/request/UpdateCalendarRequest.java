/*
 * Serializes a schedule update into XML by replacing the parent's serialization entirely. It
 * writes the inherited AddCalendarRequest fields alongside the four update fields declared here,
 * then an optional inviteInfo array built from the inherited inviteInfos list. Callers fill the
 * public fields first and then call fmtRequestToXmlString. Each entry is an int or string element
 * whose name attribute identifies the field, all inside one root object.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * “修改日程”request
 */
public class UpdateCalendarRequest extends AddCalendarRequest
{
	/**
	 * 日程序列号
	 */
	public String seqNo = "";
	
	/**
	 * 是否需要通知
	 */
	public int isNotify = 1;
	
	/**
	 * 最近一次修改时间
	 */
	public String lastModifyTime = "";
	
	/**
	 * 数据冲突时是否覆盖
	 */
	public int isCover = 1;

	/**
	 * Because this override writes every element itself and never calls the parent's method, a
	 * field added to AddCalendarRequest reaches this request only if a matching line is added here
	 * as well.
	 */
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// The true argument makes the XML declaration state standalone, and UTF-8 is the encoding
		// named in that declaration.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
		// Fields passed straight to text(), such as labelId, startTime, endTime and calendarType,
		// are inherited as strings and go out unchanged, while the numeric ones go through
		// String.valueOf.
		serializer.startTag(null, "int").attribute("", "name", "labelId").text(labelId).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(recMySms)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "recMyEmail").text(String.valueOf(recMyEmail)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "startTime").text(startTime).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "endTime").text(endTime).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "calendarType").text(calendarType).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "beforeTime").text(String.valueOf(beforeTime)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "beforeType").text(String.valueOf(beforeType)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "sendInterval").text(String.valueOf(sendInterval)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "enable").text(String.valueOf(enable)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "seqNo").text(seqNo).endTag(null, "int");
		serializer.startTag(null, "string").attribute("", "name", "week").text(week).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "content").text(content).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "title").text(title).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "site").text(site).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "dateFlag").text(dateFlag).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "endDateFlag").text(endDateFlag).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "recMobile").text(recMobile).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "recEmail").text(recEmail).endTag(null, "string");
		
		// The update-only fields follow the inherited ones; isNotify and isCover both default to 1
		// and are sent as "1" unless a caller changes them.
		serializer.startTag(null, "int").attribute("", "name", "isNotify").text(String.valueOf(isNotify)).endTag(null, "int");
		// lastModifyTime is sent under the name "modifyTime" rather than its field name, so anyone
		// matching the output to fields must look for modifyTime.
		serializer.startTag(null, "string").attribute("", "name", "modifyTime").text(lastModifyTime).endTag(null, "string");
		serializer.startTag(null, "int").attribute("", "name", "isCover").text(String.valueOf(isCover)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "specialType").text(String.valueOf(specialType)).endTag(null, "int");
		serializer.startTag(null, "string").attribute("", "name", "dtStart").text(dtStart).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "dtEnd").text(dtEnd).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "untilDate").text(untilDate).endTag(null, "string");
		serializer.startTag(null, "int").attribute("", "name", "allDay").text(String.valueOf(allDay)).endTag(null, "int");
		
		// 邀请信息节点
		if (inviteInfos != null && inviteInfos.size() != 0)
		{
			// <array name="inviteInfo">
			serializer.startTag(null, "array");
			// attribute() is valid only immediately after startTag, so the name must be set before
			// the first child object is started.
			serializer.attribute(null, "name", "inviteInfo");

			// Each invitee becomes one object with nine entries in fixed order; three invitees
			// give three object children.
			for (InviteInfo info : inviteInfos)
			{
				//<object>
				serializer.startTag(null, "object");
				
				serializer.startTag(null, "string").attribute("", "name", "inviterUin").text(info.inviterUin).endTag(null, "string");
				
				serializer.startTag(null, "string").attribute("", "name", "recEmail").text(info.recEmail).endTag(null, "string");
				
				serializer.startTag(null, "string").attribute("", "name", "recMobile").text(info.recMobile).endTag(null, "string");
				
				serializer.startTag(null, "int").attribute("", "name", "inviteAuth").text(String.valueOf(info.inviteAuth)).endTag(null, "int");

				serializer.startTag(null, "int").attribute("", "name", "actionType").text(String.valueOf(info.actionType)).endTag(null, "int");
				
				serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(info.recMySms)).endTag(null, "int");

				serializer.startTag(null, "int").attribute("", "name", "recMyEmail").text(String.valueOf(info.recMyEmail)).endTag(null, "int");

				serializer.startTag(null, "int").attribute("", "name", "smsNotify").text(String.valueOf(info.recMySms)).endTag(null, "int");

				serializer.startTag(null, "int").attribute("", "name", "emailNotify").text(String.valueOf(info.recMyEmail)).endTag(null, "int");

				// </object>
				serializer.endTag(null, "object");
				
			}
			// </array>
			serializer.endTag(null, "array");
		}
		serializer.endTag(null, "object");
		// endDocument closes open tags and flushes buffered output, which is why the writer is
		// read only afterwards.
		serializer.endDocument();
		return writer.toString();
	}

}
