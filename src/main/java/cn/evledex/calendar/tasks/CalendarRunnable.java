package cn.evledex.calendar.tasks;

/**
 * The Class CalendarRunnable.
 */
public abstract class CalendarRunnable implements Runnable {

    /**
     * {@inheritDoc}
     */
    public final void run() {
        // Lowers the worker thread to background priority before every task. run() is final, so no
        // subclass can skip this step.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Calls the subclass implementation of this method
        runImpl();
    }

    /**
     * Returns true if the currently executing thread has been interrupted.
     * 
     * @return true, if is interrupted
     */
    protected boolean isInterrupted() {
        // Only reads the flag and never clears it, so a later check still sees the interrupt.
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Needs to be implemented by subclasses since this is what is executed when the {@link #run} method is invoked.
     */
    public abstract void runImpl();
}
