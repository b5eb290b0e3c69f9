/*
 * Declares the single callback a login request calls with its outcome and the user's identifiers.
 */
package mail139.umcsdk.interfaces;

/**
 * 登录请求的结果，成功时带回用户信息和换取ks用的 artifact
 */
public interface CallbackLogin {
	void onCallback(boolean success, String errorCode, String desc, String passId, String mobileNumber,
			String uId, String userId, String artifact, String exParam);
}
