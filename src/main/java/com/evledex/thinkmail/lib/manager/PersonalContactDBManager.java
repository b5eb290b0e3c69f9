/*
 * Stores a mail account's personal contacts, contact groups and group memberships in three tables
 * reached through AddressProvider content URIs, and maps contact rows to and from the contact
 * beans. Each operation builds its URI from AddressProvider.CONTENT_HEAD_URI plus a table name,
 * then queries, inserts, updates or deletes through the Context's ContentResolver. Rows are scoped
 * by a hostMail column: writes stamp it with the Account's email, and most lookups filter on a
 * hostMail the caller passes in. Every write and every group lookup runs under one static lock
 * shared by all instances, while the contact lookups take no lock. getContact and
 * getContactByEmail both rely on formatContactFromCursor to turn a row into a PersonalContactInfo.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * 联系人表管理类 提供SQL语句以及对应的操作
 */
public class PersonalContactDBManager {

	/**
	 * Source of the ContentResolver; each method except formatContactFromCursor resolves it again
	 * from here on every call.
	 */
	private Context context;

	/**
	 * Supplies the hostMail value written by insert, update, insertGroup and
	 * insertGroupRelationShip; when this is null those rows are written with a null hostMail.
	 */
	private Account mAccount;

	/**
	 * Static, so it serializes the locked methods across every instance in this process, not per
	 * account or per table.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Each table name is also the last path segment of its content URI, e.g. CONTENT_HEAD_URI +
	 * File.separator + "PersonalContact". The contact table is keyed by (SerialId, hostMail), the
	 * group table by (groupId, hostMail) and the relationship table by (groupId, userId,
	 * hostMail), so one id can exist once per account.
	 */
	public static final String TABLE_NAME_CONTACT = "PersonalContact";
	public static final String TABLE_NAME_GROUP = "PersonalContactGroup";
	public static final String TABLE_NAME_GROUP_RELATIONSHIP = "PersonalContactRelationShip";

	/**
	 * 联系人主表建表语句
	 */
	public static final String CREATE_TAB_SQL_CONTACT = "CREATE TABLE "
			+ TABLE_NAME_CONTACT
			+ " ("
			+ ContactField.sd + " TEXT" + ", " 
			+ ContactField.d2 + " TEXT" + ", " // PersonalContactInfo中的D2字段
			+ ContactField.d3 + " TEXT" + ", " // PersonalContactInfo中的D3字段
			+ ContactField.a + " TEXT" + ", " // PersonalContactInfo中的A字段
			+ ContactField.b + " TEXT" + ", " // PersonalContactInfo中的B字段
			+ ContactField.c + " TEXT" + ", " // PersonalContactInfo中的C字段
			+ ContactField.f + " TEXT" + ", " // PersonalContactInfo中的F字段
			+ ContactField.m + " TEXT" + ", " // PersonalContactInfo中的M字段
			+ ContactField.o + " TEXT" + ", " // PersonalContactInfo中的O字段
			+ ContactField.p + " TEXT" + ", " // PersonalContactInfo中的P字段
			+ ContactField.q + " TEXT" + ", " // PersonalContactInfo中的Q字段
			+ ContactField.r + " TEXT" + ", " // PersonalContactInfo中的R字段
			+ ContactField.s + " TEXT" + ", " // PersonalContactInfo中的S字段
			+ ContactField.u + " TEXT" + ", " // PersonalContactInfo中的U字段
			+ ContactField.y + " TEXT" + ", " // PersonalContactInfo中的Y字段
			+ ContactField.z + " TEXT" + ", " // PersonalContactInfo中的Z字段
			+ ContactField.c8 + " TEXT" + ", " // PersonalContactInfo中的C8字段
			+ ContactField.d0 + " TEXT" + ", " // PersonalContactInfo中的D0字段
			+ ContactField.a0 + " TEXT" + ", " // PersonalContactInfo中的A0字段
			+ ContactField.a2 + " TEXT" + ", " // PersonalContactInfo中的A2字段
			+ ContactField.a3 + " TEXT" + ", " // PersonalContactInfo中的A3字段
			+ ContactField.a4 + " TEXT" + ", " // PersonalContactInfo中的A4字段
			+ ContactField.a6 + " TEXT" + ", " // PersonalContactInfo中的A6字段
			+ ContactField.a7 + " TEXT" + ", " // PersonalContactInfo中的A7字段
			+ ContactField.a8 + " TEXT" + ", " // PersonalContactInfo中的A8字段
			+ ContactField.a9 + " TEXT" + ", " // PersonalContactInfo中的A9字段
			+ ContactField.b0 + " TEXT" + ", " // PersonalContactInfo中的B0字段
			+ ContactField.b1 + " TEXT" + ", " // PersonalContactInfo中的B1字段
			+ ContactField.b2 + " TEXT" + ", " // PersonalContactInfo中的B2字段
			+ ContactField.b3 + " TEXT" + ", " // PersonalContactInfo中的B3字段
			+ ContactField.b8 + " TEXT" + ", " // PersonalContactInfo中的B8字段
			+ ContactField.b9 + " TEXT" + ", " // PersonalContactInfo中的B9字段
			+ ContactField.c1 + " TEXT" + ", " // PersonalContactInfo中的C1字段
			+ ContactField.NameFullLetter + " TEXT" + ", " // PersonalContactInfo中的D2字段
			+ ContactField.HOST_MAIL + " TEXT" + ", " //主邮箱
			+ ContactField.cte + " TEXT" + ", " // 创建时间
			+ ContactField.mte + " TEXT" + ", " // 修改时间
			+ ContactField.icon + " BLOB" + ", " 
			+ "primary key(" + ContactField.sd + ", " + ContactField.HOST_MAIL + "))";

	/**
	 * 用户联系人组建表语句
	 */
	public static final String CREATE_TAB_SQL_GROUP = " CREATE TABLE  "
			+ TABLE_NAME_GROUP + " (" + GroupField.GD + " TEXT" + ", "
			+ GroupField.GN + " TEXT" + ", " 
			+ GroupField.CN + " INTEGER" + ", "
			+ GroupField.FirstNameLetter + " TEXT" + ", "// 组名首字母
			+ GroupField.FullNameLetter + " Text" + ", "// 组名全拼
			+ GroupField.HOST_MAIL + " TEXT" + ", "
			+ "primary key(" + GroupField.GD + " , "
			+ GroupField.HOST_MAIL + "))";

	/**
	 * 联系人组关系表建表语句
	 */
	public static final String CREATE_TAB_SQL_RELATION_SHIP = " " +
			"" +
			"" +
			" CREATE TABLE   " + TABLE_NAME_GROUP_RELATIONSHIP
			+ " (" + GroupRelationShipField.GROUP_ID + " TEXT" + ", "
			+ GroupRelationShipField.USER_ID + " TEXT" + ", "
			+ GroupRelationShipField.HOST_MAIL + " TEXT" + ", "
			+ " primary key( "
			+ GroupRelationShipField.GROUP_ID + " , "
			+ GroupRelationShipField.USER_ID + " , "
			+ GroupRelationShipField.HOST_MAIL + " )) ";

	/**
	 * Nothing is queried or cached here; account may be null, which only affects the hostMail that
	 * later writes store.
	 */
	public PersonalContactDBManager(Context context, Account account) {
		this.context = context;
		this.mAccount = account;
	}
	

	/**
	 * Looks up one contact by SerialId and hostMail; with the table keyed on that pair at most one
	 * row matches. The result is null on no match or a null cursor. A null gd or hostMail becomes
	 * the text "null" through String.valueOf, so it matches a stored literal "null", never a SQL
	 * NULL.
	 */
	public PersonalContactInfo getContact(String gd, String hostMail) {
		PersonalContactInfo contactInfo = null;
		Cursor cursor = null;
		String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ TABLE_NAME_CONTACT;
		Uri uri = Uri.parse(tableUri);
		ContentResolver resolver = context.getContentResolver();
		cursor = resolver.query(uri, null, ContactField.sd + " = ? and "
				+ ContactField.HOST_MAIL + " = ? ", new String[] {
				String.valueOf(gd), String.valueOf(hostMail) }, null);
		// A null cursor is handled like an empty result.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactInfo = formatContactFromCursor(cursor);
			}
			// Closed on both paths, after the row has been copied into the bean.
			cursor.close();
		}
		return contactInfo;
	}


	/**
	 * Finds a contact whose ContactField.y column equals email within hostMail. No sort order is
	 * given, so when several rows share that value the first one the provider returns is used. Any
	 * exception from the query or the row mapping is caught and yields null.
	 */
	public PersonalContactInfo getContactByEmail(String email, String hostMail) {
        PersonalContactInfo contactInfo = null;
        try {
            Cursor cursor;
            String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
                    + TABLE_NAME_CONTACT;
            Uri uri = Uri.parse(tableUri);
			ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, null , ContactField.y+" = ? and "+ContactField.HOST_MAIL+" = ? ", new String[] { String.valueOf(email), String.valueOf(hostMail) }, null) ;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactInfo = PersonalContactDBManager.formatContactFromCursor(cursor);
				}
				cursor.close();
			}
		}catch (Exception e){
            contactInfo = null;
		}
		return contactInfo;
	}


	/**
	 * Reads the Icon blob of the first contact whose ContactField.y column equals email under
	 * hostMail. Returns null when no row matches, the blob is null or empty, or the bytes cannot
	 * be decoded. The stored bytes are the PNG written by updateIcon.
	 */
	public Bitmap getContactIconByEmail(String email, String hostMail) {
		Bitmap bitmap = null;
		Cursor cursor = null ;
		String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ TABLE_NAME_CONTACT;
		Uri uri = Uri.parse(tableUri);
		ContentResolver resolver = context.getContentResolver();
		cursor = resolver.query(uri, null , ContactField.y+" = ? and "+ContactField.HOST_MAIL +" = ? ", new String[] { String.valueOf(email), String.valueOf(hostMail) }, null) ;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				//通过Cursor和getColumnIndex获取一个byte数组
				byte[] input = cursor.getBlob(cursor.getColumnIndex(ContactField.icon));
				//如果图像不存在的话，input的值就会是null
				if (null != input && input.length > 0)
				{
					// BitmapFactory.decodeByteArray returns null when the bytes are not an image
					// format it can read, so the caller still gets null then.
					bitmap = BitmapFactory.decodeByteArray(input, 0,input.length);
				}
			}
			cursor.close();
		}
		return bitmap;
	}

	/**
	 * Returns the greatest non-empty ModifyTime stored for hostMail, or "" when there is none.
	 * Rows arrive sorted by ModifyTime descending and the loop stops at the first non-empty value,
	 * skipping null or empty ones at the head.
	 */
	public String getModifyTime(String hostMail){
		String modifyTime = "" ;
		Cursor cursor = null ;
		String cValue  ;
		String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ TABLE_NAME_CONTACT;
		Uri uri = Uri.parse(tableUri);
		ContentResolver resolver = context.getContentResolver();
		// ModifyTime is a TEXT column, so the DESC order compares text: "9" sorts above "10".
		// Values must share a fixed-width form for the first row to be the latest.
		cursor = resolver.query(uri, null , ContactField.HOST_MAIL+" = ? ", new String[] { String.valueOf(hostMail) }, ContactField.mte+" DESC") ;
		if (cursor != null) {
			// moveToNext from the initial position lands on the first row, so the loop begins at
			// the highest value.
			while (cursor.moveToNext()) {
				cValue = cursor.getString(cursor.getColumnIndex(ContactField.mte));
				if(!TextUtils.isEmpty(cValue)){
					modifyTime = cValue;
					break;
				}
			}
			cursor.close();
		}
		return modifyTime ;
	}

	/**
	 * 格式化contact
	 * @param cursor
	 * @return
	 */
	public static PersonalContactInfo formatContactFromCursor(Cursor cursor){
		// Copies the row the cursor is on, so the caller must already have moved onto a row; a
		// null cursor returns null. Columns are found by name, so the cursor must come from a
		// query that selects them, as the null projections of both callers do. The a8, b9,
		// NameFullLetter, hostMail and Icon columns are not copied; the icon is read only by
		// getContactIconByEmail.
		PersonalContactInfo contactInfo = null ;
		if(cursor!=null){
			contactInfo = new PersonalContactInfo();
			contactInfo.setSd(cursor.getString(cursor.getColumnIndex(ContactField.sd)));
			contactInfo.setD2(cursor.getString(cursor.getColumnIndex(ContactField.d2)));
			contactInfo.setD3(cursor.getString(cursor.getColumnIndex(ContactField.d3)));
			contactInfo.setA(cursor.getString(cursor.getColumnIndex(ContactField.a)));
			contactInfo.setB(cursor.getString(cursor.getColumnIndex(ContactField.b)));
			contactInfo.setC(cursor.getString(cursor.getColumnIndex(ContactField.c)));
			contactInfo.setF(cursor.getString(cursor.getColumnIndex(ContactField.f)));
			contactInfo.setM(cursor.getString(cursor.getColumnIndex(ContactField.m)));
			contactInfo.setO(cursor.getString(cursor.getColumnIndex(ContactField.o)));
			contactInfo.setP(cursor.getString(cursor.getColumnIndex(ContactField.p)));
			contactInfo.setQ(cursor.getString(cursor.getColumnIndex(ContactField.q)));
			contactInfo.setR(cursor.getString(cursor.getColumnIndex(ContactField.r)));
			contactInfo.setS(cursor.getString(cursor.getColumnIndex(ContactField.s)));
			contactInfo.setU(cursor.getString(cursor.getColumnIndex(ContactField.u)));
			contactInfo.setY(cursor.getString(cursor.getColumnIndex(ContactField.y)));
			contactInfo.setZ(cursor.getString(cursor.getColumnIndex(ContactField.z)));
			contactInfo.setC1(cursor.getString(cursor.getColumnIndex(ContactField.c1)));
			contactInfo.setC8(cursor.getString(cursor.getColumnIndex(ContactField.c8)));
			contactInfo.setD0(cursor.getString(cursor.getColumnIndex(ContactField.d0)));
			contactInfo.setA0(cursor.getString(cursor.getColumnIndex(ContactField.a0)));
			contactInfo.setA2(cursor.getString(cursor.getColumnIndex(ContactField.a2)));
			contactInfo.setA3(cursor.getString(cursor.getColumnIndex(ContactField.a3)));
			contactInfo.setA4(cursor.getString(cursor.getColumnIndex(ContactField.a4)));
			contactInfo.setA6(cursor.getString(cursor.getColumnIndex(ContactField.a6)));
			contactInfo.setA7(cursor.getString(cursor.getColumnIndex(ContactField.a7)));
			contactInfo.setA8(cursor.getString(cursor.getColumnIndex(ContactField.a8)));
			contactInfo.setA9(cursor.getString(cursor.getColumnIndex(ContactField.a9)));
			contactInfo.setB0(cursor.getString(cursor.getColumnIndex(ContactField.b0)));
			contactInfo.setB1(cursor.getString(cursor.getColumnIndex(ContactField.b1)));
			contactInfo.setB2(cursor.getString(cursor.getColumnIndex(ContactField.b2)));
			contactInfo.setB3(cursor.getString(cursor.getColumnIndex(ContactField.b3)));
			contactInfo.setB8(cursor.getString(cursor.getColumnIndex(ContactField.b8)));
			contactInfo.setC1(cursor.getString(cursor.getColumnIndex(ContactField.c1)));
			contactInfo.setCte(cursor.getString(cursor.getColumnIndex(ContactField.cte)));
			contactInfo.setMte(cursor.getString(cursor.getColumnIndex(ContactField.mte)));
		}
		return contactInfo;
	}

	/**
	 * 批量更新联系人信息
	 * 
	 * @param cibs
	 * @return 成功更新联系人个数
	 */
	public int update(List<ContactInfoBean> cibs) {
		// Rewrites each bean's existing row with one resolver.update per bean, all under LOCK.
		// SerialId appears only in the where clause and is never in the values, so an update
		// cannot move a row to another key. Null or empty input returns 0 without a provider call.
		synchronized (LOCK) {
			int len = 0;
			int successCount = 0;
			if (cibs != null && !cibs.isEmpty()) {
				len = cibs.size();
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_CONTACT;
				Uri uri = Uri.parse(tableUri);
				ContentValues[] cvs = new ContentValues[len];
				// Used both as the stored hostMail and in the where clause; a null value switches
				// the clause to "is null" and drops the second argument.
				String email = null ;
				if(mAccount!=null){
					email = mAccount.getEmail();
				}
				for (int i = 0; i < len; i++) {
					ContactInfoBean cib = cibs.get(i);
					ContentValues cv = new ContentValues();
					// The c value, used below only as the fallback source for NameFullLetter.
					String name = cib.getC();
					cv.put(ContactField.d2, cib.getD2());
					cv.put(ContactField.d3, cib.getD3());
					cv.put(ContactField.a, cib.getA());
					cv.put(ContactField.b, cib.getB());
					cv.put(ContactField.c, cib.getC());
					cv.put(ContactField.f, cib.getF());
					cv.put(ContactField.m, cib.getM());
					cv.put(ContactField.o, cib.getO());
					cv.put(ContactField.p, cib.getP());
					cv.put(ContactField.q, cib.getQ());
					cv.put(ContactField.r, cib.getR());
					cv.put(ContactField.s, cib.getS());
					cv.put(ContactField.u, cib.getU());
					cv.put(ContactField.y, cib.getY());
					cv.put(ContactField.z, cib.getZ());
					cv.put(ContactField.c1, cib.getC1());
					cv.put(ContactField.c8, cib.getC8());
					cv.put(ContactField.d0, cib.getD0());
					cv.put(ContactField.a0, cib.getA0());
					cv.put(ContactField.a2, cib.getA2());
					cv.put(ContactField.a3, cib.getA3());
					cv.put(ContactField.a4, cib.getA4());
					cv.put(ContactField.a6, cib.getA6());
					cv.put(ContactField.a7, cib.getA7());
					// a8 and b9 are not put into the values, so an update leaves those stored
					// columns as they were.
					cv.put(ContactField.a9, cib.getA9());
					cv.put(ContactField.b0, cib.getB0());
					cv.put(ContactField.b1, cib.getB1());
					cv.put(ContactField.b2, cib.getB2());
					cv.put(ContactField.b8, cib.getB8());
					cv.put(ContactField.c1, cib.getC1());
					cv.put(ContactField.cte, cib.getCte());
					cv.put(ContactField.mte, cib.getMte());
					cv.put(ContactField.HOST_MAIL, email);
					// When the bean has no b3, the column gets PinYin4JUtil.getFirstLetter of the
					// d3 value instead of NULL.
					if (cib.getB3() != null) {
						cv.put(ContactField.b3, cib.getB3());
					} else {
						cv.put(ContactField.b3,
								PinYin4JUtil.getFirstLetter(cib.getD3()));
					}
					// NameFullLetter takes d2 when present, otherwise PinYin4JUtil.getPinYin of
					// the c value; insert applies the same two fallbacks, so both paths fill these
					// columns alike.
					if (cib.getD2() != null) {
						cv.put(ContactField.NameFullLetter, cib.getD2());
					} else {
						cv.put(ContactField.NameFullLetter, PinYin4JUtil.getPinYin(name));
					}
					cvs[i] = cv;
					// The row is matched by SerialId and this account's hostMail, and the returned
					// total is the sum of rows each update touched. A bean with no stored row adds 0.
					successCount += resolver.update(uri, cv, ContactField.sd+" = ? and "+ContactField.HOST_MAIL+(email == null ? " is null " : " = ? "),
							email == null ? new String[] { String.valueOf(cib.getSd()) } : new String[] { String.valueOf(cib.getSd()), email });
				}
			}
			return successCount;
		}
	}

	/**
	 * 批量插入联系人信息
	 * 
	 * @param persons
	 * @return 成功插入联系人次数
	 */
	public int insert(List<ContactInfoBean> persons) {
		// Builds one ContentValues per bean, SerialId included, and passes the whole array to a
		// single bulkInsert under LOCK. The return is the count bulkInsert reports; what happens
		// to a bean whose (SerialId, hostMail) key already exists is left to the provider. Null or
		// empty input returns 0.
		synchronized (LOCK) {
			int len = 0;
			int successcount = 0;
			if (persons != null && !persons.isEmpty()) {
				len = persons.size();
				String email = null ;
				if(mAccount==null){
					email = null ;
				}else{
					email = mAccount.getEmail();
				}
				ContentValues[] cvs = new ContentValues[len];
				for (int i = 0; i < len; i++) {
					ContactInfoBean cib = persons.get(i);
					ContentValues cv = new ContentValues();
					String name = cib.getC();
					cv.put(ContactField.sd, cib.getSd());
					cv.put(ContactField.d2, cib.getD2());
					cv.put(ContactField.d3, cib.getD3());
					cv.put(ContactField.a, cib.getA());
					cv.put(ContactField.b, cib.getB());
					cv.put(ContactField.c, cib.getC());
					cv.put(ContactField.f, cib.getF());
					cv.put(ContactField.m, cib.getM());
					cv.put(ContactField.o, cib.getO());
					cv.put(ContactField.p, cib.getP());
					cv.put(ContactField.q, cib.getQ());
					cv.put(ContactField.r, cib.getR());
					cv.put(ContactField.s, cib.getS());
					cv.put(ContactField.u, cib.getU());
					cv.put(ContactField.y, cib.getY());
					cv.put(ContactField.z, cib.getZ());
					cv.put(ContactField.c1, cib.getC1());
					cv.put(ContactField.c8, cib.getC8());
					cv.put(ContactField.d0, cib.getD0());
					cv.put(ContactField.a0, cib.getA0());
					cv.put(ContactField.a2, cib.getA2());
					cv.put(ContactField.a3, cib.getA3());
					cv.put(ContactField.a4, cib.getA4());
					cv.put(ContactField.a6, cib.getA6());
					cv.put(ContactField.a7, cib.getA7());
					cv.put(ContactField.a9, cib.getA9());
					cv.put(ContactField.b0, cib.getB0());
					cv.put(ContactField.b1, cib.getGd());
					cv.put(ContactField.b2, cib.getB2());
					cv.put(ContactField.b8, cib.getB8());
					cv.put(ContactField.c1, cib.getC1());
					cv.put(ContactField.cte, cib.getCte());
					cv.put(ContactField.mte, cib.getMte());
					cv.put(ContactField.HOST_MAIL, email);
					if (cib.getB3() != null) {
						cv.put(ContactField.b3, cib.getB3());
					} else {
						cv.put(ContactField.b3,
								PinYin4JUtil.getFirstLetter(cib.getD3()));
					}
					if (cib.getD2() != null) {
						cv.put(ContactField.NameFullLetter, cib.getD2());
					} else {
						cv.put(ContactField.NameFullLetter, PinYin4JUtil.getPinYin(name));
					}
					cvs[i] = cv;
				}
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_CONTACT;
				Uri uri = Uri.parse(tableUri);
				// One provider call for the whole batch, made only after every ContentValues is
				// built, so the lock covers both steps.
				successcount += resolver.bulkInsert(uri, cvs);
			}

			return successcount;
		}
	}

	/**
	 * 根据contact的serialId逐个删除联系人
	 * 
	 * @param persons
	 * @return
	 */
	public int deleteContact(List<ContactInfoBean> persons) {
		// Deletes contacts one at a time by SerialId and returns the summed row counts. The
		// selection has no hostMail term, so rows with that SerialId under any hostMail are
		// targeted. Group memberships are left in place; deleteGroupRelationShip(List) removes
		// them separately.
		synchronized (LOCK) {
			int len = 0;
			int successCount = 0;
			if (persons != null && !persons.isEmpty()) {
				len = persons.size();
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_CONTACT;
				Uri uri = Uri.parse(tableUri);
				for (int i = 0; i < len; i++) {
					ContactInfoBean cib = persons.get(i);
					successCount += resolver.delete(uri, ContactField.sd
							+ " = ? ", new String[] { String.valueOf(cib.getSd()) });
				}
			}
			return successCount;
		}

	}

	/**
	 * 删除所有联系人
	 * 
	 * @return
	 */
	public int deleteContacts() {
		// Null selection and arguments target the whole contact table for every hostMail; the
		// return is the count the provider reports.
		synchronized (LOCK) {
			int successCount = 0;
			ContentResolver resolver = context.getContentResolver();
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_CONTACT;
			Uri uri = Uri.parse(tableUri);
			successCount += resolver.delete(uri, null, null);
			return successCount;
		}

	}

	/**
	 * 根据联系人id删除组关系表中的记录
	 * @param persons
	 * @return
	 */
	public int deleteGroupRelationShip(List<ContactInfoBean> persons) {
		// Removes each membership whose userId equals a given contact's SerialId, in every group
		// and under every hostMail, summing the deleted rows. Null or empty input returns 0
		// without a provider call.
		synchronized (LOCK) {
			int len = 0;
			int successCount = 0;
			if (persons != null && !persons.isEmpty()) {
				len = persons.size();
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_GROUP_RELATIONSHIP;
				Uri uri = Uri.parse(tableUri);
				for (int i = 0; i < len; i++) {
					ContactInfoBean cib = persons.get(i);
					successCount += resolver.delete(uri,
							GroupRelationShipField.USER_ID + " = ? ",
							new String[] { String.valueOf(cib.getSd()) });
				}
			}
			return successCount;
		}
	}

	/**
	 * 删除关系表的所有联系人
	 * @return
	 */
	public int deleteGroupRelationShip() {
		// Clears the relationship table for all accounts through a null selection.
		synchronized (LOCK) {
			int successCount = 0;
			ContentResolver resolver = context.getContentResolver();
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_GROUP_RELATIONSHIP;
			Uri uri = Uri.parse(tableUri);
			successCount += resolver.delete(uri, null, null);
			return successCount;
		}
	}

	/**
	 * 根据groupId获取对象
	 * 
	 * @param groupId
	 * @return
	 */
	public ContactGroupInfoBean getGroupByGd(String groupId) {
		// Finds a group by groupId alone; hostMail is not in the filter, so when several accounts
		// hold the same groupId the first returned row is used. Returns null when nothing matches
		// or the cursor is null.
		synchronized (LOCK) {
			ContactGroupInfoBean group = null;
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_GROUP;
			Uri uri = Uri.parse(tableUri);
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(uri, null , GroupField.GD + " = ? ",
					new String[] { String.valueOf(groupId) }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					group = new ContactGroupInfoBean();
					String gd = cursor.getString(cursor
							.getColumnIndex(GroupField.GD));
					// This default stays only when the cursor lacks a groupName column; a present
					// column holding NULL still replaces it with null.
					String groupName = "\u672a\u5206\u7ec4";
					int indexGroupName = cursor.getColumnIndex(GroupField.GN);
					if (indexGroupName != -1) {
						groupName = cursor.getString(indexGroupName);
					}
					// CntNum is copied as stored and not recomputed from memberships;
					// getGroupCount counts those.
					int cn = cursor.getInt(cursor
							.getColumnIndex(GroupField.CN));
					group.setCn(cn);
					group.setGd(gd);
					group.setGn(groupName);
				}
				cursor.close();
			}
			return group;
		}
	}

	/**
	 * 批量插入分组信息
	 * 
	 * @param grpups
	 * @return
	 */
	public int insertGroup(List<ContactGroupInfoBean> grpups) {
		// Bulk-inserts one row per group stamped with the account's hostMail. Only groupId,
		// groupName and CntNum are supplied, so FirstNameLetter and FullNameLetter get no value
		// from this method. Returns the bulkInsert count, or 0 for null or empty input.
		synchronized (LOCK) {
			int len = 0;
			int successcount = 0;
			if (grpups != null && !grpups.isEmpty()) {
				len = grpups.size();
				ContentValues[] cvs = new ContentValues[len];
				String email = null ;
				if(mAccount==null){
					email = null ;
				}else{
					email = mAccount.getEmail();
				}
				for (int i = 0; i < len; i++) {
					ContactGroupInfoBean g = grpups.get(i);
					ContentValues cv = new ContentValues();
					String name = g.getGn();
					String gid = g.getGd();
					int cn = g.getCn();
					cv.put(GroupField.GD, gid);
					cv.put(GroupField.GN, name);
					cv.put(GroupField.CN, cn);
					cv.put(GroupField.HOST_MAIL, email);
					cvs[i] = cv;
				}
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_GROUP;
				Uri uri = Uri.parse(tableUri);
				successcount += resolver.bulkInsert(uri, cvs);
			}
			return successcount;
		}
	}

	/**
	 * 删除所有分组信息
	 * 
	 * @return
	 */
	public int deleteGroup() {
		// Empties the group table for every hostMail; memberships in the relationship table remain
		// until deleteGroupRelationShip is called.
		synchronized (LOCK) {
			int successCount = 0;

			ContentResolver resolver = context.getContentResolver();
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_GROUP;
			Uri uri = Uri.parse(tableUri);
			successCount += resolver.delete(uri, null, null);

			return successCount;
		}
	}

	/**
	 * 获取分组关联的联系人个数
	 * @param groupId
	 * @param email
	 * @return
	 */
	public int getGroupCount(String groupId, String email) {
		// Counts the relationship rows for groupId under the given email, that is the group's
		// members for that account. The number comes from Cursor.getCount on a full-row query and
		// is 0 when the cursor is null.
		synchronized (LOCK) {
			Cursor cursor = null;
			int count = 0;
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_GROUP_RELATIONSHIP;
			Uri uri = Uri.parse(tableUri);
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, null , GroupRelationShipField.GROUP_ID
					+ " = ? and "
					+ GroupRelationShipField.HOST_MAIL + " = ? ",
					new String[] { String.valueOf(groupId), String.valueOf(email) }, null);

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			return count;
		}
	}

	/**
	 * 判断某个组是否存在数据库中
	 * @param groupId
	 * @param hostMail
	 * @return
	 */
	public boolean isGroupExist(String groupId, String hostMail) {
		// True when a group row has this groupId and hostMail; since that pair is the table key,
		// the count is 0 or 1.
		synchronized (LOCK) {
			Cursor cursor = null;
			int count = 0;
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_GROUP;
			Uri uri = Uri.parse(tableUri);
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, null , GroupField.GD + " = ? and "
					+ GroupField.HOST_MAIL + " = ? ",
					new String[] { String.valueOf(groupId), String.valueOf(hostMail) }, null);

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			return count > 0;
		}

	}

	/**
	 * 判断联系人与分组的关系是否已经存在数据库中
	 * @param cgrs
	 * @param hostMail
	 * @return
	 */
	public boolean isRaletionExist(ContactGroupRelationShipBean cgrs,
								   String hostMail) {
		// Matches the full (groupId, userId, hostMail) key of the relationship table, so the count
		// is 0 or 1. cgrs must be non-null, and its ids pass through String.valueOf, so a null id
		// is matched as the text "null".
		synchronized (LOCK) {
			Cursor cursor = null;
			int count = 0;
			String tableUri = AddressProvider.CONTENT_HEAD_URI + File.separator
					+ TABLE_NAME_GROUP_RELATIONSHIP;
			Uri uri = Uri.parse(tableUri);
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, null , GroupRelationShipField.GROUP_ID
					+ " = ? and "
					+ GroupRelationShipField.USER_ID + " = ? and "
					+ GroupRelationShipField.HOST_MAIL + " = ? ",
					new String[] { String.valueOf(cgrs.getGroupId()),
							String.valueOf(cgrs.getUserId()),
							String.valueOf(hostMail) }, null);

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			return count > 0;
		}
	}

	/**
	 * 批量插入联系人组关系信息
	 * 
	 * @param grpups
	 * @return
	 */
	public int insertGroupRelationShip(List<ContactGroupRelationShipBean> grpups) {
		// Bulk-inserts one membership per bean, stamped with the account's hostMail, without
		// consulting isRaletionExist first. Returns the bulkInsert count, or 0 for null or empty
		// input.
		synchronized (LOCK) {
			int len = 0;
			int successcount = 0;
			if (grpups != null && !grpups.isEmpty()) {
				len = grpups.size();
				ContentValues[] cvs = new ContentValues[len];
				String email = null;
				if (mAccount == null) {
					email = null;
				} else {
					email = mAccount.getEmail();
				}
				for (int i = 0; i < len; i++) {
					ContactGroupRelationShipBean g = grpups.get(i);
					ContentValues cv = new ContentValues();
					cv.put(GroupRelationShipField.GROUP_ID, g.getGroupId());
					cv.put(GroupRelationShipField.USER_ID, g.getUserId());
					cv.put(GroupRelationShipField.HOST_MAIL, email);
					cvs[i] = cv;
				}
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_GROUP_RELATIONSHIP;
				Uri uri = Uri.parse(tableUri);
				successcount += resolver.bulkInsert(uri, cvs);
			}

			return successcount;
		}
	}

	/**
	 * 更新用户联系人信息 Icon对应的字段
	 * 
	 * @param bitmap
	 * @param serialId
	 * @return 成功更新联系人个数
	 */
	public int updateIcon(Bitmap bitmap, String serialId) {
		// Compresses the bitmap to PNG and stores the bytes in Icon for rows with this SerialId.
		// The quality argument 100 has no effect, since PNG is lossless. The where clause has no
		// hostMail term, so matching rows under every account receive the icon. A null bitmap or
		// serialId returns 0 without a provider call.
		synchronized (LOCK) {
			int successCount = 0;
			if (serialId != null && bitmap != null) {
				ContentResolver resolver = context.getContentResolver();
				String tableUri = AddressProvider.CONTENT_HEAD_URI
						+ File.separator + TABLE_NAME_CONTACT;
				Uri uri = Uri.parse(tableUri);
				ContentValues cv = new ContentValues();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				cv.put(ContactField.icon, baos.toByteArray());
				successCount += resolver.update(uri, cv, ContactField.sd
						+ " = ? ", new String[] { serialId });

			}
			return successCount;
		}
	}

	/**
	 * Column names of the contact table; the short constant names match the PersonalContactInfo
	 * and ContactInfoBean accessors they are copied to and from. As compile-time constants they
	 * are used without any instance of this inner class.
	 */
	public class ContactField {
		public static final String sd = "SerialId";
		public static final String d2 = "NamePinYin"; // PersonalContactInfo中的D2字段
		public static final String d3 = "FirstNameLetter";
		public static final String a = "UserType"; // PersonalContactInfo中的A字段
		public static final String b = "SourceType"; // PersonalContactInfo中的B字段
		public static final String c = "AddrFirstName"; // PersonalContactInfo中的C字段
		public static final String f = "UserSex"; // PersonalContactInfo中的F字段
		public static final String m = "HomeAddress"; // PersonalContactInfo中的M字段
		public static final String o = "BirDay"; // PersonalContactInfo中的O字段
		public static final String p = "MobilePhone"; // PersonalContactInfo中的P字段
		public static final String q = "BusinessMobile"; // PersonalContactInfo中的Q字段
		public static final String r = "BusinessPhone"; // PersonalContactInfo中的R字段
		public static final String s = "FamilyPhone"; // PersonalContactInfo中的S字段
		public static final String u = "FamilyFax"; // PersonalContactInfo中的U字段
		public static final String y = "FamilyEmail"; // PersonalContactInfo中的Y字段
		public static final String z = "BusinessEmail"; // PersonalContactInfo中的Z字段
		public static final String c8 = "OtherIm"; // PersonalContactInfo中的C8字段
		public static final String d0 = "CPProvCode"; // PersonalContactInfo中的D0字段
		public static final String a0 = "CPCityCode"; // PersonalContactInfo中的A0字段
		public static final String a2 = "CPZipCode"; // PersonalContactInfo中的A2字段
		public static final String a3 = "CPAddress"; // PersonalContactInfo中的A3字段
		public static final String a4 = "CPName"; // PersonalContactInfo中的A4字段
		public static final String a6 = "Memo"; // PersonalContactInfo中的A6字段
		public static final String a7 = "ContactCount"; // PersonalContactInfo中的A7字段
		public static final String a8 = "ContactType"; // PersonalContactInfo中的A8字段
		public static final String a9 = "ContactFlag"; // PersonalContactInfo中的A9字段
		public static final String b0 = "SynFlag"; // PersonalContactInfo中的B0字段
		public static final String b1 = "SynId"; // PersonalContactInfo中的B1字段
		public static final String b2 = "RecordSeq"; // PersonalContactInfo中的B2字段
		public static final String b3 = "FirstNameword"; // PersonalContactInfo中的B3字段
		public static final String b8 = "ImageUrl"; // PersonalContactInfo中的B8字段
		public static final String b9 = "SchoolName"; // B9
		public static final String c1 = "UserJob"; // PersonalContactInfo中的C1字段
		/**
		 * Written by insert and update from d2 or a computed pinyin, but formatContactFromCursor
		 * does not read it back.
		 */
		public static final String NameFullLetter = "NameFullLetter"; // PersonalContactInfo中的D2字段
		/**
		 * Same column name as GroupField.HOST_MAIL and GroupRelationShipField.HOST_MAIL; all three
		 * tables carry it.
		 */
		public static final String HOST_MAIL = "hostMail";
		public static final String cte = "CreateTime"; // 创建时间
		public static final String mte = "ModifyTime"; // 修改时间
		public static final String icon = "Icon" ;
	}

	/**
	 * Column names of the group table; FullNameLetter and FirstNameLetter are in the schema, but
	 * no method here writes or reads them.
	 */
	public class GroupField {
		public static final String HOST_MAIL = "hostMail";
		public static final String GD = "groupId";
		public static final String GN = "groupName";
		public static final String CN = "CntNum";
		public static final String FullNameLetter = "FullNameLetter";
		public static final String FirstNameLetter = "FirstNameLetter";
	}

	/**
	 * Column names of the relationship table; USER_ID holds a contact's SerialId, which is what
	 * deleteGroupRelationShip(List) matches against it.
	 */
	public class GroupRelationShipField {
		public static final String GROUP_ID = "groupId";
		public static final String USER_ID = "userId";
		public static final String HOST_MAIL = "hostMail";
	}

}
