/*
 * Turns a JSON object string into OAContactDept objects, one per entry of its deptList array, kept
 * in array order.
 */
package com.evledex.thinkmail.ui.contact.utils;

import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactDept;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseUtil {

	/**
	 * 解析json,得到部门List
	 * 
	 * @param data json字符串
	 * @return 部门列表，解析失败时返回已解析的部分
	 */
	public static List<OAContactDept> parseOAContactDeptList(String data) {

		// The list is made before parsing so every failure path still returns a list, never null.
		List<OAContactDept> oAContactDeptList = new ArrayList<OAContactDept>();
		try {
			JSONObject jsonObj = new JSONObject(data);
			// getJSONArray throws if deptList is missing or is not an array; malformed data also
			// throws, and the catch then returns the empty list.
			JSONArray mJsonArray = jsonObj.getJSONArray("deptList");
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonObj = mJsonArray.getJSONObject(i);
				OAContactDept oAContactDept = new OAContactDept();
				
				// opt methods return 0 or an empty string for missing fields, so a missing field
				// does not stop parsing; a non-object entry does throw, keeping only the entries
				// before it.
				oAContactDept.setCorpId(mJsonObj.optInt("corp_id"));
				oAContactDept.setId(mJsonObj.optString("id"));
				oAContactDept.setMail_group_id(mJsonObj.optString("mail_group_id"));
				oAContactDept.setName(mJsonObj.optString("name"));
				oAContactDept.setNumber_id(mJsonObj.optString("number_id"));
				oAContactDept.setParent_id(mJsonObj.optString("parent_id"));
				oAContactDeptList.add(oAContactDept);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("JSON解析异常" + e.getMessage());
		}

		return oAContactDeptList;
	}
	
	

}
