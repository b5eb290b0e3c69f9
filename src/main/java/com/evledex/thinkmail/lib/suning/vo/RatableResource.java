/*
 * One resource line of an electronic bill: name, total, used and remaining amounts as text.
 */
package com.evledex.thinkmail.lib.suning.vo;

/**
 * 电子账单中的一项资源（由Gson填充）
 */
public class RatableResource {
	public String resourceName;
	public String total;
	public String used;
	public String remain;
}
