/*
 * Reads and clears the locally cached enterprise directory through AddressProvider content URIs,
 * turning Organization and ContactUser rows into ContactOrganization and ContactUserInfo objects.
 * Every query is scoped by hostMail and usually by a corp id. List queries first ask
 * CorpContactDBManager whether that corp sorts sort_seq ascending or descending.
 * User-by-department lookups match the department id as one element of a bracketed,
 * comma-separated dept_id value. The static format methods convert the cursor's current row and
 * are shared by the synchronous, paged and asynchronous paths.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompanyContactDBManager {

	/**
	 * Supplies the content resolver for every query; the account is only passed on to
	 * CorpContactDBManager for sort settings.
	 */
	private Context mContext;
	private Account mAccount;
	
	public CompanyContactDBManager(Context context, Account account){
		mContext = context;
		mAccount = account;
	}
	
	/**
	 * 根据上级部门id、所属corpid获取其下级部门
	 * @return List<ContactOrganization>
	 */
	public List<ContactOrganization> getOrganizationsByParentId(String corpid, String parentId, String hostMail){
		CorpContactDBManager corpManager = new CorpContactDBManager(mContext, mAccount);
		int sort = corpManager.getCorpDeptSortById(corpid, hostMail);
		String sorttype = "sort_seq DESC, id ASC, name ASC ";
		// A sort value of 1 means ascending sort_seq; any other value, including an unset one,
		// gives descending. Ties are broken by id, then name.
		if(sort == 1) sorttype = "sort_seq ASC, id ASC, name ASC ";
		
		List<ContactOrganization> orglist = new ArrayList<ContactOrganization>();
		// The content URI is the provider's head URI plus "/Organization", because File.separator
		// is "/" on Android.
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "Organization";
        Uri uri = Uri.parse(uriString);
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, ContactOrganization.PROJECTION, "hostMail = ? and parent_id = ? and corp_id = ? ",
        		selectionArgs(hostMail, parentId, corpid), sorttype);
        if (cursor != null) {
        	while(cursor.moveToNext()){
        		ContactOrganization org = formatOrganizationFromCursor(cursor);
        		orglist.add(org);
        	}
        	cursor.close();
        }
		return orglist;
	}
	
	/**
	 * 根据部门Id、所属corpid获取部门信息类
	 * @return ContactOrganization
	 */
	public ContactOrganization getOrganizationById(String corpid, String id, String hostMail){
		ContactOrganization org = null;
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "Organization";
        Uri uri = Uri.parse(uriString);
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, ContactOrganization.PROJECTION, "hostMail = ? and id = ? and corp_id = ? ",
        		selectionArgs(hostMail, id, corpid), null);
        if (cursor != null) {
        	// Every matching row overwrites org, so duplicates leave the last row; no match
        	// returns null.
        	while(cursor.moveToNext()){
        		org = formatOrganizationFromCursor(cursor);
        	}
        	cursor.close();
        }
		return org;
	}
	
	/**
	 * 根据部门Id、所属corpid获取部门名称
	 * @return String
	 */
	public String getOrganizationNameById(String corpid, String id, String hostMail){
		String orgname = null;
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "Organization";
        Uri uri = Uri.parse(uriString);
        ContentResolver cr = mContext.getContentResolver();
        // Only the name projection is requested, so the row is read directly and not through
        // formatOrganizationFromCursor.
        Cursor cursor = cr.query(uri, ContactOrganization.PROJECTION_NAME, "hostMail = ? and id = ? and corp_id = ? ",
        		selectionArgs(hostMail, id, corpid), null);
        if (cursor != null) {
        	while(cursor.moveToNext()){
        		// As with the full lookup, duplicates leave the last name and no match returns
        		// null.
        		orgname = cursor.getString(cursor.getColumnIndex("name"));
        	}
        	cursor.close();
        }
		return orgname;
	}
	
	/**
	 * 根据所属部门id获取该部门下属用户
	 * @return List<ContactUserInfo>
	 */
	public List<ContactUserInfo> getUserListByOid(String corpid, String oid, String oname, String hostMail){
		CorpContactDBManager corpManager = new CorpContactDBManager(mContext, mAccount);
		// This overload reads the department sort setting, while the paged overloads below read
		// the user sort setting.
		int sort = corpManager.getCorpDeptSortById(corpid, hostMail);
		String sorttype = "sort_seq DESC , nameFullChar ASC , firstName ASC ";
		if(sort == 1) sorttype = "sort_seq ASC , nameFullChar ASC , firstName ASC ";
		
		List<ContactUserInfo> userlist = new ArrayList<ContactUserInfo>();
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "ContactUser";
        Uri uri = Uri.parse(uriString);
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, ContactUserInfo.PROJECTION_FOR_LIST, 
        		"hostMail = ? and companyId = ? and (dept_id"+
        		" Like ? or dept_id Like ? or dept_id"+
        		" Like ? or dept_id Like ?)", deptUserSelectionArgs(hostMail, corpid, oid), sorttype);
        if (cursor != null) {
        	while(cursor.moveToNext()){
        		ContactUserInfo user = formatUserInfoForList(cursor, oid, oname);
        		userlist.add(user);
        	}
        	cursor.close();
        }
		return userlist;
	}
	
	/**
	 * 根据所属部门id获取该部门下最多200个用户
	 * @return List<ContactUserInfo>
	 */
	public  List<ContactUserInfo> getUserListByOid(String corpid, String oid, String oname, String hostMail, int offset){
		CorpContactDBManager corpManager = new CorpContactDBManager(mContext, mAccount);
		int sort = corpManager.getCorpUserSortById(corpid, hostMail);
		String sortType = "sort_seq DESC , nameFullChar ASC , firstName ASC ";
		if(sort == 1) sortType = "sort_seq ASC , nameFullChar ASC , firstName ASC ";
		
		List<ContactUserInfo> userlist = new ArrayList<ContactUserInfo>();
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "ContactUser";
		Uri uri = Uri.parse(uriString);
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(uri, ContactUserInfo.PROJECTION_FOR_LIST, 
				"hostMail = ? and companyId = ? and (dept_id"+
				" Like ? or dept_id Like ? or dept_id"+
				" Like ? or dept_id Like ?)", deptUserSelectionArgs(hostMail, corpid, oid), sortType+" limit 200 offset "+offset);
		if (cursor != null) {
			while(cursor.moveToNext()){
				ContactUserInfo user = formatUserInfoForList(cursor, oid, oname);
				userlist.add(user);
			}
			cursor.close();
		}
		return userlist;
	}

    /**
     * Receives the parsed list from the asynchronous overload, always non-null and possibly empty.
     */
    public interface AsynQueryHandlerCallback{
        public void onQueryComplete(List<ContactUserInfo> userList);
    }
	
	/**
	 * AsyncQueryHandler异步查询多同事信息
	 */
	public  void getUserListByOid(String corpid, final String oid, final String oname, String hostMail, int offset,
                                        final AsynQueryHandlerCallback callback){
		CorpContactDBManager corpManager = new CorpContactDBManager(mContext, mAccount);
		int sort = corpManager.getCorpUserSortById(corpid, hostMail);
		String sortType = "sort_seq DESC , nameFullChar ASC , firstName ASC ";
		if(sort == 1) sortType = "sort_seq ASC , nameFullChar ASC , firstName ASC ";
		
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "ContactUser";
		Uri uri = Uri.parse(uriString);
		ContentResolver cr = mContext.getContentResolver();

        // AsyncQueryHandler is a Handler, so this method must be called on a thread with a Looper,
        // and the completion callback runs on that thread.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr){
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Rows are converted and the cursor is closed here, before the callback, so the
                // callback gets plain objects and never the cursor.
                super.onQueryComplete(token, cookie, cursor);
                List<ContactUserInfo> userlist = new ArrayList<ContactUserInfo>();
                if (cursor != null) {
                    while(cursor.moveToNext()){
                        ContactUserInfo user = formatUserInfoForList(cursor, oid, oname);
                        userlist.add(user);
                    }
                    cursor.close();
                }
                // The callback is invoked even when the query returns no cursor, with an empty
                // list.
                callback.onQueryComplete(userlist);
            }
        };

        // Token 0 and a null cookie suffice because each call creates its own handler and issues a
        // single query.
        queryHandler.startQuery(0,null,uri,ContactUserInfo.PROJECTION_FOR_LIST,
                "hostMail = ? and companyId = ? and (dept_id"+
                " Like ? or dept_id Like ? or dept_id"+
                " Like ? or dept_id Like ?)", deptUserSelectionArgs(hostMail, corpid, oid), sortType+" limit 200 offset "+offset);
    }

	/**
	 * String.valueOf turns a null value into the text "null", so a null hostMail matches rows
	 * whose hostMail is literally "null" and does not throw.
	 */
	private static String[] selectionArgs(String... values){
		String[] args = new String[values.length];
		for(int i = 0; i < values.length; i++){
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	private static String[] deptUserSelectionArgs(String hostMail, String corpid, String oid){
		// The brackets and commas in the patterns anchor oid at element boundaries. Characters
		// such as % or _ inside oid are not escaped and act as LIKE wildcards.
		return selectionArgs(hostMail, corpid, "%[" + oid + "]%", "%[" + oid + ",%",
				"%," + oid + ",%", "%," + oid + "]%");
	}

	/**
	 * 根据用户id、所属corpid获取用户信息
	 * @return ContactUserInfo
	 */
	public ContactUserInfo getUserInfoByUid(String corpid, String uid, String hostMail){
		ContactUserInfo userlist = null;
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "ContactUser";
        Uri uri = Uri.parse(uriString);
        ContentResolver cr = mContext.getContentResolver();
        String selection = "hostMail = ? and id = ? ";
        String[] args = selectionArgs(hostMail, uid);
        // With an empty or null corpid the company filter is dropped, and the user is found by
        // hostMail and id alone.
        if(TextUtils.isEmpty(corpid) == false){
        	selection = "hostMail = ? and companyId = ? and id = ? ";
        	args = selectionArgs(hostMail, corpid, uid);
        }
        Cursor cursor = cr.query(uri, ContactUserInfo.PROJECTION, selection, args, null);
        if (cursor != null) {
        	// Only the first matching row is used; no match returns null.
        	if(cursor.moveToFirst()) userlist = formatUserInfo(cursor);
        	cursor.close();
        }
		return userlist;
	}
	
	/**
	 * 清除该账号的本地公司架构数据
	 */
	public int clearOrganization(String hostMail){
		String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + "Organization";
        Uri uri = Uri.parse(uriString);
        ContentResolver cr = mContext.getContentResolver();
        // Deletes only the Organization rows for this hostMail, leaving ContactUser rows in place,
        // and returns the number of rows deleted.
        return cr.delete(uri, "hostMail = ? ", selectionArgs(hostMail));
	}
	
	/**
	 * Converts the row the cursor currently points to, so callers must position it first. A null
	 * cursor gives null, and every listed column must be present in the query projection.
	 */
	public static ContactOrganization formatOrganizationFromCursor(Cursor cursor){
		ContactOrganization c = null;
		if(cursor != null){
			c = new ContactOrganization();
			c.setId(cursor.getString(cursor.getColumnIndex("id")));
			c.setCorp_id(cursor.getString(cursor.getColumnIndex("corp_id")));
			c.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
			c.setSort_seq(cursor.getInt(cursor.getColumnIndex("sort_seq")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setFirstChar(cursor.getString(cursor.getColumnIndex("firstChar")));
			c.setUser_count(cursor.getInt(cursor.getColumnIndex("user_count")));
			c.setUserList(cursor.getString(cursor.getColumnIndex("userList")));
			c.setDept_count(cursor.getInt(cursor.getColumnIndex("dept_count")));
			c.setHostMail(cursor.getString(cursor.getColumnIndex("hostMail")));
			c.setDept_address(cursor.getString(cursor.getColumnIndex("dept_address")));			
			c.setNameFirstChar(cursor.getString(cursor.getColumnIndex("nameFirstChar")));
			c.setNameFullChar(cursor.getString(cursor.getColumnIndex("nameFullChar")));
		}
		return c;
	}
	
	/**
	 * Reads only the columns in the list projection. dept_id is set to the requested department
	 * and position to the passed name, not to the stored values.
	 */
	public static ContactUserInfo formatUserInfoForList(Cursor cursor, String oid, String oname){
		ContactUserInfo user = null;
		String firstName = cursor.getString(cursor.getColumnIndex("firstName"));			
		String email = cursor.getString(cursor.getColumnIndex("email"));
		user = new ContactUserInfo(firstName, email);			
		user.setId(cursor.getString(cursor.getColumnIndex("id")));
		user.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
		user.setFirstName(firstName);
		user.setEmail(email);
		user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
		user.setFirstChar(cursor.getString(cursor.getColumnIndex("firstChar")));
		user.setNameFullChar(cursor.getString(cursor.getColumnIndex("nameFullChar")));
		user.setDept_id(oid);
		user.setPosition(oname);
		return user;
	}
	
	/**
	 * Expects the full PROJECTION and a positioned, non-null cursor; unlike the organization
	 * converter, it does not check for null.
	 */
	public static ContactUserInfo formatUserInfo(Cursor cursor){
		ContactUserInfo user = null;	
		String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
		String email = cursor.getString(cursor.getColumnIndex("email"));
		user = new ContactUserInfo(firstName, email);			
		user.setId(cursor.getString(cursor.getColumnIndex("id")));
		user.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
		user.setUin(cursor.getString(cursor.getColumnIndex("uin")));
		user.setRm_userid(cursor.getString(cursor.getColumnIndex("rm_userid")));
		user.setSort_seq(cursor.getLong(cursor.getColumnIndex("sort_seq")));
		user.setFirstName(firstName);
		user.setSecondName(cursor.getString(cursor.getColumnIndex("secondName")));
		user.setNameFirstChar(cursor.getString(cursor.getColumnIndex("nameFirstChar")));
		user.setNameFullChar(cursor.getString(cursor.getColumnIndex("nameFullChar")));
		user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		user.setAddress(cursor.getString(cursor.getColumnIndex("email")));
		user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
		user.setPosition(cursor.getString(cursor.getColumnIndex("position")));
		user.setStatus_mail(cursor.getString(cursor.getColumnIndex("status_mail")));			
		user.setStatus_disk(cursor.getString(cursor.getColumnIndex("status_disk")));
		user.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
		user.setDept_id(cursor.getString(cursor.getColumnIndex("dept_id")));
		user.setModify_seq(cursor.getLong(cursor.getColumnIndex("modify_seq")));
		user.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
		user.setModify_time(cursor.getString(cursor.getColumnIndex("modify_time")));
		user.setHostMail(cursor.getString(cursor.getColumnIndex("hostMail")));
		user.setFirstChar(cursor.getString(cursor.getColumnIndex("firstChar")));
		return user;
	}
}
