/*
 * Backs a contact list whose rows are either pinned section headers or contacts. refresh chooses a
 * source from currentContactType. In plain Contact mode it asynchronously queries the address
 * provider, groups rows into sections keyed by first character, and fills the common, company and
 * personal lists as it goes. In search modes it asks a search control for matches and appends them
 * to mPersonList. MyFilter searches those per-source lists, merges them by email and replaces
 * mUserList with the result. getView draws both row kinds, highlights matched text using offsets
 * the filter stored on each contact, and loads avatars from a soft cache, the local database, then
 * the network. Selection lives in the MailContactCache singleton, which checkbox clicks toggle.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactSearchUserControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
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
import java.util.Iterator;
import java.util.List;

/**
 * Uses two view types: 0 for contact rows and 1 for section separators. Only type 1 is pinned by
 * the section list view.
 */
@SuppressLint("DefaultLocale") public class ContactUserAdapter extends BaseAdapter implements Filterable, PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Rows currently displayed: separator rows (isSeprator true, with the section key in
	 * firstName), each followed by its contacts, or the flat filter output. Query completion,
	 * publishResults and reFreshData replace this reference with a new list rather than mutating
	 * the old one.
	 */
	private ArrayList<ContactUserInfo> mUserList = new ArrayList<ContactUserInfo>();
	//常用联系人
	private ArrayList<ContactUserInfo> mCommonList=new ArrayList<ContactUserInfo>();
	//企业通讯录
	private ArrayList<ContactUserInfo> mCompanyList=new ArrayList<ContactUserInfo>();
	//个人通讯录
	private ArrayList<ContactUserInfo> mPersonList=new ArrayList<ContactUserInfo>();
	//电话通讯录
	private ArrayList<ContactUserInfo> mPhoneList=new ArrayList<ContactUserInfo>();
	/**
	 * 用于选择联系人时，样式显示不同，通过该方式区分
	 */
	private boolean mIsForSelectUser = false;
	/**
	 * Guards only the snapshot copies of mOriginalValues in performFiltering, which runs on the
	 * filter's worker thread.
	 */
	private final Object mLock = new Object();
	/**
	 * Created lazily by getFilter and reused for every later filter call.
	 */
	MyFilter myFilter;
	/**
	 * Holds the views found in one inflated row and is stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	private static class ViewHolder {
		private RelativeLayout contentContainer;
		private TextView mNameTextView;
		private TextView mPositionTextView;
		private TextView mTypeTextView;
		private View divide;
		private CircleTextImageView mContact_icon;
		private CheckBox checkBox;
		private ImageView tagImageView;
		private ImageView moreImageView;
		private LinearLayout container;
	}

	private Context mContext;
	private Account mAccount;
	/**
	 * Section keys present in the last common query, sorted. The same list object is cleared and
	 * refilled by queryAllUserListForCommon and returned as-is by getFirstCharList.
	 */
	private ArrayList<String> mFirstCharList = new ArrayList<String>();
	/**
	 * Decides which query refresh runs, which source lists the filter searches, and whether
	 * getView shows the source label.
	 */
	private ContactType currentContactType = ContactType.Contact;
	public static String TAG = "ContactUserAdapter";
	/**
	 * Keyed by image path. Bitmaps sit behind soft references so the collector can reclaim them; a
	 * reclaimed entry returns null and the lookup falls through to the database or the network.
	 * The Volley response callback also writes here.
	 */
	public HashMap<String, SoftReference<Bitmap>> headIconsCache = new HashMap<String, SoftReference<Bitmap>>();
	private String mHostEmail;
	/**
	 * The hostEmail passed here is used as a path segment in the provider query. The select flag
	 * changes row layout and checkbox visibility in getView.
	 */
	public ContactUserAdapter(Context context, boolean isUseForSelect, String hostEmail) {
		this.mHostEmail = hostEmail;
		this.mIsForSelectUser = isUseForSelect;
		this.mContext = context;
		// The current account is read once. Later avatar database lookups and the corpId lookup
		// all use it, even if the active account changes afterward.
		mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
		mCanHaveCharAlpha = new ArrayList<String>();
		// Builds the 26 lowercase strings "a" to "z". A section key outside this set is filed
		// under "{".
		for (int i = 'a'; i <= 'z'; i++) {
			mCanHaveCharAlpha.add(String.valueOf((char)i));
		}
	}
	public enum ContactType{
		Contact,ContactCommonSearch,ContactCompanySearch,ContactPersonSearch
	};
	/**
	 * The type must be set before refresh, because refresh branches on it.
	 */
	public void changeContactType(ContactType type,QueryDatabaseHandler handler,String firstchar){
		this.currentContactType=type;
		refresh(handler,firstchar);
	}
	/**
	 * Returns the live list reference, so a caller sees later in-place edits but not the
	 * replacement lists assigned after a query or filter.
	 */
	public ArrayList<ContactUserInfo> getData(){
		return mUserList;
	}
	private LocalContactAdapter.SeleteStatusChangeListener listener;
	public void setSeleteStatusChangeListener(
			LocalContactAdapter.SeleteStatusChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Both query paths are asynchronous. This notify only redraws the current data; the completion
	 * callbacks notify again once results arrive.
	 */
	public void refresh(QueryDatabaseHandler handler,String firstchar){
		if(currentContactType==ContactType.Contact)
			queryAllUserListForCommon(mHostEmail,firstchar, mFirstCharList,handler);
		else{
			queryAllUserListForSelect(mHostEmail, firstchar, mFirstCharList, handler);
		}
		notifyDataSetChanged();
	}
	/**
	 * Case-insensitive insertion sort, done in place. "0" (code 48) sorts before letters and "{"
	 * (code 123) sorts after "z". For example, ["b","{","0","a"] becomes ["0","a","b","{"], which
	 * puts the common section first and the "#" section last.
	 */
	private void sortFirstCharAlphabetically(ArrayList<String> users){
		List<String> data = users;
		String temp;
		for (int i = 1; i < data.size(); i++){
			temp = data.get(i);
			int j; 
			for (j = i; j > 0 && temp.compareToIgnoreCase(data.get(j - 1)) <= 0; j--){
				String tempinfo = data.get(j - 1);
				data.set(j, tempinfo);
			}
			data.set(j, temp);
		}
	}
	// 小写英文字母a-z
	private ArrayList<String> mCanHaveCharAlpha;
	/**
	 * This queries the provider asynchronously and builds mUserList as header rows followed by
	 * their contacts. The lists are emptied when the results arrive, and the per-type lists are
	 * refilled here for later filtering.
	 */
	public void queryAllUserListForCommon(String hostMail,String firstchar,ArrayList<String> firstCharList,final QueryDatabaseHandler handler) {
		// Maps each section key to its contacts. It is filled inside the callback and cleared
		// after mUserList is built.
		HashMap<String, ArrayList<ContactUserInfo>> dataMap = new HashMap<String, ArrayList<ContactUserInfo>>();
		// Cleared immediately, so getFirstCharList returns an empty list until the query
		// completes.
		firstCharList.clear();

		// A null prefix becomes empty and is still appended, URI-encoded, as the last path
		// segment. The URI is CONTENT_URI_USER_COMMON, then optional hostMail, then the prefix.
		if (firstchar == null)
			firstchar = "";
		
		Uri uri = AddressProvider.CONTENT_URI_USER_COMMON;
		if (hostMail != null) {
			uri = Uri.withAppendedPath(uri, hostMail);
		}
        uri = Uri.withAppendedPath(uri, Uri.encode(firstchar));
        // AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete on the
        // thread that created it. Adapter state is therefore rebuilt there, not on the worker.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {

            @Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				// Assigning a new list, rather than clearing, leaves a list already handed out by
				// getData unchanged.
				mUserList = new ArrayList<ContactUserInfo>();
				mCommonList.clear();
				mCompanyList.clear();
				mPersonList.clear();
				HashSet<String> firstCharSet = new HashSet<String>();
				if (cursor != null) {
					for (; cursor.moveToNext();) {
						String name = cursor.getString(cursor.getColumnIndex("firstName"));
						String email = cursor.getString(cursor.getColumnIndex("email"));
						String tel = cursor.getString(cursor.getColumnIndex("phone"));
						String imagepath=null;
						if(!cursor.isNull(cursor.getColumnIndex("imagePath")))
							imagepath= cursor.getString(cursor.getColumnIndex("imagePath"));
						ContactUserInfo user = new ContactUserInfo(name, email, tel);
						// The user was constructed with the raw name; only the displayed first
						// name falls back to the email when the name is empty.
						if (TextUtils.isEmpty(name)) {
							name = email;
						}
						user.setFirstName(name);
						user.setEmail(email);
						user.setImagePath(imagepath);
						user.setId(cursor.getString(cursor.getColumnIndex("_id")));
						user.setTelephone(tel);
						String nameFirstChar = cursor.getString(cursor.getColumnIndex("firstChar"));
						user.setNameFirstChar(cursor.getString(cursor.getColumnIndex("namefirstChar")));
						user.setNameFullChar(cursor.getString(cursor.getColumnIndex("nameFullChar")));
						user.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
						user.setDept_id(cursor.getString(cursor.getColumnIndex("dept_id")));
						// Type 0 goes to the common list, 2 to company and 3 to personal. Any
						// other type value is kept in none of these, though it can still appear in
						// sections outside Contact mode.
						int type= cursor.getInt(cursor.getColumnIndex("type"));
						user.type=type;
						if(type==0){
							mCommonList.add(user);
						}else if(type==2){//企业通讯录
							mCompanyList.add(user);
						}else if(type==3){//个人通讯录
							mPersonList.add(user);
						}
						// Rows whose key is the marker "Address" go to section "0", which getView
						// titles as the common-contacts header.
						if (nameFirstChar != null && nameFirstChar.equals("Address")) {
							nameFirstChar = "0";
							ArrayList<ContactUserInfo> data = dataMap.get(nameFirstChar);
							if (data == null) {
								data = new ArrayList<ContactUserInfo>();
							}
							user.setFirstChar(nameFirstChar);
							// Even when a row is skipped here, the empty list is still put into
							// dataMap. The key never reaches firstCharSet, however, so no empty
							// section is emitted.
							if(currentContactType!=ContactType.Contact){
								firstCharSet.add(user.getFirstChar());
								data.add(user);
								
							}else{
								///只给常用联系人加入列表，其他通讯录类只做搜索使用
								if(type==0){
									firstCharSet.add(user.getFirstChar());
									data.add(user);
								}
							}
							dataMap.put(nameFirstChar, data);
							continue;
						}
						// The membership test is exact and lowercase-only, so "A", a digit, or a
						// null key all land in the "{" section, which is shown as "#".
						if (!mCanHaveCharAlpha.contains(nameFirstChar)) {
							nameFirstChar = "{";
							ArrayList<ContactUserInfo> data = dataMap.get(nameFirstChar);
							if (data == null) {
								data = new ArrayList<ContactUserInfo>();
							}
							user.setFirstChar(nameFirstChar);
							if(currentContactType!=ContactType.Contact){
								firstCharSet.add(user.getFirstChar());
								data.add(user);
							}else{
								///只给常用联系人加入列表，其他通讯录类只做搜索使用
								if(type==0){

									firstCharSet.add(user.getFirstChar());
									data.add(user);
								}
							}
							dataMap.put(nameFirstChar, data);
							continue;
						}

						// Only keys "a" to "z" reach here, and each becomes its own section.
						ArrayList<ContactUserInfo> data = dataMap.get(nameFirstChar);
						if (data == null) {
							data = new ArrayList<ContactUserInfo>();
						}
						user.setFirstChar(nameFirstChar);
						if(currentContactType!=ContactType.Contact){
							firstCharSet.add(user.getFirstChar());
							data.add(user);
						}else{
							///只给常用联系人加入列表，其他通讯录类只做搜索使用
							if(type==0){
								firstCharSet.add(user.getFirstChar());
								data.add(user);
							}
						}
						dataMap.put(nameFirstChar, data);
					}
					// The cursor is closed only when it is non-null. A null cursor yields an empty
					// list and no sections.
					cursor.close();
				}
            	// Copies the distinct section keys into the shared list, which is then sorted so
            	// sections appear in key order.
            	Iterator<String> i = firstCharSet.iterator();   // 获得迭代器
            	while( i.hasNext() ){  
            	String s = i.next();
                if (!firstCharList.contains(s)) {
    				firstCharList.add(s);
            	}
                }
				/** 有序排列首字符 */
				sortFirstCharAlphabetically(firstCharList);
				
				// Each section is emitted as a separator followed by its contacts in cursor order.
				// For keys ["0","a","{"], the result is [sep 0, common…, sep a, a…, sep {, …].
				// Because "0" sorts first, the list is still empty when it is inserted at index 0,
				// so its contacts follow directly.
				Iterator<String> iterator = firstCharList.iterator();
				for (; iterator.hasNext();) {
					String firstChar = iterator.next();
					if(firstChar.equalsIgnoreCase("0")){
						mUserList.add(0,ContactUserInfo.createSepratorForUI(firstChar));
						mUserList.addAll(dataMap.get(firstChar));
					}else{
						mUserList.add(ContactUserInfo.createSepratorForUI(firstChar));
						mUserList.addAll(dataMap.get(firstChar));
					}
				}
				// The adapter is redrawn before the caller's handler is told the query finished.
				dataMap.clear();
				notifyDataSetChanged();
				if(handler!=null)
					handler.onQueryFinish();
            } 
        };
        // Passes no projection, selection or sort order, so the provider decides the columns and
        // row order. The column names read above must exist in its cursor.
        queryHandler.startQuery(0, null, uri, null, null, null, null);
	}
	/**
	 * Search-mode query. Results are appended to mPersonList without clearing it and without
	 * touching mUserList, so they reach the screen only through MyFilter. The handler is notified
	 * on both success and failure.
	 */
	public void queryAllUserListForSelect(String hostMail, String firstChar,
			ArrayList<String> firstCharList,
			final QueryDatabaseHandler handler) {
		// parseInt requires the stored corpId to be a decimal integer string; a missing or
		// non-numeric value throws here before any request is made.
		int corpId = Integer.parseInt(LibCommon.getLoginStringValueMap(mContext, mAccount.getEmail()).get("corpId"));
		OAContactSearchUserControl control = new OAContactSearchUserControl(mContext, mAccount, new OAContactSearchUserControl.OAContactSearchListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void requestSucceed(Object object) {
				List<ContactUserInfo> userList = (List<ContactUserInfo>) object;
				mPersonList.addAll(userList);
				notifyDataSetChanged();
				if(handler!=null)
					handler.onQueryFinish();
									
			}
			
			@Override
			public void requestFailed() {
				if (handler != null) {
					handler.onQueryFinish();
				}
			}
		},null);
		control.requestMixSearchAddrUser(50, firstChar, corpId, 1);
	}
	
	
	public ArrayList<String> getFirstCharList() {
		return mFirstCharList;
	}

	/**
	 * Linear scan that returns the first row whose firstName equals the key, ignoring case, or -1.
	 * Separators carry their key in firstName and precede their contacts, so getPosition("a")
	 * returns the "a" separator's index.
	 */
	public int getPosition(String firstChar) {
		int position = -1;
		for (int i = 0; i < mUserList.size(); i++) {
			ContactUserInfo user = mUserList.get(i);
			String uFirst = user.getFirstName();
			if(uFirst.equalsIgnoreCase(firstChar))
			{
				position=i;
				break;
			}
		
		}
		
		return position;
	}


	public int getCount() {

		// Returns 0 when the list is null.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType==1;
	}
	/**
	 * 类型按照索引划分
	 * 0代表常规item，类型1代表索引
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Any exception, including the null from an out-of-range getItem, is swallowed and reported as
	 * type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0; //常规item
		try {
			type=getItem(position).isSeprator()?1:0;
		} catch (Exception e) {
		}
		return type;
	}
	/**
	 * Returns null for an out-of-range position instead of throwing.
	 */
	@Override
	public ContactUserInfo getItem(int position) {

		ContactUserInfo item=null;
		try {
			item=mUserList.get(position);
		} catch (Exception e) {
		}

		return item;
	}
	
	/**
	 * The row position is used as the id, so ids shift whenever the list is rebuilt or filtered.
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Maps source types 0 to 3 to their labels, each ending in two spaces. Any other value gives
	 * an empty string.
	 */
	public String getType(int type){
		String typetext=""; 
		if(type==0)
			typetext="最近联系人  ";
		else if(type==1)
			typetext="手机通讯录  ";
		else if(type==2)//企业通讯录
			typetext="企业通讯录  ";
		else if(type==3)
			typetext="个人通讯录  ";
		return typetext;
		
	}
	@SuppressLint("NewApi") 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view is reused only if its tag is a ViewHolder; anything else is reinflated.
		if (convertView != null && convertView.getTag() instanceof ViewHolder ) {

			viewHolder = (ViewHolder) convertView.getTag();

		} else {
			// Inflated without a parent, so the XML root's layout params are not applied. Row
			// height is later set explicitly through setContainerViewHeight.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_organization_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.container=(LinearLayout)convertView.findViewById(R.id.container);
			viewHolder.contentContainer=(RelativeLayout)convertView.findViewById(R.id.contentContainer);
			viewHolder.mContact_icon = (CircleTextImageView)convertView.findViewById(R.id.contact_icon);
			viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.email_name);
			viewHolder.mPositionTextView = (TextView) convertView.findViewById(R.id.position);
			viewHolder.mTypeTextView=(TextView)convertView.findViewById(R.id.contact_type);
			viewHolder.divide=convertView.findViewById(R.id.divide);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_head);
			
			viewHolder.tagImageView = (ImageView) convertView.findViewById(R.id.tagImageView);
			viewHolder.moreImageView = (ImageView) convertView.findViewById(R.id.moreImageView);
			convertView.setTag(viewHolder);
		}
		
		// Chooses the checkbox drawable on every bind, because Common.IS_HEAD can change between
		// binds.
		if(Common.IS_HEAD) {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		} else {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}

		final ContactUserInfo user = mUserList.get(position);
		// Tags the icon with this row's image path. The network callbacks compare this tag before
		// drawing, so a recycled view now bound to another contact is not overwritten.
		viewHolder.mContact_icon.setTag(R.id.contact_icon, user.getImagePath());
		// A new listener is attached on each bind and captures this row's user. A click toggles
		// the user in the shared selection cache, then redraws so setChecked reflects the cache.
		// Users with no email are refused with an error toast.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				if(TextUtils.isEmpty(user.getEmail())){
					UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
				} else {
					MailContactCache mContactCache = MailContactCache.getInstance();
					if(mContactCache.contains(user)) {
						mContactCache.remove(user);
					} else {
						mContactCache.add(user);
					}
				}
				notifyDataSetChanged();
				if(listener!=null){
					listener.onSeleteStatusChangeListener();
				}
			}
		});
		
		// The source label is shown only in ContactCommonSearch, the one mode that mixes results
		// from several sources.
		if (currentContactType.equals(ContactType.Contact)) {
        	viewHolder.mTypeTextView.setVisibility(View.GONE);
		} else 	if (currentContactType.equals(ContactType.ContactCommonSearch)) {
			viewHolder.mTypeTextView.setText(getType(user.type));
        	viewHolder.mTypeTextView.setVisibility(View.VISIBLE);
		} else 	if (currentContactType.equals(ContactType.ContactCompanySearch)) {
        	viewHolder.mTypeTextView.setVisibility(View.GONE);
		} else 	if (currentContactType.equals(ContactType.ContactPersonSearch)) {
        	viewHolder.mTypeTextView.setVisibility(View.GONE);
		}
		
		// Null for the last row: the IndexOutOfBounds exception from get is caught and logged.
		ContactUserInfo userNext = null;
		try {
			userNext = mUserList.get(position + 1);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		
		boolean isSepatator = user.isSeprator();
		// Separator titles: key "0" shows the common-contacts string in normal weight with no
		// arrow, "{" shows "#" in bold, and any other key shows itself in bold.
		if (isSepatator) {// 索引分隔栏
			if("0".equals(user.getFirstName())){
				viewHolder.mNameTextView.setText(mContext.getString(R.string.contact_common));
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
				viewHolder.mContact_icon.setVisibility(View.GONE);
				viewHolder.moreImageView.setVisibility(View.GONE);
			}else if("{".equals(user.getFirstName())){
				viewHolder.mNameTextView.setText("#");
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.mContact_icon.setVisibility(View.GONE);
				viewHolder.moreImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mNameTextView.setText(user.getFirstName()==null?"":user.getFirstName());
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.mContact_icon.setVisibility(View.GONE);
				viewHolder.moreImageView.setVisibility(View.VISIBLE);
			}
			viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.ri_gray_66));
			viewHolder.mNameTextView.setTextSize(12);
			CommonUtils.setMarginTopByRelativeLayout(mContext, 0, viewHolder.mNameTextView);
			CommonUtils.setContentInCenerByRelativeLayout(16, viewHolder.mNameTextView);
			viewHolder.mPositionTextView.setVisibility(View.GONE);
			viewHolder.divide.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			// Separators get a fixed grey background, no checkbox or divider, zero left margin and
			// a 28dp height. This undoes state left by a recycled contact row.
			viewHolder.contentContainer.setBackgroundColor(Color.parseColor("#f0f0f0"));
			viewHolder.tagImageView.setVisibility(View.GONE);
			
			setMarginsLeft(0,viewHolder.mNameTextView);
			setContainerViewHeight(28,viewHolder);
		} else {// 联系人
			
			viewHolder.moreImageView.setVisibility(View.GONE);
			
			// With avatars enabled, select mode hides the icon but keeps its space (INVISIBLE).
			// Without avatars the icon is GONE, but select mode keeps its space and shifts the
			// name 40dp right.
			if(Common.IS_HEAD) {
				viewHolder.mContact_icon.setVisibility(View.VISIBLE);
				if(mIsForSelectUser) {
					viewHolder.mContact_icon.setVisibility(View.INVISIBLE);
					CommonUtils.setContentInCenerByRelativeLayout(16, viewHolder.checkBox);
				}
			} else {
				viewHolder.mContact_icon.setVisibility(View.GONE);
				if(mIsForSelectUser) {
					viewHolder.mContact_icon.setVisibility(View.INVISIBLE);
					setMarginsLeft(40,viewHolder.mNameTextView);	
				}
			}
			// Restores the contact text style, because a recycled separator row set a smaller gray
			// font.
			viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
			viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.mNameTextView.setTextSize(17);
			///显示名称
			user.addTextView(viewHolder.mNameTextView);
			
			/** 设置名称关键字高亮效果 */
			int namestart=user.getNamestart();
			int nameend=user.getNameend();
			// Offsets come from the filter, which ran indexOf against the first name. A negative
			// start means no match or no filtering, and the text is shown plain. For key "wei" and
			// name "zhangwei", start 5 and end 8 color the last three characters.
			if (namestart < 0) {
				viewHolder.mNameTextView.setText(user.getName());
			}else {
				SpannableStringBuilder spannableblue = new SpannableStringBuilder(user.getName());
				// The purple theme swaps in the purple highlight color; every other theme uses the
				// light blue color.
				int color = R.color.abs__holo_blue_light;
				if (Common.THEME_COLOR == R.style.theme_purple) {
					color = R.color.setting_light_purple_text;
				}
				spannableblue.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), namestart, nameend, 34);
				viewHolder.mNameTextView.setText(spannableblue);
			}
			
			//对名称中的特定字符进行替换处理
			LocalContactNameReplace.getInstance().excute(user);
			
			///显示头像
			if (user!=null) {
				// Avatar lookup order: the soft cache by image path, then the local contact
				// database by email, then a network fetch. Contacts without a path get a colored
				// initial instead.
				final String imagepath = user.getImagePath();
				Bitmap photo = null;
			
                final String strEmail = user.getEmail();
				if(imagepath != null&&!imagepath.equalsIgnoreCase("")){
					
					//先从缓存中获取头像
					if(headIconsCache.get(imagepath)!=null){
						// get() can return null after the bitmap is reclaimed, which sends the
						// lookup on to the database.
						photo = headIconsCache.get(imagepath).get();
					}
					if(photo!=null){
						viewHolder.mContact_icon.setImageBitmap(photo);
						viewHolder.mContact_icon.setText("");
					}else{

						//再从本地联系人库查找头像
						final String hostemail = mAccount.getEmail();
						// A database manager is created on each bind that misses the cache, and
						// the lookup runs synchronously on this thread.
						final PersonalContactDBManager personalContactDBManager=new PersonalContactDBManager(mContext, mAccount);
       					photo = personalContactDBManager.getContactIconByEmail(strEmail, hostemail);


						if(photo!=null){
							viewHolder.mContact_icon.setImageBitmap(photo);
							viewHolder.mContact_icon.setText("");
							// Caching under the image path lets the next bind of this contact skip
							// the database.
							headIconsCache.put(imagepath, new SoftReference<Bitmap>(photo));
						}else{
							try {
						
								// Final copies let the request callbacks reach the icon view and
								// contact id after this bind returns.
								final CircleTextImageView photo2 = viewHolder.mContact_icon;
								final String sd=user.getId();
								// The background thread only queues the request. Volley delivers
								// the response to the captured icon view while it is still bound to
								// this image path, and stores the bitmap in the local store and the
								// cache.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										// Requests a bitmap sized at most 90dp in each dimension,
										// built from the configured server host plus the contact's
										// image path.
										ImageRequest request = new ImageRequest("http://" + LibCommon.getServerHost("images.mail.example")+user.getImagePath(), new Response.Listener<Bitmap>() {

											@Override
											public void onResponse(Bitmap response) {
												if (imagepath.equals(photo2.getTag(R.id.contact_icon))) {
													photo2.setImageBitmap(response);
													photo2.setText("");
												}
												PersonalContactDBManager personalContactDBManager=new PersonalContactDBManager(mContext, mAccount);
							                	// Stores the downloaded bitmap for this contact id
							                	// before caching it. This runs even when the view
							                	// has since been rebound to another contact.
							                	personalContactDBManager.updateIcon(response,sd);
												headIconsCache.put(imagepath, new SoftReference<Bitmap>(response));
											}
										}, UICommon.dip2px(mContext, 90), UICommon.dip2px(mContext, 90), null, new Response.CommonListener() {

											@Override
											public void onProccessResponse(int size) {
											}

											@Override
											public void onProccessPost(int size, int pos) {
											}

											@Override
											public void onErrorResponse(VolleyError error) {
												// On failure, the default user icon is shown only if
												// the view still belongs to this image path.
												if (imagepath.equals(photo2.getTag(R.id.contact_icon))) {
													photo2.setImageResource(R.drawable.ic_icon_user1);
												}
											}

										});
										VolleyConnectManager.addRequest(request );
										
									}
								}).start();

							} catch (Exception ex) {

							}
						}
					}
					
				}else{
					//根据邮件地址长度设置头像颜色
						if(strEmail != null && !strEmail.isEmpty()) {
						    // The header color is derived from the email's length, so addresses of
						    // equal length get the same color.
						    long tempEmailLength = strEmail.length();
							CommonUtils.setHeaderColorByEmailLength(mContext, viewHolder.mContact_icon, tempEmailLength);
						}
						if(user.getName() != null && !user.getName().isEmpty()) {
							// Shows the first character of the name as the initial when there is a
							// name.
							viewHolder.mContact_icon.setText(user.getName().substring(0, 1));
						}
				}
				
				// Runs for every contact with an email, after the path-based avatar handling
				// above.
				if(!TextUtils.isEmpty(strEmail)) {
					UICommon.userIDsIcon(mContext, viewHolder.mContact_icon, strEmail);
				}
			}
			
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			
			// The email line is hidden when there is no email.
			viewHolder.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getEmail()) ? View.GONE : View.VISIBLE);
			int emailstart=user.getEmailstart();/** 高亮效果起始位置*/
			int emailend=user.getEmailend();/** 高亮效果末尾位置*/
			// The email offsets were computed with indexOf over the whole address, while matching
			// only tested the local part. A key found only in the name usually gives -1, and the
			// address is then shown unhighlighted.
			if (emailstart < 0) {
				viewHolder.mPositionTextView.setText(user.getEmail()==null?"":user.getEmail());
			}else {
				SpannableStringBuilder spannableblue=new SpannableStringBuilder(user.getEmail());
				int color = R.color.abs__holo_blue_light;
				if (Common.THEME_COLOR == R.style.theme_purple) {
					color = R.color.setting_light_purple_text;
				}
				spannableblue.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), emailstart, emailend, 34);
				viewHolder.mPositionTextView.setText(spannableblue);
			}
			/**判断是否为索引下最后一个，显示相应的分割线*/
			if (userNext != null && !userNext.isSeprator()) {
				viewHolder.divide.setVisibility(View.VISIBLE);
			} else {
				viewHolder.divide.setVisibility(View.GONE);
			}
			
			viewHolder.tagImageView.setVisibility(View.GONE);
			// 如果为选择联系人，则显示checkbox按钮
			if(mIsForSelectUser) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
			// The checked state is read from the shared cache on every bind, because recycled
			// checkboxes keep their old state.
			if(containSelectUser(user)) {
				viewHolder.checkBox.setChecked(true);
			}else {
				viewHolder.checkBox.setChecked(false);
			}
			/**设置电话展开效果*/
			if (user.isExpand() && !TextUtils.isEmpty(user.getTelephone())) {
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(200,viewHolder);
			} else if (user.isExpand() && TextUtils.isEmpty(user.getTelephone())) {
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(150,viewHolder);
			} else {viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				setContainerViewHeight(52,viewHolder);
			}
			
		}
		
		// Both row kinds get the same 10dp left padding on the content container.
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 10), 0, 0, 0);
		return convertView;
	}

	/**
	 * Builds fresh list-item params on each call: full width, with the height converted from dp to
	 * pixels. It also forces vertical orientation on the container.
	 */
	private void setContainerViewHeight(int height, ViewHolder viewHolder) {
		AbsListView.LayoutParams lp =  new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		lp.width=AbsListView.LayoutParams.MATCH_PARENT;
		lp.height=UICommon.dip2px(mContext, height);
		viewHolder.container.setLayoutParams(lp);
		viewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}
	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}
	/**
	 * Replaces the displayed list but not mOriginalValues. An empty-prefix filter later still
	 * restores the snapshot taken at the first filtering.
	 */
	public void reFreshData(ArrayList<ContactUserInfo> fileList) {
		mUserList = fileList;
		notifyDataSetChanged();
	}


	public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
	}
	
	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread. The
	 * result list becomes mUserList.
	 */
	class MyFilter extends Filter {


		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// 保存原始数据
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactUserInfo>(mUserList);
				}
			}

			// An empty or null prefix returns a copy of the snapshot, so later edits to the result
			// cannot change it.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<ContactUserInfo> list;
				synchronized (mLock) {
					// 复制原始数据，使过滤时不改变原始数据
					list = new ArrayList<ContactUserInfo>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// The key is lowercased, but the source filters use case-sensitive contains on
				// each field. An uppercase name can therefore match only through its email,
				// first-char or full-spelling fields.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<ContactUserInfo> values = mOriginalValues;
				int count = values.size();

				ArrayList<ContactUserInfo> newValues = new ArrayList<ContactUserInfo>(count);
			
				 ArrayList<ContactUserInfo> mCommonTempList=new ArrayList<ContactUserInfo>();
				 
				 ArrayList<ContactUserInfo> mCompanyTempList=new ArrayList<ContactUserInfo>();
				   
				 ArrayList<ContactUserInfo> mPersonTempList=new ArrayList<ContactUserInfo>();
				   
				 ArrayList<ContactUserInfo> mPhoneTempList=new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> mCommonTempNotHasList=new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> mCompanyTempNotHasList=new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> mPersonTempNotHasList=new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> mPhoneTempNotHasList=new ArrayList<ContactUserInfo>();
			
			// Common search searches all four source lists; company and person searches search one
			// each. In Contact mode none is searched, so a non-empty prefix yields an empty
			// result.
			if (currentContactType==ContactType.ContactCommonSearch) {
				mCommonTempList=fliterCommonList(prefixString);
				
				
				mPersonTempList=fliterPersonList(prefixString);
				mCompanyTempList=fliterCompanyList(prefixString);
				mPhoneTempList=fliterPhoneList(prefixString);
				
			}else if (currentContactType==ContactType.ContactCompanySearch) {
				mCompanyTempList=fliterCompanyList(prefixString);
			}else if (currentContactType==ContactType.ContactPersonSearch) {
				mPersonTempList=fliterPersonList(prefixString);
			}
			
			/***去除企业通讯录中与个人通讯录有交集的email***/
			HashMap<String, ContactUserInfo> CompanyTempMap=new HashMap<String, ContactUserInfo>();
			for (ContactUserInfo user : mCompanyTempList) {
				CompanyTempMap.put(user.getEmail(), user);
			}
			for (ContactUserInfo user : mPersonTempList) {
				if (CompanyTempMap.containsKey(user.getEmail())) {
					CompanyTempMap.remove(user.getEmail());	
				}
			}
			mCompanyTempList.clear();
			mCompanyTempList.addAll(CompanyTempMap.values());
			
			/***去除企业通讯录中与常用联系人有交集的email***/
			HashMap<String, ContactUserInfo> CompanyTempMap1=new HashMap<String, ContactUserInfo>();
			for (ContactUserInfo user : mCompanyTempList) {
				CompanyTempMap1.put(user.getEmail(), user);
			}
			for (ContactUserInfo user : mCommonTempList) {
				if (CompanyTempMap1.containsKey(user.getEmail())) {
					CompanyTempMap1.remove(user.getEmail());	
				}
			}
			mCompanyTempList.clear();
			mCompanyTempList.addAll(CompanyTempMap1.values());
			
			/***去除个人通讯录中与常用联系人有交集的email，并将个人通讯录中的名称赋值给相同邮件地址的常用联系人**/
			HashMap<String, ContactUserInfo> commonTempMap=new HashMap<String, ContactUserInfo>();
			for (ContactUserInfo user : mCommonTempList) {
				commonTempMap.put(user.getEmail(), user);
			}
			ArrayList<ContactUserInfo> mPersonTempRemoceList=new ArrayList<ContactUserInfo>();
			// When a personal entry shares an email with a common entry, the common entry takes
			// the personal name and full-spelling key and the personal entry is dropped. The
			// common entry's name highlight offsets are recomputed for the new name.
			for (ContactUserInfo user : mPersonTempList) {
				if (commonTempMap.containsKey(user.getEmail())) {
					ContactUserInfo commonUser = commonTempMap.get(user.getEmail());
					commonUser.setFirstName(user.getFirstName());
					commonUser.setNameFullChar(user.getNameFullChar());
					String newName = commonUser.getFirstName();
					int newNameStart = newName == null ? -1 : newName.toLowerCase().indexOf(prefixString);
					commonUser.setNamestart(newNameStart);
					commonUser.setNameend(newNameStart + prefixString.length());
					
					commonTempMap.remove(user.getEmail());
					commonTempMap.put(user.getEmail(), commonUser);
					mPersonTempRemoceList.add(user);
				}
			}
			
			// The personal entries merged into common contacts are removed after the loop, which
			// avoids modifying the list while iterating it.
			for (ContactUserInfo contactUserInfo : mPersonTempRemoceList) {
				mPersonTempList.remove(contactUserInfo);
			}
			
			mCommonTempList.clear();
			mCommonTempList.addAll(commonTempMap.values());
			// Map iteration order is arbitrary, so each list is reordered by where the key appears
			// in the full spelling.
			sortFirstCharAlphabetically(mCommonTempList,prefixString);
			sortFirstCharAlphabetically(mPersonTempList,prefixString);
			sortFirstCharAlphabetically(mCompanyTempList,prefixString);
			sortFirstCharAlphabetically(mPhoneTempList,prefixString);
			// Splits each list in place: the list keeps entries whose full spelling starts with
			// the key, and the rest are returned. The final order is common, personal, company,
			// then phone, each with prefix matches first and then the remaining matches.
			mCommonTempNotHasList=  fliterListNameFullChar(mCommonTempList, prefixString);
			mCompanyTempNotHasList=fliterListNameFullChar(mCompanyTempList, prefixString);
			mPersonTempNotHasList=fliterListNameFullChar(mPersonTempList, prefixString);
		    mPhoneTempNotHasList=fliterListNameFullChar(mPhoneTempList, prefixString);
				newValues.addAll(mCommonTempList);
				newValues.addAll(mCommonTempNotHasList);
				newValues.addAll(mPersonTempList);
				newValues.addAll(mPersonTempNotHasList);
				newValues.addAll(mCompanyTempList);
				newValues.addAll(mCompanyTempNotHasList);
				newValues.addAll(mPhoneTempList);
				newValues.addAll(mPhoneTempNotHasList);
				
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		/**
		 * Modifies src in place and returns the non-prefix entries; a null src gives an empty
		 * list. With key "zh", full spelling "zhangwei" stays in src, while "lizhang" and a null
		 * spelling are returned.
		 */
		private ArrayList<ContactUserInfo> fliterListNameFullChar(ArrayList<ContactUserInfo> src,String key){
			ArrayList<ContactUserInfo> NotHasList=new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> hasList=new ArrayList<ContactUserInfo>();
			if (src!=null) {
				for (ContactUserInfo user : src) {
					if (user.getNameFullChar()!=null&&user.getNameFullChar().indexOf(key)==0) {
						hasList.add(user);
					}else{
						NotHasList.add(user);
					}
				}
				src.clear();
				src.addAll(hasList);
			}
			return  NotHasList;
		}
		private ArrayList<ContactUserInfo> fliterCommonList(String key) {
			ArrayList<ContactUserInfo> mTempList=new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mCommonList) {
				/**判断该值是否含有关键字符或字符串*/
				if ((value.getFirstName() != null && value.getFirstName().contains(key))
						|| (value.getEmail() != null && value.getEmail().split("@")[0].contains(key))
						|| (value.getNameFirstChar() != null && value.getNameFirstChar().contains(key))
						 || (value.getNameFullChar() != null && value.getNameFullChar().contains(key))) {
					if(value.getEmail()!=null){
						String emailText = value.getEmail();
						int start = emailText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setEmailstart(start);
						value.setEmailend(end);
					}
					if (value.getFirstName()!=null) {
						String nameText = value.getFirstName();
						int start = nameText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setNamestart(start);
						value.setNameend(end);
					}
					mTempList.add(value);
				}
			}
			return mTempList;
		}

		/**
		 * Same match and offset rules as the common filter, applied to the company list.
		 */
		private ArrayList<ContactUserInfo> fliterCompanyList(String key) {
			ArrayList<ContactUserInfo> mTempList=new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mCompanyList) {
				/**判断该值是否含有关键字符或字符串*/
				if ((value.getFirstName() != null && value.getFirstName().contains(key))
						|| (value.getEmail() != null && value.getEmail().split("@")[0].contains(key))
						|| (value.getNameFirstChar() != null && value.getNameFirstChar().contains(key))
						 || (value.getNameFullChar() != null && value.getNameFullChar().contains(key))) {
					if(value.getEmail()!=null){
						String emailText = value.getEmail();
						int start = emailText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setEmailstart(start);
						value.setEmailend(end);
					}
					if (value.getFirstName()!=null) {
						String nameText = value.getFirstName();
						int start = nameText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setNamestart(start);
						value.setNameend(end);
					}
					mTempList.add(value);
				}
			}
			return mTempList;
		}

		/**
		 * Same match and offset rules, applied to the personal list, which the search-mode query
		 * also appends to.
		 */
		private ArrayList<ContactUserInfo> fliterPersonList(String key) {
			ArrayList<ContactUserInfo> mTempList=new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mPersonList) {
				/**判断该值是否含有关键字符或字符串*/
				if ((value.getFirstName() != null && value.getFirstName().contains(key))
						|| (value.getEmail() != null && value.getEmail().split("@")[0].contains(key))
						|| (value.getNameFirstChar() != null && value.getNameFirstChar().contains(key))
						 || (value.getNameFullChar() != null && value.getNameFullChar().contains(key))) {
					if(value.getEmail()!=null){
						String emailText = value.getEmail();
						int start = emailText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setEmailstart(start);
						value.setEmailend(end);
					}
					if (value.getFirstName()!=null) {
						String nameText = value.getFirstName();
						int start = nameText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setNamestart(start);
						value.setNameend(end);
					}
					mTempList.add(value);
				}
			}
			return mTempList;
		}

		/**
		 * Same match and offset rules, applied to the phone list.
		 */
		private ArrayList<ContactUserInfo> fliterPhoneList(String key) {
			ArrayList<ContactUserInfo> mTempList=new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mPhoneList) {
				/**判断该值是否含有关键字符或字符串*/
				if ((value.getFirstName() != null && value.getFirstName().contains(key))
						|| (value.getEmail() != null && value.getEmail().split("@")[0].contains(key))
						|| (value.getNameFirstChar() != null && value.getNameFirstChar().contains(key))
						 || (value.getNameFullChar() != null && value.getNameFullChar().contains(key))) {
					if(value.getEmail()!=null){
						String emailText = value.getEmail();
						int start = emailText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setEmailstart(start);
						value.setEmailend(end);
					}
					if (value.getFirstName()!=null) {
						String nameText = value.getFirstName();
						int start = nameText.toLowerCase().indexOf(key.toLowerCase());
						int end = start + key.length();
						value.setNamestart(start);
						value.setNameend(end);
					}
					mTempList.add(value);
				}
			}
			return mTempList;
		}

		/**
		 * Insertion sort that moves an entry before its neighbor when compareLow says its key
		 * match comes earlier. Entries whose full spelling lacks the key keep their relative
		 * order.
		 */
		private void sortFirstCharAlphabetically(ArrayList<ContactUserInfo> users,String filter){
			List<ContactUserInfo> data = users;
			ContactUserInfo temp;
			for (int i = 1; i < data.size(); i++){
				temp = data.get(i);
				int j; 
				for (j = i; j > 0 && compareLow(temp, data.get(j - 1),filter); j--){
					ContactUserInfo tempinfo = data.get(j - 1);
					data.set(j, tempinfo);
				}
				data.set(j, temp);
			}
		}
		/**
		 * True when A's full spelling contains the key and either B's does not or A's match starts
		 * earlier. With filter "wei", "weiming" (index 0) beats "zhangwei" (index 5), and
		 * "zhangwei" beats "lihua", which has no match.
		 */
		private boolean compareLow(ContactUserInfo userA,ContactUserInfo userB,String filter){
			return userA != null && userA.getNameFullChar()!=null&&userA.getNameFullChar().contains(filter)
					&& !(userB != null && userB.getNameFullChar()!=null&&userB.getNameFullChar().contains(filter)
					&& userA.getNameFullChar().indexOf(filter) >= userB.getNameFullChar().indexOf(filter));
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filter result always replaces the displayed rows. A zero count invalidates the
			// list instead of just notifying a change.
			mUserList = (ArrayList<ContactUserInfo>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	
	private ArrayList<ContactUserInfo> mOriginalValues;
	/**
	 * Casts to RelativeLayout params, so the view's parent must be a RelativeLayout. Only the left
	 * margin changes, converted from dp.
	 */
	private void setMarginsLeft(float leftMargins,View view){
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(UICommon.dip2px(mContext, leftMargins), lp.topMargin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}
	
	/**
	 *查看该用户是否在已选集合中
	 * @param user
	 * @return
	 */
	public boolean containSelectUser(ContactUserInfo user){
		// Membership is decided by the shared cache's own contains, the same check the checkbox
		// click toggles against.
		return MailContactCache.getInstance().contains(user);
	}
	
	/**
	 * 从已选用户集合中删除用户
	 * @param user
	 */
	public void removeSelectUser(ContactUserInfo user) {
		// Removes the user from the shared selection cache only. The caller must notify the
		// adapter for checkboxes to update.
		MailContactCache.getInstance().remove(user);
	}
}
