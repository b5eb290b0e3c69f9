/*
 * Keeps a local contacts table, reached through AddressProvider.CONTENT_URI_LOCAL_CONTACT, in step
 * with a list of system contacts and with data from the server. filterPhoneContacts reads every
 * local row and compares it by contact ID with the given system list. It sorts the results into
 * three field lists (create, update, delete) and then writes them back: a bulk insert for new
 * contacts, and per-row updates keyed on contactID for changed or vanished ones. The flag queries
 * (isNew, isUpdated, isDeleted) and the serverId query read those results back, while
 * updateLocalContactByServerId and getContactId serve the download path, which matches rows by
 * server ID. One shared instance comes from getInstance, and most methods synchronize on it.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;

import com.evledex.thinkmail.lib.commonutil.TimeUtil;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 联系人数据库控制<br/>
 * 获取数据库联系人信息，筛选更新，删除，新增，增量更新，增量删除等操作<br/>
 */
public class DBPhoneContactManager {
	/**
	 * These working lists are cleared at the start of every filterPhoneContacts call and then
	 * refilled, so they only ever hold the result of the latest scan.
	 */
	private ArrayList<PhoneContact> mCreateList = new ArrayList<PhoneContact>();
	private ArrayList<PhoneContact> mUpdateList = new ArrayList<PhoneContact>();
	private ArrayList<PhoneContact> mDeleteList = new ArrayList<PhoneContact>();
	
	private Context mContext = null;
	
	private static DBPhoneContactManager instance;
	
	/**
	 * The singleton keeps only the context given on the first getInstance call, for the rest of
	 * its life.
	 */
	private DBPhoneContactManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * @param context
	 * @return DBPhoneContactManager
	 */
	public static synchronized DBPhoneContactManager getInstance(Context context){
		// The instance is created lazily; later calls ignore their context argument and return the
		// first instance.
		if (instance == null) {
			instance = new DBPhoneContactManager(context);
		}
			
		return instance;
	}
	
	/**
	 * 查询数据库所有本地联系人中的服务器ID，放入set中<br/>
	 * @return HashSet<String>
	 */
	public synchronized HashSet<String> queryAllLocalPhoneContactServerIdSet(){
		// A set collapses duplicate server IDs. IDs are read as strings, so callers must compare
		// them with String.valueOf of the int ID, as the download path does.
		HashSet<String> contacts = new HashSet<String>();
		
		Uri uri = AddressProvider.CONTENT_URI_LOCAL_CONTACT;
		Cursor cursor = null;
		
		try {	
			cursor = mContext.getContentResolver().query(
					uri, 
					new String[] { "serverId" }, // 只查询服务器id
					null,
					null, 
					null
			);
			// A null cursor yields an empty set rather than an exception.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contacts.add(cursor.getString(cursor.getColumnIndex("serverId")));
				}
			}
		} finally{
			// The cursor is closed in finally so it is released even when reading a row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		return contacts;
	}
	
	/**
	 * 从数据库查询本地联系人中所有新增联系人，放入集合里并返回<br/>
	 * @return ArrayList<PhoneContact>
	 */
	public synchronized ArrayList<PhoneContact> queryAllLocalNewPhoneContace() {
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
		
		Uri uri = AddressProvider.CONTENT_URI_LOCAL_CONTACT;
		Cursor cursor = null;
		
		try {	
			// This selects rows marked new by the last filterPhoneContacts scan.
			cursor = mContext.getContentResolver().query(
				uri, 
				PhoneContact.projection,
				" isNew = 1 ",
				null, 
				null
			);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PhoneContact contact = PhoneContact.formatFromCursor(cursor);
					contacts.add(contact);
				}
			}
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		return contacts;
	}
	
	/**
	 * 从数据库查询本地联系人中所有要更新联系人，放入集合里并返回<br/>
	 * @return ArrayList<PhoneContact>
	 */
	public synchronized ArrayList<PhoneContact> queryAllLocalUpdatePhoneContace() {
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
		
		Uri uri = AddressProvider.CONTENT_URI_LOCAL_CONTACT;
		Cursor cursor = null;
		
		try {	
			// This selects rows whose system contact differed from the stored copy in a scan.
			cursor = mContext.getContentResolver().query(
				uri, 
				PhoneContact.projection,
				" isUpdated = 1 ",
				null, 
				null
			);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PhoneContact contact = PhoneContact.formatFromCursor(cursor);
					contacts.add(contact);
				}
			}
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		return contacts;
	}
	
	/**
	 * 从数据库查询本地联系人中所有要删除联系人，放入集合里并返回<br/>
	 * @return ArrayList<PhoneContact>
	 */
	public synchronized ArrayList<PhoneContact> queryAllLocalisDeletedPhoneContace() {
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
		
		Uri uri = AddressProvider.CONTENT_URI_LOCAL_CONTACT;
		Cursor cursor = null;
		
		try {	
			// Rows for vanished contacts stay in the table with isDeleted = 1, which is why this
			// query can still find them.
			cursor = mContext.getContentResolver().query(
				uri, 
				PhoneContact.projection,
				" isDeleted = 1 ",
				null, 
				null
			);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PhoneContact contact = PhoneContact.formatFromCursor(cursor);
					contacts.add(contact);
				}
			}
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		return contacts;
	}
	
	/**
	 * 查询数据库所有本地联系人，放入集合里并返回<br/>
	 * @return ArrayList<PhoneContact>
	 */
	public synchronized ArrayList<PhoneContact> queryAllLocalPhoneContace() {
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
		
		Uri uri = AddressProvider.CONTENT_URI_LOCAL_CONTACT;
		Cursor cursor = null;
		
		try {	
			// With no selection, this returns every row, including rows flagged as deleted.
			cursor = mContext.getContentResolver().query(
				uri, 
				PhoneContact.projection,
				null,
				null, 
				null
			);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PhoneContact contact = PhoneContact.formatFromCursor(cursor);
					contacts.add(contact);
				}
			}
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		return contacts;
	}
	
	/**
	 * 向数据库插入单个联系人<br/>
	 * @param contact
	 * @return Uri
	 */
	public synchronized Uri insertPhoneContact(PhoneContact contact) {
		Uri rs = null;
		
		try {
			// A null contact returns null without calling the resolver. A
			// CursorIndexOutOfBoundsException is swallowed, so rs also stays null in that case.
			if (contact == null) {
				return null;
			}
			rs = mContext.getContentResolver().insert(
					AddressProvider.CONTENT_URI_LOCAL_CONTACT,
					PhoneContact.formatVauesFromPhoneContact(contact));
			
		} catch (CursorIndexOutOfBoundsException e) {}
			
		return rs;
	}
	
	/**
	 * 向数据库插入联系人集合<br/>
	 * @param contacts
	 * @return int
	 */
	private synchronized int insertPhoneContacts(ArrayList<PhoneContact> contacts) {
		int rsRowsCount = 0;			// 影响数据库行数
			
		// A null or empty list returns 0 without calling bulkInsert.
		if (contacts == null || contacts.size() == 0) {
			return rsRowsCount;
		}
			
		// There is one ContentValues per contact, in list order, so the provider sees the rows in
		// the same order as the list.
		ContentValues[] valuesArr = new ContentValues[contacts.size()];
		PhoneContact tempContact;
			
		for (int i = 0;i < valuesArr.length; i++) {
			tempContact = contacts.get(i);
			valuesArr[i] = PhoneContact.formatVauesFromPhoneContact(tempContact);
		}
			
		rsRowsCount = mContext.getContentResolver().bulkInsert(AddressProvider.CONTENT_URI_LOCAL_CONTACT, valuesArr);
			
		return rsRowsCount;
	}
	
	/**
	 * 更新数据库联系人集合<br/>
	 * @param contacts
	 * @return int
	 */
	private final int updatePhoneContacts(ArrayList<PhoneContact> contacts) {
		// Each contact is updated on its own. Row counts are ignored, and this method always
		// returns 0.
		for(int i = 0;i<contacts.size();i++){
			updatePhoneContact(contacts.get(i));
		}
		
		return 0;
	}
	
	/**
	 * 更新单个数据库联系人<br/>
	 * @param contact
	 * @return int
	 */
	private final synchronized int updatePhoneContact(PhoneContact contact) {
		// A result of -1 marks a null contact or a swallowed exception; otherwise the result is
		// the provider's count of rows matched on contactID.
		int rsRowsCount = -1;
		try {
			if (contact == null) {
				return rsRowsCount;
			}

			rsRowsCount = mContext.getContentResolver().update(
						AddressProvider.CONTENT_URI_LOCAL_CONTACT,
						PhoneContact.formatVauesFromPhoneContact(contact),
						"contactID = "+contact.getContactID(),
						null
					);
				
			} catch (CursorIndexOutOfBoundsException e) {}
			
		return rsRowsCount;
	}


	/***
	 * 从本地数据库中删除联系人<br/>
	 * @param contact
	 * @return
	 */
	public final int deletePhoneContact(PhoneContact contact) {
		
	      // Unlike the scan, this removes the row outright. A null contact throws
	      // NullPointerException at getContactID.
	      int count =  mContext.getContentResolver()
	                                 .delete(AddressProvider.CONTENT_URI_LOCAL_CONTACT, "contactID = "+contact.getContactID(), null);
		
	      return count;
	}
	
	/**
	 * 获得集合的联系人id<br/>
	 * @param datas
	 * @return HashSet<Integer>
	 */
	private HashSet<Integer> getContactIdSet(ArrayList<PhoneContact> datas)
	{
		// Duplicate IDs in the list collapse to one entry.
		HashSet<Integer> ids = new HashSet<Integer>();
		for(int i=0;i<datas.size();i++)
		{
			ids.add(datas.get(i).getContactID());
		}
		return ids;
	}
	
	/**
	 * 对数据库联系人进行筛选<br/>
	 * @param sysContacts
	 */
	public void filterPhoneContacts(ArrayList<PhoneContact> sysContacts)
	{
		// One timestamp is shared by every contact touched in this scan, so they all get the same
		// lastScanTime.
		String syncTime = TimeUtil.getCurrentTime();
		
		mCreateList.clear();
		mUpdateList.clear();
		mDeleteList.clear();
		// The local snapshot is taken after the lists are cleared, so the three passes below see
		// the table as it was before this scan writes anything.
		ArrayList<PhoneContact> localContacts = queryAllLocalPhoneContace();

		HashSet<Integer> sysContactIds = getContactIdSet(sysContacts);
		HashSet<Integer> localContactIds = getContactIdSet(localContacts);

		int i;
		
		
		// Pass one finds local rows with no system contact of the same ID. For example, with local
		// IDs {1,2,3} and system IDs {1,3,4}, contact 2 goes to mDeleteList.
		for(i=0;i<localContacts.size();i++)
		{
			PhoneContact localContact = localContacts.get(i);
			
			if(!sysContactIds.contains(localContact.getContactID()))
			{
				localContact.setIsNew(0);
				localContact.setIsUpdated(0);
				localContact.setIsDeleted(1);
				localContact.setLastScanTime(syncTime); 
				mDeleteList.add(localContact);
			}
		}
		
		// Pass two queues the system object, not the local one, so its values overwrite the stored
		// row. In the example, contact 3 is queued only if PhoneContact.equals reports a
		// difference, while contact 1, if unchanged, is skipped. This pass scans both lists in
		// nested loops.
		for(i=0;i<localContacts.size();i++)
		{
			PhoneContact localContact = localContacts.get(i);
			PhoneContact updateContact = findUpdatedSysContact(localContact, sysContacts);
			if(updateContact!=null)
			{
				updateContact.setIsNew(0);
				updateContact.setIsUpdated(1);
				updateContact.setIsDeleted(0);
				updateContact.setLastScanTime(syncTime);
				mUpdateList.add(updateContact);
			}
		}
		
		// Pass three marks system contacts whose IDs are absent locally as new; in the example,
		// that is contact 4. These setters change the caller's own objects, and serverID -1 keeps
		// them out of the server-ID match used by the download path.
		for(i=0;i<sysContacts.size();i++){
			PhoneContact sysContact = sysContacts.get(i);
			if(!localContactIds.contains(sysContact.getContactID()))
			{
				sysContact.setIsNew(1);
				sysContact.setIsUpdated(0);
				sysContact.setIsDeleted(0);
				sysContact.setLastScanTime(syncTime);
				sysContact.setServerID(-1);
				
				mCreateList.add(sysContact);
			}
		}
		
		// The order of writes is insert, update, then delete flags. Deleted contacts are written
		// with an update, so their rows remain with isDeleted = 1.
		insertPhoneContacts(mCreateList);
		
		updatePhoneContacts(mUpdateList);
		
		updatePhoneContacts(mDeleteList);
	}

	/**
	 * 返回与本地联系人id相同但内容不同的系统联系人，没有则返回null<br/>
	 */
	private PhoneContact findUpdatedSysContact(PhoneContact local , ArrayList<PhoneContact> sysContacts)
	{
		// A null system list returns null. Only the first system contact with the same ID that is
		// not equal to the local one is returned.
		if(sysContacts!=null)
		{
			for(int j=0;j<sysContacts.size();j++)
			{
				PhoneContact sysContact = sysContacts.get(j);
				if(local.getContactID() == sysContact.getContactID() && !sysContact.equals(local))
				{
					return sysContact;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据服务器id更新本地联系人<br/>
	 * @param contact
	 * @return int
	 */
	public int updateLocalContactByServerId(PhoneContact contact)
	{
		int rsRowsCount = -1;
		try {
			if (contact == null) {
				return rsRowsCount;
			}
			// contactID is removed from the values so that an update keyed on serverID leaves the
			// stored local contactID unchanged.
			ContentValues cv = PhoneContact.formatVauesFromPhoneContact(contact);
			cv.remove("contactID");
			// This matches rows by serverID and returns the provider's row count. The result is -1
			// for a null contact or a swallowed CursorIndexOutOfBoundsException.
			rsRowsCount = mContext.getContentResolver().update(
						AddressProvider.CONTENT_URI_LOCAL_CONTACT,
						cv,
						" serverID = "+contact.getServerID(),
						null
					);
				
			} catch (CursorIndexOutOfBoundsException e) {
				return rsRowsCount;
			}
		
		getContactId(contact);//通过服务器id,获得联系人总的id
		
		return rsRowsCount;
	}
	
	/**
	 * 根据联系人服务器id获得联系人总id<br/>
	 * @param contact
	 * @return int
	 */
	public int getContactId(PhoneContact contact)
	{
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
			
		Uri uri = AddressProvider.CONTENT_URI_LOCAL_CONTACT;
		Cursor cursor = null;
		
		// The result stays 0 when the cursor is null or no row matches.
		int contactId = 0 ;
		try {	
			// The filter comes from PhoneContact.selection1 and the contact's getSelectionArgs1.
			// Only the first matching row's contactID is used.
			cursor = mContext.getContentResolver().query(uri,
					new String[] { "contactID" },
					PhoneContact.selection1, 
					contact.getSelectionArgs1(), null);
			
			if (cursor != null && cursor.moveToFirst()) {
				contactId = cursor.getInt(cursor.getColumnIndex("contactID"));
			}
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return contactId;
	}
	
}
