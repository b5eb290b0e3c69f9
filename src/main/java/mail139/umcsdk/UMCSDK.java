/*
 * Exposes a singleton whose public calls each build a request entity, attach form parameters and
 * pass it to send. send runs the network call on a new thread and posts the entity's receiver back
 * to the main thread. Login chains three requests through nested callbacks; each step starts the
 * next only on success and otherwise ends in fail, so the caller's callback gets either the final
 * token or the first failure. init installs the system proxy factory; until it runs,
 * NetProxyInfoProxy reports no proxy.
 */
package mail139.umcsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

import mail139.umcsdk.account.AccountStore;
import mail139.umcsdk.framework.lang.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.impl.PostCommunication302;
import mail139.umcsdk.framework.net.impl.PostCommunicationSSL;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;
import mail139.umcsdk.framework.net.proxy.impl.GeneralNetProxyInfoFactory;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackLogin;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.interfaces.CallbackTokenVerify;
import mail139.umcsdk.net.EncryptedEntity;
import mail139.umcsdk.net.ResponseEntity;
import mail139.umcsdk.net.ireceiverimpl.BaseReceiver;
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetKs;
import mail139.umcsdk.net.ireceiverimpl.LoginReceiver;
import mail139.umcsdk.net.ireceiverimpl.TokenVerifyReceiver;
import mail139.umcsdk.util.ConfigProvider;
import mail139.umcsdk.util.DeviceInfo;
import mail139.umcsdk.util.DigestUtil;
import mail139.umcsdk.util.Logger;

import org.json.JSONObject;

/**
 * 统一认证SDK的入口。
 * <p>
 * 登录分三步：login 用密码（类型"1"）或短信验证码（类型"2"）换取 artifact（LoginReceiver）；
 * 用 artifact 换取 ks 并保存为系统账户（IReceiverGetKs，经 UMCAuthenticator）；
 * 再用 ks 签发一次性令牌并交服务器校验（TokenVerifyReceiver）。autoLogin 直接用已保存账户的 ks 做第三步。
 * 各请求发往 ConfigProvider.getServer() 下的 /umc/sdk/&lt;接口&gt;，https 地址走 PostCommunicationSSL，
 * 其他走 PostCommunication302；网络在后台线程上进行，回调都在主线程上。
 * <p>
 * 本地错误码：801 网络或服务器错误，810/811 保存ks失败，812 本机没有可信账户，813 ks已过期。
 */
public class UMCSDK {
	private static final String TAG = "UMCSDK";
	private static final String API_PATH = "/umc/sdk/";
	/**
	 * Created eagerly, so getInstance needs no locking; random is shared by all token requests.
	 */
	private static final UMCSDK instance = new UMCSDK();
	private final SecureRandom random = new SecureRandom();

	private UMCSDK() {
	}

	public static UMCSDK getInstance() {
		return instance;
	}

	/** 初始化：读取配置，按系统代理设置发送请求 */
	public void init(Context context) {
		ConfigProvider.getInstance(context);
		NetProxyInfoProxy.getInstance().setNetProxyInfoFactory(new GeneralNetProxyInfoFactory());
		Logger.info(TAG, "init, server " + ConfigProvider.getInstance(context).getServer());
	}

	/**
	 * 登录
	 * 
	 * @param loginType "1" 密码登录，"2" 短信验证码登录（password 为验证码）
	 */
	public void login(final Context context, String userName, String password, String loginType,
			final CallbackGetAuthToken callback) {
		// The artifact from a successful login goes straight into getKs; it is never returned to
		// the caller.
		ResponseEntity entity = new ResponseEntity(url(context, "login"), new LoginReceiver(new CallbackLogin() {
			@Override
			public void onCallback(boolean success, String errorCode, String desc, String passId, String mobileNumber,
					String uId, String userId, String artifact, String exParam) {
				if (success) {
					getKs(context, artifact, callback);
				} else {
					fail(callback, errorCode, desc);
				}
			}
		}));
		// For login type "2", the password parameter carries the SMS code.
		entity.addParam("msisdn", userName).addParam("password", password).addParam("logintype", loginType);
		send(entity);
	}

	/** 用 artifact 换取 ks 并保存为系统账户，成功后签发令牌 */
	private void getKs(final Context context, String artifact, final CallbackGetAuthToken callback) {
		ResponseEntity entity = new ResponseEntity(url(context, "getKs"), new IReceiverGetKs(context, new CallbackGetKs() {
			@Override
			public void onCallback(boolean success, String errorCode, String desc, Account account) {
				if (success && account != null) {
					verifyToken(context, account, callback);
				} else {
					fail(callback, errorCode, desc);
				}
			}
		}));
		entity.addParam("artifact", artifact).addParam("deviceid", DeviceInfo.getDeviceId(context))
				.addParam("imsi", DeviceInfo.getSimSerial(context));
		send(entity);
	}

	/** 用本机已保存的可信账户登录 */
	public void autoLogin(Context context, CallbackGetAuthToken callback) {
		// Only the first account of the type is used; when several numbers are saved, which one
		// comes first depends on AccountManager's order.
		Account[] accounts = AccountManager.get(context).getAccountsByType(AccountStore.ACCOUNT_TYPE);
		if (accounts.length == 0) {
			fail(callback, "812", "no trusted account");
			return;
		}
		verifyToken(context, accounts[0], callback);
	}

	/** 以账户的 ks 签发一次性令牌，经服务器校验后回调 */
	private void verifyToken(Context context, Account account, final CallbackGetAuthToken callback) {
		AccountStore store = AccountStore.getInstance(context);
		// These are the user data values saved with the account. A missing or blank ks ends the
		// call with 813 before any request is sent.
		String ks = store.getUserData(account, AccountStore.KEY_KS);
		String passId = store.getUserData(account, AccountStore.KEY_PASSID);
		String expireTime = store.getUserData(account, AccountStore.KEY_KS_EXPIRE_TIME);
		if (StringUtils.isEmpty(ks) || isExpired(expireTime)) {
			fail(callback, "813", "ks expired");
			return;
		}
		// A new nonce and millisecond timestamp on each call make the token differ even for the
		// same ks and device. The token is the DigestUtil digest of ks, nonce, timestamp and
		// device id joined in that order.
		final String nonce = Long.toHexString(random.nextLong());
		final String timeStamp = String.valueOf(System.currentTimeMillis());
		final String machineCode = DeviceInfo.getDeviceId(context);
		final String token = DigestUtil.digestMode2(ks + nonce + timeStamp + machineCode);
		// Unlike the other requests, this one is an EncryptedEntity that is also given the ks.
		EncryptedEntity entity = new EncryptedEntity(url(context, "tokenVerify"), new TokenVerifyReceiver(context,
				new CallbackTokenVerify() {
					@Override
					public void onCallback(boolean success, String errorCode, String desc, String passId,
							String mobileNumber, String uId, String exParam) {
						if (success) {
							// passId here is the value the server returned, which shadows the
							// stored one. The caller gets the token together with the exact nonce,
							// timestamp and machine code used to build it.
							callback.onCallback(true, errorCode, desc, passId, token, nonce, timeStamp, machineCode,
									mobileNumber, uId);
						} else {
							fail(callback, errorCode, desc);
						}
					}
				}), ks);
		entity.addParam("passid", passId).addParam("token", token).addParam("nonce", nonce)
				.addParam("timestamp", timeStamp).addParam("machinecode", machineCode);
		send(entity);
	}

	private static boolean isExpired(String expireTime) {
		try {
			// Expiry is an epoch-millisecond string compared with the clock; for example, "1000"
			// has passed and counts as expired. Blank or unparseable values count as not expired,
			// so that ks is still used.
			return !StringUtils.isEmpty(expireTime) && Long.parseLong(expireTime) < System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 本机保存的该号码的可信账户，没有时返回null */
	public Account getAccount(Context context, String userName) {
		return AccountStore.getInstance(context).findAccount(userName);
	}

	/** 登出：删除该号码的可信账户 */
	public void logOut(Context context, String userName) {
		// Removal runs with no callback, so the caller cannot learn when or whether it finished.
		AccountStore.getInstance(context).removeAccount(userName, null);
	}

	/** 向手机号下发短信验证码 */
	public void getSmsCode(Context context, String mobileNumber, int type, final CallbackSMSCode callback) {
		ResponseEntity entity = new ResponseEntity(url(context, "getSmsCode"), new BaseReceiver() {
			@Override
			public void onReceive(AEntity request) {
				super.onReceive(request);
				callback.onCallback(requestStatus, returnCode, desc);
			}
		});
		entity.addParam("msisdn", mobileNumber).addParam("type", String.valueOf(type));
		send(entity);
	}

	/** 用短信验证码注册手机号 */
	public void register(Context context, String mobileNumber, String password, String smsCode,
			final CallbackRegister callback) {
		ResponseEntity entity = new ResponseEntity(url(context, "register"), new BaseReceiver() {
			@Override
			public void onReceive(AEntity request) {
				super.onReceive(request);
				JSONObject json = ((ResponseEntity) request).getJsonResult();
				// passId is read from the JSON result only on success; on failure the callback
				// gets null.
				String passId = requestStatus ? json.optString(TAG_PASSID, null) : null;
				callback.onCallback(requestStatus, returnCode, desc, passId, exParam);
			}
		});
		entity.addParam("msisdn", mobileNumber).addParam("password", password).addParam("smscode", smsCode);
		send(entity);
	}

	/** 用短信验证码重设密码 */
	public void modifyPassword(Context context, String smsCode, String mobileNumber, String newPassword,
			final CallbackModifyPassword callback) {
		ResponseEntity entity = new ResponseEntity(url(context, "resetPassword"), new BaseReceiver() {
			@Override
			public void onReceive(AEntity request) {
				super.onReceive(request);
				callback.onCallback(requestStatus, returnCode, desc);
			}
		});
		entity.addParam("msisdn", mobileNumber).addParam("smscode", smsCode).addParam("password", newPassword);
		send(entity);
	}

	private static void fail(CallbackGetAuthToken callback, String errorCode, String desc) {
		// Every failure path takes this shape: success false and all token fields null.
		callback.onCallback(false, errorCode, desc, null, null, null, null, null, null, null);
	}

	private static String url(Context context, String func) {
		return ConfigProvider.getInstance(context).getServer() + API_PATH + func;
	}

	/** 在后台线程上发送，结果在主线程上交给实体的接收者 */
	private static void send(final AEntity entity) {
		// The url's scheme chooses the transport: only urls beginning exactly with "https:" use
		// the SSL class.
		final ACommunication communication = entity.url.startsWith("https:") ? new PostCommunicationSSL(entity)
				: new PostCommunication302(entity);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Each request gets its own thread. onReceive is posted to the main looper after
		// sendEntity returns, whether the send worked or not, so receivers and callbacks run on
		// the main thread.
		new Thread("umcsdk-net") {
			@Override
			public void run() {
				communication.sendEntity();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						entity.onReceive();
					}
				});
			}
		}.start();
	}
}
