/*
 * Downloads the account's personal address book from the address server and stores it locally.
 * updateContactInfo posts an XML request built from the account's mail name. On success the body
 * is parsed on a new thread by parseContactInfoJson, which passes one JSON object to four parsers
 * in a fixed order: contacts, groups, group membership, then VIP entries. Contacts and groups are
 * kept in instance lists and written through PersonalContactDBManager, and the VIP step resolves
 * serial ids against the contact list filled first. The listener hears onUpdateContactFailed on
 * network or parse failure and onUpdateContactSucceed from the VIP step.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoXMLBuilder;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 地址服务器通讯类
 */
public class ContactInfoManager {

    /**
     * Used to build the PersonalContactDBManager instances that store each parsed section.
     */
    private Context context;

    // test
    private static final String GET_CONTACTINFO_TEST_ADDRESS = "http://addrapi.mail.10086.cn/GetUserAddrJsonData";

    private static final String GET_CONTACTINFO_URL = "http://addrapi.mail.10086.cn/GetUserAddrJsonData";

    /**
     * Static, so every instance shares the one client taken from HttpClientManager when the class
     * loads.
     */
    private static AsyncHttpClient client = HttpClientManager.getHttpClient();

    /**
     * May be null; every call site checks it before calling.
     */
    private ContactInfoUpdateListener mContactInfoUpdateListener;
    /**
     * Filled by parseContactInfoArray and read later by queryVipEmail, so it must be populated
     * before the VIP step runs. These lists are created lazily and reused across updates.
     */
    private ArrayList<ContactInfoBean> contactinfoArray;
    private ArrayList<ContactGroupInfoBean> contactGroupInfoArray;
    private ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray;

    private Account mAccount;

    /**
     * Stores the collaborators only; no request is made until updateContactInfo is called.
     */
    public ContactInfoManager(Account account,
            ContactInfoUpdateListener contactInfoUpdateListener, Context context) {
        this.context = context;
        this.mAccount = account;
        mContactInfoUpdateListener = contactInfoUpdateListener;
    }

    /**
     * Outcome of one update: failure comes from the HTTP failure callback or parseContactInfoJson,
     * success only from the end of parseVipInfoArray.
     */
    public interface ContactInfoUpdateListener {
        public void onUpdateContactSucceed();

        public void onUpdateContactFailed();
    }

    /**
     * Does nothing, and reports nothing, when there is no account. The request carries only the
     * part of the address before the fixed mail suffix, and an empty name for any other address;
     * for example "abc" followed by the suffix sends "abc". The call returns at once and the
     * result arrives through the response handler.
     */
    public void updateContactInfo() {
        if (mAccount != null) {
            String email = mAccount.getEmail();
            String simpleEmail = "";
            if (!TextUtils.isEmpty(email) && email.endsWith("@139.com")) {
                // lastIndexOf finds the suffix that endsWith just matched, so substring keeps
                // everything before it.
                int index = email.lastIndexOf("@139.com");
                simpleEmail = email.substring(0, index);
            }
            try {
                client.post(null, GET_CONTACTINFO_URL, new StringEntity(
                        ContactInfoXMLBuilder.writeXml(simpleEmail)), null,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Parsing and the database writes run on a new thread rather than
                                // in the response callback, so the success listener is called from
                                // that thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        // The body is decoded with the platform default charset.
                                        ContactInfoManager.this.parseContactInfoJson(new String(
                                                responseBody));
                                    }
                                }).start();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                    Throwable error) {
                                if (mContactInfoUpdateListener != null) {
                                    mContactInfoUpdateListener.onUpdateContactFailed();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                // An encoding failure while building the entity is only logged; the listener is
                // not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the string's default-charset bytes to the named file, creating it if needed and
     * replacing earlier content. Errors are logged, not thrown, so the returned File may hold
     * partial or no content; it is null when fileName is null, since building the File then fails.
     */
    public static File getFileFromBytes(String str, String fileName) {
        BufferedOutputStream stream = null;
        File file = null;
        byte[] bytes = str.getBytes();
        try {
            file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and closes the FileOutputStream beneath it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Each section parser catches its own JSONException, so once the top-level value is an object
     * this returns it and leaves the success callback to parseVipInfoArray. An empty body, a
     * syntax error, or a top-level value that is not an object (an array, say) reports failure and
     * returns a placeholder Object; updateContactInfo ignores the return value.
     */
    private Object parseContactInfoJson(String result) {
        if (TextUtils.isEmpty(result)) {
            if (mContactInfoUpdateListener != null) {
                mContactInfoUpdateListener.onUpdateContactFailed();
            }
            return new Object();
        }
        // strip the response prefix so that only the JSON body remains
        result = result.replace("GetUserAddrDataResp=", "");
        try {
            // nextValue reads only the first JSON value in the text.
            Object json = new JSONTokener(result).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                // Contacts must come first: parseVipInfoArray looks up VIP serial ids in the list
                // this call fills.
                parseContactInfoArray(jsonObject);
                parseGroupInfoArray(jsonObject);
                parseRelationShipArray(jsonObject);
                parseVipInfoArray(jsonObject);
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mContactInfoUpdateListener != null) {
            mContactInfoUpdateListener.onUpdateContactFailed();
        }
        return new Object();
    }

    /**
     * Converts each element of the "Group" array with Gson into a ContactGroupInfoBean and passes
     * the whole list to insertGroup. A missing "Group" key throws JSONException, which is logged
     * and skips the insert.
     */
    private void parseGroupInfoArray(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONArray contactArray = jsonObject.getJSONArray("Group");
                int size = contactArray.length();
                if (contactGroupInfoArray == null) {
                    contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>(size);
                }
                // Old entries are cleared only when the new array has items; with an empty array
                // the list keeps the previous update's groups and they go to insertGroup again.
                if (size > 0 && contactGroupInfoArray.size() > 0) {
                    contactGroupInfoArray.clear();
                }
                for (int i = 0; i < size; i++) {
                    String jsonString = contactArray.getString(i);
                    Gson gson = new Gson();
                    ContactGroupInfoBean cib = gson.fromJson(jsonString, ContactGroupInfoBean.class);
                    contactGroupInfoArray.add(cib);
                }
                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
                        context, mAccount);
                personalContactDBManager.insertGroup(contactGroupInfoArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * "GroupMember" is an object whose keys are group ids and whose values are arrays of user ids;
     * {"g1":["u1","u2"]} yields beans (g1,u1) and (g1,u2). Pairs isRaletionExist already finds for
     * this account are dropped, and the insert runs only when something new remains.
     */
    private void parseRelationShipArray(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
                        context, mAccount);
                JSONObject contactArray = jsonObject.getJSONObject("GroupMember");
                int size = contactArray.length();
                if (contactGroupRelationShipInfoArray == null) {
                    contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>(
                            size);
                }
                if (size > 0 && contactGroupRelationShipInfoArray.size() > 0) {
                    contactGroupRelationShipInfoArray.clear();
                }
                Gson gson = new Gson();
                // Gson is used only to get the key set; the values are read back from the original
                // JSONObject by key.
                HashMap cib = gson.fromJson(contactArray.toString(), HashMap.class);
                Set set = cib.keySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    JSONArray ja = contactArray.getJSONArray(key);
                    for (int i = 0; i < ja.length(); i++) {
                        String value = (String) ja.get(i);
                        ContactGroupRelationShipBean bean = new ContactGroupRelationShipBean();
                        bean.setGroupId(key);
                        bean.setUserId(value);
                        if (!personalContactDBManager.isRaletionExist(bean, mAccount.getEmail())) {
                            contactGroupRelationShipInfoArray.add(bean);
                        }
                    }
                }
                if (contactGroupRelationShipInfoArray.size() > 0) {
                    personalContactDBManager.insertGroupRelationShip(contactGroupRelationShipInfoArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the "Contacts" array into ContactInfoBean objects and inserts them, with the same
     * clearing rule as parseGroupInfoArray; the list left here is what queryVipEmail searches.
     */
    private void parseContactInfoArray(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONArray contactArray = jsonObject.getJSONArray("Contacts");
                int size = contactArray.length();
                if (contactinfoArray == null) {
                    contactinfoArray = new ArrayList<ContactInfoBean>(size);
                }
                if (size > 0 && contactinfoArray.size() > 0) {
                    contactinfoArray.clear();
                }
                for (int i = 0; i < size; i++) {
                    String jsonString = contactArray.getString(i);
                    Gson gson = new Gson();
                    ContactInfoBean cib = gson.fromJson(jsonString, ContactInfoBean.class);
                    contactinfoArray.add(cib);
                }
                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(
                        context, mAccount);
                personalContactDBManager.insert(contactinfoArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the account's VIP address list. Each "Vip" element may carry "vipc", a
     * comma-separated list of serial ids, each matched against the parsed contacts. For "12,,34"
     * the split gives "12", "" and "34"; the blank piece is skipped and the other two are looked
     * up. The list is saved with updateVipContact on every path.
     */
    private void parseVipInfoArray(JSONObject jsonObject) {
        ArrayList<String> list = new ArrayList<String>();
        if (jsonObject != null) {
            try {
                // With no "Vip" key the stored list is replaced by an empty one, and returning
                // here skips the success callback below.
                if (!jsonObject.has("Vip")) {
                    mAccount.updateVipContact(list,
                            Preferences.getPreferences((ThinkMailSDKManager.instance).getApplication()));
                    return;
                }
                JSONArray vipArray = jsonObject.getJSONArray("Vip");
                int size = vipArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jo = (JSONObject) vipArray.get(i);
                    if (jo.has("vipc")) {
                        String serialIdlist = jo.getString("vipc");
                        String[] serialIdArray = serialIdlist.split(",");
                        if (serialIdArray != null) {
                            for (String serialId : serialIdArray) {
                                // The trimmed value only decides whether to skip; the untrimmed id
                                // is what gets looked up, so " 34" does not match an sd of "34".
                                if (serialId != null && !serialId.trim().equals("")) {
                                    String vipEmail = queryVipEmail(serialId);
                                    if (!TextUtils.isEmpty(vipEmail)) {
                                        list.add(vipEmail);
                                    }
                                }
                            }
                        }
                    }
                }
                // Saved before the "Contacts" block, so a failure there cannot lose the VIP list.
                mAccount.updateVipContact(list,
                        Preferences.getPreferences((ThinkMailSDKManager.instance).getApplication()));
                
                if (jsonObject.has("Contacts")) {
                    JSONArray jArray = jsonObject.getJSONArray("Contacts");
                    ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jArray.get(i);
                        HashMap<String, String> hMap = new HashMap<String, String>();
                        hMap.put("b3", jsonObj.getString("b3"));
                        hMap.put("sd", jsonObj.getString("sd"));
                        hMap.put("d2", jsonObj.getString("d2"));
                        hMap.put("d3", jsonObj.getString("d3"));
                        hMap.put("c", jsonObj.getString("c"));
                        hMap.put("y", jsonObj.getString("y"));
                        if (jsonObject.has("GroupList")) {
                            JSONArray jArray1 = jsonObject.getJSONArray("GroupList");
                            for (int j = 0; j < jArray1.length(); j++) {
                                JSONObject jsonObj1 = (JSONObject) jArray1.get(j);
                                if (jsonObj.getString("sd").equals(jsonObj1.getString("sd"))) {
                                    hMap.put("sd", jsonObj1.getString("sd"));
                                    if (jsonObject.has("Group")) {
                                        JSONArray jArray2 = jsonObject.getJSONArray("Group");
                                        for (int k = 0; k < jArray2.length(); k++) {
                                            JSONObject jsonObj2 = (JSONObject) jArray2.get(k);
                                            if (jsonObj1.getString("gd").equals(
                                                    jsonObj2.getString("gd"))) {
                                                hMap.put("gn", jsonObj2.getString("gn"));
                                                hMap.put("gd", jsonObj2.getString("gd"));
                                                hMap.put("cn", jsonObj2.getString("cn"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        infoList.add(hMap);
                        int m = infoList.size();
                    }
                }
            } catch (JSONException e) {
                // Reached from a bad "Vip" element or a missing key in the block above; the
                // addresses gathered so far are saved and the success callback still runs.
                e.printStackTrace();
                mAccount.updateVipContact(list,
                        Preferences.getPreferences((ThinkMailSDKManager.instance).getApplication()));
            }
        } else {
            mAccount.updateVipContact(list,
                    Preferences.getPreferences((ThinkMailSDKManager.instance).getApplication()));
        }

        // Runs on the parsing thread started in updateContactInfo.
        if (mContactInfoUpdateListener != null) {
            mContactInfoUpdateListener.onUpdateContactSucceed();
        }
    }

    /**
     * Scans the contacts in order for the first with a matching sd and a non-empty y, falling back
     * to its z; a match with both empty is passed over and the search goes on. Returns null when
     * nothing qualifies or the contact list was never filled.
     */
    private String queryVipEmail(String sd) {
        if (contactinfoArray != null) {
            Iterator<ContactInfoBean> it = contactinfoArray.iterator();
            while (it.hasNext()) {
                ContactInfoBean bean = it.next();
                if (bean.getSd() != null) {
                    if (bean.getSd().equals(sd)) {
                        if (!TextUtils.isEmpty(bean.getY())) {
                            return bean.getY().trim();
                        } else if (!TextUtils.isEmpty(bean.getZ())) {
                            return bean.getZ().trim();
                        }
                    }
                }
            }
        }
        return null;
    }
}
