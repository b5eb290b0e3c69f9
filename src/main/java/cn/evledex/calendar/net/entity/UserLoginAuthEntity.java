/*
 * Sends a single sign-on check whose URL is fully built in the constructor from the account and
 * sid arguments; init is empty. The response body is read as XML through a pull parser handed to
 * the supplied parser. Success, errorMsg and mType hold the result.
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

import java.io.ByteArrayInputStream;

/**
 * 单点登录.
 */
public class UserLoginAuthEntity extends BaseEntity
{
    private final static String TAG = "UserLoginAuthEntity";
    
    public UserLoginAuthEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener, 
            String account, String sid)
    {
        super(aContext, aParser, aReceiverListener);
        
        // account is sent as Mobile_No and sid as SSOID on a fixed absolute URL, instead of going
        // through the context-based URL helpers.
        RequestParams params = new RequestParams();
        params.put("Mobile_No", account);
        params.put("SSOID", sid);
        url = CalendarHttpApiV1.getUrlWithQueryString("http://ssointerface.mail.example:8080/ssointerface/UserLoginAuth", params);
        
    }

    /**
     * Empty, so url keeps the value the constructor assigned.
     */
    @Override
    protected void init()
    {
    }

    @Override
    public void decodeReceiveData(String aReceiveData)
    {
        // A null body fails immediately; otherwise success stays true unless parsing throws.
        success = true;

        if (aReceiveData == null) {// 非标准JSON格式
            success = false;
            errorMsg = "响应数据非标准JSON格式！";
            return;
        }
        try {

            EvtLog.d(TAG, "responses: \n" + aReceiveData);

            if (mParser != null) {
                // getBytes uses the platform default charset; the stream feeds
                // AbstractXmlParser.createXmlPullParser, whose pull parser is what mParser
                // receives.
                ByteArrayInputStream is = new ByteArrayInputStream(aReceiveData.getBytes());
                mType = mParser.parse(AbstractXmlParser.createXmlPullParser(is));
            }
            else {
                // A null parser is handled like a parse failure: the catch below sets success
                // false.
                throw new DroidParseException("Parser is null.");
            }

        }
        catch (Exception e) {
            // Every decoding failure gets the same generic errorMsg, while the exception detail
            // only goes to the log.
            EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
            success = false;
            errorMsg = "获取响应码错误！";
        }
    }
    
}
