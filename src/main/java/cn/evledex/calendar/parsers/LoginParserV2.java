/*
 * Builds a CalAccount from a login reply, reading only the var object. It takes the session id,
 * the user number (stored as phone number), the email, and a pipe-separated svrInfoURL that
 * supplies up to three service addresses by position. Missing keys leave the matching setters
 * uncalled, and code and summary are not read at all.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.data.CalAccount;
import cn.evledex.library.parsers.json.AbstractJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParserV2 extends AbstractJsonParser<CalAccount> {

    static final String TAG = "LoginParserV2";

    @Override
    public CalAccount parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        CalAccount account = new CalAccount();

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");
                if (jsonVar.has("sid")) {
                    account.setSid(jsonVar.getString("sid"));
                }
                if (jsonVar.has("userNumber")) {
                    account.setPhoneNumber(jsonVar.getString("userNumber"));
                }
                if (jsonVar.has("email")) {
                    account.setEmail(jsonVar.getString("email"));
                }
                if (jsonVar.has("svrInfoURL")) {
                    // split takes a regex, so the pipe is escaped. String.split also drops
                    // trailing empty pieces, so "a|b|" yields two parts and sets only the first
                    // two URLs.
                    String[] addrParams = jsonVar.getString("svrInfoURL").split("\\|");

                    // Pieces beyond the third are ignored; e.g. "c|u|m|x" sets the calendar,
                    // user-address and import URLs to c, u and m.
                    for (int i = 0; i < addrParams.length; i++) {
                        if (i == 0) {
                            account.setCalendarUrl(addrParams[0]);
                        } else if (i == 1) {
                            account.setUserAddrUrl(addrParams[1]);
                        } else if (i == 2) {
                            account.setImportMcloudUrl(addrParams[2]);
                        }
                    }
                }
            }

        }

        return account;
    }

}
