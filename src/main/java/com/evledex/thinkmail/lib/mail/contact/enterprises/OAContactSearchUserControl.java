/*
 * Runs two kinds of contact search against the enterprise contact server and turns the JSON
 * replies into ContactUserInfo lists for listeners. Each request reads the session id from stored
 * login values, posts a body from ContactRequestJsonBuilder over the client from HttpClientManager
 * with the account cookie, and handles the reply asynchronously. getJsonForVar checks the reply
 * code and pulls out the var array, starting a re-login when the session is invalid. Gson then
 * parses that array, and a format method maps each item to ContactUserInfo. Plain search reports
 * only to the search listener, while mix search reports to both listeners.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ComplexSearchContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactSearchUser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAContactSearchUserControl {
    /**
     * Context and account are used to read the stored sid, build the cookie and URLs, and re-login
     * on an invalid session.
     */
    private Context mContext;
    private Account mAccount;
    public static String TAG = "OAContactSearchUserControl";
    /**
     * Either listener may be null; the getters below swap in a logging stub so callbacks never
     * dereference null.
     */
    private OAContactSearchListener mOaContactSearchListener;
    private OAContactMixSearchListener mOaContactMixSearchListener;

    public OAContactSearchUserControl(Context context, Account account, OAContactSearchListener oaContactSearchListener, OAContactMixSearchListener oaContactMixSearchListener) {
        mContext = context;
        mAccount = account;
        mOaContactSearchListener = oaContactSearchListener;
        mOaContactMixSearchListener = oaContactMixSearchListener;
    }

    /**
     * In the calls shown, requestSucceed receives a List<ContactUserInfo> built by
     * formatContactUserInfoList or formatComplextContactUserInfoList.
     */
    public interface OAContactSearchListener {
        /**
         * 传回UserInfo列表(search-user)
         */
        public void requestSucceed(Object obj);

        /**
         * 获取列表失败
         */
        public void requestFailed();
    }

    public interface OAContactMixSearchListener {
        /**
         * 传回UserInfo列表(mixsearch)
         */
        public void requestSucceed(Object obj);

        /**
         * 获取列表失败
         */
        public void requestFailed();
    }

    /**
     * Only the search listener is cleared; the mix listener stays set and keeps receiving results.
     */
    public void clearManagerListener() {
        mOaContactSearchListener = null;
    }


    /**
     * A new stub is built on each call while the listener is null; the stub only logs, so a reply
     * that arrives after clearing is dropped.
     */
    private OAContactSearchListener getOAContactListener() {
        return mOaContactSearchListener != null ? mOaContactSearchListener : new OAContactSearchListener() {
            @Override
            public void requestSucceed(Object obj) {
                Log.e("OAContactLoadListener", "调用者已经销毁，不处理");
            }

            @Override
            public void requestFailed() {
                Log.e("OAContactLoadListener", "调用者已经销毁，不处理");
            }
        };
    }


    private OAContactMixSearchListener getOAContactMixListener() {
        return mOaContactMixSearchListener != null ? mOaContactMixSearchListener : new OAContactMixSearchListener() {
            @Override
            public void requestSucceed(Object obj) {
                Log.e("OAContactLoadListener", "调用者已经销毁，不处理");
            }

            @Override
            public void requestFailed() {
                Log.e("OAContactLoadListener", "调用者已经销毁，不处理");
            }
        };
    }

    /**
     * 获取Json var字段的内容，会话失效时重新登录
     *
     * @param jo
     * @return
     */
    public String getJsonForVar(JSONObject jo) throws JSONException {
        // Stays null unless the code is s_ok, so every other code, including an invalid session,
        // is reported to listeners as a failure.
        String json = null;

        // getString throws JSONException when "code" is absent, which the callers treat as a
        // failed request.
        String respondCode = jo.getString("code");
        // Lower-casing and trimming make "S_OK " match as well as "s_ok".
        if (!TextUtils.isEmpty(respondCode)
                && respondCode.toLowerCase().trim().equals("s_ok")) {
            // getJSONArray throws JSONException if var is missing or not an array, even though the
            // code was s_ok.
            JSONArray ja = jo.getJSONArray("var");
            json = ja.toString();
        } else if (!TextUtils.isEmpty(respondCode) && respondCode.trim().equalsIgnoreCase("FA_INVALID_SESSION")) {
            // 重新登录
            ContactLoginManager loginManaer = new ContactLoginManager();
            // The login runs asynchronously and its result is not waited for; this call still
            // returns null, so the current search fails and a later one can use the new session.
            loginManaer.requestLogin(mContext, mAccount, new ContactLoginManager.ContactLoginListrener() {

                @Override
                public void loginSuccess(ContactLoginManager.LoginResult loginResult, String loginMail) {
                    Log.e(TAG, "loginSuccess");
                }

                @Override
                public void loginFailed() {

                }
            });
        }
        return json;
    }


    /**
     * 搜索用户信息，网络可用时请求失败会重试
     *
     * @param size   返回条目数量
     * @param filter 搜索关键字
     * @param corpId 企业id
     */
    public void requestSearchAddrUser(final int size, final String filter, final int corpId) {
        // The sid comes from the login values stored for this account's email and is appended to
        // the URL as a query parameter.
        String sid = LibCommon.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");
        try {
            LogUtil.w("AsyncHttpClient", "start");
            // The client comes from HttpClientManager, and the cookie header and 15-second timeout
            // are set on that instance before posting.
            AsyncHttpClient aclient = HttpClientManager.getHttpClient();
            aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
            aclient.setTimeout(15000);
            String strUrl = ContactServer.getSearchUserUrl(mAccount) + "&sid=" + sid;
            String strBody = ContactRequestJsonBuilder.buildSearchAddrUserJsonBody(filter, corpId, size);

            // Context and content type are passed as null; the body is sent as a UTF-8 string
            // entity.
            aclient.post(null, strUrl, new StringEntity(strBody, "utf-8"), null, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, JSONObject errorResponse) {
                    super.onFailure(error, errorResponse);
                    // Retries are left to the client's retry setting; a final failure reaches the
                    // listener.
                    getOAContactListener().requestFailed();
                }

                @Override
                public void onSuccess(JSONObject jo) {
                    super.onSuccess(jo);
                    LogUtil.w("AsyncHttpClient", "parseResponse");
                    String json = null;
                    try {
                        json = getJsonForVar(jo);
                    } catch (JSONException e) {
                        getOAContactListener().requestFailed();
                        e.printStackTrace();
                        return;
                    }
                    // The parser returns an empty list for null input or a parse error. So datas
                    // is null only when json is null or Gson itself yields null.
                    List<OAContactSearchUser> datas = json == null ? null : parseSearchUserData(json);
                    if (datas == null) {// 获取用户信息失败
                        getOAContactListener().requestFailed();
                    } else {
                        // corpId is passed as a string and set as the company id of each returned
                        // user; for example 7 becomes "7".
                        getOAContactListener().requestSucceed(formatContactUserInfoList(datas, String.valueOf(corpId)));
                    }
                }
            });
        } catch (UnsupportedCharsetException e) {
            getOAContactListener().requestFailed();
            e.printStackTrace();
        }

    }


    /**
     * 混合搜索用户信息
     *
     * @param size      返回条目数量
     * @param filter    搜索关键字
     * @param corpId    企业id
     * @param dataType  搜索的数据类型
     *
     */
    public void requestMixSearchAddrUser(final int size, final String filter, final int corpId, int dataType) {
        String sid = LibCommon.getLoginStringValueMap(mContext, mAccount.getEmail()).get("sid");
        try {
            LogUtil.w("AsyncHttpClient", "start");
            AsyncHttpClient aclient = HttpClientManager.getHttpClient();
            aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
            aclient.setTimeout(15000);
            String strUrl = ContactServer.getMixSearchUserUrl(mAccount) + "&sid=" + sid;

            // Unlike plain search, the body also carries the account email and the dataType to
            // search.
            String strBody = ContactRequestJsonBuilder.buildMixSearchAddrUserXmlBody(mAccount.getEmail(), filter, corpId, size, dataType);

            aclient.post(null, strUrl, new StringEntity(strBody, "utf-8"), null, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, JSONObject errorResponse) {
                    super.onFailure(error, errorResponse);
                    // Mix search notifies both listeners of each failure, so a caller registered
                    // as both hears it twice.
                    getOAContactListener().requestFailed();
                    getOAContactMixListener().requestFailed();
                }

                @Override
                public void onSuccess(JSONObject jo) {
                    super.onSuccess(jo);
                    LogUtil.w("AsyncHttpClient", "parseResponse");
                    try {
                        String json = getJsonForVar(jo);
                        List<ComplexSearchContact> datas = json == null ? null : parseComplexSearchData(json);
                        if (datas == null) {// 获取用户信息失败
                            getOAContactListener().requestFailed();
                            getOAContactMixListener().requestFailed();
                        } else {
                            // Each listener gets its own list, built separately from the same
                            // parsed data.
                            getOAContactListener().requestSucceed(formatComplextContactUserInfoList(datas, String.valueOf(corpId)));
                            getOAContactMixListener().requestSucceed(formatComplextContactUserInfoList(datas, String.valueOf(corpId)));
                        }
                    } catch (JSONException e) {
                        getOAContactListener().requestFailed();
                        getOAContactMixListener().requestFailed();
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedCharsetException e) {
            getOAContactListener().requestFailed();
            getOAContactMixListener().requestFailed();
            e.printStackTrace();
        }

    }


    /**
     * 搜索用户 返回对象转化到另一个用户对象中
     *
     * @param datas
     * @return
     */
    private List<ContactUserInfo> formatContactUserInfoList(List<OAContactSearchUser> datas, String corpId) {
        // Builds a new list in input order; an empty input gives an empty list.
        List<ContactUserInfo> users = new ArrayList<ContactUserInfo>();
        for (OAContactSearchUser data : datas) {
            ContactUserInfo user = new ContactUserInfo(data.getName(), data.getEmail());
            user.setId(data.getEmail());
            user.setCompanyId(corpId);
            user.setFirstName(TextUtils.isEmpty(data.getName()) ? data.getEmail() : data.getName());

            // Plain search results carry no phone numbers, so both are set to empty strings.
            user.setPhone("");
            user.setTelephone("");
            // Position takes the full department name and dept_id takes the short department name.
            user.setPosition(data.getDeptFullName());
            user.setDept_id(data.getDeptName());
            // Every plain search result gets type 2, whereas mix search results keep the type from
            // the server.
            user.type = 2;
            user.setEmail(data.getEmail());
            // The pinyin letters come from the raw name, not the email fallback used for the first
            // name.
            user.setNameFirstChar(PinYin4JUtil.getNameFirstLetter(data.getName()));
            user.setNameFullChar(PinYin4JUtil.getNameFullLetter(data.getName()));
            users.add(user);
        }
        return users;
    }


    /**
     * 搜索用户 返回对象转化到另一个用户对象中
     *
     * @param datas
     * @return
     */
    private List<ContactUserInfo> formatComplextContactUserInfoList(List<ComplexSearchContact> datas, String corpId) {
        List<ContactUserInfo> users = new ArrayList<ContactUserInfo>();
        for (ComplexSearchContact data : datas) {
            ContactUserInfo user = new ContactUserInfo(data.getFirst_name(), data.getEmail());
            user.setId(data.getEmail());
            user.setCompanyId(corpId);
            user.setFirstName(TextUtils.isEmpty(data.getFirst_name()) ? data.getEmail() : data.getFirst_name());

            user.setPhone("");
            // Telephone takes the mobile number while phone stays empty.
            user.setTelephone(data.getMobile());
            user.setPosition(data.getPosition());
            // dept_id is the item's numeric id as text, so id 12 gives "12".
            user.setDept_id(data.getId() + "");
            user.type = data.getType();
            user.setEmail(data.getEmail());
            user.setNameFirstChar(PinYin4JUtil.getNameFirstLetter(data.getFirst_name()));
            user.setNameFullChar(PinYin4JUtil.getNameFullLetter(data.getFirst_name()));
            users.add(user);
        }
        return users;
    }


    /**
     * 解析搜索用户的信息
     *
     * @param json
     */
    public List<OAContactSearchUser> parseSearchUserData(String json) {
        // Returns this empty list for null input or when Gson throws; if Gson returns null, that
        // null is passed on.
        List<OAContactSearchUser> data = new ArrayList<OAContactSearchUser>();
        if (json == null) {
            return data;
        }
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type so Gson builds
            // OAContactSearchUser objects, not maps.
            data = gson.fromJson(json, new TypeToken<List<OAContactSearchUser>>() {
            }.getType());
        } catch (Exception ex) {
            LogUtil.e(TAG, "解析异常" + ex.getMessage());
        }
        return data;
    }

    /**
     * 混合解析搜索用户的信息
     *
     * @param json
     */
    public List<ComplexSearchContact> parseComplexSearchData(String json) {
        // Same rules as parseSearchUserData: empty list for null input or a parse exception, and
        // null only if Gson returns null.
        List<ComplexSearchContact> data = new ArrayList<ComplexSearchContact>();
        if (json == null) {
            return data;
        }
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, new TypeToken<List<ComplexSearchContact>>() {
            }.getType());
        } catch (Exception ex) {
            LogUtil.e(TAG, "解析异常" + ex.getMessage());
        }
        return data;
    }
}
