package cn.evledex.calendar.tasks;

import java.util.concurrent.ThreadFactory;

/**
 * The Class CalendarThreadFactory.
 */
public class CalendarThreadFactory implements ThreadFactory {

    /** The m thread name. */
    private final String mThreadName;

    /**
     * Constructor that takes a name to give the thread.
     * 
     * @param threadName the thread name
     */
    public CalendarThreadFactory(String threadName) {
        mThreadName = threadName;
    }

    /**
     * Default constructor.
     */
    public CalendarThreadFactory() {
        this(null);
    }

    /**
     * {@inheritDoc}
     */
    public Thread newThread(Runnable r) {
        
        // Passing a null name to Thread throws, so a factory built by the default constructor
        // falls back to the thread's generated default name.
        return (mThreadName != null) ? new Thread(r, mThreadName) : new Thread(r);
    }
}
