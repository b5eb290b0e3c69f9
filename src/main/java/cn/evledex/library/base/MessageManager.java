/*
 * Process-wide observer registry keyed by Message.what. sendNotifyMessage may be called on any
 * thread and posts delivery to the main looper. The lists are only touched under the instance
 * lock, and delivery uses a snapshot, so observers added or removed after a send do not change who
 * receives that message. It extends Observable but keeps its own map rather than Observable's
 * observer list.
 */
package cn.evledex.library.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Dispatches messages by their what code to the INotifyInterface observers registered for it,
 * on the main thread.
 */
public class MessageManager extends Observable {

	private static MessageManager mInstance;

	private final Map<Integer, List<INotifyInterface>> mObservers = new HashMap<Integer, List<INotifyInterface>>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MessageManager() {
	}

	/**
	 * The context argument is unused; the first call creates the single instance.
	 */
	public static synchronized MessageManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessageManager();
		}
		return mInstance;
	}

	public synchronized void addOberver(Integer what, INotifyInterface observer) {
		List<INotifyInterface> list = mObservers.get(what);
		if (list == null) {
			list = new ArrayList<INotifyInterface>();
			mObservers.put(what, list);
		}
		// An observer is kept at most once per code, so registering it twice does not deliver an
		// update twice.
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void deleteOberver(Integer what, INotifyInterface observer) {
		List<INotifyInterface> list = mObservers.get(what);
		if (list != null) {
			list.remove(observer);
		}
	}

	/**
	 * Sends a copy of msg to every observer of msg.what.
	 */
	public void sendNotifyMessage(Message msg) {
		if (msg == null) {
			return;
		}
		final List<INotifyInterface> targets;
		synchronized (this) {
			List<INotifyInterface> list = mObservers.get(msg.what);
			// The copy is taken under the lock so that delivery on the main thread iterates
			// without holding it.
			targets = list == null ? new ArrayList<INotifyInterface>() : new ArrayList<INotifyInterface>(list);
		}
		// Message.obtain(msg) copies the message, so the caller may reuse or recycle msg right
		// after sending.
		final Message copy = Message.obtain(msg);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (INotifyInterface observer : targets) {
					observer.update(MessageManager.this, copy);
				}
			}
		});
	}
}
