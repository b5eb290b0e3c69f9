/*
 * Turns one ci contact element from an XML reply into a CContacts for the account given to the
 * constructor. Child values are first gathered into locals, then applied to the contact together
 * once the tag loop ends.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.database.model.CContacts;
import cn.evledex.calendar.util.ContactsUtils;
import cn.evledex.calendar.util.DateFormatUtil;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;

public class QueryIncrementContactsParser extends AbstractXmlParser<CContacts> {

	private static final String TAG = "QueryIncrementContactsParser";

	/**
	 * Owner account that setUserId stamps onto each contact this parser creates.
	 */
	private String mAccount = "";
	
	public QueryIncrementContactsParser(String account) {
		this.mAccount = account;
	}

	@Override
	protected CContacts parseInner(XmlPullParser parser) throws Exception {

		int eventType = 0;
		CContacts contact = null;
		String gid = "";
		String name = "";
		String mailAddr = "";
		String d2 = "";
		String phone = "";
		long mte = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		parser.require(XmlPullParser.START_TAG, null, null);
		
		eventType = parser.getEventType();

		// 只要当前事件是START_TAG就要开始查找下一个标签
		while (eventType == XmlPullParser.START_TAG) {
			String nameTag = parser.getName();

			// 出现ci标签时新建一个联系人
			if ("ci".equals(nameTag)) {
				contact = new CContacts().setUserId(mAccount).setSource(CContacts.SOURCE_MAIL);
			// 唯一ID
			} else if ("sd".equals(nameTag)) {
				gid = safeNextText(parser);
			// 姓名
			} else if ("c".equals(nameTag)) {
				name = safeNextText(parser);
			// 手机
			} else if ("p".equals(nameTag)) {
				phone = safeNextText(parser);
			// 邮箱
			} else if ("y".equals(nameTag)) {
				mailAddr = safeNextText(parser);
			// sortKey
			} else if ("d2".equals(nameTag)) {
				// The sort key loses every space and is lowercased, so "Li Ming" becomes "liming".
				d2 = safeNextText(parser).replace(" ", "");
				d2 = d2.toLowerCase();
			// 修改时间
			} else if ("mte".equals(nameTag)) {
				mte = DateFormatUtil.fmtStringToTimeMills(safeNextText(parser), sdf);
			} else {
				EvtLog.i(QueryIncrementContactsParser.class, TAG, "Found tag that we don't recognize: " + nameTag);
				skipSubTree(parser);
			}
			eventType = parser.nextTag();
		}
		// Without a ci tag, contact stays null and null is returned; missing children leave empty
		// strings or zero.
		if (contact != null) {
			// A phone that passes the mobile-number check replaces any y mail address with one
			// ContactsUtils derives from the phone.
			if (!StringUtil.isNullOrEmpty(phone) && StringUtil.isMobileNumber(phone)) {
				mailAddr = ContactsUtils.formatNumberTo139MailAddr(phone);
			}
			contact.setGid(gid).setName(name).setMailAddr(mailAddr).setSortKey(d2).setModifyTime(mte);
			EvtLog.i(TAG, contact.toString());
		}
		
		return contact;
	}
	
}
