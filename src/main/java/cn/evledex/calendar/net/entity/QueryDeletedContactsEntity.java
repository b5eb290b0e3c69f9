/*
 * Requests deleted contacts from an address-book service for the session in sid, and parses the
 * XML reply into mType through the supplied parser. init() builds url from the inherited sid.
 * decodeReceiveData then sets success and errorMsg, and any exception while parsing becomes a
 * failure with a fixed message.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.io.ByteArrayInputStream;

public class QueryDeletedContactsEntity extends BaseEntity {
    private static final String TAG = "QueryDeletedContactsEntity";

    public QueryDeletedContactsEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        // A full address-book URL rather than a calendar func. sid is the only parameter.
        url = CalendarHttpApiV1.getUrlWithQueryString(CalendarHttpApiV1.URL_ADDR_QUERYDELETEDCONTACTS.replace("contacts.portal.example", LibCommon.getServerHost("contacts.portal.example")), params);
    }
    @Override
    protected void initHttpHeader() {
    }

    @Override
    public void decodeReceiveData(String receiveData) {
        // No response code is checked here. success stays true whenever the parser returns without
        // throwing.
        this.success = true;
        if (receiveData == null) {
            this.success = false;
            this.errorMsg = "响应数据非标准JSON格式！";
        } else {
            try {
                EvtLog.d(TAG, "responses: \n" + receiveData);
                // A missing parser is thrown as an exception, so it falls into the same catch and
                // is reported as a failure rather than escaping the method.
                if (mParser == null) {
                    throw new DroidParseException("Parser is null.");
                }
                // The body is parsed as XML. getBytes() uses the default charset, which is UTF-8
                // on Android.
                ByteArrayInputStream is = new ByteArrayInputStream(receiveData.getBytes());
                this.mType = mParser.parse(AbstractXmlParser.createXmlPullParser(is));
            } catch (Exception e) {
                EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
                this.success = false;
                this.errorMsg = "获取响应码错误！";

            }
        }
    }

}
