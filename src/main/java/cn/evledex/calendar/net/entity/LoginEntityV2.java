/*
 * Builds a login URL from an account and a token, then turns the JSON reply into the inherited
 * success, code, errorMsg and mType fields. The constructor stores the credentials and calls
 * init(), which writes url. decodeReceiveData later reads the reply and passes the whole JSON
 * object to the supplied parser.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEntityV2 extends BaseEntity {
    private static final String TAG = LoginEntityV2.class.getSimpleName();

    private Context mContext;
    private String mAccount = "";
    private String mToken = "";

    /**
     * account and token are sent as loginName and token. The request goes through fullUrl rather
     * than the calendar func endpoint, and carries no sid.
     */
    public LoginEntityV2(Context context, Parser<DroidType> parser, IReceiverListener receiverListener, String account, String token) {
        super(context, parser, receiverListener);
        mContext = context;
        mAccount = account;
        mToken = token;
        // init() runs only after mAccount and mToken are assigned, so the query carries the passed
        // values rather than the empty defaults.
        init();
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("loginName", mAccount);
        params.put("token", mToken);
        // 0 表示不重定向
        params.put("isRedirect", String.valueOf(0));
        url = CalendarHttpApiV1.fullUrl("/Login/CalendarLogin.ashx", params);
    }

    /**
     * This override is empty, so this entity adds no request headers of its own.
     */
    @Override
    protected void initHttpHeader() {
    }

    @Override
    public void decodeReceiveData(String receiveData) {
        // success starts true and is cleared by each failing branch below. A null reply never
        // reaches the parser.
        this.success = true;
        if (receiveData == null) {
            this.success = false;
            this.errorMsg = "响应数据非标准JSON格式！";
        } else {
            try {
                EvtLog.d(TAG, "responses: \n" + receiveData);
                JSONObject result = new JSONObject(receiveData);
                // getString throws JSONException when code is absent. That lands in the outer
                // catch, which replaces any message with the generic one.
                this.code = result.getString("code");
                EvtLog.i(TAG, "returnCode:" + this.code);
                // Any code other than S_OK marks failure, using summary as the message when
                // present. The parser still runs afterwards.
                if (!"S_OK".equals(this.code)) {
                    this.success = false;
                    try {
                        if (result.has("summary")) {
                            this.errorMsg = result.getString("summary");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (mParser == null) {
                    throw new DroidParseException("Parser is null.");
                }
                // For example, a reply whose code is not S_OK and whose summary is "bad" leaves
                // success false and errorMsg "bad", while mType still gets the parsed object. If
                // parse throws, errorMsg becomes the generic text.
                this.mType = mParser.parse(result);
            } catch (Exception e) {
                EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
                this.success = false;
                this.errorMsg = "获取响应码错误！";

            }
        }
    }

}
