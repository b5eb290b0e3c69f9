/*
 * Reads every contact from the Android contacts provider and passes the resulting list to
 * DBPhoneContactManager.filterPhoneContacts. A rescan can start in two ways: a change in the
 * contacts provider, or an intent from actionRefresh. Either way, the code removes any pending
 * message 0 from the static handler and posts a new one two seconds later, so a burst of triggers
 * collapses into one scan. When the message fires, Get runs on a fresh thread. Get walks the
 * contacts cursor row by row, and for each row it calls per-field helpers that run their own
 * sub-queries keyed on that row's _ID.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;

import java.util.ArrayList;

public class LocalContactSyncService extends Service {
	private static final String TAG = "Any.ONE.ContacterSyncService";

	/**
	 * Debounce window in milliseconds. Every trigger restarts it. For example, triggers at t=0 ms
	 * and t=1500 ms produce a single scan at about t=3500 ms.
	 */
	private static final int ELAPSE_TIME = 2000;

	/**
	 * Static, so the observers, onStartCommand and every service instance share one message queue;
	 * the removeMessages(0) calls therefore cancel each other's pending scans. The no-argument
	 * Handler binds to the Looper of the thread that first loads this class. Message 0 starts a
	 * new thread because Get runs many provider queries and must not block that looper.
	 */
	static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The scan runs only when LibCommon.is139MailTyep() returns true at the
						// moment the message fires; otherwise the trigger is dropped without a
						// retry.
						if(LibCommon.is139MailTyep()){
							Get();
						}
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the service with the refresh action. onStartCommand recognises that action and
	 * schedules the same debounced scan that a contacts change would.
	 */
	public static void actionRefresh(Context context) {
		Intent intent = new Intent(context, LocalContactSyncService.class);
		intent.setAction("com.evledex.thinkmail.contact.refreshlocal");
		context.startService(intent);
	}

	/**
	 * Fires for any change under the contacts URI, including descendant URIs, because onCreate
	 * registers it with notifyForDescendants set to true. Removing message 0 before posting it
	 * again is what makes repeated changes restart the two-second window instead of queuing
	 * several scans.
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.e(TAG, "Catact");

			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
		}

	};

	/**
	 * Reacts to call-log changes by cancelling a pending scan without scheduling a new one. A
	 * call-log change arriving inside the window can therefore suppress a scan that a contacts
	 * change had requested.
	 */
	private ContentObserver mCallLogObserver = new android.database.ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			LogUtil.e(TAG, "CallLog");

			mHandler.removeMessages(0);
		}
	};

	/**
	 * Builds one PhoneContact per row of the contacts cursor. Every helper reads _ID from the
	 * current row, so they must all run before moveToNext advances the cursor. The cursor is
	 * closed in finally before the list is handed to filterPhoneContacts. If there are no
	 * contacts, an empty list is still passed on.
	 */
	static void Get() {
		ArrayList<PhoneContact> phone_contacts = new ArrayList<PhoneContact>();

		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cdatas = null;

		try {
			cdatas = ThinkMailSDKManager.instance.getApplication().getContentResolver()
					.query(uri, null, null, null, null);

			while (cdatas.moveToNext()) {
				PhoneContact pc = new PhoneContact();

				// Order matters only in that the name and ID are filled first. Each later helper
				// queries its own table by the same contact ID and overwrites only the fields it
				// owns.
				GetContactNameID(cdatas, pc);
				GetContactPhone(cdatas, pc);
				GetContactEmail(cdatas, pc);
				GetContactAddress(cdatas, pc);
				GetContactNotes(cdatas, pc);
				GetContactCompany(cdatas, pc);

				phone_contacts.add(pc);
			}
		} finally {
			if (cdatas != null) {
				cdatas.close();
			}
		}

		DBPhoneContactManager.getInstance(ThinkMailSDKManager.instance.getApplication())
				.filterPhoneContacts(phone_contacts);

	}

	/**
	 * 提取ID和姓名
	 * */
	private static synchronized void GetContactNameID(Cursor contactsData,
			PhoneContact pc) {
		int displaynameIndex = contactsData
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

		int idIndex = contactsData
				.getColumnIndex(ContactsContract.Contacts._ID);

		// The integer _ID becomes the contact ID and also the key for the nickname sub-query
		// below. That query restricts Data rows to this contact and to the nickname MIME type, so
		// it never returns other kinds of data rows.
		int contactId = contactsData.getInt(idIndex);
		LogUtil.i("DDD", "联系人ID" + contactId);
		pc.setContactID(contactId);

		String disPlayName = contactsData.getString(displaynameIndex);
		LogUtil.i("DDD", "联系人姓名" + disPlayName);
		pc.setFirst_name(disPlayName);

		Cursor nickNames = null;
		try {
			nickNames = ThinkMailSDKManager.instance.getApplication().getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Nickname.NAME },

							ContactsContract.CommonDataKinds.Nickname.CONTACT_ID
									+ "="
									+ contactId
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
									+ "'", null, null);
			// Only the first nickname row is used. If the contact has no nickname, setNickname is
			// not called at all.
			if (nickNames.moveToFirst()) {
				String nickName = nickNames.getString(nickNames
						.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
				LogUtil.i("DDD", "联系人昵称和id是: " + nickName);
				pc.setNickname(nickName);
			}
		} finally {
			if (nickNames != null) {
				nickNames.close();
			}
		}
	}

	/**
	 * 提取电话
	 * */
	private static synchronized void GetContactPhone(Cursor contactsData,
			PhoneContact pc) {
		int phoneindex = contactsData
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

		// HAS_PHONE_NUMBER is 1 or 0. When it is 0, the phone sub-query is skipped and none of the
		// four phone setters run.
		int phoneNum = contactsData.getInt(phoneindex);

		if (phoneNum > 0) {
			int idindex = contactsData
					.getColumnIndex(ContactsContract.Contacts._ID);
			String contactIdIndex = contactsData.getString(idindex);
			String home_phone = null;
			String mobile_phone = null;
			String work_phone = null;
			String other_phone = null;
			
			Cursor phones = null;
			
			try {
				phones = ThinkMailSDKManager.instance.getApplication().getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactIdIndex, null, null);

				// Each row overwrites the variable for its type, so the last row of a type wins.
				// For example, two mobile rows "111" then "222" leave mobile_phone as "222".
				// Custom, fax, pager and unrecognised types are logged and not stored.
				if (phones.moveToFirst()) {
					while (!phones.isAfterLast()) {
						int dataidx = phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int typeindx = phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

						int phone_type = phones.getInt(typeindx);
						String data = phones.getString(dataidx);

						switch (phone_type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
							LogUtil.i("DDDD", "自定义号码的内容是" + data);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							LogUtil.i("DDDD", "家庭传真" + data);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							LogUtil.i("DDDD", "工作传真" + data);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							LogUtil.i("DDDD", "家庭电话" + data);
							home_phone = data;
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							LogUtil.i("DDDD", "移动电话" + data);
							mobile_phone = data;
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
							LogUtil.i("DDDD", "其他电话" + data);
							other_phone = data;
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
							LogUtil.i("DDDD", "Pager" + data);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							LogUtil.i("DDDD", "工作电话" + data);
							work_phone = data;
							break;
						default:
							LogUtil.i("DDDD", "不是0-7");
							break;
						}

						phones.moveToNext();
					}

				}
			} finally {
				if (phones != null) {
					phones.close();
				}
			}

			// These setters run even when no row of a type was found. In that case they store null
			// for the missing type.
			pc.setHomePhone(home_phone);
			pc.setWorkPhone(work_phone);
			pc.setMobilePhone(mobile_phone);
			pc.setOtherPhone(other_phone);
		}
	}

	/**
	 * 获取电子邮件
	 * */
	private static synchronized void GetContactEmail(Cursor contactsData,
			PhoneContact pc) {
		int idIndex = contactsData.getColumnIndex(ContactsContract.Contacts._ID);
		String contactIdIndex = contactsData.getString(idIndex);

		String home_email = null;
		String work_email = null;
		String other_email = null;
		Cursor emails = null;

		try {
			emails = ThinkMailSDKManager.instance.getApplication().getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = " + contactIdIndex, null, null);
			// A do/while loop is used because moveToFirst has already positioned the cursor on the
			// first row. Within each type the last row wins, mobile emails are only logged, and
			// any other type falls through the switch unchanged.
			if (emails.moveToFirst()) {
				do {
					int dataidx = emails
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
					int typeidx = emails
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

					int type = emails.getInt(typeidx);
					String data = emails.getString(dataidx);

					switch (type) {
					case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
						LogUtil.i("DDD", "工作email" + data);
						work_email = data;
						break;
					case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
						LogUtil.i("DDD", "其他email" + data);
						other_email = data;
						break;
					case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
						LogUtil.i("DDD", "家庭email" + data);
						home_email = data;
						break;
					case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
						LogUtil.i("DDD", "移动email" + data);
						break;
					}
				} while (emails.moveToNext());
			}
		} finally {
			if (emails != null) {
				emails.close();
			}
		}

		// All three email setters always run, so a contact without an email of a given type gets
		// null for that field.
		pc.setHomeEmail(home_email);
		pc.setWorkEmail(work_email);
		pc.setOtherEmail(other_email);
	}

	/**
	 * 获取地址
	 * */
	private static synchronized void GetContactAddress(Cursor contactsData,
			PhoneContact pc) {
		int idIndex = contactsData.getColumnIndex(ContactsContract.Contacts._ID);
		String contactIdIndex = contactsData.getString(idIndex);
		Cursor address = null;
		try {
			address = ThinkMailSDKManager.instance.getApplication().getContentResolver()
					.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
									+ " = " + contactIdIndex, null, null);
			
			// Only the first postal address row is read. Country, city and postcode are logged,
			// and only the street is stored, as the home address.
			if (address.moveToFirst()) {
				String country = address
						.getString(address
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
				String city = address
						.getString(address
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
				String street = address
						.getString(address
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
				String Postcode = address
						.getString(address
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

				LogUtil.i("DDD", "国家: " + country + "\n" + "城市: " + city + "\n"
						+ "街道: " + street + "\n" + "邮政编码: " + Postcode);

				pc.setHome_address(street);
			}
		} finally {
			if (address != null) {
				address.close();
			}
		}
	}

	/**
	 * 获取IM
	 * */
	private static synchronized void GetContactIM(Cursor contactsData,
			PhoneContact pc) {
		// Queries the contact's IM rows through the Data table, filtered by the IM MIME type. The
		// protocol column selects the log label, and nothing is written to pc.
		int idIndex = contactsData.getColumnIndex(ContactsContract.Contacts._ID);
		String contactIdIndex = contactsData.getString(idIndex);

		Cursor addrCur = null;

		try {
			addrCur = ThinkMailSDKManager.instance.getApplication()
					.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Im.CONTACT_ID
									+ "="
									+ contactIdIndex
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
									+ "'", null, null);
			while (addrCur.moveToNext()) {
				String data = addrCur
						.getString(addrCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA1));

				int type = addrCur
						.getInt(addrCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));

				switch (type) {
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
					LogUtil.i("DDD", "AIM: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
					LogUtil.i("DDD", "Custom: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
					LogUtil.i("DDD", "GoogleTalk: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
					LogUtil.i("DDD", "ICQ: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
					LogUtil.i("DDD", "JABBER: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
					LogUtil.i("DDD", "MSN: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
					LogUtil.i("DDD", "NETMEETING: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
					LogUtil.i("DDD", "QQ: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
					LogUtil.i("DDD", "SKYPE: " + data);
					break;
				case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
					LogUtil.i("DDD", "YAHOO: " + data);
					break;
				}
			}
		} finally {
			if (addrCur != null) {
				addrCur.close();
			}
		}
	}

	/**
	 * 获取网站
	 * */
	private static synchronized void GetContactWebsite(Cursor contactsData,
			PhoneContact pc) {
		// Collects the website URLs of the contact from Data rows with the website MIME type and
		// logs each one. Nothing is written to pc.
		int idIndex = contactsData.getColumnIndex(ContactsContract.Contacts._ID);
		String contactIdIndex = contactsData.getString(idIndex);

		Cursor website = ThinkMailSDKManager.instance.getApplication().getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Website.URL },
						ContactsContract.CommonDataKinds.Website.CONTACT_ID
								+ " = "
								+ contactIdIndex
								+ " AND "
								+ ContactsContract.Data.MIMETYPE
								+ "='"
								+ ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
								+ "'", null, null);
		if (website.moveToFirst()) {
			do {
				String website_number = website
						.getString(website
								.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
				LogUtil.i("DDD", "个人网站: " + website_number);
			} while (website.moveToNext());
		}
		website.close();

	}

	/**
	 * 获取备注
	 * */
	private static synchronized void GetContactNotes(Cursor contactsData,
			PhoneContact pc) {
		int idIndex = contactsData.getColumnIndex(ContactsContract.Contacts._ID);
		String contactIdIndex = contactsData.getString(idIndex);
		Cursor note = null;
		try {
			note = ThinkMailSDKManager.instance.getApplication().getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Note.NOTE },
							ContactsContract.CommonDataKinds.Note.CONTACT_ID
									+ " = "
									+ contactIdIndex
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
									+ "'", null, null);

			// Only the first note row is taken as the memo. If the contact has no note, setMemo is
			// not called.
			if (note.moveToFirst()) {
				String notes = note
						.getString(note
								.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
				LogUtil.i("DDD", "备注: " + notes);

				pc.setMemo(notes);
			}
		} finally {
			if (note != null) {
				note.close();
			}
		}

	}

	/*
	 * 公司信息
	 */
	private static synchronized void GetContactCompany(Cursor contactsData,
			PhoneContact pc) {
		int idIndex = contactsData.getColumnIndex(ContactsContract.Contacts._ID);
		String contactIdIndex = contactsData.getString(idIndex);
		Cursor company =null;
		try {
			company = ThinkMailSDKManager.instance.getApplication().getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] {
							ContactsContract.CommonDataKinds.Organization.DATA,
							ContactsContract.CommonDataKinds.Organization.TITLE },
							ContactsContract.CommonDataKinds.Organization.CONTACT_ID
									+ "="
									+ contactIdIndex
									+ " AND "
									+ ContactsContract.Data.MIMETYPE
									+ "='"
									+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
									+ "'", null, null);
			// For organization rows, the DATA column holds the company name and TITLE holds the
			// position. Only the first organization row is used.
			if (company.moveToFirst()) {
				String company_name = company
						.getString(company
								.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
				String company_position = company
						.getString(company
								.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				LogUtil.i("DDD", "公司: " + company_name + "\n职位: "
						+ company_position);
	
				pc.setCompany_name(company_name);
				pc.setPosition(company_position);
			}
		} finally {
			if (company != null) {
				company.close();
			}
		}
	}

	/**
	 * The service is used only in started form, so binding returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registering the observers here ties change detection to the service's lifetime. Both
	 * observers are created with a Handler on the main thread, so their onChange callbacks run
	 * there.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "OnCreate");

		// 注册观察者

		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, mCallLogObserver);

		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, mObserver);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only an intent carrying the refresh action schedules a scan. A null intent, as on a system
	 * restart, or any other action, leaves the handler untouched.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if( intent != null && "com.evledex.thinkmail.contact.refreshlocal".equals(intent.getAction())){
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
		}
		return flags;
	}

}
