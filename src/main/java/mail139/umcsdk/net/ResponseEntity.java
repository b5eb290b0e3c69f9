/*
 * Builds a form-encoded POST body from ordered parameters and parses the reply text as one
 * JSONObject. Callers chain addParam before sending, and the body comes from getSendData. After
 * the inherited receiveData is filled, decodeReceiveData turns it into jsonResult. A reply that is
 * not a JSON object marks the inherited sentStatus instead. All request state lives in the
 * inherited url, receiver and httpHeaders fields set by the constructor.
 */
package mail139.umcsdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiverListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证服务器的一次请求：参数以表单编码（application/x-www-form-urlencoded）POST，
 * 返回一个JSON对象，由 getJsonResult() 取得；返回不是JSON时为null。
 */
public class ResponseEntity extends AEntity {
	/**
	 * A LinkedHashMap, so the body lists parameters in the order they were first added; re-adding
	 * a key replaces its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private JSONObject jsonResult;

	public ResponseEntity(String url, IReceiverListener receiver) {
		this.url = url;
		this.receiver = receiver;
		this.httpHeaders = new LinkedHashMap<String, String>();
		this.httpHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public ResponseEntity addParam(String key, String value) {
		// A null value is stored as an empty string, so addParam("b", null) sends "b=" instead of
		// failing inside URLEncoder.
		params.put(key, value == null ? "" : value);
		return this;
	}

	@Override
	public String getSendData() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Encodes both key and value as UTF-8, so spaces become "+"; addParam("a", "x
				// y").addParam("b", null) yields "a=x+y&b=".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public void decodeReceiveData() {
		// Resets first, so a parse failure or a missing reply never leaves an earlier result
		// visible.
		jsonResult = null;
		if (receiveData == null) {
			return;
		}
		try {
			jsonResult = new JSONObject(receiveData);
		} catch (JSONException e) {
			// Covers any text that is not a JSON object, such as an HTML error page or a top-level
			// array; jsonResult stays null and the status is overwritten.
			sentStatus = "ERROR_SERVER";
		}
	}

	public JSONObject getJsonResult() {
		return jsonResult;
	}
}
