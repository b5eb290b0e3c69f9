/*
 * Gives calendar code one shared entry point to contact data stored through ContactsDao. Each
 * method gets the DAO from DaoManagerFactory on every call and delegates to it. Batch writes skip
 * null or empty input, and list reads copy the DAO result into a new list so callers never receive
 * null.
 */
package cn.evledex.calendar.app;

import android.content.Context;
import android.database.Cursor;

import cn.evledex.calendar.database.dao.ContactsDao;
import cn.evledex.calendar.database.model.CContacts;
import cn.evledex.library.database.DaoManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程中联系人的操作类
 */
public class ContactsController {

	static final String TAG = "ContactsController";
	private static ContactsController INSTANCE;
	private final Context mContext;

	private ContactsController(Context context) {
		mContext = context;
	}

	/**
	 * 获取ContactsController对象
	 */
	public static ContactsController getInstance(Context context) {
		// Double-checked lazy creation; context arguments on later calls are ignored.
		if (INSTANCE == null) {
			synchronized (ContactsController.class) {
				if (INSTANCE == null) {
					INSTANCE = new ContactsController(context);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 批量将服务端取回的联系人数据插入数据库（插入）
	 * @param addrList   联系人集合
	 */
	public boolean batchInsertRemoteContactsList(Context context, List<CContacts> addrList) {
		// A null or empty list returns false without touching the database, the same value a
		// failed insert reports.
		if (addrList == null || addrList.isEmpty()) {return false;}
		ContactsDao helper = getContactsDao();
		boolean isSucc = helper.batchInsertRemoteContacts(addrList);
		return isSucc;
	}

	/**
	 * 根据联系人Id批量删除联系人（删除）
	 * @param seqNoList  删除的联系人的Id集合
	 */
	public boolean batchDeleteContactsByGid(List<String> seqNoList) {
		// With nothing to delete the method reports false.
		if (seqNoList == null || seqNoList.isEmpty()) {return false;}
		ContactsDao helper = getContactsDao();
		boolean isSucc = helper.batchDeleteContactsByGid(seqNoList);
		return isSucc;
	}

	/**
	 * 获取联系人最后修改时间
	 * @param uid 当前帐号
	 */
	public long getLastModifyTime(Context context, String uid) {
		ContactsDao helper = getContactsDao();
		return helper.getLastModifyTime(context, uid);
	}

	/**
	 * 通过关键字查询联系人游标对象
	 * @param uid   当前云邮箱
	 * @param constraint 搜索联系人的关键字（姓名或邮箱）
	 */
	public Cursor getContactsFilterCursor(Context context, String uid, String constraint) {
		ContactsDao helper = getContactsDao();
		return helper.getContactsFilterCursor(context, uid, constraint);
	}

	/**
	 * 获取本地联系人集合
	 */
	public List<CContacts> getLocalContactsList(String uid) {
		// Always returns a new list, empty when the DAO returns null or nothing.
		List<CContacts> addrList = new ArrayList<CContacts>();
		ContactsDao helper = getContactsDao();
		List<CContacts> tempList = helper.getLocalContactsList(uid);
		if (tempList != null && !tempList.isEmpty()) {
			addrList.addAll(tempList);
		}
		return addrList;
	}

	/**
	 * 通过当前帐号获取邮箱联系人集合
	 * @param uid	当前云帐号
	 */
	public List<CContacts> getMailContactsList(String uid) {
		// Uses the same copy pattern as getLocalContactsList, for contacts that come from mail.
		List<CContacts> addrList = new ArrayList<CContacts>();
		ContactsDao helper = getContactsDao();
		List<CContacts> tempList = helper.getMailContactsList(uid);
		if (tempList != null && !tempList.isEmpty()) {
			addrList.addAll(tempList);
		}
		return addrList;
	}

	/**
	 * 匹配邮件地址名称 从联系人中获取邮箱地址对应的姓名
	 * @param user 当前 邮箱用户
	 * @param mailAddr 邮箱地址
	 */
	public String getNameFromMailAddr(String user, String mailAddr) {
		ContactsDao helper = getContactsDao();
		String name = helper.getNameFromMailAddr(user, mailAddr);
		return name;
	}


	/**
	 * 获取联系人Helper类
	 */
	public ContactsDao getContactsDao() {
		// Looked up on every call instead of being cached in this class.
		ContactsDao helper = DaoManagerFactory.getDaoManager().getDataHelper(ContactsDao.class, CContacts.class);
		return helper;
	}
}
