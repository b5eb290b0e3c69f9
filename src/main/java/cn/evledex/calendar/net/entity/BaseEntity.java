/*
 * Base for the calendar network requests. The constructor reads sid and rmkey from the CalendarSDK
 * account, then calls initHttpHeader and init, so each subclass sets its headers and builds its
 * url during construction. A response body goes through decodeReceiveData. It parses the JSON with
 * the supplied parser into mType, copies code, summary and errorCode into public fields, and
 * raises the SDK session callback on FS_SESSION_ERROR. getSendData formats the optional
 * requestObj, and getB64Auth builds a Basic credential for the CalDav subclasses. The static mUuid
 * and mSeq_no are shared by every instance.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;
import android.util.Base64;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.model.request.IContentRequest;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import org.json.JSONObject;

public abstract class BaseEntity extends AEntity {
	
	static final String TAG = BaseEntity.class.getSimpleName();
    
    /**
     * Set to true at the start of each decode and cleared only when the body is null or parsing
     * throws. A reply whose code is not S_OK still leaves it true, with the server's verdict kept
     * in code.
     */
    public boolean success = false;
    public String code = "";
    public String errorMsg = "";
    public int errorCode;
    
    public Parser<DroidType> mParser = null;
    public DroidType mType = null;
    public JSONObject result;
    private IReceiverListener mReceiverListener = null;
    public Object mRequestTag;
    
    protected String sid = "";
    protected String rmkey = "";
    protected Context mContext;
    
    /**
     * 返回码
     */
    public static final String RETURN_CODE = "code";
    /** 返回成功  */
    public static final String RETURN_CODE_SUCCESS = "S_OK";
    /** 票据错误 */
    public static final String RETURN_CODE_ERROR_TOKEN = "S000";
    /** 鉴权错误 */
    public static final String RETURN_CODE_ERROR_SESSION = "FS_SESSION_ERROR";
    /** 用户错误 */
    public static final String RETURN_CODE_ERROR_USER = "S002";
    /** 返回的失败信息 */
    public static final String RETURN_ERROR_MSG = "summary";
    /** 返回的失败码 */
    public static final String ERROR_CODE = "errorCode";
    /** 标签添加自己错误  */
    public static final int ERROR_CODE_LABEL_INVITE_SELF = 7;
    /** 日历已经添加 */
    public static final int ERROR_CODE_CALENDAR_BEEN_ADDED = 128;
    /** 日历不存在*/
    public static final int ERROR_CODE_CALENDAR_ERROR_NOT_EXIST = 115;
    /** 其他日历错误*/
    public static final int ERROR_CODE_CALENDAR_ERROR_OTHER = 999;
    /** 删除日历发现日历已经不存在，日历已经被拒绝*/
    public static final int ERROR_CODE_CALENDAR_NOT_EXIST = 200;
    /** 未知错误 */
    public static final String ERROR_UNKOWN = "未知错误！";
    /** 获取响应码错误 */
    public static final String ERROR_BADRETURNCODE = "获取响应码错误！";
    /** 响应数据非标准JSON格式 */
    public static final String ERROR_BADDATAFORMAT = "响应数据非标准JSON格式！";
    
    /**
     * initHttpHeader and init run here, before any subclass constructor body or instance-field
     * initializer. Overrides can therefore rely only on the fields set above and on statics such
     * as mUuid, which must be assigned before the object is created.
     */
    public BaseEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
        super(listener);
        mParser = parser;
        mReceiverListener = listener;
        mContext = context;
        //
        CalAccount calAccount = CalendarSDK.getInstance(mContext).getCalAccount();
        sid = calAccount.getSid();
        rmkey = calAccount.getRmkey();
        //
        initHttpHeader();
        //
        init();
    }
    
    /**
     * 在此区域，根据参数不同，创建不同的url
     */
    protected abstract void init();
    
    @Override
    protected void initHttpHeader() {
    	httpHeaders.put("Cookie", "RMKEY=" + rmkey);
	}
    
    /**
     * Returns null both when no requestObj is set and when formatting it throws; the exception is
     * only logged as a warning.
     */
    public String getSendData() {
        String data = null;
        if (requestObj != null) {
            try {
                data = requestObj.fmtRequestToXmlString();
            } catch (Exception e) {
                EvtLog.w(TAG, e);
            }
        }
        return data;
    }
    
    @Override
    public void decodeReceiveData() {
        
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
            // The parser runs before code, summary and errorCode are read. If it throws, those
            // fields keep their earlier values and errorMsg becomes ERROR_BADRETURNCODE.
            JSONObject root = new JSONObject(data);
            if (mParser == null) {
                throw new DroidParseException("Parser is null.");
            }
            mType = mParser.parse(root);
            if (root.has(RETURN_CODE)) {
            	code = root.getString(RETURN_CODE);
            }
            if (root.has(RETURN_ERROR_MSG)) {
            	errorMsg = root.getString(RETURN_ERROR_MSG);
            }
            if (root.has(ERROR_CODE)) {
            	errorCode = root.getInt(ERROR_CODE);
            }
            // The session callback fires after the fields are filled and leaves success true.
            if (RETURN_CODE_ERROR_SESSION.equals(code)) {
            	// 调用鉴权错误回调接口
            	CalendarSDK sdk = CalendarSDK.getInstance(mContext);
            	sdk.onSessionErrorCallback();
            }
        } catch (Exception e) {
        	EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
            success = false;
            errorMsg = ERROR_BADRETURNCODE;
        }
    }
    
    /**
     * Appends the sid as one more query parameter, so the given url must already hold a '?':
     * "…?func=x" with sid "s1" becomes "…?func=x&sid=s1".
     */
    public void setUrl(String url){
    	this.url = url+"&sid="+sid;
    }
    
    public String getUrl(){
    	return url;
    }
    
    public IReceiverListener getReceiverListener() {
        return mReceiverListener;
    }
    
    public DroidType getType() {
        return mType;
    }
    
    protected IContentRequest requestObj;
    
    public IContentRequest getRequestObj() {
        return requestObj;
    }
    
    public void setRequestObj(IContentRequest requestObj) {
        this.requestObj = requestObj;
    }

    /**
     * 获取cguid，当前时间戳，毫秒为单位
     * @return
     */
    protected String getCguid(){
    	// Two calls in the same millisecond give the same value.
    	return String.valueOf(System.currentTimeMillis());
    }
    
    /**
     * CalDav用base64编码
     * @return base64编码字段
     */
    public String getB64Auth(){
    	Preferences mPreferences = Preferences.getPreferences(mContext);
		Account mAccount = mPreferences.getCurrentAccount();
		String account = mAccount.getEmail();
		String pass = mAccount.getPassword();
		// For account "u" and password "p" the source is "u:p" and the result is "Basic dTpw".
		String source = account + ":" + pass;
    	// The standard alphabet keeps '+' and '/', as Basic auth needs. NO_WRAP keeps the value on one line,
    	// as a header value needs. getBytes() uses the platform default charset.
    	String ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
    	return ret;
    }
    
    /**
     * Static, so one value is shared by all entities; the CalDav delete subclasses read mUuid and
     * mSeq_no in init.
     */
    public static String mUuid;
	public static String mSeq_no;
}
