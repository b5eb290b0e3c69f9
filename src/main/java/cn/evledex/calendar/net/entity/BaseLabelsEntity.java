/*
 * Label response entity that reads the body as XML with a namespace-aware pull parser instead of
 * JSON, and hands that parser to mParser to fill mType. Unlike the base decode, it reads no code,
 * summary or errorCode and makes no session callback, so only success and errorMsg report the
 * outcome.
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

public class BaseLabelsEntity extends BaseEntity {

	static final String TAG = BaseDavScheduleListEntity.class.getSimpleName();
	
	public BaseLabelsEntity(Context context, Parser<DroidType> parser,
			IReceiverListener listener) {
		super(context, parser, listener);
	}

	/**
	 * Builds no url; the url field is left as it is.
	 */
	@Override
    protected void init() {
        
    }
	
	@Override
    public void decodeReceiveData(String data) {
        success = true;
        if (data == null) {
            success = false;
            errorMsg = ERROR_BADDATAFORMAT;
            return;
        }
        try {
            EvtLog.d(TAG, "responses: \n" + data);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();      
            factory.setNamespaceAware(true);      
            // The prefix rewrite below acts only on element tags: <D:href> becomes <A:href> and
            // </cs:x> becomes </A:x>, so the parser sees one prefix for all four.
            XmlPullParser parser = factory.newPullParser();
            // 统一命名空间前缀
            String newData = data.replace("<D:", "<A:").replace("<cs:", "<A:").replace("<ical:", "<A:").replace("<caldav:", "<A:").replace("</D:", "</A:").replace("</cs:", "</A:").replace("</ical:", "</A:").replace("</caldav:", "</A:");
            // 去掉inbox的CDATA节点
            String r = "<CDATA><![CDATA[inbox]]></CDATA>";
            // Removes the inbox element entirely, and only when it appears in exactly this form.
            if (newData.contains(r)) {
                newData = newData.replace(r, "");
            }
            //
            parser.setInput(new StringReader ( newData ));     
            if (mParser == null) {
                throw new DroidParseException("Parser is null.");
            }
            mType = mParser.parse(parser);
        } catch (Exception e) {
           EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
            success = false;
            errorMsg = ERROR_BADRETURNCODE;
        }
    }
}
