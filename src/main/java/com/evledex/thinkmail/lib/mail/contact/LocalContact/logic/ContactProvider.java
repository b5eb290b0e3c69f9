/*
 * Reads every phone contact, with its phone numbers and validated email addresses, from the
 * Android contacts provider on an AsyncTask and hands the resulting list to a listener. loadInAsyn
 * starts the task. Its flag chooses whether the listener runs on the main thread through
 * onPostExecute or directly on the worker thread inside doInBackground. obtainPhoneContactInfos
 * makes one contacts query plus one phone query and one email query per contact.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.PhoneContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactProvider {

	private final Context context;

	private final String tag;

	public ContactProvider(Context context) {
		tag = ContactProvider.class.getSimpleName();
		this.context = context;
	}

	/**
	 * Each call starts a separate task and a full contacts scan.
	 */
	public void loadInAsyn(ContactObtainCompleteListener listener,
			boolean isCallBackInMainThread) {
		ContactAsyncTask contactAsyncTask = new ContactAsyncTask(listener,
				isCallBackInMainThread);
		contactAsyncTask.execute();
	}

	public interface ContactObtainCompleteListener {
		void onContactObtainComplete(List<PhoneContactInfo> contacts);
	}

	private class ContactAsyncTask extends
			AsyncTask<Void, Void, List<PhoneContactInfo>> {

		private ContactObtainCompleteListener listener;

		private boolean isCallBackInMainThread;

		public ContactAsyncTask(ContactObtainCompleteListener listener,
				boolean isCallBackInMainThread) {
			super();
			this.listener = listener;
			this.isCallBackInMainThread = isCallBackInMainThread;
		}

		@Override
		protected  List<PhoneContactInfo> doInBackground(Void... params) {
			// When the flag is true, the list is returned so that onPostExecute delivers it on the
			// main thread. Otherwise the listener is called here on the worker thread, and null is
			// returned so that onPostExecute does not deliver a second time.
			if (isCallBackInMainThread) {
				// 查询通讯录较耗时，所以放在异步任务中进行
				return obtainPhoneContactInfos();
			} else {
				listener.onContactObtainComplete(obtainPhoneContactInfos());
				return null;
			}

		}

		@Override
		protected void onPostExecute(List<PhoneContactInfo> result) {
			// Null only comes from the worker-thread path. obtainPhoneContactInfos returns a list,
			// empty if there are no contacts, so in main-thread mode the listener is called even
			// when nothing was found.
			if (result != null) {
				listener.onContactObtainComplete(result);
			}
		}

	}

	private List<PhoneContactInfo> obtainPhoneContactInfos() {
		ContentResolver cr = context.getContentResolver();
		List<PhoneContactInfo> pcis = new ArrayList<PhoneContactInfo>();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			PhoneContactInfo ci = new PhoneContactInfo();
			int nameFieldColumnIndex = cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			String name = cursor.getString(nameFieldColumnIndex);
			ci.setName(name);
			int contactIdFieldColumnIndex = cursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			int contactId = cursor.getInt(contactIdFieldColumnIndex);
			ci.setId(contactId);
			// Phone numbers are keyed by Phone.TYPE. Two numbers of the same type therefore
			// collapse into one entry, and the last row read wins.
			Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ " = " + contactId, null, null);

			Map<Integer, String> phones = new HashMap<Integer, String>();
			while (phone.moveToNext()) {
				String strPhoneNumber = phone.getString(phone
						.getColumnIndex(Phone.NUMBER));
				int type = phone.getInt(phone.getColumnIndex(Phone.TYPE));
				phones.put(type, strPhoneNumber);
			}
			ci.setPhones(phones);
			phone.close();

			// 读取emails
			Map<Integer, String> emailMap = new HashMap<Integer, String>();
			Cursor email = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID
					+ " = " + contactId, null, null);
			EmailAddressValidator mEmailValidator = new EmailAddressValidator();
			while (email.moveToNext()) {
				String strEmail = email.getString(email.getColumnIndex(Email.DATA));
				// Addresses that fail isValidAddressOnly are dropped and never reach the map.
				boolean validMail = mEmailValidator.isValidAddressOnly(strEmail);
				if (validMail) {
					// The map key is the email row's _ID rather than its type, so every valid
					// address row keeps its own entry.
					int type = email.getInt(email.getColumnIndex(Email._ID));
					emailMap.put(type, strEmail);
				}

			}
			email.close();
			ci.setEmails(emailMap);

			pcis.add(ci);
		}
		cursor.close();
		return pcis;
	}
}
