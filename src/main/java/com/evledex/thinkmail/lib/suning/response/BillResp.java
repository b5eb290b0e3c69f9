/*
 * Wraps a single RatableResources value that holds the bill list, null until set, reached through
 * getRatableResources.
 */
package com.evledex.thinkmail.lib.suning.response;

import com.evledex.thinkmail.lib.suning.vo.RatableResources;

public class BillResp {

	/**
	 * 电子账单列表
	 */
	private RatableResources ratableResources = null;

	public RatableResources getRatableResources() {
		return ratableResources;
	}

	public void setRatableResources(RatableResources ratableResources) {
		this.ratableResources = ratableResources;
	}
	
}
