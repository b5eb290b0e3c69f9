/*
 * Produces a plain XML document for a user-address query: a GetUserAddrJsonData root with
 * UserNumber and TryAgain child elements. Unlike the object-style requests, these elements carry
 * no name attributes.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UserAddrJsonDataRequest implements IContentRequest
{
	public String userNumber = "";
	
	/**
	 * The constructor leaves tryAgain at 0, so it is sent as "0" unless a caller sets it before
	 * serializing.
	 */
	public int tryAgain;

	public UserAddrJsonDataRequest(String userNumber)
	{
		this.userNumber = userNumber;
	}

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "GetUserAddrJsonData");
		serializer.startTag(null, "UserNumber").text(userNumber).endTag(null, "UserNumber");
		serializer.startTag(null, "TryAgain").text(String.valueOf(tryAgain)).endTag(null, "TryAgain");
		serializer.endTag(null, "GetUserAddrJsonData");
		serializer.endDocument();
		return writer.toString();
	}

}
