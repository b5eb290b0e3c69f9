/*
 * Base runnable whose run only lowers the calling thread to Android background priority.
 */
package cn.evledex.calendar.sync;

import android.os.Process;

public class IServiceJob implements Runnable {

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}
}
