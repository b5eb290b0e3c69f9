/*
 * A template for one network exchange. sendEntity calls the subclass's send and routes only
 * IOException to catchException. Its finally block then notifies the entity's listener, so the
 * listener is told exactly once whether the transfer worked or failed. Any other exception from
 * send still propagates, but only after the listener has run.
 */
package cn.evledex.calendar.framework.net;

import java.io.IOException;

/**
 * Sends one entity: send() does the transfer, a failure goes to catchException, and the
 * entity's listener is called in every case.
 */
public abstract class ACommunication {

	protected AEntity entity;

	public ACommunication(AEntity entity) {
		this.entity = entity;
	}

	protected abstract void send() throws IOException;

	protected abstract void catchException(IOException exception);

	protected void sendEntity() {
		try {
			send();
		} catch (IOException e) {
			catchException(e);
		} finally {
			if (entity != null) {
				entity.onReceive();
			}
		}
	}
}
