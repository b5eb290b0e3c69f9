/*
 * Parses a WebDAV sync reply into a SyncVEventListReponse. Each response's href goes to
 * updateCalendar when its status is HTTP/1.1 200 OK and to delCalendar when it is HTTP/1.1 404 Not
 * Found. The sync-token text is kept, and a number-of-matches-within-limits element, merely by
 * being present, sets isHasNext. Exceptions are not caught here, and code is S_OK whenever the
 * document is read to its end.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.calendar.parsers.QueryDeletedContactsParser;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SyncDavScheduleListByTokenParser extends AbstractXmlParser<SyncVEventListReponse> {
	private static final String TAG = "SyncDavScheduleListByTokenParser";


	@Override
	protected SyncVEventListReponse parseInner(XmlPullParser parser) throws Exception {

		SyncVEventListReponse response = new SyncVEventListReponse();
		List<String> updateCalendar = new ArrayList<String>();
		List<String> deleteCalendar = new ArrayList<String>();

		// href and status carry across tags until a response end tag consumes them. A response
		// with any other status leaves both set until later tags overwrite them.
		String href = null;
		String status = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String startTagName = parser.getName();
					if ("href".equals(startTagName)) {
						href = safeNextText(parser);
					} else if ("status".equals(startTagName)) {
						status = safeNextText(parser);
					} else if("sync-token".equals(startTagName)){
						response.syncToken = safeNextText(parser);
					} else if ("number-of-matches-within-limits".equals(startTagName)) {
						response.isHasNext = true;
					} else {
						EvtLog.i(QueryDeletedContactsParser.class,TAG, "Found tag that we don't recognize: "
								+ startTagName);
					}
					break;

				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if ("response".equals(endTagName)) {
						if("HTTP/1.1 200 OK".equals(status)){
							updateCalendar.add(href);
							href = null;
							status = null;
						}

						if("HTTP/1.1 404 Not Found".equals(status)){
							deleteCalendar.add(href);
							href = null;
							status = null;
						}
					}
					break;
			}
			eventType = parser.next();
		}
		response.updateCalendar = updateCalendar;
		response.delCalendar = deleteCalendar;
		response.code = "S_OK";

		return response;
	}

}
