/*
 * Shows personal contact groups as pinned header rows in a pinned-section list, each followed by
 * its member contacts, and lets the user select contacts singly or by whole group. A
 * content-provider query runs through an AsyncQueryHandler; its result is bucketed by group id
 * into dataMap, and the group beans go into allgroups. The no-group bucket "-1" is appended last.
 * buildViewListData then flattens these into userList, which is the row model that getCount,
 * getItem and getView read, skipping members of groups listed in hideGroupSet. Selection lives in
 * the shared MailContactCache singleton, and selectedGroupIdSet tracks which group names are
 * highlighted. Avatars are looked up first in a soft-reference memory cache, then in the database,
 * then over the network.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleTextImageView;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PersonalContactOrganizationAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private String currentOrganizationId = "";
	/**
	 * Group id to that group's member contacts. The key "-1" holds contacts without a group.
	 * Cleared and refilled on each query completion.
	 */
	final HashMap<String, ArrayList<Object>> dataMap = new HashMap<String, ArrayList<Object>>();
	/**
	 * Kept in step with allgroups. It is used to create only one group bean per distinct id while
	 * scanning the cursor, and to collapse every group in closeAllGroups.
	 */
	private List<String> allgroupIds = new ArrayList<String>();
	private List<ContactGroupInfoBean> allgroups = new ArrayList<ContactGroupInfoBean>();
	/**
	 * Ids of collapsed groups. It is not cleared when a query completes, so the collapsed state
	 * survives a refresh.
	 */
	final HashSet<String> hideGroupSet = new HashSet<String>();
	/**
	 * Flattened rows: each group bean followed by its members unless the group is collapsed. Every
	 * position the list asks for indexes into this list.
	 */
	ArrayList<Object> userList = new ArrayList<Object>();
	/**
	 * Groups whose name is drawn as selected. Group checkbox clicks add or remove a whole group;
	 * refreshSelectGroupIdByUser recomputes the set from individual selections.
	 */
	final HashSet<String> selectedGroupIdSet = new HashSet<String>();
	/**
	 * Values are soft references, so the VM may reclaim them under memory pressure. A hit on the
	 * key can therefore still yield null and fall back to the database lookup.
	 */
	public HashMap<String, SoftReference<Bitmap>> headIconsCache = new HashMap<String, SoftReference<Bitmap>>();// 保存头像路径和相应头像的map
	private final LayoutInflater mLayoutInflater;
	private ContactUserActivity mContext;
	private boolean mIsForSelectUser;
	private Account mAccount;
	private MailContactCache cache = MailContactCache.getInstance();
	private LocalContactAdapter.SeleteStatusChangeListener listener;
	private AddressManager mDatabaseManager;
	private String mHostMail;

	public PersonalContactOrganizationAdapter(Context context, Account mAccount, boolean isForSelectUser,
			String mHostMail) {
		this.mHostMail = mHostMail;
		// The context must be a ContactUserActivity, otherwise this cast throws
		// ClassCastException.
		mContext = (ContactUserActivity) context;
		this.mAccount = mAccount;
		mIsForSelectUser = isForSelectUser;
		mLayoutInflater = LayoutInflater.from(context);
		if (mDatabaseManager == null) {
			mDatabaseManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		}
	}

	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * notifyDataSetChanged here runs before the async query returns, so the list redraws with the
	 * old rows first. The new rows arrive later through onQueryComplete.
	 */
	public void refresh(String organizationId, QueryDatabaseHandler handler) {
		currentOrganizationId = organizationId;
		queryChildAndGrandchildContact(mHostMail, organizationId, handler);
		notifyDataSetChanged();
	}


	public void queryChildAndGrandchildContact(String hostAddress, String organizationId, QueryDatabaseHandler handler) {
		queryChildAndGrandchildContactuser(hostAddress, organizationId, handler);
	}

	/**
	 * 查询所有群组和群组下所有人员
	 */
	public void queryChildAndGrandchildContactuser(String mHostAddress, String organizationId,
			final QueryDatabaseHandler handler) {
		// With a host address the URI becomes the base content URI plus that address as an extra
		// path segment. With null the base URI is queried as is.
		Uri uri = AddressProvider.CONTENT_URI_PERSON_CONTACT_AND_ORGANIZATION;
		if (mHostAddress != null) {
			uri = Uri.withAppendedPath(uri, mHostAddress);
		}
		// AsyncQueryHandler calls onQueryComplete on the thread that created it, so the
		// collections below are rebuilt on that thread rather than on the query worker.
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				// All collections are emptied even when the cursor is null. In that case nothing
				// is rebuilt, the list is notified of the empty data, and handler.onQueryFinish is
				// not called.
				dataMap.clear();
				allgroupIds.clear();
				allgroups.clear();
				userList.clear();
				if (null != cursor) {
					// 遍历结果集
					ArrayList<Object> nogroupdata = new ArrayList<Object>();
					ContactGroupInfoBean nogroup = new ContactGroupInfoBean();
					// Each cursor row pairs a group with one contact. A row with an empty SerialId
					// adds no contact and only contributes its group, which is how empty groups
					// still get a header.
					while (cursor.moveToNext()) {
						String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
						String userId = cursor.getString(cursor.getColumnIndex("SerialId"));
						if (!TextUtils.isEmpty(userId)) {
							PersonalContactInfo user = PersonalContactDBManager.formatContactFromCursor(cursor);
							user.setgId(groupId);
							ArrayList<Object> dataList = dataMap.get(groupId);
							if (dataList == null) {
								dataList = new ArrayList<Object>();
							}
							// Contacts without a group are held apart so that their section can be
							// appended after every named group.
							if (!groupId.equals("-1")) {
								dataList.add(user);
								dataMap.put(groupId, dataList);
							} else {
								nogroupdata.add(user);
							}
						}
						ContactGroupInfoBean group = new ContactGroupInfoBean();
						// Only the first row seen for a group id creates its bean. The member
						// count shown comes from PersonalContactDBManager.getGroupCount, not from
						// the cursor.
						if (!allgroupIds.contains(groupId)) {
							String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
							cursor.getInt(cursor.getColumnIndex("CntNum"));
							PersonalContactDBManager pMgr = new PersonalContactDBManager(mContext, mAccount);
							int groupnum = pMgr.getGroupCount(groupId, mHostMail);
							group.setGd(groupId);
							group.setGn(groupName);
							group.setCn(groupnum);
							if (!groupId.equals("-1")) {
								allgroups.add(group);
								allgroupIds.add(groupId);
							} else {
								nogroup = group;
							}
						}
					}
					// The no-group header is appended even when no row had group id "-1". In that
					// case it is the default-constructed bean from before the loop, with an empty
					// member list.
					allgroups.add(nogroup);
					allgroupIds.add(nogroup.getGd());
					dataMap.put("-1", nogroupdata);
					cursor.close();
					// The rows are flattened before notifying, so the list sees the new data in
					// the same pass.
					buildViewListData();
					notifyDataSetChanged();
					if (null != handler) {
						handler.onQueryFinish();
					}
				} else {
					notifyDataSetChanged();
				}
			}
		};
		queryHandler.startQuery(0, null, uri, null, null, null, null);
	}

	/**
	 * Example: groups A (2 members), B (1) and no-group (3), with B collapsed, give 7 rows: A, a1,
	 * a2, B, the no-group header, n1, n2, n3 minus none of B's, that is header rows for all three
	 * groups and members for A and no-group only.
	 */
	private void buildViewListData() {
		synchronized (userList) {
			userList.clear();
			for (int k = 0; k < allgroups.size(); k++) {
				ContactGroupInfoBean dataObj = allgroups.get(k);
				String groupId = dataObj.getGd();
				userList.add(dataObj);
				if (!hideGroupSet.contains(groupId)) {
					ArrayList<Object> allusers = dataMap.get(groupId);
					if (null != allusers) {
						userList.addAll(allusers);
					}
				}
			}
		}
	}

	public void switchGroupOpenState(String gid) {
		if (hideGroupSet.contains(gid)) {
			openGroup(gid);
		} else {
			closeGroup(gid);
		}
	}

	/**
	 * Each closeGroup call rebuilds the rows and notifies the list, so n groups cost n rebuilds.
	 */
	public void closeAllGroups() {
		for (int i = 0; i < allgroupIds.size(); i++) {
			String groupid = allgroupIds.get(i);
			if (null != groupid) {
				closeGroup(groupid);
			}
		}
	}

	public void closeGroup(String gid) {
		hideGroupSet.add(gid);
		buildViewListData();
		notifyDataSetChanged();
	}

	public void openGroup(String gid) {
		hideGroupSet.remove(gid);
		buildViewListData();
		notifyDataSetChanged();
	}

	public String getCurrentOrganizatinId() {
		return currentOrganizationId;
	}

	@Override
	public int getCount() {
		return null != userList ? userList.size() : 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only group header rows (view type 1) stick to the top while scrolling.
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		try {
			// If the lookup throws, for example because the position is out of range, the row is
			// treated as a contact row.
			return getItem(position) instanceof ContactGroupInfoBean ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across collapse, expand or re-query.
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view whose tag is not a ViewHolder is inflated afresh instead of reused.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mLayoutInflater.inflate(R.layout.contact_organization_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.container = ((LinearLayout) convertView.findViewById(R.id.container));
			viewHolder.contentContainer = ((RelativeLayout) convertView.findViewById(R.id.contentContainer));
			viewHolder.mContact_icon = ((CircleTextImageView) convertView.findViewById(R.id.contact_icon));
			viewHolder.mGroupNameTextView = ((TextView) convertView.findViewById(R.id.org_name));
			viewHolder.mNameTextView = ((TextView) convertView.findViewById(R.id.email_name));
			viewHolder.mPositionTextView = ((TextView) convertView.findViewById(R.id.position));
			viewHolder.divide = convertView.findViewById(R.id.divide);
			viewHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkbox_head));
			viewHolder.tagImageView = (ImageView) convertView.findViewById(R.id.tagImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Object dataObject = userList.get(position);
		// Tags the icon view with the image path it is now bound to, or null for a group row. The
		// async image callbacks compare against this tag so that a recycled view is not given
		// another contact's avatar.
		viewHolder.mContact_icon.setTag(R.id.contact_icon, dataObject instanceof PersonalContactInfo ? ((PersonalContactInfo) dataObject).getB8() : null);
		viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
		// Default checkbox drawable for the current skin. Both row branches set it again.
		if(Common.IS_HEAD){
			viewHolder.checkBox.setButtonDrawable(Common
					.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		} else {
			viewHolder.checkBox.setButtonDrawable(Common
					.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}
		if (dataObject instanceof ContactGroupInfoBean) {
			try {
				final ContactGroupInfoBean organization = (ContactGroupInfoBean) dataObject;
				if(Common.IS_HEAD){
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
					viewHolder.mContact_icon.setImageResource(R.drawable.user_dept);
					viewHolder.checkBox.setButtonDrawable(Common
							.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
					if(mIsForSelectUser){
						// Shifts the group name's left margin when the checkbox is shown: 0 dp
						// beside the group icon, 40 dp when the icon is hidden.
						setMarginsLeft(0,viewHolder.mGroupNameTextView);
					}
				}else{
					viewHolder.mContact_icon.setVisibility(View.GONE);
					viewHolder.checkBox.setButtonDrawable(Common
							.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
					if(mIsForSelectUser){
						setMarginsLeft(40,viewHolder.mGroupNameTextView);
					}
				}
				viewHolder.mGroupNameTextView.setText(organization == null ? "" : organization.getGn());
				viewHolder.mGroupNameTextView.setTextSize(17);
				viewHolder.mNameTextView.setVisibility(View.GONE);
				viewHolder.mPositionTextView.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.tagImageView.setVisibility(View.VISIBLE);
				setContainerViewHeight(50, viewHolder);
				viewHolder.contentContainer.setBackgroundResource(R.color.activity_color);
				// A right arrow marks a collapsed group and a down arrow an expanded one.
				if (hideGroupSet.contains(organization.getGd())) {
					viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				} else {
					viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				}
				// If every member is already selected, the click deselects them all. Otherwise
				// already-selected members are removed first and then the whole list is added.
				// Example: 3 members with 1 selected, so 1 is removed and 3 are added, leaving
				// each member in the cache once.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MailContactCache cache = MailContactCache.getInstance();
						ArrayList<Object> li = dataMap.get(organization.getGd());
						if (li != null && cache.containsAll(li)) {
							cache.removeAll(li);
							selectedGroupIdSet.remove(organization.getGd());
						} else if (li != null) {
							for (int i = 0; i < li.size(); i++) {
								if (cache.contains(li.get(i))) {
									cache.remove(li.get(i));
								}
							}
							cache.addAll((ArrayList) li);
							selectedGroupIdSet.add(organization.getGd());
						}
						notifyDataSetChanged();
						if (null != listener) {
							listener.onSeleteStatusChangeListener();
						}
					}
				});
				viewHolder.tagImageView.setVisibility(View.VISIBLE);
				// The box is checked only when the cache holds every member. The name highlight
				// comes from selectedGroupIdSet, so a partly selected group can have a highlighted
				// name and an unchecked box.
				if (mIsForSelectUser) {
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					ArrayList<Object> li = dataMap.get(organization.getGd());
					if (li != null && MailContactCache.getInstance().containsAll(li)) {
						viewHolder.checkBox.setChecked(true);
					} else {
						viewHolder.checkBox.setChecked(false);
					}

					if (selectedGroupIdSet.contains(organization.getGd())) {
						viewHolder.mGroupNameTextView.setSelected(true);
					} else {
						viewHolder.mGroupNameTextView.setSelected(false);
					}
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.mGroupNameTextView.setSelected(false);
				}
				viewHolder.divide.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		} else {
			try {
				final PersonalContactInfo user = (PersonalContactInfo) dataObject;
				if(Common.IS_HEAD){
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mContact_icon.setVisibility(View.GONE);
					if(mIsForSelectUser){
						setMarginsLeft(40,viewHolder.mNameTextView);
					}
				}
				// Avatar lookup order: the soft-reference cache by image path, then the database
				// by email, then a network request. Contacts without an image path get a generated
				// placeholder instead.
				if(user != null){
					final String imagepath = user.getB8();
					String strEmail = user.getY() == null ? "" : user.getY();
					if (imagepath != null && !imagepath.equalsIgnoreCase("")) {
						Bitmap bitmap = null;
						if (null != headIconsCache.get(imagepath)) {
							bitmap = headIconsCache.get(imagepath).get();
						}
						if (bitmap != null) {
							viewHolder.mContact_icon.setImageBitmap(bitmap);
							viewHolder.mContact_icon.setText("");
						}else {
							PersonalContactDBManager pMgr = new PersonalContactDBManager(mContext, mAccount);
							// The database lookup is keyed by the contact's email together with
							// the account's email.
							Bitmap res = pMgr.getContactIconByEmail(strEmail, mAccount.getEmail());
							if (res == null) {
								//如果数据库中没有保存头像，就在线获取头像
								try {
									//线程开始请求头像
									final CircleTextImageView photo1 = viewHolder.mContact_icon;
									final String iconSerialId = user.getSd();
									// The request is queued from a new thread. On success the
									// bitmap is shown on the captured view if it is still bound
									// to this image path, stored through
									// updateIcon under the contact's id, and cached under
									// imagepath so later binds skip the database and network. The
									// image is requested at 90 dp square.
									new Thread(new Runnable() {

										@Override
										public void run() {
											VolleyConnectManager.addRequest(new ImageRequest("http://" + LibCommon.getServerHost("images.example") + user.getB8(), 
													new Response.Listener<Bitmap>() {
												@Override
												public void onResponse(Bitmap response) {
													if (imagepath.equals(photo1.getTag(R.id.contact_icon))) {
														photo1.setImageBitmap(response);
														photo1.setText("");
													}
													PersonalContactDBManager pMgr = new PersonalContactDBManager(mContext, mAccount);
													pMgr.updateIcon(response, iconSerialId);
													Log.e("PersonalContactOrganizationAdapter", "[imagepath]" + imagepath);
													//把获取到的头像加到已下载的集合中
													PersonalContactOrganizationAdapter.this.headIconsCache.put(imagepath, new SoftReference<Bitmap>(response));
												}
											}, UICommon.dip2px(mContext, 90), UICommon.dip2px(mContext, 90), null, new Response.CommonListener() {

												@Override
												public void onErrorResponse(VolleyError error) {
													if (imagepath.equals(photo1.getTag(R.id.contact_icon))) {
														photo1.setImageResource(R.drawable.ic_man);
													}
												}

												@Override
												public void onProccessResponse(int size) {

												}

												@Override
												public void onProccessPost(int totalSize, int size) {

												}
											}));
										}
									}).start();
								} catch (Exception e) {
								}
							} else {
								viewHolder.mContact_icon.setImageBitmap(res);
								viewHolder.mContact_icon.setText("");
								// Caches the database result so later binds of this path skip the
								// database.
								headIconsCache.put(imagepath, new SoftReference<Bitmap>(res));
							}

						}
					}else {
						if(strEmail != null && !strEmail.isEmpty()){
							// The placeholder is chosen by email length. For example, length 12 is
							// divisible by 6 and gives user1, length 8 is even and gives user2,
							// and length 7 gives user3.
							long element_hashCode = strEmail.length();
							if(!strEmail.isEmpty() && element_hashCode % 6 ==0 ){
								viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user1);
							}else if(!strEmail.isEmpty() && element_hashCode % 2 ==0 ){
								viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user2);
							}else{
								viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user3);
							}
						}
						if(user.getC() !=null && !user.getC().isEmpty()){
							// The placeholder shows the first character of the display name.
							viewHolder.mContact_icon.setText(user.getC().substring(0, 1));
						}
					}
					if(!TextUtils.isEmpty(strEmail))
						UICommon.userIDsIcon(mContext, viewHolder.mContact_icon, strEmail);
				}


				// A contact with an empty email cannot be selected and only triggers an error
				// toast. Otherwise its selection is toggled and the group highlights are
				// recomputed.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(user.getY())) {
							UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
						} else {
							MailContactCache cache = MailContactCache.getInstance();
							if (cache.contains(user)) {
								cache.remove(user);
							} else {
								cache.add(user);
							}
							refreshSelectGroupIdByUser();
						}
						notifyDataSetChanged();
						if (null != listener) {
							listener.onSeleteStatusChangeListener();
						}
					}
				});
				viewHolder.mNameTextView.setTextColor(Color.parseColor("#333333"));
				viewHolder.mNameTextView.setTextSize(17);
				viewHolder.mNameTextView.setText(user.getC() == null ? "" : user.getC());
				viewHolder.mPositionTextView.setVisibility(View.VISIBLE);
				viewHolder.tagImageView.setVisibility(View.GONE);
				if (mIsForSelectUser) {
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				viewHolder.mPositionTextView.setText(user.getY() == null ? "" : user.getY());
				// The secondary line shows the email and is hidden when the email is empty.
				viewHolder.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getY()) ? View.GONE : View.VISIBLE);
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				// The checked state is read from the cache on every bind, so recycled views always
				// reflect the current selection.
				viewHolder.checkBox.setChecked(cache.contains(user));
				viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				setContainerViewHeight(50, viewHolder);
			} catch (Exception e) {
			}
		}
		// Every row, group or contact, gets a 10 dp left padding.
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 10), 0, 0, 0);
		return convertView;
	}

	/**
	 * A group is highlighted as soon as at least one of its members is selected, and unhighlighted
	 * when none are.
	 */
	public void refreshSelectGroupIdByUser() {
		MailContactCache cache = MailContactCache.getInstance();
		for (int i = 0; i < allgroups.size(); i++) {
			ContactGroupInfoBean dataObject = allgroups.get(i);
			String groupId = dataObject.getGd();
			ArrayList<Object> users = dataMap.get(groupId);
			boolean isExist = false;
			if (users != null) {
				for (Object object : users) {
					if (cache.contains(object)) {
						isExist = true;
						break;
					}
				}
			}
			if (isExist) {
				selectedGroupIdSet.add(groupId);
			} else {
				selectedGroupIdSet.remove(groupId);
			}
		}
		notifyDataSetChanged();
	}

	// 创建邮件联系人
	public void createContact(String email, String personalName, String phoneNum) {
		// 创建收件人邮件
		Uri uri_email = Uri.fromParts("mailto", email, null);
		// Opens the contacts app's show-or-create screen for a mailto URI of the address. The name
		// and phone extras are added only when they are non-null. FLAG_ACTIVITY_NEW_TASK is set on
		// the intent.
		Intent newAddContctIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
		newAddContctIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newAddContctIntent.setData(uri_email);
		newAddContctIntent.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", email.toString());
		if (personalName != null) {
			newAddContctIntent.putExtra("name", personalName);
		}
		if (phoneNum != null) {
			newAddContctIntent.putExtra("phone", phoneNum);
		}
		mContext.startActivity(newAddContctIntent);
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		private CircleTextImageView mContact_icon;
		private TextView mGroupNameTextView;
		private TextView mNameTextView;
		private TextView mPositionTextView;
		private View divide;
		private CheckBox checkBox;
		private LinearLayout container;
		private RelativeLayout contentContainer;
		private ImageView tagImageView;
	}

	/**
	 * Replaces the container's layout params with full width and a fixed height, converting the
	 * given dp to pixels; for example 50 dp becomes dip2px(50).
	 */
	private void setContainerViewHeight(int height, ViewHolder viewHolder){
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		lp.width=AbsListView.LayoutParams.MATCH_PARENT;
		lp.height=(UICommon.dip2px(mContext, height));
		viewHolder.container.setLayoutParams(lp);
		viewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * The view's current params must be RelativeLayout.LayoutParams. Only the left margin is
	 * replaced, and the top, right and bottom margins are kept.
	 */
	private void setMarginsLeft(float leftMargins,View view){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		lp.setMargins(UICommon.dip2px(mContext,leftMargins), lp.topMargin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}
}
