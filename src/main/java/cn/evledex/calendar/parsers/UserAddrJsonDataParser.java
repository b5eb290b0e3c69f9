/*
 * Parses an address-book JSON reply whose capitalised keys sit at the top level with no var
 * wrapper. It reads the result code and message, the total record count, the user number and a
 * Contacts array. ContactParser maps each array element to a Contact with Gson.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.UserAddrJsonDataResponse;
import cn.evledex.calendar.net.model.response.UserAddrJsonDataResponse.Contact;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddrJsonDataParser extends AbstractJsonParser<UserAddrJsonDataResponse> {

	private static final String TAG = "UserAddrJsonDataParser";
	
	@Override
	public UserAddrJsonDataResponse parse(Object object) throws JSONException {
		
		JSONObject jsonObj = (JSONObject) object;
		
		UserAddrJsonDataResponse data = new UserAddrJsonDataResponse();
		List<Contact> contacts = new ArrayList<UserAddrJsonDataResponse.Contact>();
		
		if (jsonObj.has("ResultCode")) {
			data.resultCode = jsonObj.getString("ResultCode");
		}
		if (jsonObj.has("ResultMsg")) {
			data.resultMsg = jsonObj.getString("ResultMsg");
		}
		
		if (jsonObj.has("TotalRecord")) {
			// TotalRecord goes through getInt, so a value that can't be read as a number throws
			// JSONException.
			data.totalRecord = jsonObj.getInt("TotalRecord");
		}
		
		if (jsonObj.has("UserNumber")) {
			data.userNumber = jsonObj.getString("UserNumber");
		}
		
		// A Contacts value that isn't an array makes getJSONArray throw JSONException; without the
		// key, the contacts list stays empty.
		if (jsonObj.has("Contacts") && jsonObj.getJSONArray("Contacts") != null) {
			JSONArray array = jsonObj.getJSONArray("Contacts");
			contacts.addAll(new GroupJsonParser<Contact>(new ContactParser()).parse(array));
		}
		
		if (contacts != null) {
			data.contacts = contacts;
		}
		
		return data;
	}
	
	private class ContactParser extends AbstractJsonParser<Contact> {

		@Override
		public Contact parse(Object object) throws JSONException {
			
			JSONObject jsonObj = (JSONObject) object;
			
			Contact contact = new Contact();
			
			Gson gson = new Gson();
			// Gson matches JSON keys to Contact field names.
			contact = gson.fromJson(jsonObj.toString(), Contact.class);
			
			return contact;
		}
		
	}

}
