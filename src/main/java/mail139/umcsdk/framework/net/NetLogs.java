/*
 * Logs one network step as the sender's name, the step in brackets, the request url and extra
 * info; a null entity logs an empty url.
 */
package mail139.umcsdk.framework.net;

import mail139.umcsdk.util.Logger;

/**
 * 网络各步骤的日志
 */
public class NetLogs {
	private static final String TAG = "UMCNet";

	public static void d_netstep(AEntity entity, String who, String info, String step) {
		Logger.d(TAG, who + " [" + step + "] " + (entity != null ? entity.url : "") + " " + info);
	}
}
