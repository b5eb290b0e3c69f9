/*
 * Redeclares getEntity as abstract, so every subclass must build its own request body.
 */
package cn.evledex.common.http.asynchttp;

import org.apache.http.HttpEntity;

/**
 * Parameters whose body is built by the subclass (transfers).
 */
public abstract class BaseRequestParams extends RequestParams2 {

	@Override
	public abstract HttpEntity getEntity();
}
