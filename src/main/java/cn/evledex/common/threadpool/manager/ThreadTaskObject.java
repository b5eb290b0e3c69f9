/*
 * Sends each subclass's run() to one cached pool shared by all tasks, applying the task's name and
 * priority to the worker thread while it runs. The old name and priority are restored in finally,
 * so a reused pool thread keeps neither after the task ends or throws.
 */
package cn.evledex.common.threadpool.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task run on the shared background pool once start() is called.
 */
public abstract class ThreadTaskObject implements Runnable {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	protected final int priority;
	protected final String name;

	public ThreadTaskObject() {
		this(0, null);
	}

	/**
	 * @param priority thread priority offset (0 keeps the default)
	 * @param name     name of the worker thread while the task runs, or null
	 */
	public ThreadTaskObject(int priority, String name) {
		this.priority = priority;
		this.name = name;
	}

	public void start() {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Thread t = Thread.currentThread();
				String oldName = t.getName();
				int oldPriority = t.getPriority();
				if (name != null) {
					t.setName(name);
				}
				if (priority != 0) {
					// Priority is an offset from NORM_PRIORITY clamped to the thread range: with
					// NORM_PRIORITY at 5, an offset of 3 gives 8, and 10 is capped at
					// MAX_PRIORITY, also 10.
					t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + priority)));
				}
				try {
					ThreadTaskObject.this.run();
				} finally {
					t.setName(oldName);
					t.setPriority(oldPriority);
				}
			}
		});
	}
}
