/*
 * Extends AddCalendarRequest and replaces its formatting with a reminder body, an object of int
 * entries each named by a name attribute. comeFrom, seqNo and type are this class's own public
 * strings. recMySms, recMyEmail, beforeTime, beforeType and enable come from the parent and are
 * turned into text with String.valueOf.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SetRemindRequest extends AddCalendarRequest{
 	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
 	/**
 	 * seqNo and type default to empty strings, so unless they are set they are written as empty
 	 * int elements.
 	 */
 	public String seqNo = "";
 	public String type = "";
	
 	/**
 	 * The parent's formatting is not called, so only the eight entries listed below appear in the
 	 * output.
 	 */
 	@Override
 	public String fmtRequestToXmlString() throws IllegalArgumentException,
 			IllegalStateException, IOException {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "object");
 		serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
 		serializer.startTag(null, "int").attribute("", "name", "seqNo").text(seqNo).endTag(null, "int");
 		serializer.startTag(null, "int").attribute("", "name", "type").text(type).endTag(null, "int");
 		// These five values are read from the inherited state at the moment of the call, so
 		// callers must set them first.
 		serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(recMySms)).endTag(null, "int");
 		serializer.startTag(null, "int").attribute("", "name", "recMyEmail").text(String.valueOf(recMyEmail)).endTag(null, "int");
 		serializer.startTag(null, "int").attribute("", "name", "beforeTime").text(String.valueOf(beforeTime)).endTag(null, "int");
 		serializer.startTag(null, "int").attribute("", "name", "beforeType" ).text(String.valueOf(beforeType)).endTag(null, "int");
 		serializer.startTag(null, "int").attribute("", "name", "enable").text(String.valueOf(enable)).endTag(null, "int");
 		serializer.endTag(null, "object");
 		serializer.endDocument();      
 		return writer.toString();
	}
}
