/*
 * Turns a network response into shared status fields that subclasses read after calling
 * super.onReceive: result holds the parsed JSON, returnCode and requestStatus give the outcome,
 * and desc and exParam carry optional text. Subclasses must call super first, because their own
 * parsing reads result and requestStatus.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.text.TextUtils;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiverListener;
import mail139.umcsdk.net.ResponseEntity;
import mail139.umcsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 定义一些共用字段，处理基本返回
 */
public class BaseReceiver implements IReceiverListener{
    protected static final String RETRUNCODETAG = "resultcode";
	protected static final String TAG_REGISTER_FLAG = "flag";
	protected static final String TAG_PASSID = "passid";
	protected static final String TAG_USERID = "userid";
	protected static final String TAG_MOBILENO = "mobilenumber";
	protected static final String TAG_EMAIL = "emailaddress";
	protected static final String TAG_ARTIFACT = "artifact";
	protected static final String TAG_EXPRARAM = "expandparams";
	protected static final String TAG_DESC = "desc";

	protected static final String TAG_UID = "uid";
	
	protected boolean requestStatus;
	protected String returnCode;
	protected String exParam;
	protected String desc = "";
	
	JSONObject result;
	String tag = this.getClass().getSimpleName();

	@Override
	public void onReceive(AEntity request) {
		ResponseEntity response = (ResponseEntity)request;
		result = response.getJsonResult();
		if(result != null){
			Logger.debug(tag, result.toString());
		}else{
		    Logger.debug(tag, "request is null");
		}
		if(result != null){
			try {
				// resultcode is required: if the key is absent, getString throws, the catch leaves
				// returnCode unset, and the fallback below fills it in.
				returnCode = result.getString(RETRUNCODETAG);
				// Only the exact string "000" counts as success, so "000" gives true and "103"
				// gives false.
				requestStatus = returnCode.equals("000");
				if(result.has(TAG_DESC)){
				    desc = result.getString(TAG_DESC);
				}
				if(result.has(TAG_EXPRARAM)){
				    exParam = result.getString(TAG_EXPRARAM);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// When there is no JSON or no code, returnCode becomes "801" and desc takes
		// request.sentStatus, so callers always get a non-empty code.
		if (TextUtils.isEmpty(returnCode)) {
			returnCode = "801";
			desc = request.sentStatus;
		}
	}
}
