/*
 * Declares the single callback that reports whether a password change succeeded.
 */
package mail139.umcsdk.interfaces;

/**
 * 修改（找回）密码的结果
 */
public interface CallbackModifyPassword {
	void onCallback(boolean success, String errorCode, String desc);
}
