/*
 * Marker base with no members; subclasses inherit Serializable along with this fixed
 * serialVersionUID.
 */
package cn.evledex.common.http.asynchttp.model;

import java.io.Serializable;

/**
 * Base of the json response models that JsonHttpResponseHandler fills through Gson.
 */
public abstract class BaseResponse<M> implements Serializable {

	private static final long serialVersionUID = 1L;
}
