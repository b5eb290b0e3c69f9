/*
 * Uploads the phone contacts that the local database marks as new to the mail server's address
 * book. It then applies the contacts the server sends back to both the local contact table and the
 * system contacts. The constructor builds the request from a session map: the sid goes into the
 * query string, the cookie into a header, and the XML body is read from the database while the
 * request is being built. On an S_OK reply, each returned contact is parsed and sorted by its
 * delete flag. The contacts are written through the database manager and ContactTest before the
 * listener is told. JSON failures and transport failures both end in the listener's error
 * callback.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewContactUploadRequest extends BaseJsonRequest {
	/**
	 * Reads the contacts the database reports as new. With a null or empty result, the users array
	 * is left out and only the fixed opType and type fields are sent. Each contact adds its first
	 * name, home email and mobile phone, put into the XML text as they are.
	 */
	private static String getPostString(){
    	ArrayList<PhoneContact> queryAllLocalNewPhoneContace = DBPhoneContactManager.getInstance(ThinkMailSDKManager.instance.getApplication()).queryAllLocalNewPhoneContace();
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    	buffer.append("<object>");
    	buffer.append("<string name=\"opType\">add</string>");
    	buffer.append("<int name=\"repeat_operate_type\">0</int>");
    	buffer.append("<int name=\"linkman_type\">0</int>");
    	buffer.append("<int name=\"req_type\">0</int>");
    	if(queryAllLocalNewPhoneContace != null && queryAllLocalNewPhoneContace.size()>0){
    		buffer.append("<array name=\"users\">");
    		for(PhoneContact contact : queryAllLocalNewPhoneContace){
    			buffer.append("<object><string name=\"first_name\">" + contact.getFirst_name() + "</string>");
    			buffer.append("<array name=\"email\"><string>" + contact.getHomeEmail() + "</string></array>");
    			buffer.append("<array name=\"mobile_number\"><string>" + contact.getMobilePhone() + "</string></array></object>");
    		}
    		buffer.append("</array>");
    	}
    	buffer.append("</object>"); 
    	
        return buffer.toString();
    }
	private static  HashMap<String,String> buildHeader(String cookie){
    	HashMap<String, String> headers = new HashMap<String, String>();
		
        headers.put("Cookie", cookie);
        return headers;
    }
	/**
	 * The addition map supplies "sid" and "cookie". A missing key becomes the text "null" in the
	 * URL, or a null Cookie header value.
	 */
	public NewContactUploadRequest(Map<String, String> addition, String body,
			DirtyContactDownRequestListener listener) {
		super("http://192.168.34.66/s?func=addr:linkmanAdmin" + "&sid=" + addition.get("sid"),
				buildHeader(addition.get("cookie")), getPostString(), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						Log.e("test", response.toString());
						try {
							ArrayList<PhoneContact> localContacts = new ArrayList<PhoneContact>();
							ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
							// Only an S_OK reply reads "var". For any other code both lists stay
							// empty, so dealwithServerDirtyData writes nothing, and the code
							// string is passed to the error callback.
							if("S_OK".equalsIgnoreCase(response.getString("code"))){
								JSONArray array = response.getJSONArray("var");
								for(int i=0;i<array.length();i++){
									JSONObject object = array.getJSONObject(i);
									PhoneContact contact = new PhoneContact();
									// A missing required field such as id makes getInt or
									// getString throw JSONException. That skips the database
									// writes for the whole reply and reports the error.
									contact.setServerID(object.getInt("id"));
									if(object.has("email")){
										JSONArray jsonArray = object.getJSONArray("email");
										for(int j=0; j<jsonArray.length();j++){
											JSONObject jsonObj2 =  jsonArray.getJSONObject(j);
											// Entries are mapped by position: index 0 goes to
											// home, 1 to work and 2 to other. With four email
											// entries, the fourth is dropped.
											if(j == 0){
												contact.setHomeEmail(jsonObj2.getString("name"));
											}else if(j == 1){
												contact.setWorkEmail(jsonObj2.getString("name"));
											}else if(j == 2){
												contact.setOtherEmail(jsonObj2.getString("name"));
											}
										}
									}
									// The server's "telephone" fills the mobile phone. The
									// "mobile_number_desc" entries fill home, work and other
									// phones using the same positional rule.
									contact.setMobilePhone(object.getString("telephone"));
									if(object.has("mobile_number_desc")){
										JSONArray jsonArray3 = object.getJSONArray("mobile_number_desc");
										for(int j=0; j<jsonArray3.length();j++){
											JSONObject jsonObj2 =  jsonArray3.getJSONObject(j);
											if(j == 0){
												contact.setHomePhone(jsonObj2.getString("mobile_number"));
											}else if(j == 1){
												contact.setWorkPhone(jsonObj2.getString("mobile_number"));
											}else if(j == 2){
												contact.setOtherPhone(jsonObj2.getString("mobile_number"));
											}
										}
									}
									
									contact.setFirst_name(object.getString("first_name"));
									contact.setNickname(object.getString("nickname"));
									contact.setBirthday(object.getString("birthday"));
									contact.setMemo(object.getString("memo"));
									contact.setCompany_name(object.getString("company_name"));
									contact.setPosition(object.getString("position"));
									contact.setHome_address(object.getString("home_address"));
									contact.setModify_seq(object.getInt("modify_seq"));
									// Clearing the three flags marks the stored copy as matching
									// the server, so it is not picked up again as new.
									contact.setIsNew(0);
									contact.setIsUpdated(0);
									contact.setIsDeleted(0);
									// A delete_flag of 1 sends the contact to the second list,
									// which is applied as deletions. Any other value treats the
									// contact as an insert or update.
									if(object.getInt("delete_flag")==1){
										localContacts.add(contact);
									}else{
										contacts.add(contact);
									}
								}
							}
							// The writes run before the listener fires, so the contacts it
							// receives already carry their contact IDs.
							dealwithServerDirtyData(contacts, localContacts);
							// The answer does not tell new contacts from changed ones, so both are in the first list.
							if("S_OK".equalsIgnoreCase(response.getString("code")))
								listener.onLoginResponse(contacts, new ArrayList<PhoneContact>(), localContacts);
							else
								listener.onLoginErrorResponse(new VolleyError(response.getString("code")));
						
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onLoginErrorResponse(new VolleyError(e));
						}
					}
				}, new Response.CommonListener() {

					@Override
					public void onProccessResponse(int responseTotal) {
						
					}

					@Override
					public void onProccessPost(int sumPos, int dataLength) {
						
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures are passed on unchanged.
						listener.onLoginErrorResponse(error);
					}
				});

	}
	/**
     * 对服务器端下载的脏数据进行处理:
     * 1、如果在手机联系人数据库中不存在，则插入手机联系人数据库，与手机联系人进行匹配
     * 2、如果存在，进行匹配，用服务器端下载的数据替换本地数据
     * 3、要删除的，则删除
     */
    private static void dealwithServerDirtyData(ArrayList<PhoneContact> ins, ArrayList<PhoneContact> dels){
    	DBPhoneContactManager dbManger = DBPhoneContactManager.getInstance(ThinkMailSDKManager.instance.getApplication());
    	HashSet<String> allLocalPhoneContactServerIdSet = dbManger.queryAllLocalPhoneContactServerIdSet();
    	for(int i = 0;i<ins.size();i++){
    		PhoneContact contact = ins.get(i);
    		// The server ID is compared as a string against the IDs already stored. A known,
    		// non-negative ID updates the local row, resolves the system contact ID, and then
    		// updates the system contact.
    		if(contact.getServerID() >= 0 && allLocalPhoneContactServerIdSet.contains(String.valueOf(contact.getServerID()))){
    			dbManger.updateLocalContactByServerId(contact);
    			int contactId = dbManger.getContactId(contact);
    			contact.setContactID(contactId);
    			ContactTest.realUpdate(ThinkMailSDKManager.instance.getApplication(), contact);
    		}else{
    			// The system contact is inserted first, because its returned value is needed to
    			// look up the contact ID saved with the new local row.
    			long insDel = ContactTest.realInsert(ThinkMailSDKManager.instance.getApplication(), ins.get(i));
    			contact.setContactID(ContactTest.getContactId(ThinkMailSDKManager.instance.getApplication(), (int)insDel));
    			dbManger.insertPhoneContact(contact);
    		}
    	}
    	// Each deleted contact is removed from the system contacts first and then from the local
    	// store.
    	for(int i = 0;i<dels.size();i++){
    		ContactTest.testDeleteFromSys(ThinkMailSDKManager.instance.getApplication(),dels.get(i));
    		ContactTest.testDeleteFromLoval(ThinkMailSDKManager.instance.getApplication(), dels.get(i));
    	}
    }
}
