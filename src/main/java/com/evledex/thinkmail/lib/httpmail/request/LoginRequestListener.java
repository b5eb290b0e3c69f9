/*
 * Callbacks through which LoginRequest reports a parsed reply, an error, or a required image
 * verification code.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.VolleyError;

import java.util.HashMap;

public interface LoginRequestListener {
	public void onLoginResponse(HashMap<String, String> response);
	public void onLoginErrorResponse(VolleyError error);
	public void onLoginSpNeedVerifyCode();
}
