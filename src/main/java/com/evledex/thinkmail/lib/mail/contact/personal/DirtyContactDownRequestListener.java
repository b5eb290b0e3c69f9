package com.evledex.thinkmail.lib.mail.contact.personal;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 联系人（通讯录）增量请求监听<br/>
 *
 */
public interface DirtyContactDownRequestListener {

	/**
	 * 响应该请求<br/>
	 * @param createList
	 * @param updateList
	 * @param deleteList
	 */
	void onLoginResponse(ArrayList<PhoneContact> createList ,ArrayList<PhoneContact> updateList,ArrayList<PhoneContact> deleteList);

	/**
	 * 网络等错误响应<br/>
	 * @param error
	 */
	void onLoginErrorResponse(VolleyError error);
	
}
