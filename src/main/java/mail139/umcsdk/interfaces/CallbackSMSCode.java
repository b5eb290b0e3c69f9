/*
 * Declares the single callback that reports whether an SMS code was sent.
 */
package mail139.umcsdk.interfaces;

/**
 * 下发短信验证码的结果
 */
public interface CallbackSMSCode {
	void onCallback(boolean success, String errorCode, String desc);
}
