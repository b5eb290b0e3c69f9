/*
 * Backs a pinned-section list of personal contacts sorted into contact groups, in which group
 * header rows expand or collapse and contacts can be picked into the MailContactCache selection.
 * Data comes either from an AsyncTask that queries AddressProvider and copies its results into
 * dataMap, allgroups and allgroupIds on the main thread, or straight from handleUserAndGroup. In
 * both cases buildViewListData then flattens each group and its visible members into userList,
 * which getCount, getItem and getView read. hideGroupSet and selectedGroupIdSet hold the collapse
 * and selection state. Each row's more button opens a PopupWindow menu whose actions go to
 * ContactPersonFragment.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleTextImageView;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Group header rows have view type 1 and are pinned by PinnedSectionListView; contact rows have
 * type 0.
 */
public class ContactPersonalAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
	
	private final static String TAG = ContactPersonalAdapter.class.getSimpleName();
	/**
	 * Mailbox that refresh appends to the provider URI and that is used when counting group
	 * members; when it is null, the base URI is queried.
	 */
	private String mHostMail;
	/**
	 * Notified after each checkbox click in the list, so the host screen can update its own
	 * selection display.
	 */
	private LocalContactAdapter.SeleteStatusChangeListener listener;
	private Context mContext;
	private Account mAccount;
	/**
	 * Receives menu actions; each call through it is guarded by a null check, so those menu
	 * actions do nothing until it is set.
	 */
	private ContactPersonFragment contactPersonFragment;
	/**
	 * Holds the id given to the latest refresh call, which getCurrentOrganizatinId returns.
	 */
	private String currentOrganizationId = "";
	/**
	 * Popup of the most recently opened menu; showPopupWindow replaces it and hiddenPopUpWindow
	 * only dismisses it.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * True on the pick-contacts screen, where checkboxes are shown and group avatars are hidden.
	 */
	private boolean mIsForSelectUser;
	/**
	 * Maps a group id to that group's contacts; the key "-1" holds ungrouped contacts. Member
	 * counts and group checkbox states are computed from these lists.
	 */
	final HashMap<String,ArrayList<Object>> dataMap = new HashMap<String,ArrayList<Object>>();
	/**
	 * Group ids in display order, kept in step with allgroups by both loaders; closeAllGroups
	 * collapses exactly these.
	 */
	private List<String> allgroupIds = new ArrayList<String>();
	private List<ContactGroupInfoBean> allgroups = new ArrayList<ContactGroupInfoBean>();
	/**
	 * Ids of collapsed groups. Reloads replace the group data but not this set, so a collapsed
	 * group stays collapsed across refreshes.
	 */
	final HashSet<String> hideGroupSet = new HashSet<String>();
	/**
	 * Flat rows shown by the list: each group bean followed by its contacts when the group is
	 * expanded. Only buildViewListData fills it; handleUserAndGroup also clears it.
	 */
	ArrayList<Object> userList = new ArrayList<Object>();
	/**
	 * Ids of groups that have at least one member in the selection cache, as recomputed by
	 * refreshSelectGroupIdByUser; getView highlights these group names.
	 */
	final HashSet<String> selectedGroupIdSet = new HashSet<String>();
	/**
	 * Decoded avatars keyed by image path. Soft references let the VM reclaim bitmaps under memory
	 * pressure, so a key that is present can still yield null.
	 */
	public HashMap<String, SoftReference<Bitmap>> headIconsCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Selection store read when contact checkboxes are bound; the click handlers fetch it again
	 * through getInstance.
	 */
	private MailContactCache cache = MailContactCache.getInstance();
	
	/**
	 * Only stores its arguments; no data is loaded until refresh or handleUserAndGroup runs.
	 */
	public ContactPersonalAdapter(Context context, Account account, boolean isForSelectUser, String hostmail) {
		this.mHostMail = hostmail;
		this.mContext = context;
		this.mAccount = account;
		this.mIsForSelectUser = isForSelectUser;
	}
	
	public void setContactPersonFragment(ContactPersonFragment contactPersonFragment) {
		this.contactPersonFragment = contactPersonFragment;
	}
	
	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Starts an asynchronous reload. The immediate notifyDataSetChanged only redraws the current
	 * rows; the new rows appear later, when the task's onPostExecute rebuilds them.
	 */
	public  void refresh(String id, QueryDatabaseHandler handler) {
		currentOrganizationId = id;
		queryUserAndGroup(this.mHostMail, id, handler);
		notifyDataSetChanged();
	}
	
	/**
	 * Builds the provider URI and runs the query in an AsyncTask. The handler, if one is given, is
	 * told only after the adapter has been updated.
	 */
	public void queryUserAndGroup(String hostMail, String id, final QueryDatabaseHandler handler){
		Uri uri;
			uri = AddressProvider.CONTENT_URI_PERSON_CONTACT_AND_ORGANIZATION;

		// Appends the mailbox as a path segment; without one, the base URI is queried as is.
		if(hostMail!=null) {
			uri = Uri.withAppendedPath(uri, hostMail);
		}
		AsyncTask<Uri, Void, Void> queryAsynTask = new AsyncTask<Uri, Void, Void>() {
			// These shadow the adapter's collections, so the background query fills its own copies.
			final HashMap<String,ArrayList<Object>> dataMap = new HashMap<String,ArrayList<Object>>();
			final List<String> allgroupIds = new ArrayList<String>();
			final List<ContactGroupInfoBean> allgroups = new ArrayList<ContactGroupInfoBean>();
			
			@Override
			protected Void doInBackground(Uri... paramVarArgs) {
				// Runs off the main thread and fills this task's own collections. onPostExecute
				// copies them into the adapter.
				Uri paramUri =  paramVarArgs[0];
				// Each row joins one group to at most one contact; a row with an empty SerialId
				// only describes a group.
				Cursor cursor = mContext.getContentResolver().query(paramUri, null, null, null, null);
				dataMap.clear();
				allgroupIds.clear();
				allgroups.clear();
				// Ungrouped contacts are gathered separately and stored under "-1" after the loop,
				// so that group always comes last.
				ArrayList<Object> nogroupdata = new ArrayList<Object>();
				ContactGroupInfoBean nogroup = new ContactGroupInfoBean();  //未分组
				if(cursor!=null && cursor.getCount()>0) {
					while(cursor.moveToNext()) {
						//User 
						String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
						String userId = cursor.getString(cursor.getColumnIndex("SerialId"));  //联系人 ID
						if(!TextUtils.isEmpty(userId)) {
							PersonalContactInfo user = PersonalContactDBManager.formatContactFromCursor(cursor);
							user.setgId(groupId);  //设置 分组 ID
							ArrayList<Object> dataList = dataMap.get(groupId);
							if(dataList==null) {
								dataList = new ArrayList<Object>();
							}
							//groupId.equals("-1") : 未分组ID  是 -1
							if(!groupId.equals("-1")){
								dataList.add(user);  //将联系人添加到对象的 ArrayList 中
								dataMap.put(groupId, dataList);

							}else{
								nogroupdata.add(user);
							}
						}
						
						//Group
						ContactGroupInfoBean group = new ContactGroupInfoBean();   //创建分组对象
						// A group is built only the first time its id is seen, which works because
						// ids other than "-1" are recorded in allgroupIds. "-1" is never recorded
						// there, so its bean is rebuilt on each ungrouped row and the last one is
						// kept.
						if(!allgroupIds.contains(groupId)){
							String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
							int groupPersonNum = cursor.getInt(cursor.getColumnIndex("CntNum"));
							PersonalContactDBManager personalContactDBManager =new  PersonalContactDBManager(mContext, mAccount);
							// The member count stored in the bean comes from a fresh database
							// count for this mailbox and replaces the cursor's CntNum value.
							groupPersonNum = personalContactDBManager.getGroupCount(groupId, mHostMail);
							group.setGd(groupId);
							group.setGn(groupName);
							group.setCn(groupPersonNum);
							if(!groupId.equals("-1")){
								allgroups.add(group);
								allgroupIds.add(groupId);
							}else{
								//未分组
								nogroup = group;
							}

						}
					}
					// The ungrouped entry is appended after all named groups even when no "-1" row
					// was seen; in that case it is the bean constructed before the loop, with only
					// the values its constructor gives.
					allgroups.add(nogroup);
					allgroupIds.add(nogroup.getGd());
					dataMap.put("-1", nogroupdata);

					cursor.close();
				}else if(cursor!=null && cursor.getCount() == 0) {
					cursor.close();
				}
				// The rows are rebuilt in onPostExecute on the main thread, even for a null or
				// empty cursor.
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Called on the main thread: the loaded data replaces the adapter's collections and
				// userList is rebuilt before the list is notified.
				ContactPersonalAdapter.this.dataMap.clear();
				ContactPersonalAdapter.this.dataMap.putAll(dataMap);
				ContactPersonalAdapter.this.allgroupIds.clear();
				ContactPersonalAdapter.this.allgroupIds.addAll(allgroupIds);
				ContactPersonalAdapter.this.allgroups.clear();
				ContactPersonalAdapter.this.allgroups.addAll(allgroups);
				// hideGroupSet is kept, so groups collapsed before the reload stay collapsed in
				// the rebuilt rows.
				buildViewListData();
				notifyDataSetChanged();
				// The handler is optional and is called only after the new rows have been
				// published.
				if(handler != null) {
					handler.onQueryFinish();
				}
			}
		};
		// On current Android versions, execute runs tasks one after another on a shared background
		// thread, so overlapping refreshes are applied in call order.
		queryAsynTask.execute(uri);
	}
	
	/**
	 * Loads data that has already been fetched, synchronously and without a provider query. Groups
	 * keep the order of the groups list and contacts are bucketed by their gId. A contact whose
	 * gId matches no group is kept in dataMap but never shown, because rows are built by walking
	 * allgroups.
	 */
	public void handleUserAndGroup(List<PersonalContactInfo> users, List<ContactGroupInfoBean> groups) {
		dataMap.clear();
		allgroupIds.clear();
		allgroups.clear();
		userList.clear();
		// With nothing to show, the cleared rows are published and the selection state is left
		// unchanged.
		if(users.size() == 0 && groups.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		allgroups.addAll(groups);
		for(ContactGroupInfoBean group : groups) {
			allgroupIds.add(group.getGd());
		}
		for(PersonalContactInfo user : users) {
			String groupId = user.getgId();
			ArrayList<Object> dataList = dataMap.get(groupId);
			if(dataList==null) {
				dataList = new ArrayList<Object>();
			}
			dataList.add(user);
			dataMap.put(groupId, dataList);
		}
		// After this load every group starts collapsed, so only header rows show;
		// refreshSelectGroupIdByUser then marks the groups that already have selected members.
		closeAllGroups();
		refreshSelectGroupIdByUser();
	}
	
	/**
	 * Example: group A with contacts a1 and a2, expanded, and group B with contact b1, listed in
	 * hideGroupSet, give userList [A, a1, a2, B]. getCount is then 4, and position 3 is B's pinned
	 * header.
	 */
	private void buildViewListData(){
		synchronized (userList) {
			userList.clear();
			for(int i=0;i< allgroups.size();i++){
				ContactGroupInfoBean group = allgroups.get(i);
				String groupId = group.getGd();
				
				userList.add(group);
				if(hideGroupSet.contains(groupId)){
					//Not display person
				}else{
					ArrayList<Object> users = dataMap.get(groupId);
					if(users!=null){
						userList.addAll(users);
					}
				}
			}
		}
	}

	/**
	 * Toggles one group between collapsed and expanded; both paths rebuild the rows and notify the
	 * list.
	 */
	public void switchGroupOpenState(String groupId){
		if(hideGroupSet.contains(groupId)){
			openGroup(groupId);
		}else{
			closeGroup(groupId);
		}
	}
	
	/**
	 * Adds ids to hideGroupSet without clearing it, so ids of groups that are no longer loaded
	 * stay in the set.
	 */
	public void closeAllGroups(){
		hideGroupSet.addAll(allgroupIds);
		buildViewListData();
		notifyDataSetChanged();
	}
	
	public void closeGroup(String groupId){
		hideGroupSet.add(groupId);
		buildViewListData();
		notifyDataSetChanged();
	}
	
	public void openGroup(String groupId){
		hideGroupSet.remove(groupId);
		buildViewListData();
		notifyDataSetChanged();
	}
	
	public String getCurrentOrganizatinId(){
		return currentOrganizationId; 
	}

	@Override
	public int getCount() {
		return userList!=null?userList.size():0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the 0 and 1 returned by getItemViewType; the list recycles rows
		// separately for each type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any failure, such as a position past the end of userList, falls back to the contact type
		// 0.
		int viewType = 0;
		try {
			Object itemObject = getItem(position); 
			if(itemObject instanceof ContactGroupInfoBean) {
				viewType = 1;
			}
		} catch (Exception e) {
		}
		return viewType;
	}

	@Override
	public Object getItem(int position) {
		
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever a group is opened or closed.
		return position;
	}

	@SuppressLint({ "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		// Only views inflated here carry a ViewHolder tag; any other view is replaced by a freshly
		// inflated one.
		if (convertView != null
				&& convertView.getTag() instanceof ViewHolder) {
			mViewHolder = (ViewHolder) convertView.getTag();

		} else {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_organization_list_item,
					parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
			mViewHolder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.contentContainer);
			mViewHolder.mContact_icon = (CircleTextImageView) convertView.findViewById(R.id.contact_icon);
			mViewHolder.mGroupNameTextView = (TextView) convertView.findViewById(R.id.org_name);
			mViewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.email_name);
			mViewHolder.mPositionTextView = (TextView) convertView.findViewById(R.id.position);
			mViewHolder.divide = convertView.findViewById(R.id.divide);
			mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_head);
			mViewHolder.tagImageView = (ImageView)convertView.findViewById(R.id.tagImageView);
			mViewHolder.moreImageView = (ImageView)convertView.findViewById(R.id.moreImageView);		
			mViewHolder.tvGroupPersonNum = (TextView) convertView.findViewById(R.id.tvGroupPersonNum);
			convertView.setTag(mViewHolder);
		}
		final Object dataObject = userList.get(position);
		// Clearing the avatar's tag makes any download started for this view's previous row fail
		// its tag check, so a late image cannot land on the wrong contact.
		mViewHolder.mContact_icon.setTag(R.id.contact_icon, null);
		mViewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
        if(Common.IS_HEAD){
        	mViewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check,R.drawable.btn_big_check_purple));
		}else{
			mViewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check,R.drawable.btn_check_purple));
		}
		if(dataObject instanceof ContactGroupInfoBean) {
			//group item
			mViewHolder.tvGroupPersonNum.setVisibility(View.VISIBLE);
			mViewHolder.mContact_icon.setBorderWidth(0);
			try {
				final ContactGroupInfoBean organization = (ContactGroupInfoBean) dataObject;
				//分组人数更新
				ArrayList<Object> userList = dataMap.get(organization.getGd());
				if(userList != null) {
					LogUtil.w("groupPersonNum="+userList.size());
					mViewHolder.tvGroupPersonNum.setText("" + userList.size());
				}else {
					mViewHolder.tvGroupPersonNum.setText("0");
				}
				if(Common.IS_HEAD){
					mViewHolder.mContact_icon.setVisibility(View.VISIBLE);
					mViewHolder.mContact_icon.setImageResource(R.drawable.user_dept);
					mViewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check,R.drawable.btn_big_check_purple));
					if (mIsForSelectUser) {
						//选择联系人界面隐藏分组中的头像
						mViewHolder.mContact_icon.setVisibility(View.INVISIBLE);
						setMarginsLeft(12, mViewHolder.mGroupNameTextView);
					} 
				}else{
					mViewHolder.mContact_icon.setVisibility(View.GONE);
					mViewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check,R.drawable.btn_check_purple));
					if (mIsForSelectUser) {
						//选择联系人界面隐藏分组中的头像
						mViewHolder.mContact_icon.setVisibility(View.INVISIBLE);
						setMarginsLeft(40, mViewHolder.mGroupNameTextView);
					}
				}
				
				mViewHolder.mGroupNameTextView.setText(organization == null ? "" : organization.getGn());
				mViewHolder.mGroupNameTextView.setTextSize(17);
				mViewHolder.mNameTextView.setVisibility(View.GONE);
				mViewHolder.mPositionTextView.setVisibility(View.GONE);
				mViewHolder.checkBox.setVisibility(View.VISIBLE);
				mViewHolder.tagImageView.setVisibility(View.VISIBLE);

				setContainerViewHeight(52, mViewHolder);
				mViewHolder.contentContainer.setBackgroundResource(R.color.white);
				if(hideGroupSet.contains(organization.getGd())){
					mViewHolder.tagImageView.setImageResource(R.drawable.contact_arrows_right_btn);
				}else{
					mViewHolder.tagImageView.setImageResource(R.drawable.contact_arrows_down_btn);
				}
				// The group menu offers four actions, or only new contact for the group named
				// "未分组". The switch positions match the order in which items are added to dataList
				// below.
				mViewHolder.moreImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							popupWindow = null;
							if (popupWindow != null && popupWindow.isShowing()) {
								hiddenPopUpWindow();
							} else {
								LayoutInflater inflater = (LayoutInflater) mContext
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View layout = inflater.inflate(
										R.layout.attachment_opt_dropdown_layout, null);

								final ListView attachementOptListView = (ListView) layout.findViewById(R.id.lv_attachment_opt_list);
								attachementOptListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent, View view,
													int position, long id) {

												// For that special group the menu holds a single
												// item, so any position means new contact.
												if(!"未分组".equals(organization.getGn())){
                                                    switch (position) {
                                                        case 0://重命名
                                                            LogUtil.i(TAG, "重命名");
                                                            hiddenPopUpWindow();
                                                            if(contactPersonFragment != null) {
                                                                contactPersonFragment.updateTeamInfo(organization.getGn(), organization.getGd());
                                                            }
                                                            break;
                                                        case 1://删除
                                                            LogUtil.i(TAG, "删除");
                                                            hiddenPopUpWindow();
                                                            if(contactPersonFragment != null) {
                                                                contactPersonFragment.deleteTeamInfo(organization.getGn(), organization.getGd());
                                                            }
                                                            break;
                                                        case 2://新建联系人
                                                            LogUtil.i(TAG, "新建联系人");
                                                            hiddenPopUpWindow();
                                                            if(contactPersonFragment!=null){
                                                            	contactPersonFragment.isMoreAddContact = true;
                                                                // The group id is parsed as an int, so it must be
                                                                // numeric text; the ungrouped id "-1" parses to -1.
                                                                contactPersonFragment.addContact(Integer.parseInt(organization.getGd()));
                                                            }
                                                            break;
                                                        case 3://发邮件
                                                            LogUtil.i(TAG, "发邮件");
                                                            hiddenPopUpWindow();
                                                            actionComposeEmail2Group(userList);
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                }else{
													LogUtil.i(TAG, "新建联系人");
													hiddenPopUpWindow();
													if(contactPersonFragment!=null){
														contactPersonFragment.isMoreAddContact = true;
														contactPersonFragment.addContact(Integer.parseInt(organization.getGd()));
													}

                                                }

												}

										});

								// The item order here sets the positions handled in onItemClick
								// above: rename 0, delete 1, new contact 2, send mail 3, or new
								// contact alone at 0 for the ungrouped entry.
								List<String> dataList = new ArrayList<String>();

                                if(!"未分组".equals(organization.getGn())){
                                    dataList.add("重命名");
                                    dataList.add("删除");
                                }
								dataList.add("新建联系人");
								if(!"未分组".equals(organization.getGn())){
                                    dataList.add("发邮件");
                                }
								attachementOptListView.setAdapter(new ArrayAdapter<String>(mContext,
										R.layout.attachment_opt_dropdown_item_bg, R.id.content,dataList));
								// A menu still open from another row is dismissed before the new
								// popup replaces popupWindow.
								hiddenPopUpWindow();
								showPopupWindow(v, layout);
							}
					}

				});
				
				// Whole-group toggle. If every member is already selected, all of them are
				// removed; otherwise members already present are removed first and then the whole
				// group is added, so none appears twice. A group with no member list changes
				// nothing.
				mViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MailContactCache cache = MailContactCache.getInstance();
						ArrayList<Object> li = dataMap.get(organization.getGd());
						if (li != null && cache.containsAll(li)) {
							cache.removeAll(li);  //取消该分组所有 邮件地址
							//刷新选择分组状态
							selectedGroupIdSet.remove(organization.getGd());
						} else{
							if(li != null){
							for (int i = 0; i < li.size(); i++)
								if (cache.contains(li.get(i)))
									cache.remove(li.get(i));
							cache.addAll((ArrayList) li);   //将该分组所有  邮件地址添加
							selectedGroupIdSet.add(organization.getGd());
							}
						}
						// The set is recomputed from the cache, which overrides the add or remove
						// above: a group stays highlighted as long as any member remains selected.
						refreshSelectGroupIdByUser();
						if (listener != null) {
							listener.onSeleteStatusChangeListener();
						}
					}
				});
				
				mViewHolder.tagImageView.setVisibility(View.VISIBLE);
				// In pick mode the checkbox is checked only when all members are selected, while
				// the name is highlighted when at least one is. Example: with 1 of 3 members
				// selected, the box is clear but the name is highlighted.
				if (mIsForSelectUser) {
					mViewHolder.checkBox.setVisibility(View.VISIBLE);
					ArrayList<Object> li = dataMap.get(organization.getGd());
					if (li != null && MailContactCache.getInstance().containsAll(li)) {
						mViewHolder.checkBox.setChecked(true);
					} else {
						mViewHolder.checkBox.setChecked(false);
					}
                    if(selectedGroupIdSet.contains(organization.getGd())){
                        mViewHolder.mGroupNameTextView.setSelected(true);
					}else{
                        mViewHolder.mGroupNameTextView.setSelected(false);
					}
				} else {
					mViewHolder.checkBox.setVisibility(View.GONE);
					mViewHolder.mGroupNameTextView.setSelected(false);
				}
				mViewHolder.divide.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
			}
		} else {
			mViewHolder.tvGroupPersonNum.setVisibility(View.GONE);
			try {
				final PersonalContactInfo user = (PersonalContactInfo) dataObject;
				if(Common.IS_HEAD){
					mViewHolder.mContact_icon.setVisibility(View.VISIBLE);
					if (mIsForSelectUser) {
						//选择联系人界面隐藏头像
						mViewHolder.mContact_icon.setVisibility(View.INVISIBLE);
						setMarginsLeft(12, mViewHolder.mGroupNameTextView);
					} 
				}else{
					mViewHolder.mContact_icon.setVisibility(View.GONE);
					if (mIsForSelectUser) {
						//选择联系人界面隐藏头像
						mViewHolder.mContact_icon.setVisibility(View.INVISIBLE);
						setMarginsLeft(12, mViewHolder.mNameTextView);
					} 
				}

				if (user != null) {
					mViewHolder.mContact_icon.setBorderWidth(0);
					final String imagepath = user.getB8();
					Bitmap bitmap = null;
					String strEmail = "";
					if(user.getY() == null){
						strEmail = "";
					}else {
						strEmail = user.getY();
					}
					// Without an image path, the avatar shows the first character of the display
					// name on a color chosen from the length of the email address.
					if (imagepath == null || imagepath.equalsIgnoreCase("")) {
						if (strEmail != null && !strEmail.isEmpty()) {
							long number = strEmail.length();
							CommonUtils.setHeaderColorByEmailLength(mContext,mViewHolder.mContact_icon, number);
						}
						if (user.getC() != null && !user.getC().isEmpty()) {
							mViewHolder.mContact_icon.setText(user.getC().substring(0, 1));
						}

					} else {
						// Avatars are looked up in this order: the soft-reference memory cache,
						// then the icon stored in the database for this email, then a network
						// download.
						if (headIconsCache.get(imagepath) != null) {
							bitmap = headIconsCache.get(imagepath).get();
						}
						//not in memory cache: try the local database, then the network
						if (bitmap == null) {
							PersonalContactDBManager personalContactDBManager =new  PersonalContactDBManager(mContext, mAccount);
							bitmap = personalContactDBManager.getContactIconByEmail(strEmail, mAccount.getEmail());
							if (bitmap == null) {
								try {
									final CircleTextImageView photo = mViewHolder.mContact_icon;
									// Tagging the view with the path lets the callbacks check that
									// the view still shows this contact before they apply a
									// result.
									photo.setTag(R.id.contact_icon, imagepath);
									final String sd = user.getSd();
									// The Volley request is queued from a new thread and asks for
									// a 90dp square image.
									new Thread(new Runnable() {

										@Override
										public void run() {
											// The URL is made of the plain http scheme, the
											// configured server host and the contact's stored
											// image path.
											VolleyConnectManager.addRequest(new ImageRequest("http://" + LibCommon.getServerHost("images.mail.example") + user.getB8(),
													new Response.Listener<Bitmap>() {
														public void onResponse(Bitmap bitmap) {
															if (imagepath.equals(photo.getTag(R.id.contact_icon))) {
																photo.setImageBitmap(bitmap);
																photo.setText("");
															}
															// A downloaded bitmap is saved to the database under
															// the contact's sd id and to headIconsCache even
															// when the view has moved on, so later binds find it
															// without another download.
															PersonalContactDBManager personalContactDBManager =new  PersonalContactDBManager(mContext, mAccount);
															personalContactDBManager.updateIcon(bitmap, sd);
															LogUtil.e("PersonalContactOrganizationAdapter", "[imagepath]"+imagepath);
															headIconsCache.put(imagepath, 
																	new SoftReference<Bitmap>(bitmap));
														}
													}, UICommon.dip2px(mContext, 90), UICommon.dip2px(mContext, 90), null, new Response.CommonListener() {
														@Override
														public void onProccessPost(int totalSize, int progressSize) {

														}

														@Override
														public void onProccessResponse(int fileSize) {
															//for download progress callback
														}
														public void onErrorResponse(VolleyError error) {
															// On failure the default avatar is shown, but only
															// if the view still belongs to this contact.
															if (imagepath.equals(photo.getTag(R.id.contact_icon))) {
																photo.setImageResource(R.drawable.ic_man);
															}
														}
													}));

										}
									}).start();
								} catch (Exception e) {
								}

							}else {

								mViewHolder.mContact_icon.setImageBitmap(bitmap);
								mViewHolder.mContact_icon.setText("");
								// A database hit is copied to the memory cache so the next bind
								// skips the query.
								headIconsCache.put(imagepath, new SoftReference<Bitmap>(bitmap));
							}
						} else{
							mViewHolder.mContact_icon.setImageBitmap(bitmap);
							mViewHolder.mContact_icon.setText("");
						}

					}
					// Runs for every contact with an email, after the avatar steps above,
					// including memory-cache and database hits.
					if (!TextUtils.isEmpty(strEmail)) {
						UICommon.userIDsIcon(mContext, mViewHolder.mContact_icon, strEmail);
					}
				}
				mViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A contact with no email cannot be selected: a toast is shown and the
						// cache is left unchanged. notifyDataSetChanged runs either way, so the
						// rebind returns the box to the cache state and refreshes the group
						// checkboxes.
						if (TextUtils.isEmpty(user.getY())) {
							UICommon.showShortToast(TipType.error, R.string.invalid_address,
									Toast.LENGTH_SHORT);
						} else {
							MailContactCache cache = MailContactCache.getInstance();
							// Toggles this one contact in the selection, then recomputes which
							// groups have selected members.
							if (cache.contains(user)) {
								cache.remove(user);
							} else {
								cache.add(user);
							}
							refreshSelectGroupIdByUser();
							
						}
						notifyDataSetChanged();
						if (listener != null) {
							listener.onSeleteStatusChangeListener();
						}
					}

				});
				
				// 设置更多按钮
				mViewHolder.moreImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							if (popupWindow != null && popupWindow.isShowing()) {
								hiddenPopUpWindow();
							} else {
								LayoutInflater inflater = (LayoutInflater) mContext
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View layout = inflater.inflate(
										R.layout.attachment_opt_dropdown_layout, null);
								final ListView attachementOptListView = (ListView) layout.findViewById(R.id.lv_attachment_opt_list);
								attachementOptListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent, View view,
													int position, long id) {
												// Positions follow the order of dataList below:
												// edit, delete, move, send mail.
												switch (position) {
												case 0://编辑
													LogUtil.i(TAG, "编辑");
													hiddenPopUpWindow();
													if(contactPersonFragment != null) {
														contactPersonFragment.updateContact(user.getName(), user.getAddress(), user.getP(), user.getSd());
													}
													break;
												case 1://删除
													LogUtil.i(TAG, "删除");
													hiddenPopUpWindow();
													if(contactPersonFragment != null) {
														contactPersonFragment.deleteContactInfo(user.getSd());
													}
													break;
												case 2://移动
													LogUtil.i(TAG, "移动");
													hiddenPopUpWindow();
													if(contactPersonFragment != null) {
														// Moving passes the live group list and parses the
														// contact's sd and gId as ints, so both must be
														// numeric.
														contactPersonFragment.moveContact(getAllgroups(), Integer.parseInt(user.getSd()), Integer.parseInt(user.getgId()));
													}
													break;
												case 3://发邮件
													LogUtil.i(TAG, "发邮件");
													hiddenPopUpWindow();
													CommonUtils.actionComposeEmail(mContext, mAccount, new String[]{user.getY()});
													break;
												default:
													break;
												}
											}

										});

								List<String> dataList = new ArrayList<String>();
								dataList.add("编辑");
								dataList.add("删除");
								dataList.add("移动");
								dataList.add("发邮件");
								attachementOptListView.setAdapter(new ArrayAdapter<String>(mContext,
										R.layout.attachment_opt_dropdown_item_bg, R.id.content,dataList));
								hiddenPopUpWindow();
								showPopupWindow(v, layout);
							}
					}

				});
				mViewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.mNameTextView.setTextSize(17);
				mViewHolder.mNameTextView.setText(user.getC() == null ? "" : user
						.getC());
				
				mViewHolder.mPositionTextView.setVisibility(View.VISIBLE);
				mViewHolder.tagImageView.setVisibility(View.INVISIBLE);
				if (mIsForSelectUser) {
					//选择联系人界面显示人员checkbox
					mViewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					//非选择联系人界面隐藏人员checkbox
					mViewHolder.checkBox.setVisibility(View.GONE);;
				}
				// The second line shows the email address and is hidden when that is empty.
				mViewHolder.mPositionTextView.setText(user.getY() == null ? "" :user.getY());
				mViewHolder.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getY())?View.GONE:View.VISIBLE);

				mViewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				// The checked state is read from the selection cache on every bind, so recycled
				// rows never keep an old check.
				mViewHolder.checkBox.setChecked(cache.contains(user));
				mViewHolder.tagImageView.setImageResource(R.drawable.contact_arrows_down_btn);
				setContainerViewHeight(52, mViewHolder);
			} catch (Exception e) {
			}
		}
		// Applied after both branches, giving every row a 10dp left padding.
		mViewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 10), 0, 0, 0);
		return convertView;
	}
	
	/**
	 * A group counts as selected when at least one of its loaded members is in the cache. Example:
	 * for a group of 3 where only the second member is selected, the scan stops at that member and
	 * the id is added; with none selected, it is removed. Ids of groups outside allgroups are not
	 * touched.
	 */
	public void refreshSelectGroupIdByUser() {
		MailContactCache cache = MailContactCache.getInstance();
		for(int i=0;i< allgroups.size();i++){
			ContactGroupInfoBean group = allgroups.get(i);
			String groupId = group.getGd();
			ArrayList<Object> users = dataMap.get(groupId);
			boolean isExist = false;
			if(users!=null){
				for(Object user:users){
					if(cache.contains(user)){
						isExist = true;
						break;
					}
				}
			}
			if(isExist){
				selectedGroupIdSet.add(groupId);
			}else{
				selectedGroupIdSet.remove(groupId);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds the recipient array from each contact's email when the first element is a contact. An
	 * empty or null list shows a short toast instead of opening the composer.
	 */
	private void actionComposeEmail2Group(List userList) {
		String[] emailArray = null;
		if (userList != null && userList.size() > 0) {
			Object obj = userList.get(0);
			if(obj instanceof PersonalContactInfo){
				int len = userList.size();
				emailArray = new String[len];
				for (int m = 0; m < len; m++) {
					emailArray[m] = ((PersonalContactInfo) userList.get(m)).getY();
				}
			}
			CommonUtils.actionComposeEmail(mContext, mAccount, emailArray);
		}else{
			CommonUtils.toastShort(mContext, "该分组没有成员");
		}
	}

	/**
	 * Opens the system contacts app to show or create a contact for this address.
	 * FLAG_ACTIVITY_NEW_TASK is set because mContext may not be an Activity. Name and phone are
	 * filled in only when non-null; mail must not be null.
	 */
	public void createContact(String mail, String name, String phone) {
		Uri uri = Uri.fromParts("mailto", mail, null);
		Intent intent = new Intent(
				"com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		intent.putExtra("com.android.contacts.action.CREATE_DESCRIPTION",
				mail.toString());
		if (name != null) {
			intent.putExtra(Intents.Insert.NAME, name);
		}
		if (phone != null) {
			intent.putExtra(Intents.Insert.PHONE, phone);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Holds the views of one inflated row so that rebinding skips findViewById; it is stored as
	 * the row's tag.
	 */
	static class ViewHolder {
		private CheckBox checkBox;

		private CircleTextImageView mContact_icon;

		private TextView mGroupNameTextView;

		private TextView mNameTextView;

		private TextView mPositionTextView;

		private ImageView tagImageView;
		
		private ImageView moreImageView;

		private LinearLayout container;
		
		private RelativeLayout contentContainer;
		
		private View divide;
		
		private TextView tvGroupPersonNum;
	}
	
	/**
	 * 设置容器的高度
	 * @param height
	 * @param mViewHolder
	 */

	private void setContainerViewHeight(int height, ViewHolder mViewHolder) {
		// Gives the row container a fixed height converted from dp to pixels; both branches of
		// getView pass 52dp.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = UICommon.dip2px(mContext, height);
		mViewHolder.container.setLayoutParams(lp);
		mViewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * 设置控件左边距
	 * @param margins
	 * @param view
	 */

	private void setMarginsLeft(float margins, View view) {
		// The view must sit in a RelativeLayout, since its params are cast to
		// RelativeLayout.LayoutParams; only the left margin changes.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(UICommon.dip2px(mContext, margins), lp.topMargin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}
	
	/**
	 * Dismisses without clearing the field, so popupWindow still refers to the dismissed window.
	 */
	private void hiddenPopUpWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}


	/**
	 * Builds a new popup for contentView and places it against anchor v. The popup's height is
	 * estimated by measuring its content, and the popup flips above the anchor when it would run
	 * past the bottom of the screen.
	 */
	private void showPopupWindow(View v, final View contentView) {
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 不设置的点击外面取不消掉popwindow
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});

        int hight = mContext.getResources().getDisplayMetrics().heightPixels;
		int popWinWidth = contentView.getWidth();  
        int popWinHeight = 0;  
        int popWinX = 0; 
        int popWinMaxWidth = 0;
        int popWinY = 0;
        if(contentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)contentView;
            int nCount = viewGroup.getChildCount(); 
            for(int nIndex=0; nIndex<nCount; nIndex++)  
            {  
                View view = viewGroup.getChildAt(nIndex);  
                // Each adapter item of the menu's ListView is created and measured, because the
                // list has not been laid out yet; dividers add (count - 1) gaps. Example: 4 items
                // of 120px with 2px dividers give 486px.
                if(view instanceof ListView) {
                    ListView listView = (ListView)view;
                    ListAdapter listAdapter = listView.getAdapter();
                    for(int nPos=0, nListCount=listAdapter.getCount(); nPos<nListCount; nPos++)  
                    {  
                        View listItem = listAdapter.getView(nPos, null, listView);  
                        listItem.measure(0, 0);  
                        popWinHeight += listItem.getMeasuredHeight();  
                    }  
                    popWinHeight += listView.getDividerHeight()*(listView.getCount()-1);
                }else {
                	int w = MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED);  
                    int h = MeasureSpec.makeMeasureSpec(0,  
                    		MeasureSpec.UNSPECIFIED);  
                    view.measure(w, h);  
                    popWinHeight += contentView.getMeasuredHeight(); 
                    popWinMaxWidth = contentView.getMeasuredWidth();
                }
            }
        }else {
        	int w = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);  
            int h = MeasureSpec.makeMeasureSpec(0,  
            		MeasureSpec.UNSPECIFIED);  
            contentView.measure(w, h);  
            popWinHeight = contentView.getMeasuredHeight(); 
            popWinMaxWidth = contentView.getMeasuredWidth();
        }
        
    	int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);  
        int h = MeasureSpec.makeMeasureSpec(0,  
        		MeasureSpec.UNSPECIFIED);  
        v.measure(w, h);  
        int anchorHeight = v.getMeasuredHeight(); 
        int anchorWidth = v.getMeasuredWidth(); 
        
        int oLocation[] = new int[2];  
        v.getLocationOnScreen(oLocation);
        int anchorPosX = oLocation[0];  
        int anchorPosY = oLocation[1];
        
        // showAsDropDown offsets from the anchor's bottom-left corner, so this x offset lines up
        // the popup's right edge with the anchor's right edge when popWinMaxWidth holds the popup
        // width.
        popWinX = anchorWidth - popWinMaxWidth; 
        // Example: on a screen 1920px tall, an anchor whose top is at 1700 and that is 60px high,
        // with a 400px popup, gives 1700 + 400 + 60 = 2160 > 1920. The y offset becomes -460, so
        // the popup's bottom meets the anchor's top.
        if(anchorPosY + popWinHeight + anchorHeight > hight) {
        	popWinY = -(popWinHeight + anchorHeight);  
        }
        popupWindow.showAsDropDown(v, popWinX, popWinY);

	}
	
	/**
	 * Returns the live list, which onPostExecute and handleUserAndGroup clear and refill in place.
	 */
	public List<ContactGroupInfoBean> getAllgroups() {
		return allgroups;
	}

	/**
	 * Replaces the list object itself; later reloads clear and fill the new list, and allgroupIds
	 * is not changed here.
	 */
	public void setAllgroups(List<ContactGroupInfoBean> allgroups) {
		this.allgroups = allgroups;
	}

	public List<String> getAllgroupIds() {
		return allgroupIds;
	}

	/**
	 * closeAllGroups and the group-building loop read this list, so replacing it changes which ids
	 * they see.
	 */
	public void setAllgroupIds(List<String> allgroupIds) {
		this.allgroupIds = allgroupIds;
	}


}
