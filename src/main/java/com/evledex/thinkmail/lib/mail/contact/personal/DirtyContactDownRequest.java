/*
 * Asks the mail server for contact changes newer than the highest modify sequence stored locally,
 * then applies them to the local contact table and to the device contacts. The constructor builds
 * the URL from the session id in loginMessage, a Cookie header and an XML body from getPostString.
 * The success listener turns each entry of "var" into a PhoneContact, splits the entries by
 * delete_flag, passes both lists to dealwithServerDirtyData and then reports to the caller's
 * listener. Network errors and JSON parse failures go to onLoginErrorResponse.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增量请求联系人请求类
 */
public class DirtyContactDownRequest extends  BaseJsonRequest{

	private static String getPostString()
	{
		// Changes after the newest one already stored here (0 before the first sync).
		int startSeq = 0;
		// Scans every local contact for the largest modify_seq; for example, stored values 4, 9
		// and 7 give a start_modify_seq of 9.
		for (PhoneContact contact : DBPhoneContactManager.getInstance(ThinkMailSDKManager.instance.getApplication()).queryAllLocalPhoneContace())
			startSeq = Math.max(startSeq, contact.getModify_seq());
		// The XML body carries the start sequence as an int element and need_num as a string
		// element holding 3.
		String postData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"  
                           +" <object> " 
						   + " <int name=\"start_modify_seq\">" + startSeq + "</int>" 
                           + "  <string name=\"need_num\">" + 3 + "</string>"
                           + "</object>";
		return postData;
	}
	
	private static HashMap<String, String> buildHeader(String cookie)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		// The header map holds only the Cookie entry, taken here from loginMessage's "cookie" key.
		headers.put("Cookie", cookie);
		return headers;
	}
	
	public DirtyContactDownRequest(Map<String, String> loginMessage,String cookie,DirtyContactDownRequestListener listener)
	{
		// The sid is read from loginMessage; if the key is absent, string concatenation puts the
		// text "null" into the query.
		super("http://" + LibCommon.getServerHost("mail.example") + "/s?func=addr:synLinkmanQuery&sid=" + loginMessage.get("sid"), 
			  buildHeader(loginMessage.get("cookie")),
	          getPostString(),
	          new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				Log.e("test", response.toString());
					try {

						ArrayList<PhoneContact> createOrUpdateList = new ArrayList<PhoneContact>();
						ArrayList<PhoneContact> deleteList = new ArrayList<PhoneContact>();
						String code = response.getString("code");
						// When code is not S_OK, both lists stay empty, so the later
						// dealwithServerDirtyData call changes nothing and the listener receives a
						// VolleyError carrying the code.
						if("S_OK".equalsIgnoreCase(code))
						{
							JSONArray addrs = response.getJSONArray("var");
							for(int i = 0 ;i<addrs.length();i++)
							{
								JSONObject jo = addrs.getJSONObject(i);
								
								PhoneContact contact = new PhoneContact();
								contact.setServerID(jo.getInt("id"));

								if(jo.has("email"))
								{
									JSONArray emailArray = jo.getJSONArray("email");
									// Emails are assigned by position: index 0 becomes home, 1
									// becomes work and 2 becomes other, and any later entries are
									// ignored.
									for(int j = 0 ;j<emailArray.length();j++)
									{
										JSONObject ej = emailArray.getJSONObject(j);
										if(j==0)
											contact.setHomeEmail(ej.getString("name"));
										else if(j==1)
											contact.setWorkEmail(ej.getString("name"));
										else if(j==2)
											contact.setOtherEmail(ej.getString("name"));
									}
								}


								// getString and getInt throw JSONException when a key is missing,
								// which abandons the whole reply before any contact is stored.
								contact.setMobilePhone(jo.getString("telephone"));
								if(jo.has("mobile_number_desc"))
								{
									JSONArray telArray = jo.getJSONArray("mobile_number_desc");
									for(int j = 0 ;j<telArray.length();j++)
									{
										JSONObject ej = telArray.getJSONObject(j);
										if(j==0)
											contact.setHomePhone(ej.getString("mobile_number"));
										else if(j==1)
											contact.setWorkPhone(ej.getString("mobile_number"));
										else if(j==2)
											contact.setOtherPhone(ej.getString("mobile_number"));
									}
								}


								contact.setFirst_name(jo.getString("first_name"));
								contact.setNickname(jo.getString("nickname"));
								contact.setBirthday(jo.getString("birthday"));
								contact.setMemo(jo.getString("memo"));
								contact.setCompany_name(jo.getString("company_name"));
								contact.setPosition(jo.getString("position"));
								contact.setHome_address(jo.getString("home_address"));

								contact.setModify_seq(jo.getInt("modify_seq"));

								// Contacts built from the server reply have all three change flags
								// cleared before they are stored by dealwithServerDirtyData.
								contact.setIsNew(0);
								contact.setIsUpdated(0);
								contact.setIsDeleted(0);

								// Only delete_flag 1 means removal; any other value, such as 0 or
								// 2, is treated as a create or update.
								if(jo.getInt("delete_flag") == 1)
								{
									deleteList.add(contact);
								}
								else {
									createOrUpdateList.add(contact);
								}
							}
						}
						dealwithServerDirtyData(createOrUpdateList,deleteList);
						// The answer does not tell new contacts from changed ones, so both are in the first list.
						if("S_OK".equalsIgnoreCase(code))
							listener.onLoginResponse(createOrUpdateList, new ArrayList<PhoneContact>(), deleteList);
						else
							listener.onLoginErrorResponse(new VolleyError(code));
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure is reported as an error, and no database or device
						// contact change is made for this reply.
						listener.onLoginErrorResponse(new VolleyError(e));
					}

				}
			},
	          new Response.CommonListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onLoginErrorResponse(error);
				}
				@Override
				public void onProccessResponse(int size) {}
				@Override
				public void onProccessPost(int totalSize,
						int size) {}
			}
	          );
		
		
	}
	/**
	 * 更新联系人，主要针对扫描增量新增，更新，删除；以及服务器联系人经过人为操作后更新本地
	 * @param createOrUpdateList
	 * @param deleteList
	 */
	private static void dealwithServerDirtyData(ArrayList<PhoneContact> createOrUpdateList,ArrayList<PhoneContact> deleteList)
	{
		DBPhoneContactManager dbManger = DBPhoneContactManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		// The set of known server ids is read once, before any insert or update in this batch.
		HashSet<String> ids = dbManger.queryAllLocalPhoneContactServerIdSet();
		for(int i = 0 ;i<createOrUpdateList.size();i++)
		{
			PhoneContact contact = createOrUpdateList.get(i);
			// A contact counts as existing only when its server id is non-negative and its string
			// form is in the set; for example, id 42 matches "42".
			if(contact.getServerID()>=0&&ids.contains(String.valueOf(contact.getServerID())))
			{
				dbManger.updateLocalContactByServerId(contact);
				
				// After the local row is updated, the contact id is read back from it so the
				// device contacts update can target the right entry.
				int contactId = dbManger.getContactId(contact);
				contact.setContactID(contactId);
				
				ContactTest.realUpdate(ThinkMailSDKManager.instance.getApplication(), contact);
			}
			else
			{
				// New contacts are first written to the device contacts, and the returned raw id
				// is converted to a contact id that is stored with the local row.
				long rawContactID = ContactTest.realInsert(ThinkMailSDKManager.instance.getApplication(), createOrUpdateList.get(i));
				
				contact.setContactID(ContactTest.getContactId(ThinkMailSDKManager.instance.getApplication(), (int) rawContactID));
				
				dbManger.insertPhoneContact(contact);
			}
			
		}
		
		
		// Deletions run only after all creates and updates, calling testDeleteFromSys and then
		// testDeleteFromLoval for each contact.
		for(int i = 0 ;i<deleteList.size();i++)
		{
			ContactTest.testDeleteFromSys(ThinkMailSDKManager.instance.getApplication(), deleteList.get(i));

			ContactTest.testDeleteFromLoval(ThinkMailSDKManager.instance.getApplication(), deleteList.get(i));
		}
	}

}
