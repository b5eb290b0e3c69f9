/*
 * Carries a public list of RatableResource items that starts as null.
 */
package com.evledex.thinkmail.lib.suning.vo;

import java.util.List;

public class Balance {

	/**
	 * 资源列表
	 */
	public List<RatableResource> ratableResources = null;
}
