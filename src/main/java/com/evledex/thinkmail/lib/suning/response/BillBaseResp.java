/*
 * Extends BaseResp with one BillResp, kept in field var and exposed as billResp.
 */
package com.evledex.thinkmail.lib.suning.response;

public class BillBaseResp extends BaseResp {

	/**
	 * 账单资源相关信息
	 */
	private BillResp var;

	public BillResp getBillResp() {
		return var;
	}

	public void setBillResp(BillResp billResp) {
		this.var = billResp;
	}
}
