/*
 * Builds a WebDAV sync-collection report body. It asks for changes since the given sync token,
 * limited to the collection's immediate members by sync-level 1, and requests each member's
 * content type and etag.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.net.model.request.IContentRequest;
import cn.evledex.library.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SyncDavScheduleListIncremByTokenRequest implements IContentRequest {

	/**
	 * 最近一次请求时服务器返回的令牌，为空时使用"0"
	 */
	private String syncToken = "0";

	/**
	 * A null or empty token keeps the default "0", so passing "" sends a sync-token of 0. Any
	 * other value is sent unchanged.
	 */
	public SyncDavScheduleListIncremByTokenRequest(String syncToken) {
		if (!StringUtil.isNullOrEmpty(syncToken)) {
			this.syncToken = syncToken;
		}
	}

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		// D is declared once on the root, so it covers every D: element below, including the
		// children of prop.
		serializer.startTag(null, "D:sync-collection");
		serializer.attribute("", "xmlns:D", "DAV:");

		serializer.startTag(null, "D:sync-token");
		serializer.text(syncToken);
		serializer.endTag(null, "D:sync-token");

		serializer.startTag(null, "D:sync-level");
		serializer.text("1");
		serializer.endTag(null, "D:sync-level");

		serializer.startTag(null, "D:prop");

		serializer.startTag(null, "D:getcontenttype");
		serializer.endTag(null, "D:getcontenttype");

		serializer.startTag(null, "D:getetag");
		serializer.endTag(null, "D:getetag");

		serializer.endTag(null, "D:prop");

		serializer.endTag(null, "D:sync-collection");
		serializer.endDocument();
		return writer.toString();
	}

}
