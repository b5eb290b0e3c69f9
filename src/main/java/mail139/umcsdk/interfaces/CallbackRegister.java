/*
 * Declares the single callback a registration request calls with its outcome.
 */
package mail139.umcsdk.interfaces;

/**
 * 注册的结果，成功时带回 passid
 */
public interface CallbackRegister {
	void onCallback(boolean success, String errorCode, String desc, String passid, String exParam);
}
