/*
 * Reads and writes the app's contact data through a content provider: stored mail addresses,
 * enterprise users and organizations, each reached by a URI from AddressProvider. The format*
 * readers turn cursor rows into Address, ContactUserInfo or ContactOrganization objects. The
 * formatVaues* writers turn those objects into ContentValues before an insert, bulk insert, batch
 * or update. User lists for the UI get a normalized first character, one separator entry for each
 * distinct character, and an insertion sort on that character, and the caller's firstCharList is
 * refilled as a side output. Address methods that check and then insert or update are synchronized
 * on this single instance, so calls made through it do not interleave.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.Contact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance, created by getInstance; every query and write goes through the Context it
 * kept.
 */
public class AddressManager {

	private final String TAG = AddressManager.class.getSimpleName();

	private Context mContext;
	/**
	 * Holds the 26 lowercase letters 'a' to 'z' as one-character strings. A first character
	 * outside this list is bucketed as "{", which sorts after 'z' because '{' follows 'z' in
	 * character order.
	 */
	private ArrayList<String> mCanHaveCharAlpha;

	private static AddressManager sInstance;

	private AddressManager() {

	}

	private AddressManager(Context context) {
		mContext = context;
		mCanHaveCharAlpha = new ArrayList<String>();
		// 'a' .. 'z'
		for (char i = 97; i <= 122; i++) {
			mCanHaveCharAlpha.add(String.valueOf(i));
		}
	}

	/**
	 * Only the first call creates the instance, so the Context passed then is kept and any Context
	 * given later is ignored; synchronized so that two first calls cannot build two instances.
	 */
	public static synchronized AddressManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AddressManager(context);
		}
		return sInstance;
	}

	/**
	 * Builds an Address from the current row, so the cursor must already be positioned on a row
	 * and should contain each column named here, including "addresss" and "_id".
	 */
	private Address formatAddress(Cursor cursor) {
		Address address = new Address(cursor.getString(cursor
				.getColumnIndex("addresss")),
				cursor.getString(cursor
						.getColumnIndex("personal")),
				cursor.getString(cursor
						.getColumnIndex("host_mail")));
		address.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		address.setFrequency(cursor.getLong(cursor
				.getColumnIndex("frequency")));
		address.setFrequencyOut(cursor.getLong(cursor
				.getColumnIndex("frequency_out")));
		address.setNameFullChar(cursor.getString(cursor
				.getColumnIndex("name_full_char")));
		return address;
	}

	/**
	 * Mirrors formatAddress for the writable columns. The _id is left out, so an insert gets a new
	 * id from the provider and an update never changes it.
	 */
	private ContentValues formatVauesFromAddress(Address address) {
		ContentValues values = new ContentValues();
		values.put("addresss", address.getAddress());
		values.put("personal", address.getPersonal());
		values.put("host_mail", address.getHostMail());
		values.put("frequency", address.getFrequency());
		values.put("frequency_out",
				address.getFrequencyOut());
		values.put("name_full_char",
				address.getNameFullChar());
		return values;
	}

	/**
	 * The firstName column is both the constructor argument and the first name, and the email
	 * column fills both email and address. The row's _id is not read here, so callers that need it
	 * set it afterwards, as queryChildAndGrandchildContactuser does from "o_id".
	 */
	public static ContactUserInfo formatUserInfo(Cursor cursor) {
		String username = cursor
				.getString(cursor
						.getColumnIndex("firstName"));
		ContactUserInfo user = new ContactUserInfo(username);

		user.setId(cursor.getString(cursor
				.getColumnIndex("id")));
		user.setUin(cursor.getString(cursor
				.getColumnIndex("uin")));
		user.setRm_userid(cursor.getString(cursor
				.getColumnIndex("rm_userid")));
		user.setSort_seq(cursor.getLong(cursor
				.getColumnIndex("sort_seq")));
		user.setFirstName(username);
		user.setSecondName(cursor
				.getString(cursor
						.getColumnIndex("secondName")));
		user.setNameFirstChar(cursor
				.getString(cursor
						.getColumnIndex("nameFirstChar")));
		user.setNameFullChar(cursor
				.getString(cursor
						.getColumnIndex("nameFullChar")));
		user.setEmail(cursor.getString(cursor
				.getColumnIndex("email")));
		user.setAddress(cursor.getString(cursor
				.getColumnIndex("email")));
		user.setTelephone(cursor.getString(cursor
				.getColumnIndex("telephone")));
		user.setPosition(cursor.getString(cursor
				.getColumnIndex("position")));
		user.setStatus_mail(cursor.getString(cursor
				.getColumnIndex("status_mail")));
		user.setStatus_disk(cursor.getString(cursor
				.getColumnIndex("status_disk")));
		user.setImagePath(cursor.getString(cursor
				.getColumnIndex("imagePath")));
		user.setDept_id(cursor.getString(cursor
				.getColumnIndex("dept_id")));
		user.setModify_seq(cursor.getLong(cursor
				.getColumnIndex("modify_seq")));
		user.setCreate_time(cursor.getString(cursor
				.getColumnIndex("create_time")));
		user.setModify_time(cursor.getString(cursor
				.getColumnIndex("modify_time")));
		user.setHostMail(cursor.getString(cursor
				.getColumnIndex("hostMail")));
		user.setFirstChar(cursor.getString(cursor
				.getColumnIndex("firstChar")));
		user.setCompanyId(cursor
				.getString(cursor
						.getColumnIndex("companyId")));
		return user;
	}

	/**
	 * Writes the user columns read by formatUserInfo except the address, which formatUserInfo
	 * takes from the email column on the way back.
	 */
	private ContentValues formatVauesFromUserInfo(ContactUserInfo user) {
		ContentValues values = new ContentValues();
		values.put("id", user.getId());
		values.put("uin", user.getUin());
		values.put("rm_userid",
				user.getRm_userid());
		values.put("sort_seq",
				user.getSort_seq());
		values.put("firstName",
				user.getFirstName());
		values.put("secondName",
				user.getSecondName());
		values.put("nameFirstChar",
				user.getNameFirstChar());
		values.put("nameFullChar",
				user.getNameFullChar());
		values.put("email", user.getEmail());
		values.put("telephone",
				user.getTelephone());
		values.put("position",
				user.getPosition());
		values.put("status_mail",
				user.getStatus_mail());
		values.put("status_disk",
				user.getStatus_disk());
		values.put("imagePath",
				user.getImagePath());
		values.put("dept_id", user.getDept_id());
		values.put("modify_seq",
				user.getModify_seq());
		values.put("create_time",
				user.getCreate_time());
		values.put("modify_time",
				user.getModify_time());
		values.put("hostMail",
				user.getHostMail());
		values.put("firstChar",
				user.getFirstChar());
		values.put("companyId",
				user.getCompanyId());
		return values;
	}

	/**
	 * Reads an organization row, including its integer _id. Each column named here is looked up by
	 * name, so the cursor is expected to carry all of them, either through
	 * ContactOrganization.PROJECTION or through the provider's default columns.
	 */
	public ContactOrganization formatOrganization(Cursor cursor) {
		ContactOrganization organization = new ContactOrganization();
		organization.set_id(cursor.getInt(cursor
				.getColumnIndex("_id")));
		organization.setId(cursor.getString(cursor
				.getColumnIndex("id")));
		organization
				.setParent_id(cursor.getString(cursor
						.getColumnIndex("parent_id")));
		organization.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		organization
				.setDefault_dept_flag(cursor.getString(cursor
						.getColumnIndex("default_dept_flag")));
		organization.setPopedom(cursor.getString(cursor
				.getColumnIndex("popedom")));
		organization
				.setLeader_id(cursor.getString(cursor
						.getColumnIndex("leader_id")));
		organization
				.setLeader_first_name(cursor
						.getString(cursor
								.getColumnIndex("leader_first_name")));
		organization
				.setLeader_second_name(cursor
						.getString(cursor
								.getColumnIndex("leader_second_name")));
		organization
				.setLeader_email(cursor.getString(cursor
						.getColumnIndex("leader_email")));
		organization
				.setNameFirstChar(cursor.getString(cursor
						.getColumnIndex("nameFirstChar")));
		organization
				.setNameFullChar(cursor.getString(cursor
						.getColumnIndex("nameFullChar")));
		organization
				.setLevel(cursor.getInt(cursor
						.getColumnIndex("level")));
		organization
				.setSort_seq(cursor.getInt(cursor
						.getColumnIndex("sort_seq")));
		organization
				.setPermission(cursor.getString(cursor
						.getColumnIndex("permission")));
		organization
				.setMail_group_id(cursor.getString(cursor
						.getColumnIndex("mail_group_id")));
		organization
				.setMail_group_name(cursor.getString(cursor
						.getColumnIndex("mail_group_name")));
		organization
				.setDept_address(cursor.getString(cursor
						.getColumnIndex("dept_address")));
		organization.setZip(cursor.getString(cursor
				.getColumnIndex("zip")));
		organization.setMemo(cursor.getString(cursor
				.getColumnIndex("memo")));
		organization
				.setDept_count(cursor.getInt(cursor
						.getColumnIndex("dept_count")));
		organization
				.setUser_count(cursor.getInt(cursor
						.getColumnIndex("user_count")));
		organization
				.setDept_address(cursor.getString(cursor
						.getColumnIndex("dept_address")));
		organization
				.setDept_address(cursor.getString(cursor
						.getColumnIndex("dept_address")));
		organization
				.setDept_address(cursor.getString(cursor
						.getColumnIndex("dept_address")));
		organization
				.setUserList(cursor.getString(cursor
						.getColumnIndex("userList")));
		organization
				.setHostMail(cursor.getString(cursor
						.getColumnIndex("hostMail")));
		organization
				.setFirstChar(cursor.getString(cursor
						.getColumnIndex("firstChar")));
		return organization;
	}

	/**
	 * Writes only part of an organization: corp_id, which formatOrganization does not read back,
	 * plus id, parent, name, level, order, counts, user list, host mail and name characters.
	 * Leader, permission, mail group, zip and memo fields are not stored by this path.
	 */
	private ContentValues formatVauesFromOrganization(
			ContactOrganization organization) {
		ContentValues values = new ContentValues();
		values.put("id",
				organization.getId());
		values.put("corp_id",
				organization.getCorp_id());
		values.put("parent_id",
				organization.getParent_id());
		values.put("name",
				organization.getName());
		values.put("level",
				organization.getLevel());
		values.put("sort_seq",
				organization.getSort_seq());
		values.put("dept_address",
				organization.getDept_address());
		values.put("dept_count",
				organization.getDept_count());
		values.put("user_count",
				organization.getUser_count());
		values.put("userList",
				organization.getUserList());
		values.put("hostMail",
				organization.getHostMail());
		values.put("firstChar",
				organization.getFirstChar());
		values.put("nameFirstChar",
				organization.getNameFirstChar());
		values.put("nameFullChar",
				organization.getNameFullChar());
		return values;
	}

	/**
	 * The path is base/hostMail/oId, or base/oId when hostMail is null. Only the first row is
	 * turned into an organization; the result is null when the cursor is null or empty.
	 */
	public ContactOrganization queryParentOrganizationName(String oId,
			String hostMail) {
		ContactOrganization org = null;
		Uri uri = AddressProvider.CONTENT_URI_PARENT_ORGANIZATION_NAME;
		if (hostMail != null) {
			uri = Uri.withAppendedPath(uri, hostMail);
		}
		uri = Uri.withAppendedPath(uri, oId);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				org = formatOrganization(cursor);
			}
			cursor.close();
		}
		return org;
	}
	
	/**
	 * Returns every stored address across all host mails. The most-sent are listed first, then the
	 * most used overall, then the rest by address; the list is empty when the provider returns no
	 * cursor.
	 */
	public ArrayList<Address> queryAllAddresses() {
		ArrayList<Address> booklist = new ArrayList<Address>();
		Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION, null, null, "frequency_out DESC , frequency DESC , addresss ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Address address = formatAddress(cursor);
				booklist.add(address);
			}
			cursor.close();
		}
		return booklist;
	}
	/**
	 * Merges the organizations and users under organizationId into one list, organizations first,
	 * then sorts it by organization id. The sort is stable, so for an equal id the organizations
	 * stay ahead of the users.
	 */
	public ArrayList<Contact> queryChildAndGrandchildContact(String hostMail,
			String organizationId) {
		ArrayList<Contact> userList = queryChildAndGrandchildContactuser(
				hostMail, organizationId);
		ArrayList<Contact> orgList = queryChildAndGrandchildOrganization(
				hostMail, organizationId);
		orgList.addAll(userList);
		sortContactAlphabetically(orgList);// 排序
		return orgList;
	}

	/**
	 * 对联系人按照组织ID排序
	 */
	private void sortContactAlphabetically(ArrayList<Contact> contacts) {
		// Insertion sort on the numeric organization id, done in place on the caller's list. The
		// strict less-than stops at equal ids, so equal items keep their order: ids [5a, 3, 5b]
		// become [3, 5a, 5b].
		List<Contact> data = contacts;
		int size = data.size();
		Contact temp;
		Contact tempinfo;
		for (int i = 1; i < size; i++) {
			int j = i;
			temp = data.get(i);
			while (j > 0
					&& temp.getOrganizationId() < data.get(j - 1)
							.getOrganizationId()) {
				tempinfo = data.get(j - 1);
				data.set(j, tempinfo);
				j--;
			}
			data.set(j, temp);
		}
	}

	/**
	 * Returns users two levels below organizationId, with the path base/hostMail/organizationId or
	 * base/organizationId. Each user's _id is taken from the "o_id" column, since formatUserInfo
	 * leaves it unset.
	 */
	public ArrayList<Contact> queryChildAndGrandchildContactuser(
			String hostMail, String organizationId) {
		ArrayList<Contact> contactUserList = new ArrayList<Contact>();
		Uri uri = AddressProvider.CONTENT_URI_TWO_GENERATION_USER;
		if (hostMail != null) {
			uri = Uri.withAppendedPath(uri, hostMail);
		}
		uri = Uri.withAppendedPath(uri, organizationId);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactUserInfo user = formatUserInfo(cursor);
				user.set_id(cursor.getInt(cursor
						.getColumnIndex("o_id")));
				contactUserList.add(user);
			}
			cursor.close();
		}
		return contactUserList;
	}

	/**
	 * Organization counterpart of queryChildAndGrandchildContactuser, with the same URI layout;
	 * the rows go through formatOrganization unchanged.
	 */
	public ArrayList<Contact> queryChildAndGrandchildOrganization(
			String hostMail, String organizationId) {
		ArrayList<Contact> contactOrgList = new ArrayList<Contact>();
		Uri uri = AddressProvider.CONTENT_URI_TWO_GENERATION_ORGANIZATION;
		if (hostMail != null) {
			uri = Uri.withAppendedPath(uri, hostMail);
		}
		uri = Uri.withAppendedPath(uri, organizationId);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactOrganization user = formatOrganization(cursor);
				contactOrgList.add(user);
			}
			cursor.close();
		}
		return contactOrgList;
	}

	/**
	 * Builds a first-letter indexed user list from the address table for one host mail: the name
	 * comes from "personal" and the email from "addresss". host_mail goes through String.valueOf,
	 * so a null becomes the text "null" in the selection. firstCharList is an output: it is
	 * cleared and refilled with the distinct first characters in HashSet order, which is not
	 * sorted.
	 */
	public ArrayList<ContactUserInfo> queryAllCommonUserList(
			ArrayList<String> firstCharList, String host_mail) {
		ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
		HashSet<String> firstCharSet = new HashSet<String>();
		Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION, "host_mail = ? ", new String[] { String.valueOf(host_mail) }, "frequency_out DESC , frequency DESC , addresss ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactUserInfo user = new ContactUserInfo(
						cursor.getString(cursor
								.getColumnIndex("personal")));
				user.setEmail(cursor.getString(cursor
						.getColumnIndex("addresss")));
				user.setFirstName(cursor.getString(cursor
						.getColumnIndex("personal")));
				// Takes the lowercased first character of PinYin4JUtil's first letter for the
				// trimmed name and turns '-' into '#'. A first letter "K" gives "k", which is
				// kept; "-" gives "#", which is not in mCanHaveCharAlpha and so becomes "{".
				String firstchar = String.valueOf(PinYin4JUtil.getFirstLetter(
						user.getFirstName().trim()).toLowerCase().charAt(0))
						.replace("-", "#");
				if (firstchar != null && firstchar.equals("Address")) {
					firstchar = "0";
				} else {
					if (!mCanHaveCharAlpha.contains(firstchar)) {
						firstchar = "{";
					}
				}
				user.setFirstChar(firstchar);
				firstCharSet.add(user.getFirstChar());
				booklist.add(user);
			}
			cursor.close();
		}
		// Separators are appended after all users. The sort moves an item ahead of earlier items
		// with an equal first character, so a separator whose first character is s ends up before
		// the users of s.
		firstCharList.clear();
		Iterator<String> i = firstCharSet.iterator();
		while (i.hasNext()) {
			String s = i.next();
			booklist.add(ContactUserInfo.createSepratorForUI(s));
			firstCharList.add(s);
		}
		sortUserAlphabetically(booklist);
		return booklist;
	}

	/**
	 * Returns the direct children of the parent id within one host mail: highest sort_seq first,
	 * then id and name ascending. Null arguments become "null" through String.valueOf.
	 */
	public ArrayList<ContactOrganization> queryOrganizationByParentId(
			String id, String host_mail) {
		ArrayList<ContactOrganization> booklist = new ArrayList<ContactOrganization>();
		Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ORGANIZATION, ContactOrganization.PROJECTION, "parent_id= ? and hostMail = ? ", new String[] { String.valueOf(id), String.valueOf(host_mail) }, "sort_seq DESC, id ASC, name ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactOrganization organization = formatOrganization(cursor);
				booklist.add(organization);
			}
			cursor.close();
		}
		return booklist;
	}

	/**
	 * 对用户按照首字母排序
	 */
	private void sortUserAlphabetically(ArrayList<ContactUserInfo> list) {
		// Insertion sort by first character, ignoring case. The loop also shifts past equal keys
		// (<= 0), so each item lands ahead of earlier items with the same key and equal items come
		// out in reverse input order: [b1, a1, a2] becomes [a2, a1, b1]. "0" sorts before the
		// letters and "{" after 'z'. A null first character would throw in compareToIgnoreCase,
		// and the callers prevent this by turning null into "{".
		List<ContactUserInfo> data = list;
		int size = data.size();
		ContactUserInfo temp;
		ContactUserInfo tempinfo;
		for (int i = 1; i < size; i++) {
			int j = i;
			temp = data.get(i);
			while (j > 0
					&& temp.getFirstChar().compareToIgnoreCase(
							data.get(j - 1).getFirstChar()) <= 0) {
				tempinfo = data.get(j - 1);
				data.set(j, tempinfo);
				j--;
			}
			data.set(j, temp);
		}
	}

	/**
	 * A null queryString counts as empty. The query is encoded with Uri.encode and appended as the
	 * last path segment, after the optional hostMail. The returned list and firstCharList are
	 * first filled by the blocking query below, before the method returns.
	 */
	public ArrayList<ContactUserInfo> queryAllUserListForSelect(String hostMail, String queryString,
			final ArrayList<String> firstCharList) {
		final ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
		final HashSet<String> firstCharSet = new HashSet<String>();
		firstCharList.clear();
		if (queryString == null) {
			queryString = "";
		}
		Uri uri = AddressProvider.CONTENT_URI_USER_FILTER;
		if (hostMail != null) {
			uri = Uri.withAppendedPath(uri, hostMail);
		}
		String efilter = Uri.encode(queryString);
		uri = Uri.withAppendedPath(uri, efilter);

		// AsyncQueryHandler is a Handler, so it needs a Looper on the calling thread. Its callback
		// runs later on that thread. It refills the same booklist and firstCharList and
		// re-sorts them, after this method has already returned them.
		AsyncQueryHandler mQueryHandler = new AsyncQueryHandler(mContext
				.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				if (cursor != null) {
					booklist.clear();
					firstCharSet.clear();
					firstCharList.clear();
					while (cursor.moveToNext()) {
						ContactUserInfo user = new ContactUserInfo(
								cursor.getString(cursor
										.getColumnIndex("firstName")));
						user.setFirstName(cursor.getString(cursor
								.getColumnIndex("firstName")));
						user.setEmail(cursor.getString(cursor
								.getColumnIndex("email")));
						user.setId(cursor.getString(cursor.getColumnIndex("_id")));
						String firstchar = cursor
								.getString(cursor
										.getColumnIndex("firstChar"));
						if (firstchar != null && firstchar.equals("Address")) {
							firstchar = "0";
						} else {
							if (!mCanHaveCharAlpha.contains(firstchar)) {
								firstchar = "{";
							}
						}
						user.setFirstChar(firstchar);
						firstCharSet.add(user.getFirstChar());
						booklist.add(user);
					}
					cursor.close();
				}
				Iterator<String> i = firstCharSet.iterator();
				while (i.hasNext()) {
					String s = i.next();
					booklist.add(ContactUserInfo.createSepratorForUI(s));
					firstCharList.add(s);
				}
				sortUserAlphabetically(booklist);
			}
		};
		mQueryHandler.startQuery(0, null, uri, null, null, null, null);

		// A blocking query on the same URI, so the caller gets a filled list at once, whatever the
		// async callback does later.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactUserInfo user = new ContactUserInfo(
						cursor.getString(cursor
								.getColumnIndex("firstName")));
				user.setFirstName(cursor.getString(cursor
						.getColumnIndex("firstName")));
				user.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				user.setId(cursor.getString(cursor.getColumnIndex("_id")));
				String firstchar = cursor.getString(cursor
						.getColumnIndex("firstChar"));
				// Same first-character mapping as in the callback: the exact value "Address"
				// becomes "0", and null or anything outside a–z becomes "{".
				if (firstchar != null && firstchar.equals("Address")) {
					firstchar = "0";
				} else {
					if (!mCanHaveCharAlpha.contains(firstchar)) {
						firstchar = "{";
					}
				}
				user.setFirstChar(firstchar);
				firstCharSet.add(user.getFirstChar());
				booklist.add(user);
			}
			cursor.close();
		}
		Iterator<String> i = firstCharSet.iterator();
		while (i.hasNext()) {
			String s = i.next();
			booklist.add(ContactUserInfo.createSepratorForUI(s));
			firstCharList.add(s);
		}
		sortUserAlphabetically(booklist);

		return booklist;
	}

	/**
	 * Returns the users of one host mail, with each stored firstChar normalized: "Address" becomes
	 * "0", and null or anything outside a–z becomes "{". The provider orders by nameFullChar and
	 * then firstName, but the final sort by first character reverses that order within each
	 * letter.
	 */
	public ArrayList<ContactUserInfo> queryAllUserList(String hostMail,
			ArrayList<String> firstCharList) {
		ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
		HashSet<String> firstCharSet = new HashSet<String>();
		Cursor cursor = mContext.getContentResolver().query(
				AddressProvider.CONTENT_URI_USER,
				ContactUserInfo.PROJECTION,
				"hostMail = ? ", new String[] { String.valueOf(hostMail) },
				"nameFullChar ASC , firstName ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactUserInfo user = formatUserInfo(cursor);
				if (user.getFirstChar() != null
						&& user.getFirstChar().equals("Address")) {
					user.setFirstChar("0");
				} else {
					if (!mCanHaveCharAlpha.contains(user.getFirstChar())) {
						user.setFirstChar("{");
					}
				}
				firstCharSet.add(user.getFirstChar());
				booklist.add(user);
			}
			cursor.close();
		}
		firstCharList.clear();
		Iterator<String> i = firstCharSet.iterator();
		while (i.hasNext()) {
			String s = i.next();
			booklist.add(ContactUserInfo.createSepratorForUI(s));
			firstCharList.add(s);
		}
		sortUserAlphabetically(booklist);
		return booklist;
	}

	/**
	 * Reads the max_seq column of the first row from the max-seq URI for hostMail, with companyId
	 * as the selection. The result is 0 when there is no cursor or no row.
	 */
	public long queryMaxContactSeq(String hostMail, String cid) {
		long max_seq = 0L;
		Uri uri = Uri.withAppendedPath(
				AddressProvider.CONTENT_URI_USER_MAX_SEQ, hostMail);
		Cursor cursor = mContext.getContentResolver().query(
				uri,
				ContactUserInfo.PROJECTION,
				"companyId = ? ", new String[] { String.valueOf(cid) },
				"nameFullChar ASC , firstName ASC ");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				max_seq = cursor
						.getLong(cursor
								.getColumnIndex("max_seq"));
			}
			cursor.close();
		}
		return max_seq;
	}

	/**
	 * Groups every user of all host mails by the raw firstChar, with no normalization. A null
	 * firstChar becomes a null key, which HashMap allows. Each list keeps the provider's order by
	 * nameFullChar and then firstName.
	 */
	public HashMap<String, ArrayList<ContactUserInfo>> queryAllUserMap() {
		HashMap<String, ArrayList<ContactUserInfo>> data = new HashMap<String, ArrayList<ContactUserInfo>>();
		Cursor cursor = mContext.getContentResolver().query(
				AddressProvider.CONTENT_URI_USER,
				ContactUserInfo.PROJECTION,
				null,
				null,
				"nameFullChar ASC , firstName ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactUserInfo user = formatUserInfo(cursor);
				String firstchar = user.getFirstChar();
				ArrayList<ContactUserInfo> userList = data.get(firstchar);
				ArrayList<ContactUserInfo> subUserList = null;
				if (userList == null) {
					subUserList = new ArrayList<ContactUserInfo>();
				} else {
					subUserList = data.get(firstchar);
				}
				subUserList.add(user);
				data.put(firstchar, subUserList);
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * Returns the users of one department through the path relationship/host_mail/deptID, in name
	 * order.
	 */
	public ArrayList<ContactUserInfo> queryUserByDepartmentId(String host_mail,
			String deptID) {
		ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
		Uri uri = Uri
				.withAppendedPath(AddressProvider.CONTENT_URI_USER_RELATIONSHIP, host_mail);
		Uri uri2 = Uri.withAppendedPath(uri, deptID);

		Cursor cursor = mContext.getContentResolver().query(uri2, null, null,
				null, "nameFullChar ASC , firstName ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactUserInfo organization = formatUserInfo(cursor);
				booklist.add(organization);
			}
			cursor.close();
		}
		return booklist;
	}

	/**
	 * Matches on the address alone, across host mails; the value goes through
	 * StringUtils.FormatStringToDB and is placed inside quotes in the selection. When several rows
	 * match, the loop keeps the last one, which under this sort order has the lowest
	 * frequency_out. The result is null when email is null or nothing matches.
	 */
	public Address queryAddressByEmail(String email) {
		Address address = null;
		if (email != null) {
			Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION, "addresss='"+StringUtils.FormatStringToDB(email)+"'" , null, "frequency_out DESC , frequency DESC , addresss ASC ");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					address = formatAddress(cursor);
				}
				cursor.close();
			}
		}
		return address;
	}
	/**
	 * Same lookup, narrowed to one host_mail.
	 */
	public Address queryAddressByEmail(String email,String host_mail) {
		Address address = null;
		if (email != null) {
			Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION, "addresss='"+StringUtils.FormatStringToDB(email)+"' AND host_mail ='"+StringUtils.FormatStringToDB(host_mail)+"' " , null, "frequency_out DESC , frequency DESC , addresss ASC ");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					address = formatAddress(cursor);
				}
				cursor.close();
			}
		}
		return address;
	}

	/**
	 * Reads the max_frency column of the first row, or 0 when the cursor is null or empty.
	 * insertOrUpdateAddress adds 1 to this so that an address ranks first.
	 */
	public int getMaxFrequencyAddress() {
		int maxFrency = 0;
		Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_MAX_FRENCY, null, null, null, "frequency_out DESC , frequency DESC , addresss ASC ");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				maxFrency = cursor.getInt(cursor.getColumnIndex("max_frency"));
			}
			cursor.close();
		}
		return maxFrency;
	}
	/**
	 * Same pattern on the outgoing-frequency URI, which also returns its value in a column named
	 * max_frency.
	 */
	public int getMaxFrequencyAddressOut() {
		int maxFrencyOut = 0;
		Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_MAX_FRENCY_OUT, null, null, null, "frequency_out DESC , frequency DESC , addresss ASC ");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				maxFrencyOut = cursor.getInt(cursor.getColumnIndex("max_frency"));
			}
			cursor.close();
		}
		return maxFrencyOut;
	}

	/**
	 * True when any row has this address, in any host mail. Any exception from the query is
	 * swallowed and reported as false.
	 */
	public final boolean isAddressExist(Address address) {
		boolean result = false;
		if (address == null) {
			return result;
		}
		if (address != null) {
			try {
				String where = "addresss='"
						+ StringUtils.FormatStringToDB(address.getAddress())+"'";
				Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ADDRESS, null, where, null, "frequency_out DESC , frequency DESC , addresss ASC ");
				if (cursor != null) {
					result = cursor.moveToFirst();
					cursor.close();
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Matches id, corp_id and hostMail together. corp_id and hostMail go through String.valueOf,
	 * so a null is compared as the text "null".
	 */
	public final boolean isOrganizationExist(ContactOrganization organization) {
		boolean result = false;
		if (organization == null) {
			return result;
		}
		if (organization != null) {
			Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ORGANIZATION, null, "id = '"+StringUtils.FormatStringToDB(organization.getId())+"' and corp_id = ? and hostMail = ? ", new String[] { String.valueOf(organization.getCorp_id()), String.valueOf(organization.getHostMail()) }, null);
			if (cursor != null) {
				result = cursor.moveToFirst();
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * String form of the address check, without the exception catch of the Address version.
	 */
	public final boolean isAddressExist(String address) {
		boolean result = false;
		if (address == null) {
			return result;
		}
		if (address != null) {
			Cursor cursor = mContext.getContentResolver().query(AddressProvider.CONTENT_URI_ADDRESS, null, "addresss='"+StringUtils.FormatStringToDB(address)+"'", null, null);
			if (cursor != null) {
				result = cursor.moveToFirst();
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Inserts only when no row with this address exists in any host mail. It returns null in that
	 * case, or the provider's new row URI otherwise. Unlike insertOrUpdateAddress, it keeps the
	 * frequencies already set on the object.
	 */
	public final Uri insertAddress(Address address) {
		Uri result = null;
		if (address == null) {
			return result;
		}
		if (address != null) {
			if (!isAddressExist(address.getAddress())) {
				try {
					result = mContext.getContentResolver().insert(
							AddressProvider.CONTENT_URI_ADDRESS, formatVauesFromAddress(address));

				} catch (CursorIndexOutOfBoundsException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Inserts only when isOrganizationExist finds no row with the same id, corp_id and hostMail;
	 * otherwise it returns null.
	 */
	public final Uri insertOrganization(ContactOrganization organization) {
		Uri result = null;
		if (organization == null) {
			return result;
		}
		if (organization != null) {
			if (!isOrganizationExist(organization)) {
				try {
					result = mContext.getContentResolver().insert(
							AddressProvider.CONTENT_URI_ORGANIZATION,
							formatVauesFromOrganization(organization));

				} catch (CursorIndexOutOfBoundsException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Bulk inserts every user with no existence check made here, and returns the provider's count;
	 * the count is 0 for a null or empty list.
	 */
	public final int insertUser(ArrayList<ContactUserInfo> users) {
		int count = 0;
		if (users != null && users.size() != 0) {
			ContentValues[] values = new ContentValues[users.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = formatVauesFromUserInfo(users.get(i));
			}
			count = mContext.getContentResolver().bulkInsert(
					AddressProvider.CONTENT_URI_USER, values);
		}
		return count;
	}

	/**
	 * Builds one insert operation per organization and applies them as one batch on
	 * AddressProvider.AUTHORITY; withYieldAllowed lets the provider yield between operations.
	 * Unlike insertOrganization, there is no existence check. A RemoteException or
	 * OperationApplicationException is printed and gives 0; otherwise the count is the number of
	 * results.
	 */
	public final int insertOrganizations(
			ArrayList<ContactOrganization> organizations) {
		int count = 0;
		if (organizations != null && organizations.size() != 0) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues value;
			for (int i = 0; i < organizations.size(); i++) {
				value = formatVauesFromOrganization(organizations.get(i));
				ops.add(ContentProviderOperation
						.newInsert(AddressProvider.CONTENT_URI_ORGANIZATION)
						.withValues(value).withYieldAllowed(true).build());
			}
			ContentProviderResult[] result = null;
			try {
				result = mContext.getContentResolver().applyBatch(
						AddressProvider.AUTHORITY, ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			count = result == null ? 0 : result.length;
		}
		return count;
	}

	/**
	 * Inserts or bumps each address with the frequency update turned on. Per-item results are
	 * ignored and the method returns true on every path.
	 */
	public synchronized boolean insertOrUpdateAddresses(ArrayList<Address> data) {
		if (data != null) {
			for (Address address : data)
				insertOrUpdateAddress(address, true);
		}

		return true;
	}

	/**
	 * A null or empty address returns false. A new address is stored with frequency 1 and
	 * frequency_out 0, set on the caller's object. An existing one is reloaded by address and,
	 * when shouldUpdateFrency is true, given the current maximum frequency plus one: with a
	 * maximum of 7 it gets 8 and sorts first in frequency DESC. The caller's other fields are not
	 * written on update; the stored row keeps its values apart from the frequency and
	 * name_full_char.
	 */
	public synchronized boolean insertOrUpdateAddress(Address address,
			boolean shouldUpdateFrency) {
		boolean isOk = false;
		if (address == null || TextUtils.isEmpty(address.getAddress())) {
			isOk = false;
			return isOk;
		}
		if (!isAddressExist(address)) {
				Uri uri = null;
				try {
					address.setFrequency(1L);
					address.setFrequencyOut(0L);
					uri = mContext.getContentResolver().insert(AddressProvider.CONTENT_URI_ADDRESS, formatVauesFromAddress(address));
					if(uri!=null) {
						isOk = true;
					}
				} catch (Exception e) {
				}
		} else {
			Address dbAddress = queryAddressByEmail(address.getAddress());
			int maxFrequency = getMaxFrequencyAddress();
			if (shouldUpdateFrency) {
				dbAddress.setFrequency(maxFrequency + 1);
			}
			int count = updateAddress(dbAddress);
			if(count>0) {
				isOk = true;
			}
		}
		return isOk;
	}
	/**
	 * Convenience form that always bumps the frequency.
	 */
	public boolean insertOrUpdateAddress(Address address) {
		return insertOrUpdateAddress(address,true);
	}
	/**
	 * Outgoing counterpart. A new address starts with frequency 1 and frequency_out 1; an existing
	 * one gets the maximum frequency_out plus one and keeps its frequency.
	 */
	public synchronized boolean insertOrUpdateAddressOut(Address address) {
		boolean isOk = false;
		if (address == null || TextUtils.isEmpty(address.getAddress())) {
			isOk = false;
			return isOk;
		}
		if (!isAddressExist(address)) {
				Uri uri = null;
				try {
					address.setFrequency(1L);
					address.setFrequencyOut(1L);
					uri = mContext.getContentResolver().insert(AddressProvider.CONTENT_URI_ADDRESS, formatVauesFromAddress(address));
					if(uri!=null) {
						isOk = true;
					}
				} catch (Exception e) {
				}
		} else {
			Address dbAddress = queryAddressByEmail(address.getAddress());
			
			int maxFrequencyOut = getMaxFrequencyAddressOut();
			
			dbAddress.setFrequencyOut(maxFrequencyOut + 1);

			int count = updateAddress(dbAddress);
			if(count>0) {
				isOk = true;
			}
		}
		return isOk;
	}
	
	/**
	 * Recomputes name_full_char from the personal name with PinYin4JUtil, then overwrites every
	 * row whose address matches, in any host mail. It returns -1 when no such row exists or the
	 * update throws CursorIndexOutOfBoundsException, and the provider's count otherwise.
	 */
	private final synchronized int updateAddress(Address address) {

		address.setNameFullChar(PinYin4JUtil.getPinYin(address.getPersonal()));

		int updateCount = -1;
		if (address != null&&isAddressExist(address)) {
			try {
				updateCount = mContext.getContentResolver().update(AddressProvider.CONTENT_URI_ADDRESS, formatVauesFromAddress(address), "addresss='"+StringUtils.FormatStringToDB(address.getAddress())+"' ", null) ;
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}
		return updateCount;
	}
	/**
	 * Same update but matched on the numeric _id, leaving name_full_char as it is on the object.
	 */
	private final synchronized int updateAddressById(Address address) {

		int updateCount = -1;
		if (address != null) {
			try {
				updateCount = mContext.getContentResolver().update( AddressProvider.CONTENT_URI_ADDRESS, formatVauesFromAddress(address), "_id="+address.getId(), null) ;
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}
		return updateCount;
	}

	/**
	 * Stores a contact user's icon: the bitmap is encoded as PNG into the icon column of the row
	 * with this id, under CONTENT_HEAD_URI/ContactUser. PNG is lossless, so the quality of 100 has
	 * no effect. Returns the rows updated, or 0 when id or bitmap is null.
	 */
	public int updateIcon(Bitmap bitmap, String id) {
		int updateCount = 0;
		if (id != null && bitmap != null) {
			ContentResolver cr = mContext.getContentResolver();
			String uri_str = AddressProvider.CONTENT_HEAD_URI + File.separator + "ContactUser";
			Uri uri = Uri.parse(uri_str);

			ContentValues cv = new ContentValues();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			cv.put("icon",os.toByteArray());
			updateCount += cr.update(uri, cv, "id = ? ", new String[] { id });
		}
		return updateCount;
	}

	/**
	 * Deletes by address across all host mails and returns the provider's count.
	 */
	public final int deleteAddressByEmail(String address) {
		int count = -1;
		count = mContext.getContentResolver().delete(AddressProvider.CONTENT_URI_ADDRESS, "addresss='"+StringUtils.FormatStringToDB(address)+"'", null);
		return count;
	}

	/**
	 * Deletes every address row of every host mail.
	 */
	public final int clearAllAddress() {
		int count = -1;
		count = mContext.getContentResolver().delete(AddressProvider.CONTENT_URI_ADDRESS, null, null);
		return count;
	}
	/**
	 * The three overloads delete all organizations, those of one host mail, or those of one
	 * corp_id within a host mail.
	 */
	public void clearOrganization() {
		mContext.getContentResolver().delete(AddressProvider.CONTENT_URI_ORGANIZATION, null, null);
	}
	public int clearOrganization(String host_mail) {
		return mContext.getContentResolver().delete(AddressProvider.CONTENT_URI_ORGANIZATION, "hostMail = ? ", new String[] { String.valueOf(host_mail) });
	}
	
	public int clearOrganization(String corpid,String host_mail) {
		return mContext.getContentResolver().delete(AddressProvider.CONTENT_URI_ORGANIZATION, "corp_id = ? and hostMail = ? ", new String[] { String.valueOf(corpid), String.valueOf(host_mail) });
	}
	

	/**
	 * Sends one delete per id rather than one batch. A null list does nothing, and a null id is
	 * matched as the text "null".
	 */
	public void clearUser(ArrayList<String> ids) {
		if (ids != null) {
			for (String id : ids) {
				mContext.getContentResolver().delete(
						AddressProvider.CONTENT_URI_USER,
						"id = ?",
						new String[] { String.valueOf(id) });
			}
		}
	}

}
