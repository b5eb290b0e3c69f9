/*
 * Carries one request and its result between threads. The communication fills the result fields on
 * the sending thread, then onReceive hands the whole entity to the receiver. The receiver is
 * optional; without one, onReceive does nothing.
 */
package mail139.umcsdk.framework.net;

import java.util.List;
import java.util.Map;

/**
 * 一次网络请求的实体：请求地址、请求头、发送的数据，以及返回的状态、头和数据。
 * ACommunication 按 url 发送 getSendData()，把结果写回这里，再由 onReceive() 交给接收者。
 */
public abstract class AEntity {
	/** 请求地址 */
	public String url;
	/** 请求头 */
	public Map<String, String> httpHeaders;
	/** 返回的头 */
	public Map<String, List<String>> receiveHeaders;
	/** 返回的数据 */
	public String receiveData;
	/** http返回码 */
	public int http_ResponseCode;
	/** 发送状态：WAIT、SUCCESS、TIMEOUT、ERROR_NET、ERROR_SERVER */
	public String sentStatus = "WAIT";
	/** 接收者 */
	public IReceiverListener receiver;

	/** 要发送的数据 */
	public abstract String getSendData();

	/** 解析 receiveData */
	public abstract void decodeReceiveData();

	/** 把本实体交给接收者 */
	public void onReceive() {
		if (receiver != null) {
			receiver.onReceive(this);
		}
	}
}
