/*
 * On failure, every field after desc is null. On success, authToken and its nonce, timestamp and
 * machine code come together from the same verifyToken call.
 */
package mail139.umcsdk.interfaces;

/**
 * 登录或自动登录的结果：成功时带回 passId 和一次性的登录令牌（authToken 及其随机数、时间戳和机器码）
 */
public interface CallbackGetAuthToken {
	void onCallback(boolean success, String errorCode, String desc, String passId, String authToken,
			String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber, String uId);
}
