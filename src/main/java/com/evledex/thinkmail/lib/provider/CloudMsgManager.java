/*
 * Reads and writes message records held by CloudMsgProvider and converts between cursor rows or
 * ContentValues and CloudMessageInfo. Each record holds an account uid, a current message id, an
 * origin message id and three reserve fields. A single instance, built with the first Context
 * given to getInstance, sends every request through that Context's ContentResolver. Lookups and
 * deletes select by account plus current message id, or by account alone. insertOrUpdateClounMsg
 * chooses between insert and update by the row _id only.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.CloudMessageInfo;

import java.util.ArrayList;

/**
 * <p>Title: CloudMsgManager</p>
 * <p>Description: 与服务器邮件相关
 */
public class CloudMsgManager {

	/**
	 * Kept once created. Later getInstance calls ignore the Context they pass.
	 */
	private static CloudMsgManager sInstance;
	private Context mContext;

	private CloudMsgManager() {
	}

	private CloudMsgManager(Context context) {
		this.mContext = context;
	}

	public static synchronized CloudMsgManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new CloudMsgManager(context);
		}
		return sInstance;
	}

	/**
	 * Reads seven columns by name, so the cursor has to include all of them. The origin id comes
	 * from the column spelled orginmsgid, the same name formatVauesFromCloudMessage writes.
	 */
	private CloudMessageInfo formatCloudMessageInfo(Cursor cursor) {
		CloudMessageInfo cloudmessage = new CloudMessageInfo();
		cloudmessage.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		cloudmessage.setAccountUid(cursor.getString(cursor
				.getColumnIndex("accountuid")));
		cloudmessage.setCurrentMsgid(cursor.getString(cursor
						.getColumnIndex("currentmsgid")));
		cloudmessage
				.setOriginMsgid(cursor.getString(cursor
						.getColumnIndex("orginmsgid")));
		cloudmessage.setReserve1(cursor.getString(cursor
				.getColumnIndex("reserve1")));
		cloudmessage.setReserve2(cursor.getString(cursor
				.getColumnIndex("reserve2")));
		cloudmessage.setReserve3(cursor.getString(cursor
				.getColumnIndex("reserve3")));

		return cloudmessage;
	}

	/**
	 * 将CloudMessageInfo格式化成ContentValues
	 * 
	 * @param cloudmsg
	 * @return
	 */
	private ContentValues formatVauesFromCloudMessage(CloudMessageInfo cloudmsg) {
		// Skips null and empty strings and never puts _id. The id held by the object is therefore
		// not written on insert; it is used only to select the row on update.
		ContentValues values = new ContentValues();
		String uid = cloudmsg.getAccountUid();
		if (null != uid && !uid.equals("")) {
			values.put("accountuid", uid);
		}
		String curid = cloudmsg.getCurrentMsgid();
		if (null != curid && !curid.equals("")) {
			values.put("currentmsgid", curid);
		}
		String orgid = cloudmsg.getOriginMsgid();
		if (null != orgid && !orgid.equals("")) {
			values.put("orginmsgid", orgid);
		}
		String reserve1 = cloudmsg.getReserve1();
		if (null != reserve1 && !reserve1.equals("")) {
			values.put("reserve1", reserve1);
		}
		String reserve2 = cloudmsg.getReserve2();
		if (null != reserve2 && !reserve2.equals("")) {
			values.put("reserve2", reserve2);
		}
		String reserve3 = cloudmsg.getReserve3();
		if (null != reserve3 && !reserve3.equals("")) {
			values.put("reserve3", reserve3);
		}
		return values;
	}

	/**
	 * 根据当前邮件的ID查询邮件数据
	 * 
	 * @param accountid
	 * @param currentid
	 * @return
	 */
	public CloudMessageInfo queryCloudMessageByCurrentId(String accountid,
			String currentid) {
		// A null or empty currentid returns null without querying. Otherwise the method returns
		// the lowest-_id row matching both the account and the current id, or null if there is
		// none.
		CloudMessageInfo msginfo = null;
		if (currentid != null && !currentid.equals("")) {
			ContentResolver contentResolver = mContext.getContentResolver();
			Cursor cursor = contentResolver.query(CloudMsgProvider.CONTENT_URI_CLOUDMSG,
					CloudMessageInfo.PROJECTION,
					"accountuid"
							+ "=?"
							+ " and "
							+ "currentmsgid"
							+ "=?",
					new String[] {
							StringUtils.FormatStringToDB(accountid),
							StringUtils.FormatStringToDB(currentid) 
							},
					BaseColumns._ID + " ASC ");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					msginfo = formatCloudMessageInfo(cursor);
					break;
				}
				cursor.close();
			}
		}
		return msginfo;
	}

	/**
	 * 查询该用户所有的邮件数据
	 * 
	 * @param accountid
	 * @return
	 */
	public ArrayList<CloudMessageInfo> queryAllCloudMessages(String accountid) {
		// Rows come back in ascending _id order. The list is empty, not null, when nothing
		// matches.
		ArrayList<CloudMessageInfo> msginfos = new ArrayList<CloudMessageInfo>();
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(
				CloudMsgProvider.CONTENT_URI_CLOUDMSG,
				CloudMessageInfo.PROJECTION,
				"accountuid" + "=?",
				new String[] { 
						StringUtils.FormatStringToDB(accountid) 
						}, 
				BaseColumns._ID + " ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CloudMessageInfo msginfo = formatCloudMessageInfo(cursor);
				msginfos.add(msginfo);
			}
			cursor.close();
		}
		return msginfos;
	}

	/**
	 * 获取当前邮件数据库表中最大ID
	 * 
	 * @return
	 */
	public long getMaxId() {
		// Sorts rows from every account by _id descending and takes the first, so an empty table
		// yields 0. Example: with ids 3, 8 and 5 present, the result is 8.
		long maxid = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CloudMsgProvider.CONTENT_URI_CLOUDMSG,
				CloudMessageInfo.PROJECTION, null, null, BaseColumns._ID + " DESC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CloudMessageInfo msginfo = formatCloudMessageInfo(cursor);
				maxid = msginfo.getId();
				break;
			}
			cursor.close();
		}
		return maxid;
	}
	
	/**
	 * 判断是否存在这样一条记录
	 * 
	 * @param id
	 * @return
	 */
	public final boolean isCloudMessageExist(long id) {
		boolean isExist = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		// The id is a long and is written into the selection text directly rather than bound as an
		// argument.
		Cursor cursor = contentResolver.query(CloudMsgProvider.CONTENT_URI_CLOUDMSG,
				null, "_id" + "=" + id, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst() == true) {
				isExist = true;
			}
			cursor.close();
			cursor = null;
		}
		return isExist;
	}
	
	/**
	 * 插入或修改CloudMessageInfo数据
	 * 
	 * @param msginfo
	 * @return
	 */
	public synchronized boolean insertOrUpdateClounMsg(CloudMessageInfo msginfo) {
		boolean result = false;
		if (msginfo != null) {
			// Existence depends on _id alone. When no row has this id, a new row is inserted, and
			// because _id is not among the values it does not take msginfo's id.
			if (isCloudMessageExist(msginfo.getId()) == false) {
				try {
					Uri insertUri = mContext.getContentResolver().insert(
							CloudMsgProvider.CONTENT_URI_CLOUDMSG,
							formatVauesFromCloudMessage(msginfo));
					if (null != insertUri) {
						result = true;
					}
				} catch (Exception e) {
					result = false;
				}
			} else {
				// Both -1 from updateCloudMessageById and 0 matched rows give false.
				int count = updateCloudMessageById(msginfo);
				if(count > 0){
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 更新CloudMessageInfo数据
	 * 
	 * @param cloudmsg
	 * @return
	 */
	private synchronized final int updateCloudMessageById(CloudMessageInfo cloudmsg) {
		// Targets exactly one row by _id. -1 means cloudmsg was null or
		// CursorIndexOutOfBoundsException was caught; any other exception reaches the caller.
		int rowsCount = -1;
		if (null != cloudmsg) {
			try {
				rowsCount = mContext.getContentResolver().update(
						CloudMsgProvider.CONTENT_URI_CLOUDMSG,
						formatVauesFromCloudMessage(cloudmsg),
						"_id" + "=" + cloudmsg.getId(), 
						null);
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}
		return rowsCount;
	}

	/**
	 * 根据当前邮件的ID删除该邮件记录
	 * 
	 * @param accountid
	 * @param currentid
	 * @return
	 */
	public final int deleteCloudMsgByCurrentId(String accountid, String currentid) {
		// The second argument is compared with currentmsgid.
		int count = mContext.getContentResolver().delete(
				CloudMsgProvider.CONTENT_URI_CLOUDMSG,
				"accountuid" + "=?" + " and "
						+ "currentmsgid" + "=?",
				new String[] { 
						StringUtils.FormatStringToDB(accountid),
						StringUtils.FormatStringToDB(currentid) 
				});
		return count;
	}

	/**
	 * 删除某个用户的所有邮件记录
	 */
	public final int clearAllCloudMsg(String accountid) {
		// Deletes every record of the account and returns the count the provider reports.
		int count = mContext.getContentResolver().delete(
				CloudMsgProvider.CONTENT_URI_CLOUDMSG,
				"accountuid" + "=?", 
				new String[] { StringUtils.FormatStringToDB(accountid) });
		return count;
	}
}
