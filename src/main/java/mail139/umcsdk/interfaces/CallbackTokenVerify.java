/*
 * Declares the single callback a token check calls with its outcome and identifiers.
 */
package mail139.umcsdk.interfaces;

/**
 * 令牌校验的结果，成功时带回令牌所属用户
 */
public interface CallbackTokenVerify {
	void onCallback(boolean success, String errorCode, String desc, String passId, String mobileNumber, String uId,
			String exParam);
}
