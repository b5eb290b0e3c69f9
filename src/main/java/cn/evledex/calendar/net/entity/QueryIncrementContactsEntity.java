/*
 * Fetches incremental contact changes from an address-book service for the current session and
 * hands the XML reply to the supplied parser. init() puts the inherited sid into the query of a
 * full service URL. decodeReceiveData records success and errorMsg on inherited fields and treats
 * any thrown exception as a failure.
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

/***
 * 获取增量联系人接口
 * 
 */
public class QueryIncrementContactsEntity extends BaseEntity {
    private static final String TAG = QueryIncrementContactsEntity.class.getSimpleName();

    public QueryIncrementContactsEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        // Full URL of the incremental-contacts service, outside the calendar endpoint. Only sid is
        // appended.
        url = CalendarHttpApiV1.getUrlWithQueryString(CalendarHttpApiV1.URL_ADDR_QUERYINCREMENTCONTACTS.replace("contacts.portal.example", LibCommon.getServerHost("contacts.portal.example")), params);
    }

    /**
     * This override is empty, so this entity adds no request headers.
     */
    @Override
    protected void initHttpHeader() {
    }

    @Override
    public void decodeReceiveData(String receiveData) {
        // There is no code check here. A null body fails at once; otherwise success is true
        // exactly when parsing completes without an exception.
        this.success = true;
        if (receiveData == null) {
            this.success = false;
            this.errorMsg = "响应数据非标准JSON格式！";
        } else {
            try {
                EvtLog.d(TAG, "responses: \n" + receiveData);
                // A null parser is routed through the catch below, so it ends as success false
                // with the generic message.
                if (mParser == null) {
                    throw new DroidParseException("Parser is null.");
                }
                // Bytes use the default charset (UTF-8 on Android) before XML pull parsing.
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
