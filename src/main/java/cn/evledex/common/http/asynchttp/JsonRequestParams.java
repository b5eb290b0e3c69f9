/*
 * Turns the body object into a UTF-8 json StringEntity with content type application/json each
 * time getEntity is called.
 */
package cn.evledex.common.http.asynchttp;

import com.google.gson.Gson;

import java.io.Serializable;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * A request whose body is the body object as json (Gson).
 */
public class JsonRequestParams<T extends Serializable> extends RequestParams2 {

	private T body;

	public JsonRequestParams() {
	}

	public void setBody(T body) {
		this.body = body;
	}

	@Override
	public HttpEntity getEntity() {
		// Without a body, falls back to RequestParams2's own entity.
		if (body == null) {
			return super.getEntity();
		}
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(body), "UTF-8");
			entity.setContentType("application/json");
			return entity;
		} catch (UnsupportedCharsetException e) {
			throw new IllegalStateException(e);
		}
	}
}
