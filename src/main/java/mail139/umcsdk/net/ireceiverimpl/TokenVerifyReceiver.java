/*
 * Handles a token-verification response: on success it passes the account ids to
 * CallbackTokenVerify, then overwrites the stored password for that mobile number with encrypted
 * request data; otherwise it reports false with nulls.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.content.Context;

import mail139.umcsdk.account.AccountStore;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackTokenVerify;
import mail139.umcsdk.net.EncryptedEntity;
import mail139.umcsdk.util.CryptoUtil;

public class TokenVerifyReceiver extends BaseReceiver {

	CallbackTokenVerify callback;
	Context context;
	
	public TokenVerifyReceiver(Context context, CallbackTokenVerify callback){
		super();
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void onReceive(AEntity request) {
		super.onReceive(request);
		try{
			if(requestStatus){
				String mobileNo = result.getString(TAG_MOBILENO);
				String passid = result.getString(TAG_PASSID);
				String uid = result.getString(TAG_UID);
				
				// The caller is notified before the password update. The update casts request to
				// EncryptedEntity, so this receiver needs that request type.
				callback.onCallback(requestStatus, returnCode, desc, passid, mobileNo, uid, exParam);
				//覆盖原来的password
				AccountStore.getInstance(context).updatePassword(mobileNo, 
						CryptoUtil.encrypt("12345678", ((EncryptedEntity)request).getEncryptedData()));
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		callback.onCallback(false, returnCode, desc, null, null, null, null);
	}

}
