/*
 * Requests the user's address data as JSON from a URL taken from the calendar account, not from
 * the shared calendar URL helpers. init builds that URL, initHttpHeader adds no headers, and
 * decodeReceiveData cuts off any prefix before parsing. The outcome is left in success, errorCode,
 * errorMsg and mType.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户个人资料.
 */
public class UserAddrJsonDataEntity extends BaseEntity
{
    private final static String TAG = "UserAddrJsonDataEntity";

    public UserAddrJsonDataEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener)
    {
        super(aContext, aParser, aReceiverListener);
    }

    @Override
    protected void init()
    {
        RequestParams params = new RequestParams();
        // Both values are fixed for every request; formattype json matches the JSON decoding done
        // in decodeReceiveData.
        final String COMEFROM = "54";
        final String FORMATTYPE = "json";

        params.put("sid", sid);
        params.put("cguid", getCguid());
        params.put("formattype", FORMATTYPE);
        params.put("comefrom", COMEFROM);
        // The host name is replaced with whatever LibCommon.getServerHost returns for it, so the
        // same stored account URL can point at a different server host.
        String getUserAddrUrl = CalendarSDK.getInstance(mContext).getCalAccount().getUserAddrUrl().replace("contacts.portal.example", LibCommon.getServerHost("contacts.portal.example"));
        url = CalendarHttpApiV1.getUrlWithQueryString(getUserAddrUrl, params);
    }

    /**
     * Left empty without calling super, so none of the base class header setup runs for this
     * request.
     */
    @Override
    protected void initHttpHeader()
    {
    }
    
    /**
     * 返回数据是json
     */
    @Override
    public void decodeReceiveData(String aReceiveData)
    {
        // success starts true and every failure path below sets it back to false; a null body
        // fails at once with a fixed message.
        success = true;
        if (aReceiveData == null) {// 非标准JSON格式
            success = false;
            errorMsg = "响应数据非标准JSON格式！";
            return;
        }

        try {
            EvtLog.d(TAG, "responses: \n" + aReceiveData);
            // The first '=' marks the cut: for "x={\"ResultCode\":0}" indexOf gives 1 and
            // substring(2) leaves the JSON; with no '=', indexOf is -1 and substring(0) keeps the
            // whole body.
            int index = aReceiveData.indexOf("=");
            String tempData = aReceiveData.substring(index + 1);
            JSONObject jsonMessage = new JSONObject(tempData);
            // 错误代码
            errorCode = jsonMessage.getInt("ResultCode");
            EvtLog.i(TAG, "returnCode:" + errorCode);
            // Only code 0 is parsed into mType; a null parser throws DroidParseException, handled
            // by the outer catch like any parse error.
            if (errorCode == 0) {
                // 解析返回对象
                if (mParser != null) {
                    mType = mParser.parse(jsonMessage);
                }
                else {
                    throw new DroidParseException("Parser is null.");
                }
            }
            else {
                success = false;
                // A missing summary leaves errorMsg unchanged, and a failure reading it is only
                // printed, so the nonzero errorCode still stands.
                try {
                    if (jsonMessage.has("summary")) {
                        errorMsg = jsonMessage.getString("summary");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        catch (Exception e) {
            // Any failure in decoding ends here and overwrites errorMsg with one generic message,
            // whatever the cause.
            EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
            success = false;
            errorMsg = "获取响应码错误！";
        }
    }
    
}
