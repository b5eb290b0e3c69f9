/*
 * Decodes a CalDAV schedule-detail XML response. It runs the body through a namespace-aware pull
 * parser and stores the result of the subclass-supplied parser in mType. A null body, a missing
 * parser or any parse exception sets success to false with an error message. Subclasses supply the
 * URL and the parser.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseDavScheduleDetailEntity extends BaseEntity {
	static final String TAG = BaseDavScheduleDetailEntity.class.getSimpleName();
	
	public BaseDavScheduleDetailEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	public void decodeReceiveData(String receiveData) {
		success = true;
		// A null body fails before parsing, with its own message.
		if (null == receiveData) {
			success = false;
			this.errorMsg = "响应数据非标准JSON格式！";
		} else {
			try {
				EvtLog.d(TAG, "responses: \n" + receiveData);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = factory.newPullParser();
				// Rewrites C: element prefixes to A:, so "<C:calendar-data>" reaches the parser as
				// "<A:calendar-data>". Attributes and other prefixes are untouched.
				String tempData = receiveData.replace("<C:", "<A:").replace(
						"</C:", "</A:");
				xmlPullParser.setInput(new StringReader(tempData));
				// 解析
				if (mParser == null) {
					// Thrown inside the try so it falls into the same catch and yields the generic
					// parse-failure message.
					throw new DroidParseException("Parser is null.");
				}
				mType = mParser.parse(xmlPullParser);
			} catch (Exception e) {
				// Any exception, including one thrown by the parser, is logged and turned into
				// success = false.
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				success = false;
				this.errorMsg = "获取响应码错误！";
			}
		}
	}
}
