/*
 * Reads a login-auth XML reply by walking the tags after the root start tag. It stores the
 * account, return code, session ids and part id in a UserLoginAuthResponse.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.UserLoginAuthResponse;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;

import org.xmlpull.v1.XmlPullParser;

public class UserLoginAuthParser extends AbstractXmlParser<UserLoginAuthResponse> {
	
	public static String TAG = "UserLoginAuthParser";

	@Override
	protected UserLoginAuthResponse parseInner(XmlPullParser parser) throws Exception {
		
		UserLoginAuthResponse rsp = new UserLoginAuthResponse();
		
		parser.require(XmlPullParser.START_TAG, null, null);
		
		while ((parser.nextTag() == XmlPullParser.START_TAG)) {
			String name = parser.getName();
			// No skipSubTree here, so the next nextTag steps into this tag's children, and the
			// same loop then matches them.
			if ("responsedata".equals(name)) {
				// 容器标签，无需读取内容
			} else if ("account".equals(name)) {
				rsp.account = safeNextText(parser);
			} else if ("returncode".equals(name)) {
				// Stored in result; likewise mailSid below is stored in rmkey, so field names
				// differ from tag names.
				rsp.result = safeNextText(parser);
			} else if ("realSid".equals(name)) {
				rsp.realSid = safeNextText(parser);
			} else if ("mailSid".equals(name)) {
				rsp.rmkey = safeNextText(parser);
			} else if ("partId".equals(name)) {
				rsp.partId = safeNextText(parser);
			} else {
				EvtLog.i(QueryDeletedContactsParser.class, TAG, "Found tag that we don't recognize: " + name);
				skipSubTree(parser);
			}
		}
		
		return rsp;
	}

}
