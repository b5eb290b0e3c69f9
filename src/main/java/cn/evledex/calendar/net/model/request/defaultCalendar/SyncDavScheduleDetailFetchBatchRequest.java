/*
 * Builds a CalDAV calendar-multiget report body. It asks the server for the etag, calendar data,
 * creator, updater and schedule tag of several calendar resources, with one href per entry in the
 * given list. Namespace prefixes are declared by writing xmlns attributes as ordinary attributes
 * rather than through the serializer's prefix support.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SyncDavScheduleDetailFetchBatchRequest implements IContentRequest {

	/**
	 * 日程gid组
	 */
	private List<String> gidArray;
	
	/**
	 * 构造器
	 * @param gidArray List<String> 日程gid组
	 */
	public SyncDavScheduleDetailFetchBatchRequest(List<String> gidArray) {
		this.gidArray = gidArray;
	}
	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "B:calendar-multiget");
		// B is declared on the root, so it covers every B: element below.
		serializer.attribute("", "xmlns:B", "urn:ietf:params:xml:ns:caldav");

		serializer.startTag(null, "A:prop");
		serializer.attribute("", "xmlns:A", "DAV:");

		serializer.startTag(null, "A:getetag");
		serializer.endTag(null, "A:getetag");

		serializer.startTag(null, "B:calendar-data");
		serializer.endTag(null, "B:calendar-data");

		// A prefix declaration applies only inside the element carrying it. C is therefore
		// declared again on updated-by, and A again on each href, because the hrefs sit outside
		// the closed A:prop.
		serializer.startTag(null, "C:created-by");
		serializer.attribute("", "xmlns:C", "http://calendarserver.org/ns/");
		serializer.endTag(null, "C:created-by");

		serializer.startTag(null, "C:updated-by");
		serializer.attribute("", "xmlns:C", "http://calendarserver.org/ns/");
		serializer.endTag(null, "C:updated-by");

		serializer.startTag(null, "B:schedule-tag");
		serializer.endTag(null, "B:schedule-tag");
		serializer.endTag(null, "A:prop");

		// A null or empty list writes no hrefs, leaving only the property list. Each entry is
		// written unchanged as the href text.
		if (gidArray != null && gidArray.size() > 0) {
			for (String gidStr : gidArray) {
				serializer.startTag(null, "A:href");
				serializer.attribute("", "xmlns:A", "DAV:");
				serializer.text(gidStr);
				serializer.endTag(null, "A:href");
			}
		}

		serializer.endTag(null, "B:calendar-multiget");

        serializer.endDocument();

        return writer.toString();
	}

}
