/*
 * Wraps a package-private RatableResource array; the getter and setter pass the same array
 * reference without copying.
 */
package com.evledex.thinkmail.lib.suning.vo;

public class RatableResources {

	/**
	 * 电子账单列表
	 */
	RatableResource[] ratableResource = null;

	public RatableResource[] getRatableResource() {
		return ratableResource;
	}

	public void setRatableResource(RatableResource[] ratableResource) {
		this.ratableResource = ratableResource;
	}
	
	
}
