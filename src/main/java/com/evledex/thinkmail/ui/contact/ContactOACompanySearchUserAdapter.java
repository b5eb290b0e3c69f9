/*
 * Feeds a pinned-section contact list with enterprise-directory search results, and draws each row
 * as either a grey section header or a contact entry with highlighted matches and an optional
 * selection checkbox. refresh sends the search key and the account's corpId to
 * OAContactSearchUserControl, and its success callback stores the results in mCompanyList. The
 * Filter then matches mCompanyList against the typed text, ranks the matches and publishes them as
 * mUserList, which getCount, getItem and getView all read. Selection is kept in MailContactCache
 * rather than in the adapter, and checkbox clicks notify the SeleteStatusChangeListener.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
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

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactSearchUserControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleTextImageView;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ContactOACompanySearchUserAdapter extends BaseAdapter implements Filterable, PinnedSectionListView.PinnedSectionListAdapter {
	public static String TAG = "ContactOACompanySearchUserAdapter";
	/**
	 * Rows currently displayed; publishResults and reFreshData replace the reference, so getData
	 * callers may hold a list that is no longer shown.
	 */
	private ArrayList<ContactUserInfo> mUserList = new ArrayList<ContactUserInfo>();
    /**
     * Called after every checkbox click, whether the click added a user, removed one or was
     * rejected for an empty email.
     */
    private LocalContactAdapter.SeleteStatusChangeListener listener;
	private String mHostEmail;
	private Context mContext;
	private Account mAccount;
	/**
	 * Last enterprise search results; this, not mUserList, is the source the non-empty filter
	 * searches.
	 */
	private ArrayList<ContactUserInfo> mCompanyList=new ArrayList<ContactUserInfo>();
	/**
	 * Filled by the constructor with the 26 lowercase letters a to z as one-character strings.
	 */
	private ArrayList<String> mCanHaveCharAlpha;
	/**
	 * Guards taking the mOriginalValues snapshot and copying it in performFiltering.
	 */
	private Object mLock = new Object();
	private boolean mIsForSelectUser = false;
	private ArrayList<String> mFirstCharList = new ArrayList<String>();
	// A copy of the unfiltered mUserList, taken the first time the filter
	// runs. mUserList will then only contain the filtered values.
	private ArrayList<ContactUserInfo> mOriginalValues;
	/**
	 * Created lazily by getFilter and reused on later calls.
	 */
	MyFilter myFilter;
	/**
	 * Decides in getView whether the source-type label is shown; set through changeContactType.
	 */
	private ContactType currentContactType = ContactType.Contact;
	/**
	 * Checked before each search request; both search callbacks set it back to true.
	 */
	private boolean isSearchFinish =true;
	/**
	 * Uses the current account from Preferences for the search request and the corpId lookup, so
	 * an account must be active when the adapter is built.
	 */
	public ContactOACompanySearchUserAdapter(Context context, boolean isUseForSelect,
											String hostEmail) {
		mHostEmail = hostEmail;
		mIsForSelectUser = isUseForSelect;
		mContext = context;
		mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
		mCanHaveCharAlpha = new ArrayList<String>();
		// Code points 97 to 122 are the ASCII lowercase letters, so the list holds a through z in
		// order.
		for (int i = 97; i <= 122; i++) {
			char c = (char) i;
			mCanHaveCharAlpha.add(String.valueOf(c));
		}
	}

	/**
	 * Stores the new mode before refreshing, so the rows redrawn by refresh already use it for the
	 * type label.
	 */
	public void changeContactType(ContactType contactType, QueryDatabaseHandler handler, String filter) {
		currentContactType = contactType;
		refresh(handler, filter);
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller affect the adapter
	 * directly.
	 */
	public ArrayList<ContactUserInfo> getData() {
		return mUserList;
	}

	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener) {
        this.listener = listener;
    }


	/**
	 * notifyDataSetChanged runs at once with the old data, because the search is asynchronous; the
	 * callback notifies again once results arrive.
	 */
	public void refresh(QueryDatabaseHandler handler, String filter) {
	    queryAllUserListForSelect(mHostEmail, filter, handler);
		notifyDataSetChanged();
	}

	/**
	 * 在企业通讯录中搜索联系人, 结果加入企业联系人列表
	 */
	public void queryAllUserListForSelect(final String owner, String key,
			final QueryDatabaseHandler databaseHandler) {
		// A null key becomes an empty search string, so the request is still sent.
		final String filter = key == null ? "" : key ;
		// 预登录返回的是一个Map
		int corpId = Integer.parseInt(LibCommon.getLoginStringValueMap(mContext, mAccount.getEmail()).get("corpId"));
		// corpId comes from the login value map and is parsed with Integer.parseInt, which throws
		// NumberFormatException when the value is missing or not numeric.
		OAContactSearchUserControl searchUserControl = new OAContactSearchUserControl(mContext, mAccount, new OAContactSearchUserControl.OAContactSearchListener() {
			
			@Override
			public void requestSucceed(Object object) {
				// Set before the list is replaced, so a request issued from notifyDataSetChanged
				// listeners is not blocked.
				isSearchFinish = true;
				// Unchecked cast: the control must deliver a List of ContactUserInfo, or a
				// ClassCastException is thrown here.
				List<ContactUserInfo> userInfos = (List<ContactUserInfo>)object;
				// Results replace mCompanyList, which the filter searches. mUserList is
				// not changed here.
				mCompanyList = new ArrayList<ContactUserInfo>(userInfos);
				notifyDataSetChanged();
				// The handler is told the query finished on both success and failure, so a loading
				// state can always end.
				if (databaseHandler != null) {
		    		databaseHandler.onQueryFinish();
		    	}
			}
			
			@Override
			public void requestFailed() {
				isSearchFinish = true;
				if (databaseHandler != null) {
		    		databaseHandler.onQueryFinish();
		    	}
			}
		}, null);
		
		// No request is sent while isSearchFinish is false; the callbacks above are the only
		// places in this class that set it.
		if (isSearchFinish) {
			int i = 50;
			searchUserControl.requestSearchAddrUser(i, filter, corpId);
		}
	}

	public ArrayList<String> getFirstCharList() {
		return mFirstCharList;
	}

	/**
	 * Returns the index of the first row whose first name equals firstName, ignoring case, or -1
	 * when none matches or the list is empty.
	 */
	public int getPosition(String firstChar) {
		int index = -1;
		for (int i = 0; i < mUserList.size(); i++) {
			ContactUserInfo userInfo = mUserList.get(i);
			if (userInfo.getFirstName().equalsIgnoreCase(firstChar)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public int getCount() {
		// The null check makes an adapter whose list was set to null through reFreshData report
		// zero rows.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Type 1 is the separator type from getItemViewType, so only header rows stay pinned while
		// scrolling.
		return viewType == 1 ? true : false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem returns null for an out-of-range position; the resulting NullPointerException is
		// caught and the row is treated as a normal item, type 0.
		int type = 0;
		try {
			ContactUserInfo info = getItem(position);
			type = info.isSeprator() ? 1 : 0;
		} catch (Exception e) {

		}
		return type;

	}

	@Override
	public ContactUserInfo getItem(int position) {
		ContactUserInfo contactUserInfo = null;
		try {
			contactUserInfo = mUserList.get(position);
		} catch (Exception e) {
		}
		return contactUserInfo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Maps a source code to a label: 0 recent contacts, 1 phone contacts, 2 enterprise directory,
	 * 3 personal directory; any other value gives an empty string.
	 */
	public String getType(int type){
	 	String typetext ="";
     	if ( type == 0) {
			typetext = "最近联系人  ";
		} else if (type == 1) {
			typetext = "手机通讯录  ";
		} else if (type == 2) {
			typetext = "企业通讯录  ";
		} else if (type ==3) {
			typetext = "个人通讯录  ";
		}
     	return typetext;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder viewHolder;
		// A recycled view is reused only if its tag is a ViewHolder; any other recycled view is
		// replaced by a fresh inflation.
		if (view == null || (!(view.getTag() instanceof ViewHolder))) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_organization_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout)view.findViewById(R.id.container);
			viewHolder.contentContainer = (RelativeLayout)view.findViewById(R.id.contentContainer);
			viewHolder.mContact_icon = (CircleTextImageView)view.findViewById(R.id.contact_icon);
			viewHolder.mNameTextView = (TextView)view.findViewById(R.id.email_name);
			viewHolder.mPositionTextView = (TextView) view.findViewById(R.id.position);
			viewHolder.mTypeTextView = (TextView) view.findViewById(R.id.contact_type);
			viewHolder.divide = view.findViewById(R.id.divide);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_head);
			viewHolder.tagImageView = (ImageView) view.findViewById(R.id.tagImageView);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The large check drawable goes with avatar mode and the small one otherwise;
		// Common.getDrawable picks between the normal and purple variants.
		if (Common.IS_HEAD) {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(
					R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		} else {
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(
					R.drawable.btn_check, R.drawable.btn_check_purple));
		}

		final ContactUserInfo user = mUserList.get(position);
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user without an email cannot be selected; otherwise the click toggles
				// membership in MailContactCache, and the redraw then updates every checkbox.
				if (TextUtils.isEmpty(user.getEmail())) {
					UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
				} else if (containSelectUser(user)) {
					removeSelectUser(user);
				} else {
					MailContactCache.getInstance().add(user);
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.onSeleteStatusChangeListener();
				}
				
			}
			
		});

		
		// Only ContactCommonSearch shows the type label, since results there come from several
		// sources; every other mode hides it.
		if (currentContactType.equals(ContactType.Contact)) {
			viewHolder.mTypeTextView.setVisibility(View.GONE);
		} else if (currentContactType.equals(ContactType.ContactCommonSearch)) {
			viewHolder.mTypeTextView.setText(getType(user.type));
			viewHolder.mTypeTextView.setVisibility(View.VISIBLE);
		} else if (currentContactType.equals(ContactType.ContactCompanySearch)) {
			viewHolder.mTypeTextView.setVisibility(View.GONE);
		} else if (currentContactType.equals(ContactType.ContactPersonSearch)) {
			viewHolder.mTypeTextView.setVisibility(View.GONE);
		}
		
		// For the last row get(position + 1) throws and is logged, leaving nextUser null, which
		// hides the divider below.
		ContactUserInfo nextUser = null;
		try {
			nextUser = mUserList.get(position + 1);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}

		// Header rows are compact 22dp grey bands with no icon, checkbox, email line or divider;
		// the first-name value selects the header text.
		if (user.isSeprator()) {//Header
			// A first name of "0" shows the common-contacts string in regular weight, while "{" is
			// displayed as "#".
			if ("0".equals(user.getFirstName())) {
				viewHolder.mNameTextView.setText(mContext.getString(R.string.contact_common));
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
				viewHolder.mContact_icon.setVisibility(View.GONE);
			}else if("{".equals(user.getFirstName())){
				viewHolder.mNameTextView.setText("#");
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.mContact_icon.setVisibility(View.GONE);
			}else {
				viewHolder.mNameTextView.setText(user.getFirstName()==null ? "" : user.getFirstName() );
				viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				viewHolder.mContact_icon.setVisibility(View.GONE);
			}
			viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
			viewHolder.mNameTextView.setTextSize(13);
			viewHolder.mPositionTextView.setVisibility(View.GONE);
			viewHolder.divide.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.contentContainer.setBackgroundColor(Color.parseColor("#f0f0f0"));
			viewHolder.tagImageView.setVisibility(View.GONE);
			setContainerViewHeight(22, viewHolder);
		} else {//Item
			// When avatars are off in select mode the name is shifted 40dp to the right to leave
			// room for the checkbox.
			if(Common.IS_HEAD){
				viewHolder.mContact_icon.setVisibility(View.VISIBLE);//显示头像部分
			}
			else{
				viewHolder.mContact_icon.setVisibility(View.GONE);//不显示头像部分
				// 选择联系人的界面, 名字往右挪一下距离, 因为中间有checkbox
				if(mIsForSelectUser){
					setMarginsLeft(40, viewHolder.mNameTextView);
				}
			}
			viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
			viewHolder.mNameTextView.setTextColor(Color.parseColor("#333333"));
			viewHolder.mNameTextView.setTextSize(17);
			user.addTextView(viewHolder.mNameTextView);
			int namestart = user.getNamestart();
			int nameend = user.getNameend();
			// A negative start means the last filter found no match in the first name, so the name
			// is shown plain.
			if(namestart < 0){
				viewHolder.mNameTextView.setText(user.getName());
			}else{
				// The span range comes from fliterCompanyList; for key "li" and first name "Li
				// Ming", namestart 0 and nameend 2 colour the first two characters.
				SpannableStringBuilder style = new SpannableStringBuilder(user.getName());
				int google_blue = R.color.abs__holo_blue_light;
				// The highlight colour follows the theme: purple theme uses the light purple text
				// colour, any other uses holo light blue.
				if (Common.THEME_COLOR == R.style.theme_purple) {
					google_blue = R.color.setting_light_purple_text;
				}
				style.setSpan(new ForegroundColorSpan( mContext.getResources().getColor(google_blue)), namestart, nameend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置文字的颜色
	    		viewHolder.mNameTextView.setText(style);
			}
			if(user!=null){
				String strEmail =  user.getEmail();
				if(strEmail!=null&&!strEmail.isEmpty()){
					// The avatar background depends on email length: length 12 divides by 6 and
					// gives user1, 14 is even and gives user2, 13 gives user3.
					long number = strEmail.length();
					if(!strEmail.isEmpty()&&number%6==0){
						viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user1);
					}else if(!strEmail.isEmpty()&&number%2==0){
						viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user2);
					}else{
						viewHolder.mContact_icon.setImageResource(R.drawable.ic_icon_user3);
					}
				}
				if(user.getName()!=null&&!user.getName().isEmpty()){
					// The avatar shows the first character of the display name when one exists.
					viewHolder.mContact_icon.setText(user.getName().substring(0, 1));
				}
 				if (!TextUtils.isEmpty(strEmail)) {
 					UICommon.userIDsIcon(mContext, viewHolder.mContact_icon, strEmail);
 				}
			}
			
			// This VISIBLE is overridden below by mIsForSelectUser, which alone decides whether
			// items show a checkbox.
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// The email line is hidden when the user has no email and shown otherwise.
			viewHolder.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getEmail() )?View.GONE :View.VISIBLE);
			int emailstart = user.getEmailstart();
			int emailend = user.getEmailend();
			// As with the name, a negative start means no email match, and a null email is shown
			// as empty text.
			if(emailstart<0){
				viewHolder.mPositionTextView.setText(user.getEmail()==null ? "" : user.getEmail() );
			}else {
				SpannableStringBuilder style = new SpannableStringBuilder(user.getEmail());
				int google_blue = R.color.abs__holo_blue_light;
				if (Common.THEME_COLOR == R.style.theme_purple) {
					google_blue = R.color.setting_light_purple_text;
				}
				style.setSpan(new ForegroundColorSpan( mContext.getResources().getColor(google_blue)), emailstart, emailend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置文字的颜色
				viewHolder.mPositionTextView.setText(style);
			}
			// A divider is drawn only when the next row is another contact, so no line appears
			// above a header or after the last row.
			if (nextUser != null && !nextUser.isSeprator()) {
				viewHolder.divide.setVisibility(View.VISIBLE);
			} else {
				viewHolder.divide.setVisibility(View.GONE);
			}
			
			viewHolder.tagImageView.setVisibility(View.GONE);
			
			if (mIsForSelectUser) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
			// The check state is recomputed from MailContactCache on every bind, so recycled views
			// never keep a stale tick.
			if (containSelectUser(user)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			// Row height follows the expand state: expanded with a telephone 200dp, expanded
			// without one 150dp, collapsed 50dp.
			if (user.isExpand() && !TextUtils.isEmpty(user.getTelephone())) {
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(200, viewHolder);
			} else if (user.isExpand() && TextUtils.isEmpty(user.getTelephone())) {
				viewHolder.tagImageView.setImageResource(R.drawable.ic_right);
				setContainerViewHeight(150, viewHolder);
			} else {
				viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				setContainerViewHeight(50, viewHolder);
			}
		}
		// The 16dp left padding is applied to header and item rows alike.
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 16), 0, 0, 0);
		return view;
	}

	/**
	 * Heights are in dp and converted with UICommon.dip2px; the params are AbsListView ones
	 * because the container is the row root given to the list.
	 */
	private void setContainerViewHeight(int height, ViewHolder viewHolder) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		lp.width = AbsListView.LayoutParams.MATCH_PARENT;
		lp.height = UICommon.dip2px(mContext, height);
		viewHolder.container.setLayoutParams(lp);
		viewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	
	
	/**
	 * Replaces the displayed list without copying it; mOriginalValues is left alone, so an
	 * empty-prefix filter still restores the snapshot taken on the first filter run.
	 */
	public void reFreshData(ArrayList<ContactUserInfo> fileList) {
		mUserList = fileList;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

    @SuppressWarnings("static-access")
	private void setMarginsLeft(float leftMargins, View v){
    	RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)v.getLayoutParams();  
    	l.setMargins( UICommon.dip2px(mContext, leftMargins) /*pixels, offset from left*/, l.topMargin, l.rightMargin, l.bottomMargin);
    	v.setLayoutParams(l);
	}
	
	/**
	 * Runs performFiltering on the Filter's worker thread and publishResults on the UI thread,
	 * where mUserList is swapped.
	 */
	class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {// 自定义过滤规则
																		// prefix--输入筛选的字符串

			FilterResults results = new FilterResults();
			// The snapshot is taken only once, from whatever mUserList holds on the first filter
			// run.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					// mOriginalValues只保存一遍数据源
					mOriginalValues = new ArrayList<ContactUserInfo>(mUserList);// 内存备份容器在:mLock
				}
			}

			// An empty or null prefix returns a copy of the snapshot, so later changes to the
			// result do not alter the snapshot.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<ContactUserInfo> list = new ArrayList<ContactUserInfo>(
							mOriginalValues);
					results.values = list;
					results.count = list.size();// 返回的值给results,用于刷新ListView
				}
			} else {
				// The key is lowercased once here; the match checks below compare against it
				// as-is, while the highlight offsets lowercase both sides.
				String prefixString = prefix.toString().toLowerCase();
				/*
				 * 加载内存数据,末刷新ListView之前
				 */
				final ArrayList<ContactUserInfo> values = mOriginalValues;
				final int count = values.size();
				final ArrayList<ContactUserInfo> newValues = new ArrayList<ContactUserInfo>(
						count);
				List<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
				// Matches come from mCompanyList, the latest search results, not from the
				// snapshot.
				ArrayList<ContactUserInfo> mCompanyTempList = fliterCompanyList(prefixString);
				ArrayList<ContactUserInfo> mCompanyTempNotHasList;
				 // Sorting runs before the split, so each half keeps the sort order: for key "an",
				 // "anna" comes before "zhangsan" and both are ahead of names lacking "an".
				 sortFirstCharAlphabetically(mCompanyTempList, prefixString);
				 // After this call mCompanyTempList keeps only names whose full-char form starts
				 // with the key and the returned list holds the rest, so prefix matches come
				 // first.
				 mCompanyTempNotHasList =fliterListNameFullChar(mCompanyTempList, prefixString);
				 newValues.addAll(mCompanyTempList);
				 newValues.addAll(mCompanyTempNotHasList);
				 results.values = newValues;
				 results.count = newValues.size();
			}
			return results;
		}

		
		/**
		 * src 只保留全拼以 key 开头的联系人, 返回其余的联系人
		 * @param src
		 * @return
		 */
		private ArrayList<ContactUserInfo> fliterListNameFullChar(ArrayList<ContactUserInfo> src,String key){
			// Both lists keep the input order, and src is emptied and refilled in place, so the
			// caller's list is changed.
			ArrayList<ContactUserInfo> notHasList = new ArrayList<ContactUserInfo>();
			ArrayList<ContactUserInfo> hasList = new ArrayList<ContactUserInfo>();
			if(src!=null){
				for (ContactUserInfo user : src) {
				    if(user.getNameFullChar()!=null&&(user.getNameFullChar().indexOf(key)==0)){
				    	hasList.add(user);
				    }else{
				    	notHasList.add(user);
				    }
				};
				src.clear();
				src.addAll(hasList);
			}
			return notHasList;
		}
		
		/**
		 * A user matches if the key occurs in the first name, the email part before "@", the
		 * first-char name or the full-char name; every match also gets its highlight offsets
		 * updated.
		 */
		private ArrayList<ContactUserInfo> fliterCompanyList(String key){
			ArrayList<ContactUserInfo> tempList = new ArrayList<ContactUserInfo>();
			for (ContactUserInfo value : mCompanyList) {
				if ((null != value.getFirstName() && value.getFirstName()
						.contains(key))
						|| (null != value.getEmail() && value.getEmail()
                        .split("@")[0].contains(key))
                        || (null != value.getNameFirstChar() && value
                        .getNameFirstChar().contains(key))
                        || (null != value.getNameFullChar() && value
                        .getNameFullChar().contains(key))) {
					if(value.getEmail()!=null){
						// If the match came from another field, indexOf returns -1, giving
						// emailstart -1 and emailend key.length() - 1; getView treats any negative
						// start as no highlight.
						int emailstart = value.getEmail().toLowerCase().indexOf(key.toLowerCase());
						int emailend = emailstart+key.length();
						value.setEmailstart(emailstart);
						value.setEmailend(emailend);
					}
					if(value.getFirstName()!=null){
						int namestart = value.getFirstName().toLowerCase().indexOf(key.toLowerCase());
						int nameend = namestart+key.length();
						value.setNamestart(namestart);
						value.setNameend(nameend);
					}
					tempList.add(value);
				}
			}
			return tempList;
		}
		
		/**
		 * 对过滤的集合按照filter在全拼中出现的位置进行排序
		 * @param filter 
		 */
		private void sortFirstCharAlphabetically(
				ArrayList<ContactUserInfo> users, String filter) {
			List<ContactUserInfo> data = users;
			int size = data.size();
			// Insertion sort: each element moves left while compareLow says it ranks before its
			// neighbour; the strict comparison keeps equal elements in their original order.
			for (int i = 1; i < size; i++) {
				ContactUserInfo temp = data.get(i);
				int j = i;
				for (; j > 0 && compareLow(temp, data.get(j - 1), filter); j--) {
					ContactUserInfo tempinfo =  data.get(j - 1);
					data.set(j, tempinfo);
				}
				data.set(j, temp);
			}
		}

		/**
		 * True when user1's full-char name contains the filter and either user2's does not or the
		 * filter occurs earlier in user1's; for "an", "anna" at index 0 ranks before "zhangsan" at
		 * index 2.
		 */
		private boolean compareLow(ContactUserInfo user1, ContactUserInfo user2, String filter) {

			boolean lower = false;
			if (user1!= null&& user1.getNameFullChar() != null && user1.getNameFullChar().contains(filter)) {
				if (user2!= null&& user2.getNameFullChar() != null && user2.getNameFullChar().contains(filter)) { // 那么user1和user2都有filter的字符
					if (user1.getNameFullChar() != null && user1.getNameFullChar().contains(filter)
							&& user2.getNameFullChar() != null
							&& user2.getNameFullChar().contains(filter)) {
						if (user1.getNameFullChar().indexOf(filter) < user2.getNameFullChar()
								.indexOf(filter)) { // 那么filter在user1的前面，也就是
													// user1更小
							lower = true;
						}
					}
				} else {
					// 只有user1有filter的字符, user1更小
					lower = true;
				}
			}
			return lower;
		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) { // 这里执行刷新操作
			// 刷新列表
			mUserList = (ArrayList<ContactUserInfo>) results.values;
			// An empty result invalidates the data set instead of only signalling a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private LinearLayout container;
		private RelativeLayout contentContainer;
		private CircleTextImageView mContact_icon;
		private TextView mNameTextView;
		private TextView mPositionTextView;
		private TextView mTypeTextView;
		private View divide;
		private CheckBox checkBox;
		private ImageView tagImageView;
	}
	
	/**
	 * Display modes set through changeContactType; they only affect whether getView shows the
	 * source-type label.
	 */
	public static enum ContactType {
		Contact, ContactCommonSearch, ContactCompanySearch, ContactPersonSearch
	}
	
	/**
	 * Selection lives in the MailContactCache singleton, so it persists beyond this adapter and
	 * can be shared by other screens that use it.
	 */
	public boolean containSelectUser(ContactUserInfo user) {
		return MailContactCache.getInstance().contains(user);
	}
	
	/**
	 * Removes the user from the shared selection; callers redraw the list afterwards to update the
	 * checkboxes.
	 */
	public void removeSelectUser(ContactUserInfo user) {
		MailContactCache.getInstance().remove(user);
	}
}
