/*
 * Serializes a meeting into an object element of int and string entries, each named by a name
 * attribute. An inviteInfo array follows, holding one nested object per invitee. The scalar fields
 * are public strings with placeholder defaults that are written verbatim. Each invitee's
 * MailContact address fills both inviterUin and recEmail, and the other per-invitee flags are
 * constants.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MeettingRequest implements IContentRequest {

	/**
	 * The defaults are comeFrom "7", calendarType and labelId "15", and "10" for the rest. They
	 * are text, so nothing checks that the int entries hold numbers.
	 */
	public String comeFrom = "7";
	public String calendarType = "15";
	public String labelId = "15";
	public String title = "10";
	public String site = "10";
	public String content = "10";
	public String startDate = "10";
	public String startHour = "10";
	public String startMin = "10";
	public String duration = "10";
	
	/**
	 * A null list and an empty list both produce an empty inviteInfo array.
	 */
	public List<MailContact> invateInfo = null;
	
	public MeettingRequest() {

	}
	
	/**
	 * The copy constructor copies title through invateInfo, but not comeFrom, calendarType or
	 * labelId, which keep a new instance's defaults. The list reference is assigned, so both
	 * objects point at the same list.
	 */
	public MeettingRequest(MeettingRequest mRequest) {
		this.title = mRequest.title;
		this.site = mRequest.site;
		this.content = mRequest.content;
		this.startDate = mRequest.startDate;
		this.startHour = mRequest.startHour;
		this.startMin = mRequest.startMin;
		this.duration = mRequest.duration;
		this.invateInfo = mRequest.invateInfo;
	}

	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "calendarType").text(calendarType).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "labelId").text(labelId).endTag(null, "int");
		// The output order follows these calls, not the field order. Duration comes before the
		// string entries, and the start fields come last.
		serializer.startTag(null, "int").attribute("", "name", "duration").text(duration).endTag(null, "int");
		
		serializer.startTag(null, "string").attribute("", "name", "title").text(title).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "site").text(site).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "content").text(content).endTag(null, "string");
		
		serializer.startTag(null, "string").attribute("", "name", "startDate").text(startDate).endTag(null, "string");
		serializer.startTag(null, "int").attribute("", "name", "startHour").text(startHour).endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "startMin").text(startMin).endTag(null, "int");

		// <array name="inviteInfo">
		serializer.startTag(null, "array").attribute("", "name", "inviteInfo");

		// The array's start and end tags sit outside this check, so the array element is always
		// written.
		if(invateInfo != null) {
			for(MailContact mMailContact : invateInfo) {
				
				serializer.startTag(null, "object");
				
				serializer.startTag(null, "string").attribute("", "name", "inviterUin").text(mMailContact.getAddress()).endTag(null, "string");
				// Every invitee gets the same flags: inviteAuth 2, emailNotify 1, smsNotify and
				// both rec flags 0, and an empty recMobile.
				serializer.startTag(null, "int").attribute("", "name", "inviteAuth").text(String.valueOf(2)).endTag(null, "int");
				serializer.startTag(null, "int").attribute("", "name", "actionType").text(String.valueOf(0)).endTag(null, "int");
				serializer.startTag(null, "int").attribute("", "name", "recMySms").text(String.valueOf(0)).endTag(null, "int");
				serializer.startTag(null, "int").attribute("", "name", "recMyEmail" ).text(String.valueOf(0)).endTag(null, "int");
				serializer.startTag(null, "string").attribute("", "name", "recMobile").text("").endTag(null, "string");
				serializer.startTag(null, "int").attribute("", "name", "smsNotify" ).text(String.valueOf(0)).endTag(null, "int");
				serializer.startTag(null, "int").attribute("", "name", "emailNotify").text(String.valueOf(1)).endTag(null, "int");
				serializer.startTag(null, "string").attribute("", "name", "recEmail").text(mMailContact.getAddress()).endTag(null, "string");
		
				serializer.endTag(null, "object");
			}
		}

		// This closes the array and then the outer object, mirroring the order in which they were
		// opened.
		serializer.endTag(null, "array");
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();

	}

}
