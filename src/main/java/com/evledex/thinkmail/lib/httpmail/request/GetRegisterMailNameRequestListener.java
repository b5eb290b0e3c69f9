/*
 * Receives the result of GetRegisterMailNameRequest: the account with the fetched name, or a
 * Volley error.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;

public interface GetRegisterMailNameRequestListener extends HttpRequestListener {
	public void onGetRegisterMailNameResponse(Account account,String sid);
	public void onGetRegisterMailNameErrorResponse(VolleyError error);
	
}
