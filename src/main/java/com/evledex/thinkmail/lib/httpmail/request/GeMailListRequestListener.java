/*
 * Callbacks for a mail list request: the raw response with its account, or the Volley error.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;

public interface GeMailListRequestListener extends HttpRequestListener {
	public void onGetMailListResponse(Account account,String response);
	public void onGetMailListErrorResponse(VolleyError error);
}
