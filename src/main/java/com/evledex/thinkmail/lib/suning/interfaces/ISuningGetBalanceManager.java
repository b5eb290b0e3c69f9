/*
 * Queries one month's bill for an email account with a session sid, reporting through
 * IGetBalanceListener.
 */
package com.evledex.thinkmail.lib.suning.interfaces;

import android.content.Context;

/**
 * 账单查询
 */
public interface ISuningGetBalanceManager {
	void getBalance(Context context, String month, String email, String sid, IGetBalanceListener listener);
}
