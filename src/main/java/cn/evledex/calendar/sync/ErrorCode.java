/*
 * Defines integer sync result codes, each error paired with a display string; SyncJob passes a
 * code and its string together in failure messages.
 */
package cn.evledex.calendar.sync;

public class ErrorCode {
	/**
	 * Zero means success; error codes count up from one.
	 */
	public static final int SUCCEED = 0;

	public static final int ERR_SYNC_AUTHORIZATION = 1;
	public static final String ERR_SYNC_AUTHORIZATION_STR = "Authorization Error";

	public static final int ERR_SYNC_CONN = 2;
	public static final String ERR_SYNC_CONN_STR = "Connection Error";

	public static final int ERR_SYNC_TOKEN = 3;
	public static final String ERR_SYNC_TOKEN_STR = "Token Error";

	public static final int ERR_SYNC_INVALID_USER = 4;
	public static final String ERR_SYNC_INVALID_USER_STR = "Invalid User";
}
