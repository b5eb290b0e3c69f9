/*
 * Reads and writes attachment records held by CloudMsgProvider, converting between cursor rows or
 * ContentValues and CloudAttachInfo objects. One shared instance, built with the first Context
 * passed to getInstance, sends every request through that Context's ContentResolver. Lookups, the
 * existence check and updates identify an attachment by five fields: account uid, name, type, size
 * and cloud message id. The two delete methods filter on fewer fields. Each string bound into a
 * selection first passes through StringUtils.FormatStringToDB.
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
import com.evledex.thinkmail.lib.mail.CloudAttachInfo;

import java.util.ArrayList;

/**
 * <p>
 * Title: CloudAttachManager
 * </p>
 * <p>
 * Description: 与服务器邮件附件相关
 * </p>
 */
public class CloudAttachManager {

	/**
	 * Created once and kept. Later getInstance calls return it no matter which Context they pass.
	 */
	private static CloudAttachManager sInstance;
	private Context mContext;

	private CloudAttachManager() {
	}

	private CloudAttachManager(Context context) {
		this.mContext = context;
	}

	public static synchronized CloudAttachManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new CloudAttachManager(context);
		}
		return sInstance;
	}

	/**
	 * Reads each field by column name, so the cursor has to contain all eleven of these columns.
	 * The query methods here request CloudAttachInfo.PROJECTION.
	 */
	private CloudAttachInfo formatCloudAttachInfo(Cursor cursor) {
		CloudAttachInfo cloudattach = new CloudAttachInfo();
		cloudattach.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		cloudattach.setCloudMsgid(cursor.getString(cursor
				.getColumnIndex("cloudmsgid")));
		cloudattach.setAccountUid(cursor.getString(cursor
				.getColumnIndex("accountuid")));
		cloudattach.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		cloudattach.setType(cursor.getString(cursor
				.getColumnIndex("type")));
		cloudattach.setSize(cursor.getString(cursor
				.getColumnIndex("size")));
		cloudattach.setFileId(cursor.getString(cursor
				.getColumnIndex("fileid")));
		cloudattach.setPartId(cursor.getString(cursor
				.getColumnIndex("partid")));

		cloudattach.setReserve1(cursor.getString(cursor
				.getColumnIndex("reserve1")));
		cloudattach.setReserve2(cursor.getString(cursor
				.getColumnIndex("reserve2")));
		cloudattach.setReserve3(cursor.getString(cursor
				.getColumnIndex("reserve3")));
		return cloudattach;
	}

	/**
	 * 将邮件相关的附件信息格式化成ContentValues
	 * 
	 * @param attchinfo
	 * @return
	 */
	private ContentValues formatVauesFromCloudAttach(CloudAttachInfo attchinfo) {
		// Puts only non-null, non-empty strings and never puts _id. On insert the omitted columns
		// are simply absent from the row values, and on update they keep what is stored. Example:
		// an info whose name is "" updates every other field that is set but leaves name as it
		// was.
		ContentValues values = new ContentValues();
		String msgid = attchinfo.getCloudMsgid();
		if (null != msgid && !msgid.equals("")) {
			values.put("cloudmsgid", msgid);
		}
		String accountid = attchinfo.getAccountUid();
		if (null != accountid && !accountid.equals("")) {
			values.put("accountuid", accountid);
		}
		String name = attchinfo.getName();
		if (null != name && !name.equals("")) {
			values.put("name", name);
		}
		String type = attchinfo.getType();
		if (null != type && !type.equals("")) {
			values.put("type", type);
		}
		String size = attchinfo.getSize();
		if (null != size && !size.equals("")) {
			values.put("size", size);
		}
		String fileid = attchinfo.getFileId();
		if (null != fileid && !fileid.equals("")) {
			values.put("fileid", fileid);
		}
		String partid = attchinfo.getPartId();
		if (null != partid && !partid.equals("")) {
			values.put("partid", partid);
		}
		String reserve1 = attchinfo.getReserve1();
		if (null != reserve1 && !reserve1.equals("")) {
			values.put("reserve1", reserve1);
		}
		String reserve2 = attchinfo.getReserve2();
		if (null != reserve2 && !reserve2.equals("")) {
			values.put("reserve2", reserve2);
		}
		String reserve3 = attchinfo.getReserve3();
		if (null != reserve3 && !reserve3.equals("")) {
			values.put("reserve3", reserve3);
		}
		return values;
	}

	/**
	 * 查询一个指定的CloudAttachInfo
	 * 
	 * @param attchinfo
	 * @return
	 */
	public CloudAttachInfo queryOneCloudAttach(CloudAttachInfo attchinfo) {
		// Returns the row with the lowest _id among those matching all five key fields. It returns
		// null when none match or the resolver returns no cursor.
		CloudAttachInfo attachinfo = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver
				.query(CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
						CloudAttachInfo.PROJECTION,
						"accountuid"
								+ "=?"
								+ " and "
								+ "name"
								+ "=?"
								+ " and "
								+ "type"
								+ "=?"
								+ " and "
								+ "size"
								+ "=?"
								+ " and "
								+ "cloudmsgid"
								+ "=?",
						new String[] {
								StringUtils.FormatStringToDB(attchinfo.getAccountUid()),
								StringUtils.FormatStringToDB(attchinfo.getName()),
								StringUtils.FormatStringToDB(attchinfo.getType()),
								StringUtils.FormatStringToDB(attchinfo.getSize()),
								StringUtils.FormatStringToDB(attchinfo.getCloudMsgid()) },
						BaseColumns._ID + " ASC ");
		if (cursor != null) {
			// The loop body runs at most once; break keeps only the first row.
			while (cursor.moveToNext()) {
				attachinfo = formatCloudAttachInfo(cursor);
				break;
			}
			cursor.close();
		}
		return attachinfo;
	}

	/**
	 * 查询某封邮件下面的所有附件信息
	 * 
	 * @param accountid
	 * @param msgid
	 * @return
	 */
	public ArrayList<CloudAttachInfo> queryCloudAttach(String accountid,
			String msgid) {
		// Returns an empty list, not null, when nothing matches or no cursor comes back. Rows are
		// in ascending _id order.
		ArrayList<CloudAttachInfo> attachinfos = new ArrayList<CloudAttachInfo>();
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver
				.query(CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
						CloudAttachInfo.PROJECTION,
						"accountuid"
								+ "=?"
								+ " and "
								+ "cloudmsgid"
								+ "=?",
						new String[] {
								StringUtils.FormatStringToDB(accountid),
								StringUtils.FormatStringToDB(msgid) },
						BaseColumns._ID + " ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CloudAttachInfo attachinfo = formatCloudAttachInfo(cursor);
				attachinfos.add(attachinfo);
			}
			cursor.close();
		}
		return attachinfos;
	}

	/**
	 * 判断是否存在这样的附件
	 * 
	 * @param cattach
	 * @return
	 */
	public final boolean isCloudAttachExist(CloudAttachInfo cattach) {
		// A null projection fetches every column, but only whether a first row exists decides the
		// result.
		boolean isExist = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		// The key is name, type, accountuid, size and cloudmsgid. The same file under two
		// messages of one account counts as two separate attachments.
		Cursor cursor = contentResolver.query(
				CloudMsgProvider.CONTENT_URI_CLOUDATTACH, null,
				"name" + "=?" + " and "
						+ "type" + "=?" + " and "
						+ "accountuid" + "=?" + " and "
						+ "size" + "=?" + " and "
						+ "cloudmsgid" + "=?",
				new String[] {
						StringUtils.FormatStringToDB(cattach.getName()),
						StringUtils.FormatStringToDB(cattach.getType()),
						StringUtils.FormatStringToDB(cattach.getAccountUid()),
						StringUtils.FormatStringToDB(cattach.getSize()),
						StringUtils.FormatStringToDB(cattach.getCloudMsgid())}, null);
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
	 * 插入或修改邮件的附件信息
	 */
	public synchronized boolean insertOrUpdateAttachInfo(CloudAttachInfo attachinfo) {
		// Synchronized on the shared instance, so this check-then-write does not interleave with
		// another synchronized call on this manager. The unsynchronized query and delete methods
		// can still run in between.
		boolean result = false;
		if (attachinfo != null) {
			// Existence check and update use the same five-field key. The update therefore
			// rewrites every row sharing that key, not just one.
			if (isCloudAttachExist(attachinfo) == false) {
				// A failing insert is caught and reported as false instead of propagating.
				try {
					Uri insertUri = mContext
							.getContentResolver()
							.insert(
									CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
									formatVauesFromCloudAttach(attachinfo));
					if (null != insertUri) {
						result = true;
					}
				} catch (Exception e) {
					result = false;
				}
			} else {
				// count is -1 only when updateCloudAttach caught CursorIndexOutOfBoundsException,
				// and 0 when no row matched at update time. Both give false.
				int count = updateCloudAttach(attachinfo);
				if(count > 0){
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 插入邮件的附件信息
	 * 
	 * @param attchinfo
	 * @return
	 */
	public synchronized boolean insertAttachInfo(CloudAttachInfo attchinfo) {
		// Inserts without the existence check. Calling it twice with the same key creates two
		// rows, which then both receive the keyed updates; lookups return the one with the lower
		// _id.
		boolean result = false;
		if (attchinfo != null) {
			try {
				Uri insertUri = mContext
						.getContentResolver()
						.insert(CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
								formatVauesFromCloudAttach(attchinfo));
				if (null != insertUri) {
					result = true;
				}
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 更新邮件的附件信息
	 * 
	 * @param cloudattach
	 * @return
	 */
	private synchronized final int updateCloudAttach(CloudAttachInfo cloudattach) {
		// -1 means no update ran: either cloudattach was null or CursorIndexOutOfBoundsException
		// was caught. Any other exception reaches the caller.
		int rowsCount = -1;
		if (null != cloudattach) {
			try {
				// The values come from the same object as the key, so the key columns are written
				// back with the values they were matched on. Only fields outside the key, such as
				// fileid, partid and the reserves, can actually change.
				rowsCount = mContext
						.getContentResolver()
						.update(CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
								formatVauesFromCloudAttach(cloudattach),
								"name"
										+ "=?"
										+ " and "
										+ "type"
										+ "=?"
										+ " and "
										+ "accountuid"
										+ "=?"
										+ " and "
										+ "size"
										+ "=?"
										+ " and "
										+ "cloudmsgid"
										+ "=?", 
										new String[] {
												StringUtils.FormatStringToDB(cloudattach.getName()),
												StringUtils.FormatStringToDB(cloudattach.getType()),
												StringUtils.FormatStringToDB(cloudattach.getAccountUid()),
												StringUtils.FormatStringToDB(cloudattach.getSize()),
												StringUtils.FormatStringToDB(cloudattach.getCloudMsgid())
										});
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}
		return rowsCount;
	}

	/**
	 * 根据邮件ID删除该邮件的所有附件
	 * 
	 * @param accountid
	 * @param msgid
	 * @return
	 */
	public final int deleteCloudAttachByMsgId(String accountid, String msgid) {
		// Removes every attachment of one message for one account and returns the count the
		// provider reports deleted.
		int count = mContext.getContentResolver().delete(
				CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
				"accountuid" + "=?" + " and "
						+ "cloudmsgid" + "=?", 
						new String[] {
						StringUtils.FormatStringToDB(accountid),
						StringUtils.FormatStringToDB(msgid) 
						});
		return count;
	}

	/**
	 * 根据账户删除所有附件
	 * 
	 * @param accountid
	 * @return
	 */
	public final int clearAllCloudAttach(String accountid) {
		// Filters on account alone, so it removes that account's attachments across all of its
		// messages.
		int count = mContext.getContentResolver().delete(
				CloudMsgProvider.CONTENT_URI_CLOUDATTACH,
				"accountuid" + "=?", 
				new String[] { StringUtils.FormatStringToDB(accountid) });
		return count;
	}
}
