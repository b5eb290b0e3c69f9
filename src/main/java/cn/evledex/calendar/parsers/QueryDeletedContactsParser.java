/*
 * Reads an XML reply with a pull parser positioned on the root start tag. It walks the root's
 * direct children and fills a QueryDeletedContactsResponse with the result code, message,
 * deleted-record count and serial id.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.QueryDeletedContactsResponse;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;

import org.xmlpull.v1.XmlPullParser;

public class QueryDeletedContactsParser extends AbstractXmlParser<QueryDeletedContactsResponse> {

	private static final String TAG = "QueryDeletedContactsParser";
	
	@Override
	protected QueryDeletedContactsResponse parseInner(XmlPullParser parser) throws Exception {
		
		QueryDeletedContactsResponse rsp = new QueryDeletedContactsResponse();
		
		parser.require(XmlPullParser.START_TAG, null, null);
		
		// nextTag first steps past the root, then moves from child to child. The loop ends at the
		// first end tag nextTag returns, and unknown children are skipped whole by skipSubTree.
		while ((parser.nextTag() == XmlPullParser.START_TAG)) {
			
			String name = parser.getName();
			if ("ResultCode".equals(name)) {
				// Integer.valueOf throws NumberFormatException on non-numeric text, which
				// propagates out of parseInner.
				rsp.setCode(Integer.valueOf(safeNextText(parser)));
			} else if ("ResultMsg".equals(name)) {
				rsp.setSummary(safeNextText(parser));
			} else if ("NumRecord".equals(name)) {
				rsp.setDelNumRecord(Integer.valueOf(safeNextText(parser)));
			} else if ("SerialId".equals(name)) {
				rsp.setSerialId(safeNextText(parser));
			} else {
				EvtLog.i(QueryDeletedContactsParser.class, TAG, "Found tag that we don't recognize: " + name);
				skipSubTree(parser);
			}
			
		}
		
		return rsp;
	}

}
