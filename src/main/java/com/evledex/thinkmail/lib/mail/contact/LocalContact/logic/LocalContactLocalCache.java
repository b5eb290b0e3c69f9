/*
 * Keeps LocalContact entries in the "LocalContact" table behind AddressProvider's content URI and
 * reads them back. insert replaces the whole table contents while holding a class-wide lock. query
 * rebuilds LocalContact objects from every row. delAll and obtainUri build the same URI that
 * insert builds inline. CREATE_TAB_SQL holds the table definition, keyed on name plus email.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.EvtLogUtil;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作本地地址簿的类
 */
public class LocalContactLocalCache {

	/**
	 * Serves both as the SQL table name and as the last path segment of the content URI.
	 */
	public static final String TABLE_NAME = "LocalContact";

	/**
	 * Static, so inserts from every instance are serialized; query and delAll do not take this
	 * lock.
	 */
	private final static Object LOCK = new Object();

	public class Field {
		/**
		 * id索引
		 */
		public static final String _id = "_id";

		/**
		 * 人员ID
		 */
		public static final String id = "id";

		/**
		 * 姓名
		 */
		public static final String name = "name";

		/**
		 * email
		 */
		public static final String email = "email";

		/**
		 * 是否用户输入
		 */
		public static final String isUserInput = "isUserInput";

		/**
		 * 姓名的首字母
		 */
		public static final String firstLetter = "firstLetter";

		/**
		 * 姓名拼音
		 */
		public static final String pinyin = "pinyin";

		/**
		 * 电话号码
		 */
		public static final String phone = "phone";
	}

	/**
	 * Built once in the static block as "CREATE TABLE LocalContact (name TEXT,email
	 * TEXT,isUserInput INTEGER,firstLetter TEXT,pinyin TEXT,id INTEGER,phone TEXT,primary
	 * key(name, email))". Rows with the same name and email share a key. For example, two
	 * same-named phone-only entries from fillData both carry "" as their email.
	 */
	public static final String CREATE_TAB_SQL;

	static {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");

		// 姓名
		sb.append(Field.name).append(" TEXT,");
		// email
		sb.append(Field.email).append(" TEXT,");

		// isUserInput
		sb.append(Field.isUserInput).append(" INTEGER,");

		// firstLetter
		sb.append(Field.firstLetter).append(" TEXT,");

		// pinyin
		sb.append(Field.pinyin).append(" TEXT,");

		// id
		sb.append(Field.id).append(" INTEGER,");

		// phone
		sb.append(Field.phone).append(" TEXT,");

		// 联合主键
		sb.append("primary key(").append(Field.name).append(", ")
				.append(Field.email).append(")").append(")");

		CREATE_TAB_SQL = sb.toString();
	}

	private final String tag;

	private Context context;

	public LocalContactLocalCache(Context context) {
		tag = LocalContactLocalCache.class.getSimpleName();
		this.context = context;
	}

	/**
	 * A null or empty list leaves the table untouched. Otherwise every row is deleted first and
	 * the list is bulk-inserted, so the list becomes the entire table contents. If anything fails
	 * after delAll, the error is logged and the delete is not undone.
	 */
	public void insert(List<LocalContact> lcs) {
		synchronized (LOCK) {
			if (lcs != null && !lcs.isEmpty()) {
				try {
					delAll();
					int count = lcs.size();
					ContentValues[] cvs = new ContentValues[count];
					ContentValues cv;
					LocalContact lc;
					for (int i = 0; i < count; i++) {
						lc = lcs.get(i);
						cv = new ContentValues();
						cv.put(Field.id, lc.getId());
						cv.put(Field.name, lc.getName());
						cv.put(Field.email, lc.getEmail());

						// Stored in the INTEGER column and read back by query, where any nonzero
						// value means true.
						cv.put(Field.isUserInput, lc.isUserInput());
						cv.put(Field.firstLetter, lc.getFirstLetter());
						cv.put(Field.pinyin, lc.getPinyin());
						cv.put(Field.phone, lc.getPhone());

						cvs[i] = cv;
					}
					ContentResolver cr = context.getContentResolver();
					String contentUriString = AddressProvider.CONTENT_HEAD_URI
							+ File.separator
							+ LocalContactLocalCache.TABLE_NAME;
					Uri contentUri = Uri.parse(contentUriString);
					cr.bulkInsert(contentUri, cvs);
				} catch (Exception e) {
					EvtLogUtil.writeLogToFile(TABLE_NAME, "[insert]",
							"[insert error]" + e);
				}

			}
		}

	}

	/**
	 * Reads all seven columns with no selection and no sort order, so rows come back in the
	 * provider's order. On an exception, the error is logged and the entries read so far are
	 * returned; the method never returns null.
	 */
	public List<LocalContact> query() {
		List<LocalContact> list = new ArrayList<LocalContact>();
		try {
			Uri uri = this.obtainUri();
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, new String[] { Field.id,
					Field.name, Field.email, Field.isUserInput,
					Field.firstLetter, Field.pinyin, Field.phone }, null, null,
					null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(Field.id));
				String name = cursor.getString(cursor.getColumnIndex(Field.name));
				String email = cursor.getString(cursor.getColumnIndex(Field.email));
				String phone = cursor.getString(cursor.getColumnIndex(Field.phone));
				// Any nonzero value is read as true; only 0 reads as false.
				boolean isUserInput = (cursor.getInt(cursor
						.getColumnIndex(Field.isUserInput)) == 0) ? false
						: true;
				String firstLetter = cursor.getString(cursor
						.getColumnIndex(Field.firstLetter));
				String pinyin = cursor.getString(cursor.getColumnIndex(Field.pinyin));
				LocalContact lc = new LocalContact(name, email, phone);
				lc.setId(id);
				lc.setName(name);
				lc.setEmail(email);
				lc.setPhone(phone);
				lc.setIsUserInput(isUserInput);
				lc.setFirstLetter(firstLetter);
				lc.setPinyin(pinyin);
				list.add(lc);
			}
			cursor.close();
		} catch (Exception e) {
			EvtLogUtil.writeLogToFile(TABLE_NAME, "[query]", "[query error]"
					+ e);
		}

		return list;
	}

	/**
	 * Not locked here and not wrapped, so errors reach the caller. Inside insert, the surrounding
	 * try logs them instead.
	 */
	public void delAll() {

		Uri uri = this.obtainUri();
		ContentResolver cr = context.getContentResolver();

		cr.delete(uri, null, null);
	}

	/**
	 * Concatenates CONTENT_HEAD_URI, File.separator ("/" on Android) and the table name, the same
	 * string that insert builds.
	 */
	public Uri obtainUri() {
		String contentUriString = AddressProvider.CONTENT_HEAD_URI
				+ File.separator + LocalContactLocalCache.TABLE_NAME;
		Uri uri = Uri.parse(contentUriString);
		return uri;
	}

}
