/*
 * Supplies contact-address suggestions to an auto-complete field. A provider query or an OA search
 * service sorts contacts by type into four bucket lists and builds the displayed list mUserList
 * from them. The filter searches three of those buckets for the typed prefix and records match
 * offsets on each matched object. It then folds duplicate emails together, orders entries by where
 * the prefix falls in nameFullChar, and falls back to cached domains when nothing matches. getView
 * draws each row and colours the recorded match ranges, so it depends on the offsets the filter
 * stored.
 */
package com.evledex.thinkmail.ui.view.input;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactSearchUserControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.lib.provider.DomainInfoCache;
import com.evledex.thinkmail.ui.contact.QueryDatabaseHandler;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailAddressAdapter extends BaseAdapter implements Filterable {
	
	private final LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Rows currently shown. Queries clear and refill it in place, and publishResults replaces it
	 * with the filter's output list.
	 */
	private ArrayList<ContactUserInfo> mUserList;
	MyFilter myFilter;
	private Account mAccount;
	/**
	 * Holds the 26 one-letter strings a to z, built in the constructor.
	 */
	private ArrayList<String> mCanHaveCharAlpha;
	/**
	 * Contacts whose row type is 0. Filled by queries and searched by the filter.
	 */
	private ArrayList<ContactUserInfo> mCommonList = new ArrayList<ContactUserInfo>();
	/**
	 * Contacts whose row type is 4. Filled by queries and searched by the filter.
	 */
	private ArrayList<ContactUserInfo> mGoComonigList = new ArrayList<ContactUserInfo>();
	/**
	 * Contacts whose row type is 3. Only the provider query fills it, and the filter does not
	 * search it.
	 */
	private ArrayList<ContactUserInfo> mPersonalList = new ArrayList<ContactUserInfo>();
	/**
	 * Contacts of every other type. Also receives all results of the OA mix search.
	 */
	private ArrayList<ContactUserInfo> mOtherList = new ArrayList<ContactUserInfo>();
	public static String TAG = "MailAddressAdapter";

	public MailAddressAdapter(Context context, Account _account) {
		this.mUserList = new ArrayList<ContactUserInfo>();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mAccount = _account;
		this.mCanHaveCharAlpha = new ArrayList<String>();
		// lowercase letters a to z
		for (int i = 97; i <= 122; i++) {
			char c = (char) i;
			mCanHaveCharAlpha.add(String.valueOf(c));
		}
	}

	/**
	 * Stores the account and calls the provider query scoped to its email, passing an empty key
	 * and no callback handler.
	 */
	public void setAccount(Account _account) {
		this.mAccount = _account;
		queryAllUserListForSelect(mAccount.getEmail(), "", null);
	}

	public Account getAccount() {
		return mAccount;
	}

	/**
	 * Inflates or recycles a row and shows the name and email, colouring the ranges that the
	 * filter recorded on the ContactUserInfo.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.auto_text_layout,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			holder.email = (TextView) convertView.findViewById(R.id.email_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactUserInfo userInfo = mUserList.get(position);
		int namestart = userInfo.getNamestart();
		int nameend = userInfo.getNameend();
		// The name is coloured only when nameend is less than the name length. For "Alice" with
		// key "li", namestart 1 and nameend 3 pass because 4 >= 3. A match ending on the last
		// character, such as "ce" with end 5, fails the test and is shown plain.
		if (namestart >= 0 && (userInfo.getFirstName().length() - 1 >= nameend)) {
			SpannableStringBuilder di_name = new SpannableStringBuilder(userInfo.getFirstName());
			// The highlight colour follows the theme: the purple theme uses the purple setting
			// colour, and every other theme uses light blue.
			int color = R.color.abs__holo_blue_light;
			if (Common.THEME_COLOR == R.style.theme_purple) {
				color = R.color.setting_light_purple_text;
			}
			if (nameend <= di_name.length()) {
				di_name.setSpan(new ForegroundColorSpan(mContext.getResources()
								.getColor(color)), namestart, nameend,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.name.setText(di_name);
		} else {
			holder.name.setText(userInfo.getFirstName());
		}
		// A contact with an empty name collapses to one email line with a fixed 50dp height.
		if (holder.name.getText() == null
				|| holder.name.getText().toString().equalsIgnoreCase("")) {
			holder.name.setVisibility(View.GONE);
			holder.email.setTextColor(mContext.getResources().getColor(
					R.color.read_text_color));
			ViewGroup.LayoutParams mLayoutParams = holder.email.getLayoutParams();
			mLayoutParams.height = UICommon.dip2px(mContext, 50.0F);
			holder.email.setLayoutParams(mLayoutParams);

		} else {
			// Recycled rows may still carry the 50dp height from the empty-name branch, so the
			// height is reset to WRAP_CONTENT here.
			holder.name.setVisibility(View.VISIBLE);
			holder.email.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.email.setTextColor(mContext.getResources().getColor(
					R.color.email_text_color));
		}
		int emailstart = userInfo.getEmailstart();
		int emailend = userInfo.getEmailend();
		// A negative start comes from indexOf returning -1 when the key was not found in the
		// email. The email is then shown without a span.
		if (emailstart < 0) {
			holder.email.setText(userInfo.getEmail());
		} else {
			SpannableStringBuilder di_email = new SpannableStringBuilder(
					userInfo.getEmail());
			int color = R.color.abs__holo_blue_light;
			if (Common.THEME_COLOR == R.style.theme_purple) {
				color = R.color.setting_light_purple_text;
			}
			di_email.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(color)), emailstart, emailend,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.email.setText(di_email);
		}
		return convertView;
	}

	/**
	 * Caches the two TextViews in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView name;
		private TextView email;
	}

	@Override
	public Filter getFilter() {
		// A single filter instance is created on first request and reused afterwards.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	/**
	 * performFiltering runs on the Filter's worker thread and publishResults runs on the UI
	 * thread. Both touch the adapter's lists and the shared ContactUserInfo objects.
	 */
	class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// The snapshot is copied from mUserList only on the first filtering. An empty prefix
			// later returns a copy of that snapshot, not the current rows.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactUserInfo>(mUserList);
				}
			}
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ContactUserInfo> list;
				synchronized (mLock) {
					list = new ArrayList<ContactUserInfo>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// The prefix is lowercased, but the substring tests in the fliter methods compare
				// it with the stored values unchanged.
				String prefixString = prefix.toString().toLowerCase();
				final ArrayList<ContactUserInfo> originalValues = mOriginalValues;
				final int count = originalValues.size();
				final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
				final ArrayList<ContactUserInfo> newValues = new ArrayList<ContactUserInfo>(
						count);
				ArrayList<ContactUserInfo> mCommonTempList = new ArrayList<ContactUserInfo>();
				ArrayList<ContactUserInfo> mGoCommingTempList = new ArrayList<ContactUserInfo>();
				ArrayList<ContactUserInfo> mPersonalTempList = new ArrayList<ContactUserInfo>();
				ArrayList<ContactUserInfo> mOtherTempList = new ArrayList<ContactUserInfo>();
				// Each call also writes match offsets onto the matched objects, which getView
				// later reads.
				mCommonTempList = fliterCommonList(prefixString);
				mGoCommingTempList = fliterGoCommingList(prefixString);
				mOtherTempList = fliterOtherList(prefixString);
				
				// Entries of the other list whose email is also a common contact
				// update that contact's name and are dropped from the other list
				HashMap<String, ContactUserInfo> commonEmailMap = new HashMap<String, ContactUserInfo>(); 
				// Keys on email, so two common entries with the same email collapse to the last
				// one put.
				for (ContactUserInfo userInfo : mCommonTempList) {
					commonEmailMap.put(userInfo.getEmail(), userInfo);
				}
				ArrayList<ContactUserInfo> mOtherTempRemoceList = new ArrayList<ContactUserInfo>();
				for (ContactUserInfo userInfo : mOtherTempList) {
					if (commonEmailMap.containsKey(userInfo.getEmail())) {
						ContactUserInfo common = commonEmailMap.get(userInfo.getEmail());
						common.setFirstName(userInfo.getFirstName());
						common.setNameFullChar(userInfo.getNameFullChar());
						commonEmailMap.remove(userInfo.getEmail());
						commonEmailMap.put(userInfo.getEmail(), common);
						mOtherTempRemoceList.add(userInfo);
					}
				}
				// Removal happens after the scan, because removing inside the for-each would throw
				// ConcurrentModificationException.
				for (ContactUserInfo userInfo : mOtherTempRemoceList) {
					mOtherTempList.remove(userInfo);
				}
				mCommonTempList.clear();
				// HashMap.values() gives no defined order. The sort below reorders by match
				// position, and ties keep this hash order.
				mCommonTempList.addAll(commonEmailMap.values());
				
				// The same merge for the frequently contacted list
				HashMap<String, ContactUserInfo> goCommingEmailMap = new HashMap<String, ContactUserInfo>(); 
				for (ContactUserInfo userInfo : mGoCommingTempList) {
					goCommingEmailMap.put(userInfo.getEmail(), userInfo);
				}
				ArrayList<ContactUserInfo> mOtherTempRemoceList1 = new ArrayList<ContactUserInfo>();
				for (ContactUserInfo userInfo : mOtherTempList) {
					if (goCommingEmailMap.containsKey(userInfo.getEmail())) {
						ContactUserInfo common = goCommingEmailMap.get(userInfo.getEmail());
						common.setFirstName(userInfo.getFirstName());
						common.setNameFullChar(userInfo.getNameFullChar());
						goCommingEmailMap.remove(userInfo.getEmail());
						goCommingEmailMap.put(userInfo.getEmail(), common);
						mOtherTempRemoceList1.add(userInfo);
					}
				}
				for (ContactUserInfo userInfo : mOtherTempRemoceList1) {
					mOtherTempList.remove(userInfo);
				}
				mGoCommingTempList.clear();
				mGoCommingTempList.addAll(goCommingEmailMap.values());
				
				// Moves entries whose nameFullChar contains the prefix to the front, earliest
				// match position first.
				sortFirstCharAlphabetically(mCommonTempList, prefixString);
				sortFirstCharAlphabetically(mGoCommingTempList, prefixString);
				sortFirstCharAlphabetically(mOtherTempList, prefixString);
				// Each bucket list keeps only its nameFullChar-prefix matches, and the remaining
				// matches come back separately.
				ArrayList<ContactUserInfo> mCommonTempNotHasList = fliterListNameFullChar(mCommonTempList, prefixString);
				ArrayList<ContactUserInfo> mGoCommingNotHasList = fliterListNameFullChar(mGoCommingTempList, prefixString);
				ArrayList<ContactUserInfo> mOtherTempNotHasList = fliterListNameFullChar(mOtherTempList, prefixString);
				
				// Final order: prefix matches of the common, frequent and other buckets, then the
				// remaining matches in the same bucket order. With prefix "li", an other-bucket
				// "lilei" comes before a common-bucket "wangli".
				newValues.addAll(mCommonTempList);
				newValues.addAll(mGoCommingTempList);
				newValues.addAll(mOtherTempList);

				newValues.addAll(mCommonTempNotHasList);
				newValues.addAll(mGoCommingNotHasList);
				newValues.addAll(mOtherTempNotHasList);
				results.values = newValues;
				results.count = newValues.size();
			}
			try {
				// No match but an address being typed: suggest known domains
				if(results != null && results.count == 0 && prefix.toString().contains("@")){
					int pos = prefix.toString().indexOf("@");
					String emailpref = prefix.toString().substring(0,pos);
					String emailsubx = prefix.toString().substring(pos);
					ArrayList<ContactUserInfo> domainList = new ArrayList<ContactUserInfo>();
					DomainInfoCache table = new DomainInfoCache(ThinkMailSDKManager.instance.getApplication());
					ArrayList<String> domdb = table.query();
					for (String client : domdb) {
						if(client.startsWith(emailsubx)){
							ContactUserInfo userinfo = new ContactUserInfo("",emailpref+client);
							userinfo.setEmail(emailpref+client);
							domainList.add(userinfo);
						}
					}
					// When the fallback runs, the domain suggestions replace the empty result even
					// if no domain matched.
					results.values = domainList;
					results.count = domainList.size();
				}
			} catch (Exception e) {
			}
			return results;
		}
		
		// Keeps in src the entries whose nameFullChar starts with key and returns the rest
		private ArrayList<ContactUserInfo> fliterListNameFullChar(ArrayList<ContactUserInfo> src ,String key){
			ArrayList<ContactUserInfo> notHasList = new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> hasList = new ArrayList<ContactUserInfo>();
			if(src != null){
				for (ContactUserInfo value : src) {
					if(value.getNameFullChar() != null &&  value.getNameFullChar().indexOf(key) == 0){
						hasList.add(value);
					}else{
						notHasList.add(value);
					}
				}
				// src is refilled in place, so the caller's list shrinks to the prefix matches and
				// keeps their sorted order.
				src.clear();
				src.addAll(hasList);
			}
			return notHasList;
		}
		
		/**
		 * Matches when the key is a substring of firstName, email, nameFirstChar or nameFullChar.
		 * For name "Alice", email "bob@x" and key "li", it sets namestart 1 and nameend 3, plus
		 * emailstart -1 and emailend 1, so only the name is coloured.
		 */
		private ArrayList<ContactUserInfo> fliterCommonList(String key) {
			ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mCommonList) {
				if ((value.getFirstName() != null && value.getFirstName()
						.contains(key))
						|| (value.getEmail() != null && value.getEmail()
								.contains(key))
						|| (value.getNameFirstChar() != null && value
								.getNameFirstChar().contains(key))
						|| (value.getNameFullChar() != null && value
								.getNameFullChar().contains(key))) {
					// Offsets are stored on the shared object itself, so they persist into
					// mUserList until the next filtering overwrites them.
					if (value.getEmail() != null) {
						int emailstart = value.getEmail().toLowerCase()
								.indexOf(key.toLowerCase());
						int emailend = emailstart + key.length();
						value.setEmailstart(emailstart);
						value.setEmailend(emailend);
					}
					if (value.getFirstName() != null) {
						int namestart = value.getFirstName().toLowerCase()
								.indexOf(key.toLowerCase());
						int nameend = namestart + key.length();
						value.setNamestart(namestart);
						value.setNameend(nameend);
					}
					tempList.add(value);
				}
			}
			return tempList;
		}

		/**
		 * Same matching and offset marking as fliterCommonList, applied to the type 4 bucket.
		 */
		private ArrayList<ContactUserInfo> fliterGoCommingList(String key) {
			ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mGoComonigList) {
				if ((value.getFirstName() != null && value.getFirstName()
						.contains(key))
						|| (value.getEmail() != null && value.getEmail()
								.contains(key))
						|| (value.getNameFirstChar() != null && value
								.getNameFirstChar().contains(key))
						|| (value.getNameFullChar() != null && value
								.getNameFullChar().contains(key))) {
					if (value.getEmail() != null) {
						int emailstart = value.getEmail().toLowerCase()
								.indexOf(key.toLowerCase());
						int emailend = emailstart + key.length();
						value.setEmailstart(emailstart);
						value.setEmailend(emailend);
					}
					if (value.getFirstName() != null) {
						int namestart = value.getFirstName().toLowerCase()
								.indexOf(key.toLowerCase());
						int nameend = namestart + key.length();
						value.setNamestart(namestart);
						value.setNameend(nameend);
					}
					tempList.add(value);
				}
			}
			return tempList;
		}

		/**
		 * Same matching and offset marking as fliterCommonList, applied to the bucket of other
		 * types.
		 */
		private ArrayList<ContactUserInfo> fliterOtherList(String key) {
			ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mOtherList) {
				if ((value.getFirstName() != null && value.getFirstName()
						.contains(key))
						|| (value.getEmail() != null && value.getEmail()
								.contains(key))
						|| (value.getNameFirstChar() != null && value
								.getNameFirstChar().contains(key))
						|| (value.getNameFullChar() != null && value
								.getNameFullChar().contains(key))) {
					if (value.getEmail() != null) {
						int emailstart = value.getEmail().toLowerCase()
								.indexOf(key.toLowerCase());
						int emailend = emailstart + key.length();
						value.setEmailstart(emailstart);
						value.setEmailend(emailend);
					}
					if (value.getFirstName() != null) {
						int namestart = value.getFirstName().toLowerCase()
								.indexOf(key.toLowerCase());
						int nameend = namestart + key.length();
						value.setNamestart(namestart);
						value.setNameend(nameend);
					}
					tempList.add(value);
				}
			}
			return tempList;
		}

		/**
		 * Every entry whose email equals newValue's email is replaced in place by newValue. Each
		 * entry's email must be non-null for the equals call.
		 */
		public void replaceReultValues(ArrayList<ContactUserInfo> newValues,
				ContactUserInfo newValue) {
			if (newValues != null) {
				for (int i = 0; i < newValues.size(); i++) {
					ContactUserInfo contactUserInfo = newValues.get(i);
					if (contactUserInfo.getEmail().equals(newValue.getEmail())) {
						newValues.set(i, newValue);
					}
				}
			}
		}

		/**
		 * Only a one-character string can return true; a longer or null string gives false.
		 */
		public boolean isChineseStr(String str) {
			if (str != null && str.length() <= 1) {
				char c = str.charAt(0);
				return isChinese(c);
			}
			return false;
		}

		/**
		 * The accepted blocks include general punctuation and full-width forms, so those
		 * characters count as well as ideographs.
		 */
		private boolean isChinese(char c) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
					|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
					|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
				return true;
			}
			return false;
		}

		/**
		 * Stable insertion sort: an entry moves left only while compareLow is strictly true. With
		 * filter "li", "wangli", "lilei" and "zhang" become "lilei", "wangli", "zhang".
		 */
		private void sortFirstCharAlphabetically(
				ArrayList<ContactUserInfo> users, String filter) {
			int N = users.size();
			for (int i = 1; i < N; i++) {
				ContactUserInfo temp = users.get(i);
				int j = i;
				while (j > 0 && compareLow(temp, users.get(j - 1), filter)) {
					ContactUserInfo tempinfo = users.get(j - 1);
					users.set(j, tempinfo);
					j--;
				}
				users.set(j, temp);
			}
		}

		/**
		 * Bubble-sort form of the same ordering, swapping neighbours while compareLow holds.
		 */
		private void sortFirstCharAlphabetically1(
				ArrayList<ContactUserInfo> users, String filter) {
			int num = users.size();
			for (int i = 0; i < num - 1; i++) {
				for (int j = 1; j < num - i; j++) {
					if (compareLow(users.get(j), users.get(j - 1), filter)) {
						ContactUserInfo swap = users.get(j - 1);
						users.set(j - 1, users.get(j));
						users.set(j, swap);
					}
				}
			}
		}

		// True when user1 should come before user2: its nameFullChar contains the
		// filter and user2's does not, or contains it at an earlier position
		private boolean compareLow(ContactUserInfo user1, ContactUserInfo user2,
				String filter) {
			if( user1==null|| user1.getNameFullChar()==null|| !user1.getNameFullChar().contains(filter)){
				return false;
			}else if(user2==null|| user2.getNameFullChar()==null||!user2.getNameFullChar().contains(filter)){
				return true;
			}else if(user1.getNameFullChar()!=null&&user1.getNameFullChar().contains(filter)&&
					user2.getNameFullChar()!=null&&user2.getNameFullChar().contains(filter)
					&&user1.getNameFullChar().indexOf(filter)<user2.getNameFullChar().indexOf(filter)){
				return true;
			}else{
				return false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The filter's result list becomes the displayed list. The bucket lists are left
			// unchanged.
			mUserList = (ArrayList<ContactUserInfo>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				// An empty result tells observers that the data is invalid, not merely changed.
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public ContactUserInfo getItem(int position) {
		// An out-of-range position yields null instead of an exception.
		ContactUserInfo info = null;
		try {
			info = mUserList.get(position);
		} catch (Exception e) {
		}

		return info;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever filtering reorders the rows.
		return position;
	}

	/**
	 * Guards the copy into and out of mOriginalValues inside the filter.
	 */
	private final Object mLock = new Object();
	/**
	 * Assigned only in performFiltering, on its first run.
	 */
	private ArrayList<ContactUserInfo> mOriginalValues;

	/**
	 * Queries the address provider for contacts matching key and rebuilds the buckets and
	 * mUserList. A null or empty key starts no query.
	 */
	public void queryAllUserListForSelect(String userId, String key,
			final QueryDatabaseHandler mqueryHandler) {
		if (key == null) {
			key = "";
		}
		if (!key.equals("")) {
			final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
			ArrayList<String> firstCharList = new ArrayList<String>();
			firstCharList.clear();
			Uri uri = AddressProvider.CONTENT_URI_USER_ASSOCIATE;
			if (userId != null) {
				uri = Uri.withAppendedPath(uri, userId);
			}
			// The URI is CONTENT_URI_USER_ASSOCIATE, then the userId segment when one is given,
			// then the encoded key.
			uri = Uri.withAppendedPath(uri, Uri.encode(key));
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(
					mContext.getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie,
						Cursor cursor) {
					// Every bucket and mUserList is cleared first, so the rows reflect only this
					// cursor.
					super.onQueryComplete(token, cookie, cursor);
					mCommonList.clear();
					mGoComonigList.clear();
					mOtherList.clear();
					mPersonalList.clear();
					if (mUserList != null) {
						mUserList.clear();
					} else {
						mUserList = new ArrayList<ContactUserInfo>();
					}

					if (cursor != null) {
						ContactUserInfo userInfo;
						while (cursor.moveToNext()) {
							String name = cursor.getString(cursor
									.getColumnIndex("firstName"));
							String email = cursor.getString(cursor
									.getColumnIndex("email"));
							String phone = cursor.getString(cursor
									.getColumnIndex("phone"));
							userInfo = new ContactUserInfo(name, email, phone);
							userInfo.setFirstName(name);
							userInfo.setEmail(email);
							userInfo.setId(cursor.getString(cursor
									.getColumnIndex("_id")));
							userInfo.setTelephone(phone);
							String firstChar = cursor.getString(cursor
									.getColumnIndex("firstChar"));
							userInfo.setFirstChar(firstChar);
							userInfo.setNameFullChar(cursor.getString(cursor
									.getColumnIndex("nameFullChar")));
							// Type 0 goes to common, 4 to frequent, 3 to personal, and anything
							// else to other.
							int type = cursor
									.getInt(cursor.getColumnIndex("type"));
							if (type == 0) {
								mCommonList.add(userInfo);
							} else if (type == 4) {
								mGoComonigList.add(userInfo);
							} else if (type == 3) {
								mPersonalList.add(userInfo);
							} else {
								mOtherList.add(userInfo);
							}
						}
						// The cursor is closed only after all rows are read, and only when the
						// provider returned one.
						cursor.close();
					}
					// The combined list order is common, frequent, personal, other.
					mUserList.addAll(mCommonList);
					mUserList.addAll(mGoComonigList);
					mUserList.addAll(mPersonalList);
					mUserList.addAll(mOtherList);
					notifyDataSetChanged();
					// The caller is told only after the adapter has notified its observers.
					if (mqueryHandler != null) {
						mqueryHandler.onQueryFinish();
					}
				}
			};
			// No projection or selection is passed, so the columns read above by name must come
			// from the provider's defaults.
			queryHandler.startQuery(0, null, uri, null, null, null, null);
		}
	}

	/**
	 * Searches the OA service for key using the sid and corpId stored in the account's login
	 * values. An empty key does nothing.
	 */
	public void queryAllUserListForOA(String fullEmail, String key,
			final QueryDatabaseHandler mqueryHandler) {
		if (!TextUtils.isEmpty(key)) {
			String sid = LibCommon.getLoginStringValueMap(mContext,
					mAccount.getEmail()).get("sid");
			int corpId = 0;
			String tempCorpId = LibCommon.getLoginStringValueMap(mContext,
					mAccount.getEmail()).get("corpId");
			// corpId stays 0 when no value is stored. A non-numeric value makes parseInt throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(tempCorpId)) {
				corpId = Integer.parseInt(tempCorpId);
			}
			OAContactSearchUserControl.OAContactSearchListener searchUserControlListner = new OAContactSearchUserControl.OAContactSearchListener() {
				// Splits results by info.type into common (0), frequent (4) and other. Type 3
				// lands in other here, so the personal bucket stays empty.
				@Override
				public void requestSucceed(Object respBean) {
					mCommonList.clear();
					mGoComonigList.clear();
					mPersonalList.clear();
					mOtherList.clear();
					if (mUserList != null) {
						mUserList.clear();
					} else {
						mUserList = new ArrayList<ContactUserInfo>();
					}
					@SuppressWarnings("unchecked")
					List<ContactUserInfo> list = (List<ContactUserInfo>) respBean;
					for (ContactUserInfo info : list) {
						int type = info.type;
						if (type == 0) {
							mCommonList.add(info);
						} else if (type == 4) {
							mGoComonigList.add(info);
						} else {
							mOtherList.add(info);
						}
					}
					mUserList.addAll(mCommonList);
					mUserList.addAll(mGoComonigList);
					mUserList.addAll(mPersonalList);
					mUserList.addAll(mOtherList);
				}

				@Override
				public void requestFailed() {

					if (mqueryHandler != null) {
						mqueryHandler.onQueryFinish();
					}
				}
			};

			OAContactSearchUserControl.OAContactMixSearchListener mixsearchUserControlListner = new OAContactSearchUserControl.OAContactMixSearchListener() {
				@Override
				public void requestSucceed(Object respBean) {
					// All buckets are cleared even though only the other bucket is refilled below.
					mCommonList.clear();
					mGoComonigList.clear();
					mPersonalList.clear();
					mOtherList.clear();
					if (mUserList != null) {
						mUserList.clear();
					} else {
						mUserList = new ArrayList<ContactUserInfo>();
					}
					@SuppressWarnings("unchecked")
					List<ContactUserInfo> list1 = (List<ContactUserInfo>) respBean;
					// Results replace the previous contents of mOtherList before that list
					// is added to mUserList.
					for (ContactUserInfo info : list1) {
						mOtherList.add(info);
					}
					mUserList.addAll(mOtherList);
					// Observers are notified before the caller's callback, as in the provider
					// query.
					notifyDataSetChanged();
					if (mqueryHandler != null) {
						mqueryHandler.onQueryFinish();
					}
				}

				@Override
				public void requestFailed() {
					if (mqueryHandler != null) {
						mqueryHandler.onQueryFinish();
					}
				}
			};

			OAContactSearchUserControl contactSearchUserControl = new OAContactSearchUserControl(
					mContext, mAccount, searchUserControlListner,
					mixsearchUserControlListner);

			// Only the mix search is started here, with 50 and 0 passed as given.
			contactSearchUserControl.requestMixSearchAddrUser(50, key, corpId, 0);

		}
	}

	/**
	 * Case-insensitive insertion sort. Because it uses <= 0, equal strings still move left: "b",
	 * "A", "a" become "a", "A", "b".
	 */
	private void sortFirstCharAlphabetically(ArrayList<String> users) {
		int N = users.size();
		for (int i = 1; i < N; i++) {
			String temp = users.get(i);
			int j = i;
			while (j > 0 && temp.compareToIgnoreCase(users.get(j - 1)) <= 0) {
				String tempinfo = users.get(j - 1);
				users.set(j, tempinfo);
				j--;
			}
			users.set(j, temp);
		}
	}
}
