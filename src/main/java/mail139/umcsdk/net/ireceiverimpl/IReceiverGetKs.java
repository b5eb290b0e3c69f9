/*
 * Handles the reply to a ks request and stores the result as a device account. On success,
 * onReceive reads the account fields, and parseResult derives the ks by hashing passId, device id,
 * nonce and SIM serial. It then replaces any stored account with the same mobile number through
 * AccountStore. Control runs onReceive, parseResult, the optional removeAccount callback,
 * saveAccount, and then either onCallResult or setKsFailed. The AccountStore steps report back
 * through asynchronous callbacks, and each path ends by notifying CallbackGetKs.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import mail139.umcsdk.account.AccountStore;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.util.DeviceInfo;
import mail139.umcsdk.util.DigestUtil;
import mail139.umcsdk.util.Logger;

public class IReceiverGetKs extends BaseReceiver {
	
	protected static final String TAG_UID = "uid";
	protected static final String TAG_KEY_TOKEN = "keytoken";
	protected static final String TAG_HASH_TYPE = "hashtype";
	protected static final String TAG_NONCE = "nonce";
	protected static final String TAG_EXPIRE_TIME = "expiretime";
	
	private String mAccountName;
	private String mKs;
	private String mUid;
	private String mHashType;
	private String mNonce;
	private String mExpireTime;
	private Account mAccount;
	private String mMobileNumber;
	private String mEmail;
	private String mPassId;
	
	CallbackGetKs callbackKs;
	private Context mContext;
	String tag = "IReceiverGetKs";

	public IReceiverGetKs(Context context, CallbackGetKs callbackKs){
		this.callbackKs = callbackKs;
		this.mContext = context;
		
	}
	
	@Override
	public void onReceive(AEntity request){
		
		super.onReceive(request);
		try{
			// Every key here is required: a missing one throws JSONException, and the catch
			// reports through onCallResult without storing an account.
			if(requestStatus){
				mPassId = result.getString(TAG_PASSID);
				mMobileNumber = result.getString(TAG_MOBILENO);
				mEmail= result.getString(TAG_EMAIL);
				mHashType = result.getString(TAG_HASH_TYPE);
				mNonce = result.getString(TAG_NONCE);
				mExpireTime = result.getString(TAG_EXPIRE_TIME);
				
				mUid = result.getString(TAG_UID);
				parseResult(request);
			}else{
				onCallResult();
			}

		}catch (Exception e) {
			e.printStackTrace();
			onCallResult();
		}
	}
	
	/**
	 * 生成ks
	 */
	private String generateKs(){
		// This stays null when mHashType is neither "1" nor "2", and then mKs is saved as null.
		String client_digest = null;
		String deviceId = DeviceInfo.getDeviceId(mContext);
		String imsi = DeviceInfo.getSimSerial(mContext);
		
		StringBuilder msg = new StringBuilder();
		// The digest depends on this exact order: passId, deviceId, nonce, imsi. Reordering the
		// appends yields a different ks.
		msg.append(mPassId).append(deviceId).append(mNonce).append(imsi);
		if(mHashType.equals("1")){
			client_digest = DigestUtil.digestMode1(msg.toString());
		}else if(mHashType.equals("2")){
			client_digest = DigestUtil.digestMode2(msg.toString());
		}
		return client_digest;
	}
	
	/** 保存account信息 */
	private void parseResult(AEntity request) {
		// The mobile number becomes the account name. An empty one is normalised to "" before the
		// lookup.
		mAccountName = mMobileNumber;
		mKs = generateKs();
		final String accountValue = new StringBuilder().append(mMobileNumber).append("@@").append(mEmail).append("@@").append(
				mPassId).toString();

		final AccountStore accountStore = AccountStore.getInstance(mContext);
		if (TextUtils.isEmpty(mAccountName)) {
			mAccountName = "";
		}
		Account account = accountStore.findAccount(mAccountName);
		Logger.info(tag, "account is :" + account);
		// An existing account is removed first. The new one is saved only inside the removal
		// callback and only when removal returns true; any other outcome fails with "811".
		if (account != null) {
			accountStore.removeAccount(mAccountName, new AccountManagerCallback<Boolean>() {
				@Override
				public void run(AccountManagerFuture<Boolean> result) {
					try {
						boolean ret = result.getResult();
						Logger.info(tag, "del account result :" + ret);
						if (ret) {
							saveAccount(accountValue, accountStore);
							return;
						}
					} catch (OperationCanceledException e) {
						e.printStackTrace();
					} catch (AuthenticatorException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					setKsFailed("remove last ks failed", "811");
				}
			});
		} else {
			saveAccount(accountValue, accountStore);
		}
	}

	void setAccount(String name) {
		// The account type matches UMCAuthenticator.ARG_ACCOUNT_TYPE. mAccount is what
		// onCallResult hands to the caller.
		mAccount = new Account(name, "mail139.umcsdk");
	}
	
	void saveAccount(String accountValue, final AccountStore accountStore) {
		accountStore.addAccountAsync(mAccountName, accountValue, mKs, mExpireTime, mPassId, mUid,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> result) {
						try {
							Logger.info(tag, "AccountManager Callback");
							Bundle bundle = result.getResult();
							// Reads the flag under the same key that UMCAuthenticator.addAccount
							// uses for its result bundle.
							boolean ret = bundle.getBoolean("account_add_result");
							Logger.info(tag, "AccountManager Callback success:" + ret);
							if (ret) {
								setAccount(mAccountName);
								onCallResult();
								return;
							}
						} catch (OperationCanceledException e) {
							e.printStackTrace();
						} catch (AuthenticatorException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Reached on any exception or on a false flag, so every failed save
						// reports "810".
						setKsFailed("save ks failed", "810");
					}
				});
		
	}

	/**
	 * Overrides whatever the server reported: it forces requestStatus to false, replaces the code
	 * and message, and clears mAccount before notifying.
	 */
	void setKsFailed(String msg, String errCode) {
		Log.d(tag, msg);
		requestStatus = false;
		returnCode = errCode;
		desc = msg;
		mAccount = null;
		onCallResult();
	}

	/**
	 *  调用接口的回调函数
	 */
	void onCallResult(){
		// With no callback the outcome is dropped. mAccount is non-null only after a successful
		// save.
		if(callbackKs != null)
			callbackKs.onCallback(requestStatus, returnCode, desc, mAccount);
	}

}
