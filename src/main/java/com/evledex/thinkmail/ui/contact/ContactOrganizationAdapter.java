/*
 * Backs a pinned-section list for one level of a company organization tree. initData reads the
 * child organizations and member users of that level from CompanyContactDBManager into userList as
 * one flat sequence: each String section header is followed by its items. loadMoreUserData then
 * appends further pages of users, starting at usersOffset. groupMap maps the section ids "0"
 * (organizations) and "1" (users) to header text in insertion order, and buildViewListData moves
 * the items of sections listed in hideGroupSet into hideUserList. getView renders headers,
 * organizations and users differently, and the user check boxes toggle entries in the shared
 * MailContactCache singleton.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.evledex.thinkmail.ui.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * String entries in userList are pinned header rows; every other entry is either a
 * ContactOrganization or a ContactUserInfo, and getView tells them apart by type.
 */
public class ContactOrganizationAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Set by refresh to the parentId whose children are listed, and only read back through
	 * getCurrentOrganizatinId.
	 */
	private String currentOrganizationId = "";// 当前公司组织Id
	private Context mContext;
	private Account mAccount;
	private String mHostMail;
	private LocalContactAdapter.SeleteStatusChangeListener listener;
	/**
	 * When true, user rows show check boxes, margins shift when Common.IS_HEAD is false, and
	 * initData may put a synthetic select-all user first.
	 */
	private boolean mIsForSelectUser = false; // 是否是公司选择时
	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener) {
		this.listener = listener;
	}
	/**
	 * Set to true by loadMoreUserData when a page comes back empty; initData does not reset it.
	 */
	private boolean isAllDataLoadfinish = false;
	/**
	 * Count of real users already loaded, used as the query offset for the next page; the
	 * synthetic select-all row is not counted.
	 */
	private int usersOffset = 0;// 加载用户的偏移量
	/**
	 * Shared selection store: getView reads it to set each user check box, and the check box
	 * listener adds or removes users in it.
	 */
	private MailContactCache cache = MailContactCache.getInstance();

	public ContactOrganizationAdapter(Context context, Account account, boolean isForSelectUser, String host) {
		mHostMail = host;
		mContext = context;
		mAccount = account;
		mIsForSelectUser = isForSelectUser;
		// mDatabaseManager is an instance field, so it is always null here and is always fetched
		// from AddressManager.
		if (mDatabaseManager == null) {
			mDatabaseManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		}
	}

	/**
	 * Records parentId as the current level and reloads at once, because initData reads the
	 * database directly on the calling thread.
	 */
	public void refresh(String corpId, String parentId, QueryDatabaseHandler mQueryDatabaseHandler) {
		currentOrganizationId = parentId;
		queryChildAndGrandchildContact(mHostMail, corpId, parentId, mQueryDatabaseHandler);
		notifyDataSetChanged();
	}

	public void queryChildAndGrandchildContact(String hostMail, final String corpId,
			final String organizationId, final QueryDatabaseHandler mQueryDatabaseHandler) {
		// 按组织结构查询公司联系人
		initData(hostMail, corpId, organizationId, mQueryDatabaseHandler);
	}
	
	/**
	 * 加载初始化数据
	 */
	public void initData(String hostMail, final String corpId,
			final String organizationId, final QueryDatabaseHandler mQueryDatabaseHandler) {
		// Clears all list and collapse state before reading, so a reload never mixes entries from
		// the previous level; usersOffset restarts at 0 to match the first page, which is read
		// below with offset 0.
		System.gc();
		usersOffset = 0;
		groupMap.clear();
		userList.clear();
		hideUserList.clear();
		hideGroupSet.clear();
		// 按组织结构查询公司联系人
		CompanyContactDBManager ccdm = new CompanyContactDBManager(mContext, mAccount);
		String organizationName = "";
		// The parent organization supplies the name passed to the user query and, when selecting
		// users, the department address for the synthetic entry.
		ContactOrganization parentOrg = ccdm.getOrganizationById(corpId, organizationId, hostMail);
		if (parentOrg != null) {
			organizationName = parentOrg.getName();
		}
		List<ContactOrganization> co = ccdm.getOrganizationsByParentId(corpId,
				organizationId, hostMail);
		List<ContactUserInfo> user = ccdm.getUserListByOid(corpId,
				organizationId, organizationName, hostMail,0);
		int tempOffset = 0;
		Log.e("ContactOrganizationAdapter", "[Begin get Data]" + co.size());
		Log.e("ContactOrganizationAdapter", "[user size]" + user.size());

		// Builds the organization section: the header string comes first, then the children, and
		// any child named 未分组 is moved to the end so it is listed last.
		if (co != null && co.size() > 0) {
			groupMap.put("0", "组织");
			// 将未分组置为末位
			ContactOrganization org = null;
			for (int i = 0; i < co.size(); i++) {
				if (co.get(i).getName().equals("未分组")) {
					org = co.get(i);
					co.remove(i);
				}
			}
			if (org != null)
				co.add(org);
			userList.add(groupMap.get("0"));
			userList.addAll(co);
		}
		// Only when selecting users, when the parent exists and has a department address, and when
		// LibCommon.isChongQingOAMailType() returns true, a user built from the parent
		// organization is put first in the member section; tempOffset keeps it out of usersOffset.
		if (mIsForSelectUser && parentOrg != null
				&& !TextUtils.isEmpty(parentOrg.getDept_address())
				&& LibCommon.isChongQingOAMailType()) {
			ContactUserInfo userinfo = formatSpecialUserFromOrganization(parentOrg);
			user.add(0, userinfo);
			tempOffset = 1;
		}
		if (user != null && user.size() > 0) {
			groupMap.put("1", "成员");
			userList.add(groupMap.get("1"));
			userList.addAll(user);
			// For example, with 20 users read plus the synthetic entry, user holds 21 items and
			// tempOffset is 1, so usersOffset becomes 20 and the next page starts after the real
			// users.
			usersOffset+=user.size()-tempOffset;
			Log.e("ContactOrganizationAdapter",
					"[companyid]" + user.get(0).getCompanyId());
		}
		// addAll has already copied these lists' contents into userList, so clearing them leaves
		// userList intact.
		co.clear();
		user.clear();
		Log.e("ContactOrganizationAdapter", "[End get Data]");
		notifyDataSetChanged();
		// The handler is called after notifyDataSetChanged, so it sees the new row count.
		if (mQueryDatabaseHandler != null) {
			mQueryDatabaseHandler.onQueryFinish();
		}

	}

	/**
	 * 从组织数据，伪装一个联系人数据
	 */
	private ContactUserInfo formatSpecialUserFromOrganization(
			ContactOrganization parentOrg) {
		// Both _id and id are -1, which getView uses to show this row as 全选 instead of a name.
		// Name, position and first name all take the organization name, and address and email take
		// its department address.
		ContactUserInfo userinfo = new ContactUserInfo(parentOrg.getName(),
				parentOrg.getDept_address());
		userinfo.set_id(-1);
		userinfo.setAddress(parentOrg.getDept_address());
		userinfo.setCompanyId(parentOrg.getCorp_id());
		userinfo.setDept_id(parentOrg.getId());
		userinfo.setEmail(parentOrg.getDept_address());
		userinfo.setId("-1");
		userinfo.setName(parentOrg.getName());
		userinfo.setPosition(parentOrg.getName());
		userinfo.setFirstName(parentOrg.getName());

		userinfo.setFirstChar(parentOrg.getFirstChar());
		userinfo.setNameFullChar(parentOrg.getNameFullChar());
		userinfo.setNameFirstChar(parentOrg.getNameFirstChar());
		return userinfo;
	}

	/**
	 * 加载更多用户数据
	 */
	public void loadMoreUserData(String corpId, String organizationId,
			final QueryDatabaseHandler mQueryDatabaseHandler) {
		// Delegates using the host address given to the constructor.
		loadMoreUserData(mHostMail, corpId, organizationId, mQueryDatabaseHandler);
	}
	
	/**
	 * 加载更多用户数据
	 */
	private void loadMoreUserData(String hostMail, String corpId, String organizationId,
			final QueryDatabaseHandler mQueryDatabaseHandler) {
		System.gc();
		// 按组织结构查询公司联系人
		CompanyContactDBManager ccdm = new CompanyContactDBManager(mContext, mAccount);
		String organizationName = "";
		ContactOrganization parentOrg = ccdm.getOrganizationById(corpId, organizationId, hostMail);
		if (parentOrg != null) {
			organizationName = parentOrg.getName();
		}
		// Captures the offset at call time; usersOffset itself only advances when the callback
		// receives a non-empty page.
		int offset = usersOffset;
		// Uses the callback form of getUserListByOid, so the rows are appended inside
		// onQueryComplete and not before this method returns.
		ccdm.getUserListByOid(corpId, organizationId,
				organizationName, hostMail, offset, new CompanyContactDBManager.AsynQueryHandlerCallback() {

					@Override
					public void onQueryComplete(List<ContactUserInfo> user) {
						Log.e("ContactOrganizationAdapter", "[user size]"
								+ user.size());

						// A non-empty page is appended to the end of userList, after the member
						// section, and advances usersOffset by its size; an empty page sets
						// isAllDataLoadfinish.
						if (user != null && user.size() > 0) {
							userList.addAll(user);
							usersOffset +=user.size();
							Log.e("ContactOrganizationAdapter",
									"[companyid]" + user.get(0).getCompanyId());
						}else{
							setAllDataLoadfinish(true);
						}

						user.clear();
						Log.e("ContactOrganizationAdapter", "[End get Data]");
						notifyDataSetChanged();
						if (mQueryDatabaseHandler != null) {
							mQueryDatabaseHandler.onQueryFinish();
						}
					}
				});

		
	}


	private AddressManager mDatabaseManager;

	/**
	 * 构建数据清单
	 */
	private void buildViewListData() {
		// Rebuilds userList from scratch. extraListData empties userList and hideUserList into
		// typed buckets. Then each groupMap section, in insertion order, gets its header back,
		// followed either by its items or, when its id is in hideGroupSet, by nothing, with the
		// items moved into hideUserList. Headers stay in the list for collapsed sections too.
		synchronized (userList) {
			HashMap<String, List<Object>> dataMap = extraListData();
			Iterator<Map.Entry<String, String>> it = groupMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String typeId = entry.getKey();
				String typevalue = entry.getValue();
				userList.add(typevalue);
				if (!hideGroupSet.contains(typeId)) {
					List<Object> users = dataMap.get(typeId);
					if (users != null) {
						userList.addAll(users);
					}
				} else {
					List<Object> users = dataMap.get(typeId);
					if (users != null) {
						hideUserList.addAll(users);
					}
				}
			}
			dataMap.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * 抽取数据，整理
	 */
	private HashMap<String, List<Object>> extraListData() {
		Log.e("tag", "userList" + userList.size());
		// Pools visible and hidden entries and splits them by type into the "0" organization and
		// "1" user buckets, visible entries before hidden ones. String headers match neither type
		// and are dropped here, and buildViewListData re-adds them from groupMap.
		List<Object> list = new ArrayList<Object>();
		list.addAll(userList);
		list.addAll(hideUserList);
		userList.clear();
		hideUserList.clear();
		HashMap<String, List<Object>> dataMap = new HashMap<String, List<Object>>();
		List<Object> organizations = new ArrayList<Object>();
		List<Object> userInfos = new ArrayList<Object>();
		for (int i = 0; i < list.size(); i++) {
			Object object = list.get(i);
			if (object instanceof ContactOrganization) {
				organizations.add(object);
			} else if (object instanceof ContactUserInfo) {
				userInfos.add(object);
			}
		}
		dataMap.put("0", organizations);
		dataMap.put("1", userInfos);
		return dataMap;
	}

	/**
	 * 切换构组是否显示
	 * 
	 * @param id
	 */
	public void switchGroupOpenState(String id) {
		// Ids not in hideGroupSet count as open, so the first toggle of a section collapses it.
		if (hideGroupSet.contains(id)) {
			openGroup(id);
		} else {
			closeGroup(id);
		}
	}

	/**
	 * 关闭组
	 * 
	 * @param id
	 */
	public void closeGroup(String id) {
		// The id must be in hideGroupSet before the rebuild, since buildViewListData consults that
		// set to decide where each section's items go.
		hideGroupSet.add(id);
		buildViewListData();
		notifyDataSetChanged();
	}

	/**
	 * 打开组
	 * 
	 * @param id
	 */
	public void openGroup(String id) {
		hideGroupSet.remove(id);
		buildViewListData();
		notifyDataSetChanged();
	}

	/**
	 * 当前用户群组是否打开
	 */
	public boolean isUserGroupOpen() {
		// Section "1" is the user section that initData sets up.
		return !hideGroupSet.contains("1");
	}

	/**
	 * 获取当前OrganizatinId
	 * 
	 * @return
	 */
	public String getCurrentOrganizatinId() {
		return currentOrganizationId;
	}

	/**
	 * Insertion order fixes section order: "0" organizations come before "1" users, as initData
	 * puts them.
	 */
	final LinkedHashMap<String, String> groupMap = new LinkedHashMap<String, String>();
	/**
	 * The flat visible sequence behind getCount, getItem and getView.
	 */
	ArrayList<Object> userList = new ArrayList<Object>();
	/**
	 * Items of collapsed sections, which buildViewListData restores when their section opens.
	 */
	ArrayList<Object> hideUserList = new ArrayList<Object>();
	/**
	 * 需要隐藏 的组名set
	 */
	final HashSet<String> hideGroupSet = new HashSet<String>();
	/**
	 * 被勾选 的组名set
	 */
	final HashSet<String> selectedGroupIdSet = new HashSet<String>();

	@Override
	public int getCount() {
		return userList != null ? userList.size() : 0;
	}

	// 判断被选中的index是否是header
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// getItemViewType gives type 1 to String header rows, so only headers pin.
		return viewType == 1;
	}

	// 设置两种不同的item布局
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem throws for out-of-range positions, and the catch treats those positions as
		// ordinary rows.
		int type = 0;
		try {
			Object de = getItem(position);
			if (de instanceof String) {
				type = 1;
			} else {
				type = 0;
			}
		} catch (Exception e) {
			type = 0;
		}

		return type;
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or a section
		// collapses.
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflates a fresh row unless the recycled view already carries a ViewHolder. Every branch
		// below resets visibility, colours and sizes, because a recycled row may have shown a
		// different kind of entry.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_organization_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) mView.findViewById(R.id.container);
			viewHolder.contentContainer = (RelativeLayout) mView.findViewById(R.id.contentContainer);
			viewHolder.mContact_icon = (RoundImageView) mView.findViewById(R.id.contact_icon);
			viewHolder.mOrgNameTextView = (TextView) mView.findViewById(R.id.org_name);
			viewHolder.mNameTextView = (TextView) mView.findViewById(R.id.email_name);
			viewHolder.mPositionTextView = (TextView) mView.findViewById(R.id.position);
			viewHolder.checkBox = (CheckBox) mView.findViewById(R.id.checkbox_head);
			viewHolder.tagImageView = (ImageView) mView.findViewById(R.id.tagImageView);
			mView.setTag(viewHolder);

			convertView = mView;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Object dataObject = userList.get(position);
		viewHolder.mOrgNameTextView.setTypeface(Typeface.DEFAULT);
		viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
		// Common.IS_HEAD picks the larger check box drawable here and, further down, decides
		// whether the round icon is shown.
		if(Common.IS_HEAD){
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		} else{
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}
		
		if (dataObject instanceof String) {// Group
			String title = (String) dataObject;
			viewHolder.mContact_icon.setVisibility(View.GONE);
			viewHolder.tagImageView.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.mPositionTextView.setVisibility(View.GONE);
			viewHolder.mOrgNameTextView.setVisibility(View.GONE);

			viewHolder.mNameTextView.setVisibility(View.VISIBLE);
			viewHolder.mNameTextView.setTextColor(Color.parseColor("#333333"));
			viewHolder.mNameTextView.setTextSize(14);
			viewHolder.mNameTextView.setText(title);
			viewHolder.mNameTextView.setGravity(Gravity.CENTER_VERTICAL);
			// Header rows get a 5 dp left margin on the name text and a 25 dp container height.
			setMarginsLeft(5f, viewHolder.mNameTextView);
			setContainerViewHeight(25, viewHolder);
			viewHolder.contentContainer.setBackgroundResource(R.color.activity_color);
		} else if (dataObject instanceof ContactOrganization) {

			try {
				final ContactOrganization organization = (ContactOrganization) dataObject;

				if(Common.IS_HEAD){
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
					viewHolder.mContact_icon.setImageResource(R.drawable.user_dept);
					if (mIsForSelectUser) {
						setMarginsLeft(0f, viewHolder.mOrgNameTextView);
					}
				}else{
					viewHolder.mContact_icon.setVisibility(View.GONE);
					if (mIsForSelectUser) {
						setMarginsLeft(40f, viewHolder.mOrgNameTextView);
					}
				}
				// Replaces any listener left over from a user row with one that does nothing; the
				// organization check box is hidden anyway.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				viewHolder.mOrgNameTextView.setVisibility(View.VISIBLE);
				viewHolder.mNameTextView.setVisibility(View.GONE);
				viewHolder.mOrgNameTextView.setTextColor(Color
						.parseColor("#333333"));
				viewHolder.mOrgNameTextView.setTextSize(17);
				viewHolder.mOrgNameTextView
						.setText(TextUtils.isEmpty(organization.getName()) ? ""
								: organization.getName());
				// Organization rows show a right arrow and no check box, at a 50 dp height.
				viewHolder.tagImageView.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.mPositionTextView.setText("");
				viewHolder.mPositionTextView.setVisibility(View.GONE);
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);

				viewHolder.checkBox.setChecked(false);

				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(50, viewHolder);

			} catch (Exception e) {
			}
		} else {
			try {
				final ContactUserInfo user = (ContactUserInfo) dataObject;

				if(Common.IS_HEAD){
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.mContact_icon.setVisibility(View.GONE);
					if (mIsForSelectUser) {
						setMarginsLeft(40f, viewHolder.mNameTextView);
					}
				}
				if (user != null) {
					String strEmail = "";
					if(user.getEmail()==null){
						strEmail = "";
					}else{
						strEmail = user.getEmail();
					}
					// The icon follows the email length. A multiple of 6 gives user1, other even
					// lengths give user2, and odd lengths give user3; for example, 12 characters
					// give user1, 14 give user2 and 13 give user3. An empty or missing email
					// leaves the recycled icon image as it was.
					if (strEmail != null && !strEmail.isEmpty()) {
						long number = strEmail.length();
						if (!strEmail.isEmpty() && number % 6 == 0) {
							viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user1);
						} else if (!strEmail.isEmpty() && number % 2 == 0) {
							viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user2);
						} else {
							viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user3);
						}
					}
					// The icon text is the first character of the first name; when the first name
					// is empty, the recycled text stays.
					if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
						viewHolder.mContact_icon.setText(user.getFirstName().substring(0, 1));
					}
				}
				// A click toggles the user in the shared MailContactCache, and a user with no
				// email gets an error toast instead. The list is refreshed in both cases so the
				// check mark follows the cache, and the listener is told of the change.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(TextUtils.isEmpty(user.getEmail())){
							UICommon
							.showShortToast(
									TipType.error,
									R.string.invalid_address, 0);
						}else{
							MailContactCache cache = MailContactCache.getInstance();
							if (cache.contains(user)) {
								cache.remove(user);
							} else {
								cache.add(user);
							}
						}
						
						notifyDataSetChanged();
						if (listener != null){
							listener.onSeleteStatusChangeListener();
						}
					}
				});
				viewHolder.mOrgNameTextView.setVisibility(View.GONE);
				viewHolder.mNameTextView.setVisibility(View.VISIBLE);
				// An _id of -1 marks the synthetic entry built by
				// formatSpecialUserFromOrganization, which is shown as 全选 in blue instead of a
				// name.
				if(user.get_id() == -1){
					viewHolder.mNameTextView.setTextColor(Color .parseColor("#0eb1ff"));
					viewHolder.mNameTextView.setTextSize(19);
					viewHolder.mNameTextView.setText("全选");
				}else{
					viewHolder.mNameTextView.setTextColor(Color .parseColor("#333333"));
					viewHolder.mNameTextView.setTextSize(17);
					viewHolder.mNameTextView.setText(	user.getFirstName() == null ? "" : user.getFirstName());
				}
				viewHolder.mPositionTextView.setVisibility(View.VISIBLE);
				viewHolder.tagImageView.setVisibility(View.GONE);

				if (mIsForSelectUser) {
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				// The email line is hidden when the email is empty, leaving only the name.
				viewHolder.mPositionTextView.setText((user.getEmail() == null ? ""
						: user.getEmail()));
				viewHolder.mPositionTextView
						.setVisibility(TextUtils.isEmpty(user.getEmail()) ? View.GONE
								: View.VISIBLE);
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				// The check state is read from the cache on every bind, so recycled rows show the
				// right state.
				viewHolder.checkBox.setChecked(cache.contains(user));

				viewHolder.tagImageView.setImageResource(R.drawable.ic_down);

				setContainerViewHeight(50, viewHolder);

			} catch (Exception e) {

			}
		}
		//设置左内边距
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 10),0, 0, 0);
		return convertView;
	}

	/**
	 * 创建联系人信息
	 * 
	 * @param pmEmail
	 *            邮箱地址
	 * @param pmSenderPersonal
	 *            联系人名称
	 * @param pmPhoneNum
	 *            联系人手机
	 */
	public void createContact(String pmEmail, String pmSenderPersonal,
			String pmPhoneNum) {
		// pmEmail must not be null, since toString() is called on it; it becomes a mailto URI for
		// the contacts show-or-create action.
		Uri contactUri = Uri.fromParts("mailto", pmEmail, null);
		Intent contactIntent = new Intent(
				"com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
		contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contactIntent.setData(contactUri);
		contactIntent.putExtra(
				"com.android.contacts.action.CREATE_DESCRIPTION",
				pmEmail.toString());
		// The name and phone extras are only added when they are given.
		if (pmSenderPersonal != null) {
			contactIntent.putExtra("name",
					pmSenderPersonal);
		}
		if (pmPhoneNum != null) {
			contactIntent.putExtra("phone",
					pmPhoneNum);
		}
		mContext.startActivity(contactIntent);
	}

	/**
	 * 设置容器高度
	 */
	private void setContainerViewHeight(final int height, ViewHolder viewHolder) {
		// Replaces the container's layout params with a fixed height in dp, converted to pixels by
		// UICommon.dip2px, at full width.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = UICommon.dip2px(mContext, height);
		viewHolder.container.setLayoutParams(lp);
		viewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 给View的左边增加一个外边距
	 */
	private void setMarginsLeft(final float leftMargins, View view) {
		// The cast requires the view to sit in a RelativeLayout; only the left margin changes, and
		// the other three are kept from the current params.
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.setMargins(UICommon.dip2px(mContext, leftMargins), lp.topMargin,
				lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private LinearLayout container;
		private RelativeLayout contentContainer;
		private RoundImageView mContact_icon;
		private TextView mOrgNameTextView;
		private TextView mNameTextView;
		private TextView mPositionTextView;
		private CheckBox checkBox;
		private ImageView tagImageView;
	}

	/**
	 * Callers can check this before calling loadMoreUserData again.
	 */
	public boolean isAllDataLoadfinish() {
		return isAllDataLoadfinish;
	}

	public void setAllDataLoadfinish(boolean isAllDataLoadfinish) {
		this.isAllDataLoadfinish = isAllDataLoadfinish;
	}

}
