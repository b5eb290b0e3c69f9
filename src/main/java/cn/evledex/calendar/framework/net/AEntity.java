/*
 * The shared state of one request, written by the sending code. url and httpHeaders go out, and
 * receiveData and sentStatus come back. onReceive hands the whole entity to its listener once the
 * exchange ends, so the listener reads the result from these public fields.
 */
package cn.evledex.calendar.framework.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One request and its outcome: the url and headers to send, the body received, the
 * sentStatus (NetConstants) and the listener told when the request is over.
 */
public abstract class AEntity {

	public String url;

	public Map<String, String> httpHeaders = new HashMap<String, String>();

	public String receiveData;

	/**
	 * Holds SENT_STATUS_WAIT until the sending code records an outcome.
	 */
	public String sentStatus = NetConstants.SENT_STATUS_WAIT;

	private final IReceiverListener listener;

	public AEntity(IReceiverListener listener) {
		this.listener = listener;
	}

	/**
	 * Fills httpHeaders before the request is sent.
	 */
	protected abstract void initHttpHeader();

	public abstract void decodeReceiveData();

	/**
	 * Reads the response body into the entity's result fields.
	 */
	public abstract void decodeReceiveData(String data);

	/**
	 * Tells the listener that the request is over (whatever its sentStatus).
	 */
	public void onReceive() {
		// A null listener is allowed. The outcome then stays only in the fields.
		if (listener != null) {
			listener.onReceive(this);
		}
	}
}
