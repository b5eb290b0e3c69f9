/*
 * Extends ResponseEntity with one immutable string kept beside the request. Callers read it back
 * with getEncryptedData once the request is answered.
 */
package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/**
 * 带着一份机密数据（签发令牌所用的ks）的请求。数据本身不发送，请求成功后由接收者加密保存。
 */
public class EncryptedEntity extends ResponseEntity {
	/**
	 * Set once in the constructor; addParam never sees it, so getSendData leaves it out of the
	 * body.
	 */
	private final String encryptedData;

	public EncryptedEntity(String url, IReceiverListener receiver, String encryptedData) {
		super(url, receiver);
		this.encryptedData = encryptedData;
	}

	public String getEncryptedData() {
		return encryptedData;
	}
}
