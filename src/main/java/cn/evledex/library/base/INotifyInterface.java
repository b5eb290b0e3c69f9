/*
 * addObserver and deleteObserver take no codes, so each implementation itself decides which
 * message codes to register with MessageManager.
 */
package cn.evledex.library.base;

import java.util.Observable;

/**
 * An observer registered with MessageManager for one or more message codes.
 */
public interface INotifyInterface {

	/**
	 * Receives the android.os.Message sent through MessageManager.sendNotifyMessage.
	 */
	void update(Observable observable, Object data);

	void addObserver();

	void deleteObserver();
}
