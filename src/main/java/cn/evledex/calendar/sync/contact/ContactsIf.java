/*
 * Copies the device's phone and email contacts into local storage, then pulls changed contacts
 * from the server page by page and finally asks for deleted ones. doSyncLocal reads phone rows,
 * then email rows, into one list, batch-inserts it through the contacts DAO and reports local
 * completion to the job. doSyncRemote starts an incremental query at offset 0 from the last modify
 * time. Each page's listener appends to a shared list and requests the next page while pages come
 * back full. After the last page it inserts the list and sends the deletion query, whose listener
 * deletes by serial id or keeps the timestamp for a retry.
 */
package cn.evledex.calendar.sync.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.app.ContactsController;
import cn.evledex.calendar.database.model.CContacts;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.QueryDeletedContactsEntity;
import cn.evledex.calendar.net.entity.QueryIncrementContactsEntity;
import cn.evledex.calendar.net.model.request.QueryDeletedContactsRequest;
import cn.evledex.calendar.net.model.request.QueryIncrementContactsRequest;
import cn.evledex.calendar.net.model.response.QueryDeletedContactsResponse;
import cn.evledex.calendar.parsers.QueryDeletedContactsParser;
import cn.evledex.calendar.parsers.QueryIncrementContactsParser;
import cn.evledex.calendar.util.ContactsUtils;
import cn.evledex.calendar.util.Pinyin4jUtils;
import cn.evledex.calendar.util.SyncSettingsUtils;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.parsers.xml.GroupXmlParser;
import cn.evledex.library.types.Group;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsIf {
	
	static final String TAG = "ContactsIf";
	/**
	 * The service serves as the Context for content resolver queries, controller lookups and
	 * network entities.
	 */
	private ContactsSyncService mContext;    
    /**
     * Written as the user id on every contact built here and sent in every request.
     */
    private String mAccount = "";
    /**
     * Notified when the local pass and the remote pass end.
     */
    private ContactsSyncJob mContactsSyncJob;
    
    public ContactsIf(ContactsSyncService context, ContactsSyncJob contactsSyncJob, String account) {
    	mContext = context;
    	mContactsSyncJob = contactsSyncJob;
    	mAccount = account;
    }
    
    /**
     * 同步本地联系人
     * 
     */
    protected void doSyncLocal() {
    	// Both local queries append to this one list, so a single batch insert covers phone and
    	// email contacts.
    	List<CContacts> contactsList = new ArrayList<CContacts>();
    	loadLocalPhoneNumbers(contactsList);
    	loadLocalMailArrds(contactsList);
    	ContactsController.getInstance(mContext).getContactsDao().batchInsertLocalContacts(contactsList);
    	// Sent only after the batch insert has returned.
    	mContactsSyncJob.fireLocalSyncComplete();
    }
  
    /**
     * 同步服务器端联系人
     * 
     */
    protected void doSyncRemote() {
    	// Shared by every page listener of this run, so results build up across pages before one
    	// insert.
    	List<CContacts> contactsList = new ArrayList<CContacts>();
    	/**
    	 * 获取最后同步时间信息
    	 */
    	long lastModifyTime = getLastModifyTime(mContext , mAccount);
    	/**
    	 * 加载远程增量联系人
    	 */
    	loadIncrementContacts(contactsList, lastModifyTime, 0);
        
    	// Fired from here once the first page request has been handed to the proxy, not from the
    	// page listeners.
    	mContactsSyncJob.fireRemoteSyncComplete();
    }
    
    /**
     * 获取本地手机号联系人
     * @param contactsList
     */
    private void loadLocalPhoneNumbers(List<CContacts> contactsList) {
    	 Cursor cursor = null;
    	 try {
        	Uri uri = CommonDataKinds.Phone.CONTENT_URI;
     		// 取得电话本中开始一项的光标
     		String[] projection = new String[] {
     				CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME,
     				CommonDataKinds.Phone.NUMBER, "sort_key"};
     		// Columns are read by position: 1 is the display name and 2 the number; the contact id
     		// and sort_key are fetched but only sort_key orders the rows.
     		cursor = mContext.getContentResolver().query(uri, projection, null, null, "sort_key");
     		// 向下移动光标
         	while (cursor.moveToNext()) {
         		// 取得联系人名字
         		String name = cursor.getString(1);
         		// 取得电话号码
         		String rowPhoneNumber = cursor.getString(2);
         		// The stored address is this converted form of the number; rows where it comes out
         		// null or empty are skipped.
         		String phoneNumber = ContactsUtils.formatNumberTo139MailAddr(rowPhoneNumber);
         		// 此联系人相关字段已检查
         		if(!StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(phoneNumber)) {
         			CContacts contacts = new CContacts();
                 	// The stored sort key is the pinyin of the name with spaces removed; the
                 	// provider's sort_key only orders the query.
                 	String sortKey = Pinyin4jUtils.makeStringByStringSet(Pinyin4jUtils.str2Pinyin(name)).replace(" ", "");
                 	contacts.setName(name).setMailAddr(phoneNumber).setSortKey(sortKey).setUserId(mAccount);
         			contactsList.add(contacts);
         		}
         	}
    	} finally {
    		// Closed in finally so the cursor is released even when a row throws.
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
    }
    
    /**
     * 获取本地邮箱联系人
     * @param contactsList
     */
    private void loadLocalMailArrds(List<CContacts> contactsList) {
    	Cursor cursor = null;
    	try {
    		 // 获取邮箱中所有联系人记录
        	String[] emaiProjection = new String[] {
             		CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME, 
             		CommonDataKinds.Email.DATA, "sort_key"};
             // Same shape as the phone query, but column 2 is the email address from the Email
             // table.
             cursor = mContext.getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, emaiProjection, null, null, "sort_key");
             while(cursor.moveToNext()) {
             	// 取得联系人名字
         		String name = cursor.getString(1);
         		// 取得邮箱帐号
                String emailAddress = cursor.getString(2);
         		// 此联系人相关字段已检查
         		if(!StringUtil.isNullOrEmpty(name) && StringUtil.isEmail(emailAddress)) {
         			// Reached only for rows with a non-empty name and an address that
         			// StringUtil.isEmail accepts.
         			CContacts contacts = new CContacts();
                 	String sortKey = Pinyin4jUtils.makeStringByStringSet(Pinyin4jUtils.str2Pinyin(name)).replace(" ", "");
                 	contacts.setName(name).setMailAddr(emailAddress).setSortKey(sortKey).setUserId(mAccount);
         			contactsList.add(contacts);
         		}
             }
    	} finally {
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
    }
    
    /**
     * 加载远程增量联系人
     * 
     * @param contactsList
     * @param modifyTime
     * @param start
     */
    private void loadIncrementContacts(List<CContacts> contactsList, long modifyTime, int start) {
    	// GroupXmlParser wraps the item parser, so the parsed result is the Group<CContacts> the
    	// page listener casts.
    	Parser parser = new GroupXmlParser(new QueryIncrementContactsParser(mAccount));
    	
		// The listener carries the list, timestamp and offset so it can ask for the next page
		// itself.
		IReceiverListener receiverListener = new ContactsReceiverListener(
				contactsList, modifyTime, start);		
		
		// One page request: account, timestamp and row offset.
		QueryIncrementContactsRequest requestObj = new QueryIncrementContactsRequest(mAccount, modifyTime, start);
		QueryIncrementContactsEntity queryContactsIncrementEntity = new QueryIncrementContactsEntity(mContext, parser, receiverListener);
		queryContactsIncrementEntity.setRequestObj(requestObj);
		
		CalendarProxy iProxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		// The response reaches receiverListener.onReceive, which drives any further pages.
		iProxy.sendSyncRequest(queryContactsIncrementEntity);
    }

    /**
     * 加载远程删除联系人
     * 
     * @param modifyTime
     */
    private void loadDeletedContacts(long modifyTime) {
    	Parser parser = new QueryDeletedContactsParser();
		// The timestamp is kept so a failed deletion query can save it for the next run.
		IReceiverListener receiverListener = new DeletedContactsReceiverListener(modifyTime);		
		
		QueryDeletedContactsRequest requestObj = new QueryDeletedContactsRequest(mAccount, modifyTime);
		QueryDeletedContactsEntity queryContactsDeletedEntity = new QueryDeletedContactsEntity(mContext, parser, receiverListener);
		queryContactsDeletedEntity.setRequestObj(requestObj);
		
		CalendarProxy iProxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		iProxy.sendSyncRequest(queryContactsDeletedEntity);
    }
    
    /**
     * 接收处理远程删除通讯录返回的业务数据
     * 
     * 
     */
    private class DeletedContactsReceiverListener implements IReceiverListener {
		private long modifyTime;
		
        public DeletedContactsReceiverListener(long modifyTime) { 
        	this.modifyTime = modifyTime;
        }
		
		@Override
		public void onReceive(AEntity entity) {
	    	QueryDeletedContactsEntity queryDeletedContactsEntity = (QueryDeletedContactsEntity) entity;
	    	// Success needs a parsed response with code 0; a missing response or any other code
	    	// takes the failure branch.
	    	boolean isSuccessful = ((queryDeletedContactsEntity.mType != null) && ((QueryDeletedContactsResponse) queryDeletedContactsEntity.mType)
	    			.getCode() == 0);
	    	if(isSuccessful) {
	    		// 成功
	    		QueryDeletedContactsResponse qs = (QueryDeletedContactsResponse) queryDeletedContactsEntity.mType;
	    		EvtLog.i(TAG, "deleted contacts serial id list: " + qs.getSerialId());
	    	    // The response holds comma-separated ids, e.g. "12,34" becomes ["12","34"], which
	    	    // are deleted as gids.
	    	    String[] serialIds = qs.getSerialId().split(",");
    	        if(serialIds != null && serialIds.length != 0) {
    	        	List<String> serialIdList = Arrays.asList(serialIds);
    	        	batchDeleteContactsByGid(mContext, serialIdList);
    	        }
	    		// Clearing the saved timestamp lets the next run query deletions from the normal
	    		// last modify time.
	    		SyncSettingsUtils.removeDeletedContactsSyncTimestamp(mAccount);
	    	} else {
	    		// 失败，成功为0，否则为错误码 
	    		SyncSettingsUtils.saveDeletedContactsSyncTimestamp(mAccount, modifyTime);
	    	}
		}		
	}
    
    /**
     * Delegates to ContactsController; the deletion listener ignores the returned flag.
     */
    public boolean batchDeleteContactsByGid(Context context, List<String> gidList) {
    	ContactsController contactsController = ContactsController.getInstance(context);
    	return contactsController.batchDeleteContactsByGid(gidList);
    }
    
    /**
     * 获取上次同步联系人最后更新时间
     * 
     * @param context
     * @param account
     * @return
     */
    private long getLastModifyTime(Context context, String account) {
    	// Delegates to ContactsController.
    	ContactsController contactsController = ContactsController.getInstance(context);
    	return contactsController.getLastModifyTime(context, account);
    }
    
    /**
     * One instance per page request; the last page's instance does the insert and starts the
     * deletion query.
     */
    private class ContactsReceiverListener implements IReceiverListener {
		private List<CContacts> contactsList; 
    	private long modifyTime;
    	/**
    	 * Row offset of the page this listener answers.
    	 */
    	private int start;
    	
        private ContactsReceiverListener(List<CContacts> contactsList, long modifyTime, int start) {
        	this.contactsList = contactsList;
        	this.modifyTime = modifyTime;
        	this.start = start;
        }

		@Override
		public void onReceive(AEntity entity) {
	    	QueryIncrementContactsEntity queryIncrementContactsEntity = (QueryIncrementContactsEntity) entity;
	    	// Unlike the deletion listener, only the presence of a parsed result is checked, not a
	    	// response code.
	    	boolean isSuccessful = (queryIncrementContactsEntity.mType != null);
	    	if(isSuccessful) {
	    		// 成功 
	    		
	    		// 处理xml数据
	    		Group<CContacts> tempContactslist = (Group<CContacts>) queryIncrementContactsEntity.mType;
	    		if(tempContactslist != null) {
	    			contactsList.addAll(tempContactslist);
	    			// 增量同步，判断是否还有更多数据，是则在循环
		    		if(tempContactslist.size() == 100) {
		    			// A page of exactly 100 means more may follow: start 0 with 100 rows
		    			// requests start 100. Returning skips the insert so it runs once, after a
		    			// short page, an empty result or a failure.
		    			loadIncrementContacts(contactsList, modifyTime, start + 100);
		    			return;
		    		}
    			}
	    	}
	    	
	    	// 批量插入联系人
	    	batchInsertRemoteContactsList(mContext, contactsList);
	    	
	    	// 加载远程删除联系人
	    	long beSaveDeletedContactsTimestamp = SyncSettingsUtils.getDeletedContactsSyncTimestamp(mAccount);
	    	// 如果不为-1，表明之前保存了删除通讯录同步时间戳，调用删除通讯录同步接口时使用
	    	if(beSaveDeletedContactsTimestamp != -1) {
	    		// A saved value other than -1 comes from an earlier failed deletion query, so
	    		// deletions are fetched again from that older time.
	    		modifyTime = beSaveDeletedContactsTimestamp;
	    	}
	    	
	    	// Reached only on the final page, so the deletion query runs after the insert.
	    	loadDeletedContacts(modifyTime);
		}		
	}
    
    /**
     * 批量插入远程联系人
     * 
     * @param context
     * @param contactslist
     * @return
     */
    private boolean batchInsertRemoteContactsList(Context context, List<CContacts> contactslist) {
    	// Delegates the insert of the accumulated remote list to ContactsController.
    	ContactsController contactsController = ContactsController.getInstance(context);
    	return contactsController.batchInsertRemoteContactsList(context, contactslist);
    }
}
