/*
 * Serializes a label update into XML: callers set the public fields, then fmtRequestToXmlString
 * writes seven fixed entries, up to two optional strings and an optional array of share entries,
 * all inside one root object. Each entry is an int or string element tagged with its name.
 * LabelShareInfo is the per-recipient record read only inside that array loop; its shareType
 * defaults to 2 and its actionType to 0 unless the caller changes them.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.library.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class UpdataLabelRequest implements IContentRequest
{

	/**
	 * 调用来源
	 */
	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	/**
	 * 标签名称
	 */
	public String labelName = "";

	/**
	 * Numeric fields such as labelId, labeltype, isShare and isPublic default to 0 and are
	 * converted with String.valueOf, so an unset one is sent as "0".
	 */
	public int labelId;
	
	public String color = "";
	
	public int labeltype;
	
	public int isShare;
	
	public int isPublic;
	
	public String description = "";
	
	public String author;
	
	public List<LabelShareInfo> labelShareInfos;

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "labelId").text(String.valueOf(labelId)).endTag(null, "int");
		serializer.startTag(null, "string").attribute("", "name", "labelName").text(labelName).endTag(null, "string");
		serializer.startTag(null, "int").attribute("", "name", "labeltype").text(String.valueOf(labeltype)).endTag(null, "int");
		// color passes through String.valueOf, so a null colour is written as the text "null"
		// instead of being dropped.
		serializer.startTag(null, "string").attribute("", "name", "color").text(String.valueOf(color)).endTag(null, "string");
		serializer.startTag(null, "int").attribute("", "name", "isShare").text(String.valueOf(isShare)).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "isPublic").text(String.valueOf(isPublic)).endTag(null, "int");
		// The description and author elements are emitted only when StringUtil.isNullOrEmpty
		// returns false, so the default empty description and the unset author leave them out of
		// the document entirely.
		if(!StringUtil.isNullOrEmpty(description)){
			serializer.startTag(null, "string").attribute("", "name", "description").text(String.valueOf(description)).endTag(null, "string");
		}
		if(!StringUtil.isNullOrEmpty(author)){
			serializer.startTag(null, "string").attribute("", "name", "author").text(String.valueOf(author)).endTag(null, "string");
		}
		
		// 标签分享信息节点
		if (labelShareInfos != null && labelShareInfos.size() != 0)
		{
			// <array name="labelShareInfo">
			serializer.startTag(null, "array");
			// XmlPull accepts attribute() only right after startTag and before any child content,
			// so this call must stay ahead of the loop.
			serializer.attribute(null, "name", "labelShareInfo");

			// Each share record becomes one object with five entries in fixed order; for two
			// records, the array holds two object children.
			for (LabelShareInfo info : labelShareInfos)
			{
				//<object>
				serializer.startTag(null, "object");
				
				serializer.startTag(null, "int").attribute("", "name", "actionType").text(String.valueOf(info.actionType)).endTag(null, "int");
				
				serializer.startTag(null, "string").attribute("", "name", "shareUin").text(info.shareUin).endTag(null, "string");
				
				serializer.startTag(null, "int").attribute("", "name", "shareType").text(String.valueOf(info.shareType)).endTag(null, "int");
				
				serializer.startTag(null, "int").attribute("", "name", "smsNotify").text(String.valueOf(info.smsNotify)).endTag(null, "int");

				serializer.startTag(null, "int").attribute("", "name", "emailNotify").text(String.valueOf(info.emailNotify)).endTag(null, "int");

				// </object>
				serializer.endTag(null, "object");
				
			}
			// </array>
			serializer.endTag(null, "array");
		}
		serializer.endTag(null, "object");
		// endDocument closes anything still open and flushes the serializer, so the StringWriter
		// holds the full text only after it runs.
		serializer.endDocument();
		return writer.toString();
	}

	public static class LabelShareInfo
	{
		/**
		 * 操作类型
		 */
		public int actionType = 0;

		/**
		 * 标签邀请/分享人
		 */
		public String shareUin = "";

		/**
		 * 分享类型
		 */
		public int shareType = 2;

		/**
		 * 发送短信通知
		 */
		public int smsNotify;

		/**
		 * 发送邮件通知
		 */
		public int emailNotify;
	}
}
