/*
 * Template for one synchronous send: sendEntity logs the step, calls the subclass's send and
 * passes any IOException to catchException. An IOException therefore never leaves sendEntity.
 */
package mail139.umcsdk.framework.net;

import java.io.IOException;

/**
 * 发送一个实体。子类实现 send()，网络异常交给 catchException()，由它设置实体的 sentStatus。
 */
public abstract class ACommunication {
	protected AEntity entity;

	public ACommunication(AEntity entity) {
		this.entity = entity;
	}

	protected abstract void send() throws IOException;

	protected abstract void catchException(IOException e);

	/** 同步发送，结束后实体里已有返回结果或出错状态 */
	public void sendEntity() {
		NetLogs.d_netstep(entity, getClass().getSimpleName(), "", "sendEntity");
		try {
			send();
		} catch (IOException e) {
			catchException(e);
		}
	}
}
