/*
 * Writes PhoneContact data into the Android contacts provider and removes it again, through
 * ContentResolver calls on RawContacts and Data. An insert creates a raw contact with no account,
 * then adds one Data row per non-empty field through insertData and insertRow. An update finds the
 * first raw contact of the contact id, deletes every row whose mimetype is in MIMETYPES and writes
 * them again, so insert and update share one field mapping. The test methods build or edit sample
 * data using the same helpers.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

/**
 * 把 PhoneContact 写入 / 更新 / 删除到手机系统通讯录（ContactsContract），以及删除本地 PhoneContact 表的记录。
 * 手机通讯录同步（LocalContactSyncService、HttpPhoneContactController）和测试界面 PhoneContactActivity 使用。
 * 字段与 LocalContactSyncService 读取系统通讯录时的对应关系一致：邮箱按 HOME/WORK/OTHER，电话按 MOBILE/HOME/WORK/OTHER。
 */
public class ContactTest {

	/** 本类写入的数据种类；更新时先删除这些种类的数据行再重新写入 */
	private static final String[] MIMETYPES = { StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
			Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE,
			Organization.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE };

	/**
	 * 在系统通讯录中新建联系人
	 *
	 * @return 新建的 raw contact id，失败时为 -1
	 */
	public static long realInsert(Context context, PhoneContact contact) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		// A null account type and name make the raw contact a device-local one that is not tied to
		// any sync account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		Uri rawUri = cr.insert(RawContacts.CONTENT_URI, values);
		// A failed insert yields no row, so no Data rows can be attached; -1 tells the caller
		// nothing was created.
		if (rawUri == null) {
			return -1;
		}
		long rawContactId = ContentUris.parseId(rawUri);
		// The results of the Data inserts are not checked, so a partly written contact still
		// returns its id.
		insertData(cr, rawContactId, contact);
		return rawContactId;
	}

	/**
	 * 用 contact 的内容覆盖系统通讯录中 contactID 对应联系人的数据
	 */
	public static void realUpdate(Context context, PhoneContact contact) {
		ContentResolver cr = context.getContentResolver();
		// Only the first raw contact found for the id is rewritten; other raw contacts of the same
		// contact stay as they are.
		long rawContactId = getRawContactId(cr, contact.getContactID());
		if (rawContactId < 0) {
			return;
		}
		// Rows are deleted before insertData runs; otherwise every field would appear twice. Kinds
		// outside MIMETYPES, such as a photo, survive the update.
		for (String mimetype : MIMETYPES) {
			cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
					new String[] { String.valueOf(rawContactId), mimetype });
		}
		insertData(cr, rawContactId, contact);
	}

	/**
	 * 由 raw contact id 查出所属的联系人 id，查不到时为 -1
	 */
	public static int getContactId(Context context, int rawContactId) {
		// Stays -1 when the cursor is null or the query returns no row.
		int contactId = -1;
		Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + " = ?",
				new String[] { String.valueOf(rawContactId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getInt(0);
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * 从系统通讯录删除联系人
	 */
	public static int testDeleteFromSys(Context context, PhoneContact contact) {
		// Removes every raw contact whose CONTACT_ID matches and returns the number of rows the
		// provider reports as deleted.
		return context.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contact.getContactID()) });
	}

	/**
	 * 从本地 PhoneContact 表删除联系人
	 */
	public static int testDeleteFromLoval(Context context, PhoneContact contact) {
		return DBPhoneContactManager.getInstance(context).deletePhoneContact(contact);
	}

	/**
	 * 测试界面：在系统通讯录中新建一个联系人，姓名带当前时间以便区分
	 */
	public static long testInsert(Context context) {
		PhoneContact contact = new PhoneContact();
		// The remainder keeps at most eight digits. A time ending in 12345678 gives the stamp
		// 12345678 and the phone 13812345678; smaller remainders give shorter numbers because no
		// zeros are padded.
		String stamp = String.valueOf(System.currentTimeMillis() % 100000000L);
		contact.setFirst_name("Test " + stamp);
		contact.setMobilePhone("138" + stamp);
		contact.setHomeEmail("test" + stamp + "@example.com");
		return realInsert(context, contact);
	}

	/**
	 * 测试界面：修改系统通讯录中 contactId 联系人的备注为当前时间，使其在下次扫描时被识别为已修改
	 */
	public static void testUpdate(Context context, int contactId) {
		ContentResolver cr = context.getContentResolver();
		long rawContactId = getRawContactId(cr, contactId);
		if (rawContactId < 0) {
			return;
		}
		// Only the Note rows are replaced, with the text "updated" followed by the current millis;
		// all other data of the contact is left as it was.
		cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
				new String[] { String.valueOf(rawContactId), Note.CONTENT_ITEM_TYPE });
		insertRow(cr, rawContactId, Note.CONTENT_ITEM_TYPE, Note.NOTE, "updated " + System.currentTimeMillis(), -1);
	}

	/**
	 * Returns the _ID of the first raw contact for contactId, or -1 when there is none; the cursor
	 * is closed whenever one was returned.
	 */
	private static long getRawContactId(ContentResolver cr, int contactId) {
		long rawContactId = -1;
		Cursor cursor = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				rawContactId = cursor.getLong(0);
			}
			cursor.close();
		}
		return rawContactId;
	}

	private static void insertData(ContentResolver cr, long rawContactId, PhoneContact c) {
		// The name is written only as DISPLAY_NAME, from getFirst_name. Kinds without a type
		// column pass -1.
		insertRow(cr, rawContactId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, c.getFirst_name(), -1);
		insertRow(cr, rawContactId, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, c.getNickname(), -1);
		insertRow(cr, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, c.getMobilePhone(), Phone.TYPE_MOBILE);
		insertRow(cr, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, c.getHomePhone(), Phone.TYPE_HOME);
		insertRow(cr, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, c.getWorkPhone(), Phone.TYPE_WORK);
		insertRow(cr, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, c.getOtherPhone(), Phone.TYPE_OTHER);
		insertRow(cr, rawContactId, Email.CONTENT_ITEM_TYPE, Email.DATA, c.getHomeEmail(), Email.TYPE_HOME);
		insertRow(cr, rawContactId, Email.CONTENT_ITEM_TYPE, Email.DATA, c.getWorkEmail(), Email.TYPE_WORK);
		insertRow(cr, rawContactId, Email.CONTENT_ITEM_TYPE, Email.DATA, c.getOtherEmail(), Email.TYPE_OTHER);
		insertRow(cr, rawContactId, Event.CONTENT_ITEM_TYPE, Event.START_DATE, c.getBirthday(), Event.TYPE_BIRTHDAY);
		insertRow(cr, rawContactId, Note.CONTENT_ITEM_TYPE, Note.NOTE, c.getMemo(), -1);
		// Organization is written by hand because company and title share one row. The row is
		// created when either value is non-empty, and the empty one is stored as given.
		if (!TextUtils.isEmpty(c.getCompany_name()) || !TextUtils.isEmpty(c.getPosition())) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.COMPANY, c.getCompany_name());
			values.put(Organization.TITLE, c.getPosition());
			cr.insert(Data.CONTENT_URI, values);
		}
		// Only the street column of the home address is written.
		insertRow(cr, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, c.getHome_address(),
				StructuredPostal.TYPE_HOME);
	}

	private static void insertRow(ContentResolver cr, long rawContactId, String mimetype, String column, String value,
			int type) {
		// Null or empty values create no row, which is how unset fields are skipped on both insert
		// and update.
		if (TextUtils.isEmpty(value)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimetype);
		values.put(column, value);
		// Phone.TYPE names the shared data2 type column, so the same key also sets the type for
		// email, event and postal rows.
		if (type >= 0) {
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
		}
		cr.insert(Data.CONTENT_URI, values);
	}
}
