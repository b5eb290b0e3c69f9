/*
 * Maps a login response to one CallbackLogin call: on success it passes passid, mobile number,
 * uid, userid, an optional artifact and exParam, otherwise false with nulls.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackLogin;

public class LoginReceiver extends BaseReceiver {
	CallbackLogin callback;

	public LoginReceiver(CallbackLogin callback){
		super();
		this.callback = callback;
	}
	
	@Override
	public void onReceive(AEntity request) {
		super.onReceive(request);
		try{
			// All keys except artifact are required. A missing one throws, and control falls
			// through to the failure call, which keeps the server's returnCode and desc.
			if(requestStatus){
				String passid = result.getString(TAG_PASSID);
				String mobileNo = result.getString(TAG_MOBILENO);
				String uid = result.getString(TAG_UID);
				String userId = result.getString(TAG_USERID);
				String artifact = result.has(TAG_ARTIFACT)? result.getString(TAG_ARTIFACT) : null;
				callback.onCallback(requestStatus, returnCode, desc, passid, mobileNo, uid, userId, artifact, exParam);
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		callback.onCallback(false, returnCode, desc, null, null, null, null, null, null);
	}

}
