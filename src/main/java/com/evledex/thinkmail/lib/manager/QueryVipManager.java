/*
 * Refreshes the account's VIP contacts. updateContactInfo derives a user number from the account
 * email and asks HttpMailController for the VIP list; on a reply it parses the XML, stores the VIP
 * folder id and addresses on the Account through Preferences, and then reports to
 * QueryVipManagerListener. The other private parsers work on a JSON address-book payload: groups,
 * group members and contacts become beans kept in the list fields and written through
 * PersonalContactDBManager. parseVipInfoArray resolves VIP ids by searching contactinfoArray, so
 * contacts must be parsed first for any id to match.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 查询VIP操作
 */
public class QueryVipManager {
    private static final String GET_CONTACTINFO_TEST_ADDRESS = "http://addrapi.mail.example/GetUserAddrJsonData";
    private static final String GET_CONTACTINFO_URL = "http://addrapi.mail.example/GetUserAddrJsonData";
    private static AsyncHttpClient client = HttpClientManager.getHttpClient();
    /**
     * Each parser creates its list once, sized to the first payload, and then reuses it, clearing
     * and refilling it on later calls.
     */
    private ArrayList<ContactGroupInfoBean> contactGroupInfoArray;
    private ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray;
    /**
     * queryVipEmail searches this list and finds nothing while it is still null.
     */
    private ArrayList<ContactInfoBean> contactinfoArray;

    //获取139邮箱账号
    private Account mAccount;

    private QueryVipManagerListener mQueryVipManagerListener;
    private Context context;

    /**
     * Success is reported whenever a reply arrives; failure is reported only for a network error.
     */
    public interface QueryVipManagerListener{
        public void onUpdateVipSucceed();
        public void onUpdateVipFailed();
    }

    /**
     * A null account makes updateContactInfo do nothing and the save helpers skip their writes.
     */
    public QueryVipManager(Account mAccount,QueryVipManagerListener listener,Context context){
        this.context = context;
        this.mAccount = mAccount;
        this.mQueryVipManagerListener = listener;
    }

    /**
     * 更新联系人信息
     */
    public void updateContactInfo(){
        if (mAccount != null) {
            String email = mAccount.getEmail();
            String number = "";

            if (!TextUtils.isEmpty(email)&&email.endsWith("@139.com")) {
                int emailId = email.lastIndexOf("@139.com");
                number = email.substring(0, emailId);
            }

            HttpMailController controller = HttpMailController.getInstance(context);
            // The callbacks arrive asynchronously after this method returns; number is passed as
            // the last argument.
            controller.queryVip(context, mAccount, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtil.e("--test--", response);

                    // The parser's result is ignored and it catches its own exceptions, so success
                    // is reported even for a reply with a failure result code or malformed XML.
                    parseContactInfoFromXml(response);
                    if(mQueryVipManagerListener!=null){
                        mQueryVipManagerListener.onUpdateVipSucceed();
                    }
                }
            }, new Response.CommonListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e("--test--", error.getLocalizedMessage());
                    if(mQueryVipManagerListener!=null){
                        mQueryVipManagerListener.onUpdateVipFailed();
                    }
                }

                // The progress callbacks and the Observer are required by their interfaces but do
                // nothing here.
                @Override
                public void onProccessResponse(int proccess) {
                }

                @Override
                public void onProccessPost(int total, int proccess) {
                }
            }, new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                }
            }, number);
        }

    }

    /**
     * 解析xml
     */
    private Object parseContactInfoFromXml(String xml){
        // Empty or null input returns at once with no writes; the returned Object carries no
        // information on any path.
        if(TextUtils.isEmpty(xml)){
            return new Object();
        }
        try{

            String vipId = "";
            String resultCode = "";
            String resultMsg = "";
            InputStream is = new ByteArrayInputStream(xml.getBytes());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // 不解析外部实体
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();
            // Each lookup has its own try: item(0) is null when the tag is absent, and the
            // resulting NullPointerException is caught, leaving the value as an empty string.
            try{
                resultCode = rootElement.getElementsByTagName("ResultCode").item(0).getChildNodes().item(0).getNodeValue();
            }catch(Exception e){

            }
            try{
                resultMsg = rootElement.getElementsByTagName("ResultMsg").item(0).getChildNodes().item(0).getNodeValue();
            }catch(Exception e){

            }
            // Either condition is enough: a ResultMsg of Operate successful in any letter case, or
            // a ResultCode of 0. Example: ResultCode 0 with no ResultMsg passes, while ResultCode
            // 1 with no message skips all saving.
            if((!TextUtils.isEmpty(resultMsg)&&resultMsg.equalsIgnoreCase("Operate successful"))||(!TextUtils.isEmpty(resultCode)&&resultCode.equalsIgnoreCase("0"))){
                try{
                    vipId = rootElement.getElementsByTagName("VipId").item(0).getChildNodes().item(0).getNodeValue();
                }catch(Exception e){

                }
                // getElementsByTagName searches all descendants, so VipInfo elements at any depth
                // are collected in document order.
                NodeList vipInfos = rootElement.getElementsByTagName("VipInfo");
                ArrayList<String> vipEmail = new ArrayList<String>();
                for(int i = 0 ; i < vipInfos.getLength() ; i++){
                    Element vipInfoElemnt = (Element) vipInfos.item(i);
                    String FamilyEmail = "";
                    try{
                        FamilyEmail = vipInfoElemnt.getElementsByTagName("FamilyEmail").item(0).getChildNodes().item(0).getNodeValue();
                    }catch(Exception e){
                    }
                    String BusinessEmail = "";
                    try{
                        BusinessEmail = vipInfoElemnt.getElementsByTagName("BusinessEmail").item(0).getChildNodes().item(0).getNodeValue();
                    }catch(Exception e){
                    }
                    String OtherEmail = "";
                    try{
                        OtherEmail = vipInfoElemnt.getElementsByTagName("OtherEmail").item(0).getChildNodes().item(0).getNodeValue();
                    }catch(Exception e){
                    }
                    // Up to three addresses are taken from each entry, with empty ones skipped and
                    // duplicates kept; an entry with FamilyEmail a and OtherEmail b adds a, then
                    // b.
                    if(!TextUtils.isEmpty(FamilyEmail)){
                        vipEmail.add(FamilyEmail);
                    }
                    if(!TextUtils.isEmpty(BusinessEmail)){
                        vipEmail.add(BusinessEmail);
                    }
                    if(!TextUtils.isEmpty(OtherEmail)){
                        vipEmail.add(OtherEmail);
                    }

                }
                // The id is written only when it is not empty, while the address list is passed
                // even if no entry supplied an address.
                saveVip139FolderServerId(vipId);
                saveVip139Mail(vipEmail);
            }

        }catch(Exception e){
            // Malformed XML or parser setup errors end here; nothing is saved, and the caller
            // still reports success.
            e.printStackTrace();
        }
        return new Object();
    }

    private void saveVip139FolderServerId(String vipServerId){
        if (mAccount != null && !TextUtils.isEmpty(vipServerId)) {
            mAccount.setVipFolderIdFor139Server(vipServerId, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
        }
    }

    private void saveVip139Mail(ArrayList<String> vipArrayList) {

        if (mAccount != null && vipArrayList != null) {
            mAccount.updateVipContact(vipArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
        }
    }

    /**
     * Reads the Group array into ContactGroupInfoBean objects and passes the whole list to
     * insertGroup; a missing Group key throws JSONException, which is printed and skips the
     * database write.
     */
    private void parseGroupInfoArray(JSONObject data){
        if (data != null) {
            try {
                JSONArray contactArray = data.getJSONArray("Group");
                int contactCount = contactArray.length();
                if (contactGroupInfoArray == null) {
                    contactGroupInfoArray = new ArrayList<ContactGroupInfoBean>(contactCount);
                }
                // The list is cleared only when the new array is non-empty and old entries exist,
                // so an empty Group array leaves the previous groups in the list, and they are
                // inserted again.
                if (contactCount > 0 && contactGroupInfoArray.size() > 0) {
                    contactGroupInfoArray.clear();
                }
                for (int i = 0; i < contactCount; i++) {
                    String itemJson = contactArray.getString(i);
                    Gson gson = new Gson();
                    ContactGroupInfoBean cib = gson.fromJson(itemJson, ContactGroupInfoBean.class);
                    contactGroupInfoArray.add(cib);
                }
                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context, mAccount);
                personalContactDBManager.insertGroup(contactGroupInfoArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GroupMember maps each group id to an array of user ids and is flattened into one bean per
     * pair; for example, {"g1":["u1","u2"]} yields (g1,u1) and (g1,u2).
     */
    private void parseRelationShipArray(JSONObject data){
        if (data != null) {
            try {
                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context, mAccount);
                JSONObject contactArray = data.getJSONObject("GroupMember");
                int relationshipCount = contactArray.length();
                if (contactGroupRelationShipInfoArray == null) {
                    contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>(relationshipCount);
                }
                if (relationshipCount > 0 && contactGroupRelationShipInfoArray.size() > 0) {
                    contactGroupRelationShipInfoArray.clear();
                }
                Gson gson = new Gson();
                // Gson parses the object only to get its key set; the values are read back through
                // the JSONObject, and the order of pairs follows the map's iteration order.
                HashMap<String,String> cib = gson.fromJson(contactArray.toString(),HashMap.class);
                Iterator iter = cib.keySet().iterator();
                while(iter.hasNext()){
                    String groupId = iter.next().toString();
                    JSONArray userIdArr = contactArray.getJSONArray(groupId);
                    for(int i = 0 ; i < userIdArr.length() ; i++){
                        // Each element must be a JSON string; any other type throws
                        // ClassCastException, which the JSONException handler does not catch.
                        String uId = (String) userIdArr.get(i);
                        ContactGroupRelationShipBean bean = new ContactGroupRelationShipBean();
                        bean.setGroupId(groupId);
                        bean.setUserId(uId);
                        contactGroupRelationShipInfoArray.add(bean);
                    }

                }
                personalContactDBManager.insertGroupRelationShip(contactGroupRelationShipInfoArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills contactinfoArray from the Contacts array and inserts it, using the same clear rule as
     * the group parser; queryVipEmail depends on this list being filled first.
     */
    private void parseContactInfoArray(JSONObject data){
        if (data != null) {
            try {
                JSONArray contactArray = data.getJSONArray("Contacts");
                int contactCount = contactArray.length();
                if (contactinfoArray == null) {
                    contactinfoArray = new ArrayList<ContactInfoBean>(contactCount);
                }
                if (contactCount > 0 && contactinfoArray.size() > 0) {
                    contactinfoArray.clear();
                }
                for (int i = 0; i < contactCount; i++) {
                    String itemJson = contactArray.getString(i);
                    Gson gson = new Gson();
                    ContactInfoBean cib = gson.fromJson(itemJson, ContactInfoBean.class);
                    contactinfoArray.add(cib);
                }
                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(context, mAccount);
                personalContactDBManager.insert(contactinfoArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always stores some list on the account: an empty one when data is null or has no Vip key,
     * and a partial one when a JSONException interrupts the loop.
     */
    private void parseVipInfoArray(JSONObject data) {

        ArrayList<String> vipArrayList = new ArrayList<String>();

        if (data != null) {
            try {
                // This early return also skips the onUpdateVipSucceed callback at the end, which
                // every other path reaches.
                if (!data.has("Vip")) {
                    mAccount.updateVipContact(vipArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
                    return;
                }
                JSONArray jArray = data.getJSONArray("Vip");
                int count = jArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = (JSONObject) jArray.get(i);
                    if (jsonObj.has("vipc")) {
                        String vipSids = jsonObj.getString("vipc");
                        // vipc holds comma-separated ids, and blank pieces are dropped; "s1,,s2"
                        // looks up only s1 and s2, and an id with no matching contact adds
                        // nothing.
                        String[] vipSidStr = vipSids.split(",");
                        if (vipSidStr != null) {
                            for (String vipSid : vipSidStr) {
                                if (vipSid != null && (!vipSid.trim().equals(""))) {
                                    String vipEmail = queryVipEmail(vipSid);
                                    if (!TextUtils.isEmpty(vipEmail)) {
                                        vipArrayList.add(vipEmail);
                                    }
                                }
                            }

                        }
                    } else {
                        continue;
                    }
                }
                // The addresses are saved before the Contacts section is read, so a JSONException
                // below saves the same list a second time in the catch.
                mAccount.updateVipContact(vipArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));

                // For each contact this copies b3, sd, d2, d3, c and y. It then matches GroupList
                // rows on sd and, through their gd, Group rows whose gn, gd and cn are added. A
                // contact missing any of the six fields throws JSONException.
                if (data.has("Contacts")) {
                    JSONArray jArray2 = data.getJSONArray("Contacts");
                    ArrayList<HashMap<String, String>> userImfoList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < jArray2.length(); i++) {
                        JSONObject jsonObj2 = (JSONObject) jArray2.get(i);
                        HashMap<String, String> userImfo = new HashMap<String, String>();
                        userImfo.put("b3", jsonObj2.getString("b3"));
                        userImfo.put("sd", jsonObj2.getString("sd"));
                        userImfo.put("d2", jsonObj2.getString("d2"));
                        userImfo.put("d3", jsonObj2.getString("d3"));
                        userImfo.put("c", jsonObj2.getString("c"));
                        userImfo.put("y", jsonObj2.getString("y"));
                        if (data.has("GroupList")) {
                            JSONArray jArray3 = data.getJSONArray("GroupList");
                            for (int jjjj = 0; jjjj < jArray3.length(); jjjj++) {
                                JSONObject jsonObj3 = (JSONObject) jArray3.get(jjjj);
                                if (jsonObj2.getString("sd").equals(jsonObj3.getString("sd"))) {
                                    userImfo.put("sd", jsonObj3.getString("sd"));
                                    if (data.has("Group")) {
                                        JSONArray jArray4 = data.getJSONArray("Group");
                                        for (int jjj = 0; jjj < jArray4.length(); jjj++) {
                                            JSONObject jsonObj4 = (JSONObject) jArray4.get(jjj);
                                            if (jsonObj3.getString("gd").equals(jsonObj4.getString("gd"))) {
                                                userImfo.put("gn", jsonObj4.getString("gn"));
                                                userImfo.put("gd", jsonObj4.getString("gd"));
                                                userImfo.put("cn", jsonObj4.getString("cn"));
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        userImfoList.add(userImfo);
                        count = userImfoList.size();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                mAccount.updateVipContact(vipArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
            }
        } else {
            mAccount.updateVipContact(vipArrayList, Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
        }
        // Reached after a normal pass, after a JSONException, and when data is null.
        if(mQueryVipManagerListener!=null){
            mQueryVipManagerListener.onUpdateVipSucceed();
        }



    }

    /**
     * Scans for a contact whose sd equals the id and returns its trimmed y value, or its trimmed z
     * value when y is empty. A matching contact with neither is passed over and the scan
     * continues. Returns null when the list is null or nothing matches.
     */
    private String queryVipEmail(String sid) {
        if (contactinfoArray != null) {
            Iterator<ContactInfoBean> iter = contactinfoArray.iterator();
            while (iter.hasNext()) {
                ContactInfoBean infoBean = iter.next();
                if (infoBean.getSd() != null && infoBean.getSd().equals(sid)) {
                    if (!TextUtils.isEmpty(infoBean.getY())) {
                        return infoBean.getY().trim();
                    } else if (!TextUtils.isEmpty(infoBean.getZ())) {
                        return infoBean.getZ().trim();
                    }
                }
            }
        }
        return null;
    }
}
