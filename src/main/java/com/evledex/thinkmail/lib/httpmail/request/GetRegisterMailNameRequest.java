/*
 * Fetches the registered mail name for an account with a GET request whose session id and headers
 * are built from the account's email, then routes the JSON reply to a listener. An "S_OK" code
 * stores the "var" value on the account through the application's preferences and passes it to the
 * listener. "FA_INVALID_SESSION" goes to onSessionValid. Any other code, a JSON parse failure or a
 * transport error reaches the error callback.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegisterMailNameRequest extends BaseJsonRequest{

    public GetRegisterMailNameRequest(final Context context,final Account account,final GetRegisterMailNameRequestListener listener) {
        super(Method.GET,"http://192.168.9.93/RmWeb/mail?func=user:queryRegisterId&sid="
                        + LibCommon.buildHttpSid(context, account.getEmail()),
                        LibCommon.buildHttpHeader(context, account.getEmail()), new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Log.e("--test---", jsonObject.toString());
                                String code;
                                try {
                                    code = jsonObject.getString("code");
                                    // The comparison ignores case, so "s_ok" also counts as
                                    // success.
                                    if(code.equalsIgnoreCase("S_OK")) {
                                    	String registerMail = jsonObject.getString("var");
                                    	// The name is saved before the listener is called, so the
                                    	// listener already sees the updated account.
                                    	account.setRegisterMail(registerMail,
                				                Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
                                        Log.e("test", registerMail);
                                        listener.onGetRegisterMailNameResponse(account,registerMail);
                                    } else if(code.equalsIgnoreCase("FA_INVALID_SESSION")){
                                		listener.onSessionValid();
                                    } else {
                                        // The server's code string becomes the error message; a
                                        // reply code "FA_X" reaches the listener as
                                        // VolleyError("FA_X").
                                        listener.onGetRegisterMailNameErrorResponse(new VolleyError(code));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply with no "code" key, or a success reply with no "var"
                                    // key, ends up here as an error.
                                    listener.onGetRegisterMailNameErrorResponse(new VolleyError(e));
                                }
                            }
                        }, new Response.CommonListener() {
							
							// Status and upload progress callbacks do nothing; only the error
							// callback is forwarded.
							@Override
							public void onProccessResponse(int statusCode) {
								
							}
							
							@Override
							public void onProccessPost(int totalSize, int size) {
								
							}
							
							@Override
							public void onErrorResponse(VolleyError error) {
								listener.onGetRegisterMailNameErrorResponse(error);
							}
						});
 
   
    }
    
    /**
     * Takes the user info from the account's store URI, splits it with LibCommon.splitUserInfo and
     * URL-decodes the second part as UTF-8, so "p%40ss" becomes "p@ss"; returns an empty string if
     * the URI cannot be parsed.
     */
    private static String getPasswordFromAccount(Account account){
    	try {
			URI uri = new URI(account.getStoreUri());
			String[] userInfos = LibCommon.splitUserInfo(uri.getUserInfo());
			return URLDecoder.decode(userInfos[1],"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    	return "";
    }
}
