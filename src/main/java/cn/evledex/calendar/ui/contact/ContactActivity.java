/*
 * Lets the user pick attendees from two lists: the device's contacts (local tab) and a remote
 * address list fetched through CalendarProxy. Local contacts are read on a worker thread by
 * merging phone and email rows that share a contact id. Remote ones arrive through a receiver
 * listener. Both loaders post Messages to mHandler, whose handleMessage rebuilds the section
 * adapters on the UI thread. Search filters the full lists into the *Temp lists, which also back
 * the row positions used by onItemClick. Picked items collect in mSelectedContacts, and submit
 * turns them into Attendees returned as the activity result; a dialog can also start a remote
 * import, after which the remote list is fetched again.
 */
package cn.evledex.calendar.ui.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.ImportMcloudAddrEntityV2;
import cn.evledex.calendar.net.entity.UserAddrJsonDataEntity;
import cn.evledex.calendar.net.model.request.UserAddrJsonDataRequest;
import cn.evledex.calendar.net.model.response.ImportMcloudAddrResponse;
import cn.evledex.calendar.net.model.response.UserAddrJsonDataResponse;
import cn.evledex.calendar.net.model.response.UserAddrJsonDataResponse.Contact;
import cn.evledex.calendar.parsers.ImportMcloudAddrParserV2;
import cn.evledex.calendar.parsers.UserAddrJsonDataParser;
import cn.evledex.calendar.ui.BaseActivtiy;
import cn.evledex.calendar.ui.entity.LocalContact;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.ui.widget.PinnedHeaderListView;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.ui.widget.dialog.DialogCommon;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.util.HandlerUtil;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.ImeUtil;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;

public class ContactActivity extends BaseActivtiy implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final static String TAG = "ContactActivity";
	/**
	 * Tab indices. mCurrentTab holds one of them, and it decides which list view, which *Temp list
	 * and which message code search, click and refresh use.
	 */
	private static final int TAB_LOCAL = 0;
    private static final int TAB_REMOTE = 1;
    
    /**
     * Merge modes passed to ImportMcloudAddrEntityV2. They are chosen from the radio group in
     * showImporTypeSelectDialog.
     */
    private static final int TYPE_MERGE_COVER = 0;
    private static final int TYPE_MERGE_SKIP = 1;
    
	/**
	 * Message codes dispatched by handleMessage. For those carrying data, handleMessage reads
	 * msg.obj as an Object[] and takes element 0 as the payload.
	 */
	private static final int MSG_CONTACT_LIST_SUCCESS = 1;
	private static final int MSG_CONTACT_LIST_FAILURE = 2;
	private static final int MSG_IMPORT_MCLOUD_ADDR_SUCCESS = 3;
	private static final int MSG_IMPORT_MCLOUD_ADDR_FAILURE = 4;
	private static final int MSG_LOCAL_CONTACT_LIST_SUCCESS = 5;
	private static final int MSG_LOCAL_CONTACT_LIST_FAILURE = 6;
	private static final int MSG_CONTACT_LIST_SEARCH = 7;
	private static final int DISMISS_POPUPWINDOW = 8;
	
	/**
	 * Gap in dp left below the popup when it has to be shifted up to fit inside the local list.
	 */
	private static final int PUPUP_PADDING_BOTTOM = 2;
	
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;
	private PinnedHeaderListView listView;
	private PinnedHeaderListView mLocalListView;
	/**
	 * Arrays backing the two StandardArrayAdapters. Each is replaced with a new array on every
	 * refresh, not edited in place.
	 */
	private SectionListItem[] contactArray;
	private SectionListItem[] mLocalContactArray;
	private LinearLayout mSearchLayout;
	private EditText mSearchEditText;
	private FrameLayout searchTxtDel;
	private View mBtnSearch;
	private View mImportCaiYunContactsView;

	private View mLeftView;
	private View mRightView;
	private View mTitleView;
	private View mTriangleView;
	private View mTitleSearchView;
	private View mSearchView;
	private View mSearchTxtDel;
	private View mBtnSearchCancel;
	private View mTitleLayout;
	
	private RadioButton mTabLocal;
	private RadioButton mTabRemote;
	private int mCurrentTab = TAB_LOCAL;

	/**
	 * Stays null until the remote list is first requested, and selectTab uses that null to decide
	 * whether to fetch. getUserAddrJsonData sets it to an empty list at once, so switching tabs
	 * again while the request is pending does not send a second one.
	 */
	private List<Contact> mContacts;
	/**
	 * The *Temp lists are what the list views show. onItemClick and the popup index them by row
	 * position, so they must stay in the same order as the adapter built from them.
	 */
	private List<Contact> mContactsTemp = new ArrayList<Contact>();
	/**
	 * Full local list, filled once by the worker thread in getLocalContacts; search never changes
	 * it, only copies from it.
	 */
	private final List<LocalContact> mLocalContacts = new ArrayList<LocalContact>();
	private final List<LocalContact> mLocalContactsTemp = new ArrayList<LocalContact>();

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private SectionListAdapter mLocalSectionAdapter;
	private StandardArrayAdapter mLocalArrayAdapter;
	private Handler mHandler;
	private TextView mEmptyView;
	private PopupWindow mItemsPopupWindow;
	/**
	 * Set by findScrollView while searching the import dialog's view tree, and kept between calls.
	 */
	private ScrollView mDialogScrollView = null;

	/**
	 * Mixed LocalContact and Contact objects, added when a row is checked and removed when it is
	 * unchecked. submit keeps only those whose selected flag is still true.
	 */
	private final List<DroidType> mSelectedContacts = new ArrayList<DroidType>();
	
	/**
	 * Every text change reruns the filter for the current tab, including the change made by
	 * setText(""). Filtering with empty text matches every entry, so clearing the box restores the
	 * full list.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchContacts(true);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Plain ArrayAdapter over section items that also keeps the array in a field.
	 * SectionListAdapter wraps it to add the section headers.
	 */
	public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
		SectionListItem[] items;

		public StandardArrayAdapter(Context context, int textViewResourceId,
				SectionListItem[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init runs before ensureUi. The local load it starts reports through mHandler, whose
		// messages are handled on the main thread only after onCreate returns, so the list views
		// exist by then.
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(PackageUtil.getIdentifierLayout(this, "cx_contact_layout"));
		mContext = this;

		init();
		ensureUi();
	}

	private void init() {
		TextView mTitleTxt = (TextView) findViewById(PackageUtil.getIdentifierId(this, "cx_title_textview"));
		mTitleTxt.setText(PackageUtil.getIdentifierString(this, "cx_139mail_contacts"));
		// Created before getLocalContacts starts the worker thread, so the worker's result is
		// posted here and handled on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				ContactActivity.this.handleMessage(msg);
			}
		};

		// Empty arrays let ensureUi build the initial adapters before any data has arrived.
		contactArray = new SectionListItem[0];
		mLocalContactArray = new SectionListItem[0];
		getLocalContacts();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view identity. Each view registered in ensureUi maps to one action.
		if (v == mLeftView) {
			finish();
		} else if (v == mRightView) {
			submit();
		} else if (v == mTitleView || v == mTriangleView) {

		} else if (v == mTitleSearchView) {
			toggleSearchLayout();
		} else if (v == mTabLocal) {
			selectTab(TAB_LOCAL);
		} else if (v == mTabRemote) {
			selectTab(TAB_REMOTE);
		} else if (v == mSearchView) {
			searchContacts(true);
		} else if (v == mSearchTxtDel) {
			clearSearchText();
		} else if (v == mImportCaiYunContactsView) {
			showImporTypeSelectDialog();
		} else if (v == mBtnSearch) {
			// The search button hides the title bar before opening search, and the cancel button
			// restores it before closing.
			mTitleLayout.setVisibility(View.GONE);
			toggleSearchLayout();
		} else if (v == mBtnSearchCancel) {
			mTitleLayout.setVisibility(View.VISIBLE);
			toggleSearchLayout();
		}
	}

	@Override
	public void onBackPressed() {
		// With search open, Back closes search instead of leaving. Clearing the text first makes
		// the watcher refilter with an empty string, which restores the full list.
		if (mSearchLayout.getVisibility() == View.VISIBLE) {
			clearSearchText();
			mSearchLayout.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.VISIBLE);
			ImeUtil.hideSoftInput((Activity) mContext);
		} else {
			super.onBackPressed();
		}
	}

	private void clearSearchText() {
		if (mSearchEditText != null) {
			mSearchEditText.setText("");
		}
	}

	private void searchContacts(boolean isClick) {

		// Case-insensitive substring match on the local name or on the remote field c. For
		// example, "an" matches both "Anna" and "Dan". An empty text matches every entry.
		String txt = mSearchEditText.getText().toString();
		if (mCurrentTab == TAB_LOCAL) {
			mLocalContactsTemp.clear();
			for (LocalContact c : mLocalContacts) {
				// Local names are non-empty here, because getLocalContacts drops contacts without
				// a name.
				if (c.name.toLowerCase().contains(txt.toLowerCase())) {
					mLocalContactsTemp.add(c);
				}
			}
			if (mLocalContactsTemp.size() == 0) {
			}
			// The filtered list goes through the handler rather than straight to the adapter, so
			// the rebuild happens in handleMessage like every other refresh.
			sendMessage(HandlerUtil.obtainMessage(MSG_LOCAL_CONTACT_LIST_SUCCESS, mLocalContactsTemp));
		} else {
			// Before the first remote fetch there is nothing to filter, and the remote list is
			// left as it is.
			if (mContacts != null) {
				mContactsTemp.clear();
				for (Contact c : mContacts) {
					if (c.c.toLowerCase().contains(txt.toLowerCase())) {
						mContactsTemp.add(c);
					}
				}
				if (mContactsTemp.size() == 0) {
				}
				sendMessage(HandlerUtil.obtainMessage(MSG_CONTACT_LIST_SEARCH, mContactsTemp));
			}
		}
	}

	private void selectTab(int index) {
		// Switching tabs shows one list view and hides the other. The empty view is shared, so it
		// follows whichever list is visible.
		mCurrentTab = index;
		switch (index) {
		case TAB_LOCAL:
			mTabLocal.setChecked(true);
			listView.setVisibility(View.GONE);
			mLocalListView.setVisibility(View.VISIBLE);
			if (mSearchLayout.getVisibility() != View.VISIBLE) {
				sendMessage(HandlerUtil.obtainMessage(
						MSG_LOCAL_CONTACT_LIST_SUCCESS, mLocalContactsTemp));
			}
			break;
		case TAB_REMOTE:
			mTabRemote.setChecked(true);
			listView.setVisibility(View.VISIBLE);
			mLocalListView.setVisibility(View.GONE);
			// Only the first visit to the remote tab fetches. Until the response arrives
			// mContactsTemp may be empty, and MSG_CONTACT_LIST_SUCCESS fills the list later.
			if (mContacts == null) {
				getUserAddrJsonData();
			}
			if (mSearchLayout.getVisibility() != View.VISIBLE) {
				sendMessage(HandlerUtil.obtainMessage(
						MSG_CONTACT_LIST_SEARCH, mContactsTemp));
			}
			break;
		default:
			break;
		}
		// While search is open, the current text is applied to the newly selected tab instead of
		// showing the unfiltered *Temp list.
		if (mSearchLayout.getVisibility() == View.VISIBLE) {
			searchContacts(false);
		}
	}

	@Override
	public void finish() {
		// Hides the soft keyboard on the way out when it is showing.
		super.finish();
		if (ImeUtil.isSoftInputShow(this)) {
			ImeUtil.hideSoftInput(this);
		}
	}

	/*
	 * 手机号码、email多个展示popupwindow
	 */
	private void showContactItemsWindow(final int pos, final View anchor) {
		// Candidates are the row's phone numbers followed by its emails, read from
		// mLocalContactsTemp at the tapped position.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		List<String> data = new ArrayList<String>();
		// Guards the index so a stale position leaves the candidate list empty.
		if (pos > -1 && pos < mLocalContactsTemp.size()) {
			LocalContact lc = mLocalContactsTemp.get(pos);
			data.addAll(lc.phoneGroup);
			data.addAll(lc.emailGroup);
		}

		// With exactly one candidate there is nothing to choose. The value is taken at once, the
		// row is checked and the contact is marked selected; the popup only displays the value.
		if (data.size() == 1) {
			String txt = data.get(0);
			View item = getLayoutInflater().inflate(PackageUtil.getIdentifierLayout(this, "cx_contacts_pop_item"), null);
			TextView textView = (TextView) item.findViewById(PackageUtil.getIdentifierId(this, "cx_menu_textview"));
			textView.setText(txt);
			CheckBox checkBox = (CheckBox) anchor.findViewById(PackageUtil.getIdentifierId(this, "cx_checkbox"));
			checkBox.setChecked(true);
			mLocalListView.setItemChecked(pos, true);
			LocalContact lc = mLocalContactsTemp.get(pos);
			lc.receivedValue = txt;
			lc.selected = true;
			layout.addView(item);
			// Closed by the handler 500 ms later, so the chosen value is visible briefly.
			mHandler.sendEmptyMessageDelayed(DISMISS_POPUPWINDOW, 500);
			mSelectedContacts.add(lc);
		} else {
			// With several candidates, the row is checked only when one of them is tapped. With
			// none, the loop adds nothing and the row stays unchecked.
			for (int i = 0; i < data.size(); i++) {
				String s = data.get(i);
				View item = getLayoutInflater().inflate(
						PackageUtil.getIdentifierLayout(this, "cx_contacts_pop_item"), null);
				// The tag carries the candidate count, which the click listener reads back to know
				// it is in the multi-choice case.
				item.setTag(data.size());
				((TextView) item.findViewById(PackageUtil.getIdentifierId(this, "cx_menu_textview"))).setText(s);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int size = (Integer) v.getTag();
						if (size > 1) {// 多个选项点击
							LocalContact lc = mLocalContactsTemp.get(pos);
							TextView textView = (TextView) v.findViewById(PackageUtil.getIdentifierId(
									mContext, "cx_menu_textview"));
							// The tapped text becomes the value stored for this attendee. It is
							// either a phone number or an email.
							lc.receivedValue = textView.getText().toString();
							lc.selected = true;
							if (mItemsPopupWindow != null
									&& mItemsPopupWindow.isShowing()) {
								mItemsPopupWindow.dismiss();
							}
							CheckBox checkBox = (CheckBox) anchor
									.findViewById(PackageUtil.getIdentifierId(mContext, "cx_checkbox"));
							checkBox.setChecked(true);
							mLocalListView.setItemChecked(pos, true);
							mSelectedContacts.add(lc);
						}
					}
				});
				layout.addView(item);
			}
		}

		mItemsPopupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mItemsPopupWindow.setBackgroundDrawable(new ColorDrawable());
		if (data.size() != 1) {// 只有一个选项的时候不能获得焦点
			mItemsPopupWindow.setFocusable(true);
		}
		// Horizontal offset of 250 dp from the anchor row's left edge. The vertical default lifts
		// the popup 36 dp so it overlaps the row.
		int xoff = UiHelper.dipToPixels(this, 250);
		int yoff = UiHelper.dipToPixels(this, (0 - 36));// pupup向上偏移36dp
		if (data.size() > 1) {// 两个及以上选项的时候检测向上偏移是否合适
			// Space from the row's top to the list's bottom, compared with the popup's total
			// height. Example: usableY 300 px with 3 items of 120 px gives offset -60. That is
			// below the padding, so yoff becomes -(360 + padding) and the popup opens upward.
			int usableY = mLocalListView.getBottom() - anchor.getTop();
			EvtLog.d(TAG, "usableY: " + usableY);
			int popupItemHeight = this.getResources().getDimensionPixelSize(
					PackageUtil.getIdentifierDimen(mContext, "cx_contacts_pupupwindow_height"));
			int offset = usableY - data.size() * popupItemHeight;
			if (offset < UiHelper.dipToPixels(this, PUPUP_PADDING_BOTTOM)) {
				yoff = 0 - ((data.size() * popupItemHeight) + UiHelper
						.dipToPixels(this, PUPUP_PADDING_BOTTOM));
			}
		}
		mItemsPopupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	private void toggleSearchLayout() {
		// Closing search resets both *Temp lists to the full lists and reposts the one for the
		// current tab. The remote list is reset only once it has been fetched.
		if (mSearchLayout.getVisibility() == View.VISIBLE) {
			mSearchLayout.setVisibility(View.GONE);
			mSearchEditText.setText("");
			mLocalContactsTemp.clear();
			mLocalContactsTemp.addAll(mLocalContacts);
			if (mContacts != null) {
				mContactsTemp.clear();
				mContactsTemp.addAll(mContacts);
			}
			if (mCurrentTab == TAB_LOCAL) {
				sendMessage(HandlerUtil.obtainMessage(
						MSG_LOCAL_CONTACT_LIST_SUCCESS, mLocalContactsTemp));
			} else {
				sendMessage(HandlerUtil.obtainMessage(
						MSG_CONTACT_LIST_SEARCH, mContactsTemp));
			}
			if (ImeUtil.isSoftInputShow(this)) {
				ImeUtil.hideSoftInput(this);
			}
			// Outside search, the empty view shows no text. While searching, it shows the
			// no-results string, because an empty list then means nothing matched.
			mEmptyView.setText("");
			// Runs selectTab again with search now hidden, so the visible tab's adapter is rebuilt
			// from the restored list.
			selectTab(mCurrentTab);// 刷新适配器
		} else {
			// Opening search focuses the box and raises the keyboard. The filtering itself waits
			// for the first text change.
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchEditText.requestFocus();
			ImeUtil.showSoftInput(this);
			mEmptyView.setText(PackageUtil.getIdentifierString(mContext, "cx_search_contacts_none"));
		}
	}

	protected void onCreatePopupMenu(Map<Integer, String> menus) {
		super.onCreatePopupMenu(menus);
	}

	protected void onMenuItemClick(int menuId) {
		// Only logs the id; no menu action is taken here.
		EvtLog.d(TAG, "菜单id：" + menuId);
	}

	private void ensureUi() {
		// Both list views share this empty view, and its text is switched by toggleSearchLayout.
		mEmptyView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_empty_view"));
		searchTxtDel = (FrameLayout) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_searchTxtDel"));
		// 1.ensure remote list view
		listView = (PinnedHeaderListView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_section_list_view"));
		// Both lists start in multiple-choice mode with fast scroll off. Fast scroll is enabled
		// later, once a refresh produces rows.
		listView.setFastScrollEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		// Initial remote adapter over the empty array from init. It is replaced on each refresh,
		// and the section adapter also acts as scroll listener so it can update the pinned header.
		arrayAdapter = new StandardArrayAdapter(this, PackageUtil.getIdentifierId(mContext,
				"cx_example_text_view"), contactArray);
		sectionAdapter = new SectionListAdapter(mContext, getLayoutInflater(),
				arrayAdapter, listView);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setEmptyView(mEmptyView);
		listView.setPinnedHeaderView(getLayoutInflater().inflate(
				PackageUtil.getIdentifierLayout(mContext, "cx_contact_list_section"), listView, false));

		// 2.ensure local list view
		mLocalListView = (PinnedHeaderListView) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_local_list_view"));
		mLocalListView.setFastScrollEnabled(false);
		mLocalListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mLocalListView.setOnItemClickListener(this);
		// Same setup for the local list, with its own adapters and its own pinned header view.
		mLocalArrayAdapter = new StandardArrayAdapter(this,
				PackageUtil.getIdentifierId(mContext, "cx_example_text_view"), mLocalContactArray);
		mLocalSectionAdapter = new SectionListAdapter(mContext,
				getLayoutInflater(), mLocalArrayAdapter, mLocalListView);
		mLocalListView.setAdapter(mLocalSectionAdapter);
		mLocalListView.setOnScrollListener(mLocalSectionAdapter);
		mLocalListView.setEmptyView(mEmptyView);
		mLocalListView.setPinnedHeaderView(getLayoutInflater().inflate(
				PackageUtil.getIdentifierLayout(mContext, "cx_contact_list_section"), mLocalListView,
				false));

		mSearchLayout = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_search_layout"));
		mSearchEditText = (EditText) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_search_edittext"));
		// Attached after mSearchEditText is found, since searchContacts reads that field on every
		// change.
		mSearchEditText.addTextChangedListener(textWatcher);

		mTabLocal = (RadioButton) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tab_local"));
		mTabRemote = (RadioButton) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tab_remote"));

		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
		mRightView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right"));
		mTitleView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_textview"));
		mTriangleView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_triangle"));
		mTitleSearchView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_search"));
		mSearchView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_search_button"));
		mSearchTxtDel = findViewById(PackageUtil.getIdentifierId(mContext, "cx_searchTxtDel"));
		mImportCaiYunContactsView = findViewById(PackageUtil
				.getIdentifierId(mContext, "import_caiyun_contacts_layout"));
		mBtnSearch = findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_search"));
		mBtnSearchCancel = findViewById(PackageUtil.getIdentifierId(mContext, "cx_search_cancel"));
		mTitleLayout = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_layout"));

		mTabLocal.setOnClickListener(this);
		mTabRemote.setOnClickListener(this);
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
		mTitleView.setOnClickListener(this);
		mTriangleView.setOnClickListener(this);
		mTitleSearchView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		mSearchTxtDel.setOnClickListener(this);
		mImportCaiYunContactsView.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnSearchCancel.setOnClickListener(this);

		// Applies the font helper to the whole window view tree, after all views have been looked
		// up.
		UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) getWindow().getDecorView());
	}

	private void getUserAddrJsonData() {
		// The progress dialog stays up until handleMessage receives the success or failure message
		// for this request.
		showProgressDialog(getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_loading")));
		String userNumber = CalendarSDK.getInstance(mContext).getCalAccount()
				.getAccount();
		Parser parser = new UserAddrJsonDataParser();
		// The entity carries the parser and the listener. UserAddrReceiverListener turns the
		// outcome into MSG_CONTACT_LIST_SUCCESS or MSG_CONTACT_LIST_FAILURE.
		UserAddrJsonDataEntity entity = new UserAddrJsonDataEntity(this, parser, new UserAddrReceiverListener());

		entity.setRequestObj(new UserAddrJsonDataRequest(userNumber));
		CalendarSDK.getInstance(mContext);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		// A new empty cookie store is installed on the proxy before each send.
		proxy.setAsyncCookieStore(new BasicCookieStore());
		proxy.sendRequest(entity);
		// Marks the fetch as started, so selectTab does not request again. The real list replaces
		// this in onContactDataChanged.
		mContacts = new ArrayList<Contact>();
	}

	private void getLocalContacts() {
		// Runs the contacts queries off the UI thread. The progress dialog is dismissed when
		// MSG_LOCAL_CONTACT_LIST_SUCCESS is handled.
		showProgressDialog(getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_loading")));
		Runnable runnable = new Runnable() {
			public void run() {
				// 获取联系人信息的Uri
				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

				String[] projection = new String[] {
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						"sort_key",
				};
				String sortOrder = "sort_key";

				Cursor cursor = getContentResolver().query(uri, projection,
						null, null, sortOrder);

				String contactId;
				LocalContact contact;

				// Maps a contact id to its index in contacts, so all phone and email rows of one
				// contact merge into one LocalContact. For example, two phone rows with the same
				// id give one entry with two numbers.
				Map<String, Integer> mContactMap = new HashMap<String, Integer>();
				List<LocalContact> contacts = new ArrayList<LocalContact>();

				// moveToFirst returns false when there are no phone rows, and the loop is skipped.
				if (cursor.moveToFirst()) {
					do {
						// ID
						contactId = cursor.getString(0);
						if (mContactMap.containsKey(contactId)) {
							contact = contacts.get(mContactMap.get(contactId));
						} else {
							contact = new LocalContact();
							contact.name = cursor.getString(1);
							contact.sortKey = getSortKey(cursor.getString(3));
							contact.phoneGroup = new ArrayList<String>();
							contact.emailGroup = new ArrayList<String>();
							// Contacts without a display name are never put in the map or the
							// list. Each of their rows builds a throwaway object, and the number
							// is added to it and lost.
							if (!StringUtil.isNullOrEmpty(contact.name)) {
								mContactMap.put(contactId, contacts.size());
								contacts.add(contact);
							}
						}
						// Hyphens and spaces are stripped, so "12-34 56" is stored as "123456".
						String phone = cursor.getString(2).replace("-", "").replace(" ", "").trim();
						if (!StringUtil.isNullOrEmpty(phone)) {
							contact.phoneGroup.add(phone);
						}
					} while (cursor.moveToNext());
				}

				String[] emaiProjection = new String[] {
						ContactsContract.CommonDataKinds.Email.CONTACT_ID, // 0
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 1
						ContactsContract.CommonDataKinds.Email.DATA, // 2
						"sort_key" };
				Cursor emailCursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						emaiProjection, null, null, sortOrder);
				// Second pass over email rows. It merges into contacts already found by id and
				// adds contacts that have an email but no phone.
				while (emailCursor.moveToNext()) {
					// ID
					contactId = emailCursor.getString(0);
					if (mContactMap.containsKey(contactId)) {
						contact = contacts.get(mContactMap.get(contactId));
					} else {
						contact = new LocalContact();
						contact.name = emailCursor.getString(1);
						contact.sortKey = getSortKey(emailCursor.getString(3));
						contact.phoneGroup = new ArrayList<String>();
						contact.emailGroup = new ArrayList<String>();
						if (!StringUtil.isNullOrEmpty(contact.name)) {
							mContactMap.put(contactId, contacts.size());
							contacts.add(contact);
						}
					}
					String email = emailCursor.getString(2);
					if (!StringUtil.isNullOrEmpty(email)) {
						contact.emailGroup.add(email);
					}
				}

				// Sorted once here. The *Temp lists and the adapters then keep this order.
				Collections.sort(contacts, new LocalContact.LocalContactComparator());
				// Both lists are filled on the worker thread before the message is posted. Search
				// on the local tab reads mLocalContacts directly.
				mLocalContacts.addAll(contacts);
				mLocalContactsTemp.addAll(contacts);

				cursor.close();
				emailCursor.close();

				// The merged list is handed to the UI thread for display.
				sendMessage(HandlerUtil.obtainMessage(
						MSG_LOCAL_CONTACT_LIST_SUCCESS, contacts));
			}
		};
		// The thread is named so it can be recognised in thread dumps.
		Thread thread = new Thread(null, runnable, "getLocalContactsThread");
		thread.start();

	}

	private void onContactDataChanged(UserAddrJsonDataResponse response) {
		// Sorts the response in place, replaces mContacts and resets mContactsTemp to the full
		// list. Any filter shown on the remote tab is dropped when a new response arrives.
		Collections.sort(response.contacts, new UserAddrJsonDataResponse.ContactComparator());
		mContacts = response.contacts;
		mContactsTemp.clear();
		mContactsTemp.addAll(mContacts);
		refreshRemoteAdapter(mContactsTemp);
	}

	private void refreshRemoteAdapter(List<Contact> contacts) {
		// A null list is ignored and the current adapter is kept.
		if (contacts != null) {
			contactArray = new SectionListItem[contacts.size()];
			for (int i = 0; i < contacts.size(); i++) {
				Contact info = contacts.get(i);
				// The section label comes from b3, and an empty or null b3 is grouped under "#".
				String s = StringUtil.isNullOrEmpty(info.b3) ? "#"
						: info.b3;
				contactArray[i] = new SectionListItem(info, s);
			}

			// A new adapter pair is built and set on each call, rather than notifying the old one.
			arrayAdapter = new StandardArrayAdapter(this, PackageUtil.getIdentifierId(
					this, "cx_example_text_view"), contactArray);
			sectionAdapter = new SectionListAdapter(this, getLayoutInflater(),
					arrayAdapter, listView);
			listView.setAdapter(sectionAdapter);
			// 只有存在相应的section labels才使用快速滚动
			if (sectionAdapter.getCount() != 0) {
				listView.setFastScrollEnabled(true);
			} else {
				listView.setFastScrollEnabled(false);
			}
		}
	}

	private void onLocalContactsChanged(List<LocalContact> contacts) {
		// Mirror of refreshRemoteAdapter for the local list, labelling each row with the sortKey
		// made by getSortKey.
		if (contacts != null) {
			mLocalContactArray = new SectionListItem[contacts.size()];
			for (int i = 0; i < contacts.size(); i++) {
				LocalContact info = contacts.get(i);
				String s = StringUtil.isNullOrEmpty(info.sortKey) ? "#"
						: info.sortKey;
				mLocalContactArray[i] = new SectionListItem(info, s);
			}

			mLocalArrayAdapter = new StandardArrayAdapter(this,
					PackageUtil.getIdentifierId(this, "cx_example_text_view"),
					mLocalContactArray);
			mLocalSectionAdapter = new SectionListAdapter(this,
					getLayoutInflater(), mLocalArrayAdapter, mLocalListView);
			mLocalListView.setAdapter(mLocalSectionAdapter);

			// 只有存在相应的section labels才使用快速滚动
			if (mLocalSectionAdapter.getCount() != 0) {
				mLocalListView.setFastScrollEnabled(true);
			} else {
				mLocalListView.setFastScrollEnabled(false);
			}
		}
	}

	/*
	 * 弹出导入联系人方式选择框
	 */
	private void showImporTypeSelectDialog() {

		// The dialog body is a custom layout whose radio group starts on the cover option.
		View container = View.inflate(mContext,
				PackageUtil.getIdentifierLayout(mContext, "cx_import_contact_dialog_view"), null);
		final RadioGroup radioGroup = (RadioGroup) container.findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_radioGroup"));
		// 默认选择
		radioGroup.check(PackageUtil.getIdentifierId(mContext, "cx_radio_cover"));

		DialogCommon dialog = new DialogCommon(mContext);

		dialog.setTitle(getString(PackageUtil.getIdentifierString(mContext,
				"cx_dialog_title_select_importype")));

		dialog.setLeftButtonText(mContext.getString(PackageUtil.getIdentifierString(mContext,
				"cx_cancel")));
		dialog.setRightButtonText(mContext.getString(PackageUtil
				.getIdentifierString(mContext, "cx_confirm")));

		dialog.setOnDialogButtonClickListener(new DialogButtonClickListener() {

			@Override
			public void ClickRight() {
				// Only the skip radio maps to TYPE_MERGE_SKIP; any other checked state, including
				// none, imports with TYPE_MERGE_COVER.
				if (radioGroup.getCheckedRadioButtonId() == PackageUtil
						.getIdentifierId(mContext, "cx_radio_skip")) {
					importMcloudAddrRequest(TYPE_MERGE_SKIP);
				} else {
					importMcloudAddrRequest(TYPE_MERGE_COVER);
				}

			}

			@Override
			public void ClickMid() {

			}

			@Override
			public void ClickLeft() {

			}
		});

		// Shown first, so the dialog window's view tree exists to be searched.
		dialog.show();
		// 获取dialog的滚动视图
		findScrollView((ViewGroup) dialog.getWindow().getDecorView());
		// The custom body is added to the parent of the ScrollView that was found. If none has
		// been found, the dialog shows without the radio group.
		if (mDialogScrollView != null) {
			ViewParent parent = mDialogScrollView.getParent();
			((ViewGroup) parent).addView(container);
		}

	}

	protected void findScrollView(ViewGroup parentView) {// 只支持发现一个ScrollView
		// Depth-first walk that overwrites mDialogScrollView at each match, so the last ScrollView
		// reached is the one kept.
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View childView = parentView.getChildAt(i);
			if (childView instanceof ScrollView) {
				mDialogScrollView = (ScrollView) childView;
			}
			if (childView instanceof ViewGroup) {
				findScrollView((ViewGroup) childView);
			}
		}
	}

	/**
	 * Positive-button handler that maps a single-choice index to a merge type: index 0 gives
	 * TYPE_MERGE_SKIP, and any other index gives TYPE_MERGE_COVER.
	 */
	private class DialogClickListener implements
			DialogInterface.OnClickListener {
		private ChoiceOnClickListener choiceOnClickListener;

		public DialogClickListener(ChoiceOnClickListener choiceOnClickListener) {
			this.choiceOnClickListener = choiceOnClickListener;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				EvtLog.d(TAG, "当前选中: " + choiceOnClickListener.getWhich());
				if (choiceOnClickListener.getWhich() == 0) {
					importMcloudAddrRequest(TYPE_MERGE_SKIP);
				} else {
					importMcloudAddrRequest(TYPE_MERGE_COVER);
				}
			}
		}
	}

	private class ChoiceOnClickListener implements
			DialogInterface.OnClickListener {
		/**
		 * Starts at 1, so if no choice is clicked, DialogClickListener imports with
		 * TYPE_MERGE_COVER.
		 */
		private int which = 1;

		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}

	// ///////////调用导入彩云联系人接口///////////

	// 1、DIALOG
	private void showProgressDialog(String message) {
		// Each call replaces mProgressDialog, and hideProgressDialog dismisses only the one most
		// recently shown.
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("",
				message);
		mProgressDialog.setCancelable(true);
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// 2、handle message
	@SuppressWarnings("unchecked")
	private void handleMessage(Message msg) {
		Object[] objs;
		// Runs on the main thread when delivered through mHandler. Success and failure cases of
		// network or loading work dismiss the progress dialog; MSG_LOCAL_CONTACT_LIST_FAILURE
		// leaves it as it is.
		switch (msg.what) {
		case MSG_CONTACT_LIST_SUCCESS:
			hideProgressDialog();
			objs = (Object[]) msg.obj;
			onContactDataChanged((UserAddrJsonDataResponse) objs[0]);
			break;
		case MSG_IMPORT_MCLOUD_ADDR_SUCCESS:
			ToastUtils.showToast(this,
					PackageUtil.getIdentifierString(mContext, "cx_tips_import_mcloud_addr_success"));
			// After a successful import, the dialog is hidden and a fresh remote fetch shows its
			// own loading dialog and reloads the list.
			hideProgressDialog();
			getUserAddrJsonData();// 获取彩云联系人信息
			break;
		case MSG_IMPORT_MCLOUD_ADDR_FAILURE:
			ToastUtils.showToast(this,
					PackageUtil.getIdentifierString(mContext, "cx_tips_import_mcloud_addr_failure"));
			hideProgressDialog();
			break;
		case MSG_CONTACT_LIST_FAILURE:
			ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_loading_failed"));
			hideProgressDialog();
			break;
		case MSG_LOCAL_CONTACT_LIST_FAILURE:
			break;
		case MSG_LOCAL_CONTACT_LIST_SUCCESS:
			hideProgressDialog();
			objs = (Object[]) msg.obj;
			onLocalContactsChanged((List<LocalContact>) objs[0]);
			break;
		case MSG_CONTACT_LIST_SEARCH:
			objs = (Object[]) msg.obj;
			// Search results for the remote tab rebuild the adapter without touching mContacts.
			refreshRemoteAdapter((List<Contact>) objs[0]);
			break;
		case DISMISS_POPUPWINDOW:
			if (mItemsPopupWindow != null && mItemsPopupWindow.isShowing()) {
				mItemsPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	// 3、send message
	private void sendMessage(Message msg) {
		// If the handler does not exist yet, the message is handled directly on the calling
		// thread.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	// 4.submit选中联系人
	private void submit() {
		// Walks every selected object in order and converts each one by its runtime type. Entries
		// whose selected flag was cleared are skipped.
		ArrayList<Attendees> contacts = new ArrayList<Attendees>();
		for (int i = 0; i < mSelectedContacts.size(); i++) {
			DroidType type = mSelectedContacts.get(i);
			if (type instanceof LocalContact) {
				LocalContact lc = (LocalContact) type;
			    if(lc.selected) {
			        contacts.add(AttendeesUtil.convertToAttendees(lc));
			    }
			} else if (type instanceof Contact) {
				Contact contact = (Contact) type;
                if(contact.selected) {
                    contacts.add(AttendeesUtil.convertToAttendees(contact));
                }
			}
		}
		// With nothing selected the activity finishes without setting a result, so the caller
		// receives the default canceled result.
		if (contacts.isEmpty()) {
			finish();
			return;
		}
		Intent data = new Intent();
		// The attendees travel as a serializable ArrayList under the "attendees" key with
		// RESULT_OK.
		data.putExtra("attendees", contacts);
		setResult(RESULT_OK, data);
		
		MobclickAgentUtil.onCalendarUsageEvent(this, Constants.MOB_CALENDAR_USAGE_ACTION_SELECTCONTACTS);// 友盟统计代码
		finish();
		EvtLog.d(TAG, contacts.toString());
	}

	// 5、IreceiveListener()
	private class UserAddrReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			// A failed request or a missing parsed body both count as failure. Otherwise the
			// parsed response is posted for onContactDataChanged.
			UserAddrJsonDataEntity userAddrEntity = (UserAddrJsonDataEntity) entity;
			if (!userAddrEntity.success || userAddrEntity.mType == null) {
				sendMessage(HandlerUtil.obtainMessage(MSG_CONTACT_LIST_FAILURE));
			} else {
				UserAddrJsonDataResponse response = (UserAddrJsonDataResponse) userAddrEntity.mType;
				EvtLog.d(TAG, response.toString());
				sendMessage(HandlerUtil.obtainMessage(MSG_CONTACT_LIST_SUCCESS,
						response));
			}
		}

	}

	private class ImportMcloudAddrReceiverListener implements
			IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			// A fresh cookie store is installed on the proxy before the import response is
			// handled.
			CalendarProxy proxy = CalendarSDK.getInstance(mContext)
					.getCalendarProxy();
			proxy.setAsyncCookieStore(new BasicCookieStore());

			ImportMcloudAddrEntityV2 importMcloudAddrEntity = (ImportMcloudAddrEntityV2) entity;
			if (!importMcloudAddrEntity.success
					|| importMcloudAddrEntity.mType == null) {
				sendMessage(HandlerUtil
						.obtainMessage(MSG_IMPORT_MCLOUD_ADDR_FAILURE));
			} else {
				ImportMcloudAddrResponse response = (ImportMcloudAddrResponse) importMcloudAddrEntity.mType;
				EvtLog.d(TAG, response.toString());

				// Only resultcode 0 counts as success. On success the handler closes the import
				// dialog, then fetches the remote contacts again so imported entries appear.
				if (response.resultcode == 0) {
					sendMessage(HandlerUtil.obtainMessage(
							MSG_IMPORT_MCLOUD_ADDR_SUCCESS, response));
				} else {
					sendMessage(HandlerUtil
							.obtainMessage(MSG_IMPORT_MCLOUD_ADDR_FAILURE));
				}
			}
		}

	}

	// 6. 导入彩云联系人信息
	private void importMcloudAddrRequest(int mergeType) {

		// Shows a busy dialog, then sends the import request carrying the chosen merge type. The
		// outcome comes back through ImportMcloudAddrReceiverListener.
		showProgressDialog(getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_doing")));

		Parser parser = new ImportMcloudAddrParserV2();
		ImportMcloudAddrEntityV2 entity = new ImportMcloudAddrEntityV2(this, parser,
				new ImportMcloudAddrReceiverListener(), mergeType);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.setAsyncCookieStore(new BasicCookieStore());
		proxy.sendRequest(entity);

	}

	private String getSortKey(String sortKeyString) {
		String key;

		// Takes the first character, upper-cased, and keeps it only if it is A to Z. For example,
		// "zhang" gives "Z", while "3abc", "" or null give "#".
		if (!StringUtil.isNullOrEmpty(sortKeyString)
				&& sortKeyString.length() >= 1) {
			key = sortKeyString.substring(0, 1).toUpperCase();
			if (!key.matches("[A-Z]")) {
				key = "#";
			}
		} else {
			key = "#";
		}
		return key;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Any open candidate popup is closed first, so a tap on another row never leaves two
		// selections pending.
		if (mItemsPopupWindow != null && mItemsPopupWindow.isShowing()) {
			mItemsPopupWindow.dismiss();
		}
		CheckBox checkBox = (CheckBox) view.findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_checkbox"));

		// 取消当前项的选中状态
		if (mCurrentTab == TAB_LOCAL) {
			mLocalListView.setItemChecked(position, false);
		} else {
			listView.setItemChecked(position, false);
		}
		if (checkBox.isChecked()) {// checkbox unchecked
			checkBox.setChecked(false);
			if (mCurrentTab == TAB_LOCAL) {
				// position indexes the visible *Temp list, which matches the adapter's rows for
				// the current tab.
				LocalContact localContact = mLocalContactsTemp.get(position);
				localContact.selected = false;
				mSelectedContacts.remove(localContact);
			} else {
				Contact contact = mContactsTemp.get(position);
				contact.selected = false;
				mSelectedContacts.remove(contact);
			}
		} else {// checkbox checked
			if (mCurrentTab == TAB_LOCAL) {
				// A local contact is marked selected only after a value is chosen in the popup,
				// because it may have several numbers or emails.
				showContactItemsWindow(position, view);
			} else {
				listView.setItemChecked(position, true);
				Contact contact = mContactsTemp.get(position);
				// Remote contacts have no value to choose, so they are marked selected and added
				// right away.
				contact.selected = true;
				checkBox.setChecked(true);
				mSelectedContacts.add(contact);
			}
		}
	}
}
