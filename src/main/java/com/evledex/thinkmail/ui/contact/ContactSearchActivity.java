/*
 * Runs a contact search screen, started through one of two static launchers that pack the
 * select-mode flag, contact type and host address into the intent. onCreate reads those extras,
 * picks the account and builds the views; the contact type sets the hint and decides which handler
 * a tapped row goes to. Each edit of the search field runs afterTextChanged, which queries through
 * a new adapter and shows it only if it is still the latest when its query ends. In select mode,
 * taps toggle users in the shared MailContactCache singleton and the bottom bar shows its size.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.MultipleTextView;

public class ContactSearchActivity extends ThinkMailBaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
	public static String TAG = "ContactSearchActivity";

	/**
	 * Keys for the extras written by the two launchers and read in onCreate; the host address uses
	 * the literal key "host_address" instead.
	 */
	public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
	public static String EXTRA_CONTACT_TYPE = "contactType";

	/**
	 * Request code the for-result launcher passes to startActivityForResult.
	 */
	public static final int REQUEST_CODE = 1;
	/**
	 * Set only when cancel is tapped in select mode; it differs from Activity.RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public final static int RESULT_CODE_CANCEL = 2;

	private Context mContext;
	private EditText mEditText;
	private ListView mListView;
	private ImageView mClearImg;
	private Account mAccount;
	/**
	 * Adapter currently on the list, read by onItemClick; mPendingAdapter is the newest one
	 * created, used to drop results of older queries.
	 */
	private ContactUserAdapter mSearchAdapter;
	private ContactUserAdapter mPendingAdapter;
	private String mHostMail;

	// 下部提交的
	private MultipleTextView submit_tv;
	private View mBottomBar;
	// 确定是选人还是通讯录
	private boolean mIsForSelectUser = false;
	// 记录当时的搜索类型
	private ContactUserAdapter.ContactType mSearchType;

	/**
	 * A null host address is stored as "", so onCreate reads a non-null string when started
	 * through here; overridePendingTransition(0, 0) turns off the switch animation.
	 */
	public static void SearchContact(Activity context, boolean isForSelectUser,
			ContactUserAdapter.ContactType contactType, String hostAddress) {
		Intent intent = new Intent(context, ContactSearchActivity.class);
		intent.putExtra(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		intent.putExtra(EXTRA_CONTACT_TYPE, contactType);
		intent.putExtra("host_address", hostAddress == null ? "" : hostAddress);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * Same extras as SearchContact, but started for a result so the submit and cancel results
	 * reach the calling activity.
	 */
	public static void SearchContactForResult(Activity context,
			boolean isForSelectUser, ContactUserAdapter.ContactType contactType,
			String hostAddress) {
		Intent intent = new Intent(context, ContactSearchActivity.class);
		intent.putExtra(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		intent.putExtra(EXTRA_CONTACT_TYPE, contactType);
		intent.putExtra("host_address", hostAddress == null ? "" : hostAddress);
		context.startActivityForResult(intent, REQUEST_CODE);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * Reads the current account, then in select mode replaces it with the select account; it
	 * relies on onCreate having set mIsForSelectUser and mContext first, or the select branch
	 * would never run.
	 */
	private void getAccount() {
		Preferences pre = Preferences
				.getPreferences(ThinkMailSDKManager.instance
						.getApplication());
		mAccount = pre.getCurrentAccount();
		if (mIsForSelectUser) {
			mAccount = Preferences.getPreferences(mContext).getSelectAccount();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which Android enforces by throwing.
		setTheme(R.style.theme_blue);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contact_layout);
		mContext = this;
		Intent intent = getIntent();
		mIsForSelectUser = intent.getBooleanExtra(
				ContactSearchActivity.EXTRA_IS_FOR_SELECT_USER, false);
		mHostMail = intent.getStringExtra("host_address");
		// The contact type extra must be present: initView and onItemClick switch on it, and
		// switching on a null enum throws NullPointerException.
		this.mSearchType = (ContactUserAdapter.ContactType) intent
				.getSerializableExtra(ContactSearchActivity.EXTRA_CONTACT_TYPE);
		getAccount();
		initView();
	}

	private void initView() {
		mBottomBar = findViewById(R.id.bottom_bar);
		submit_tv = (MultipleTextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		// The bottom bar holding the submit count is shown only in select mode.
		if (mIsForSelectUser) {
			mBottomBar.setVisibility(View.VISIBLE);
		} else {
			mBottomBar.setVisibility(View.GONE);
		}

		this.findViewById(R.id.cancel_text).setOnClickListener(this);

		mClearImg = (ImageView) findViewById(R.id.clear_img);
		mClearImg.setVisibility(View.INVISIBLE);
		mClearImg.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.search_edit);
		mEditText.addTextChangedListener(this);
		mEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done on the keyboard hides it and consumes the event; any other action
						// returns false so default handling runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							final Activity context = (Activity) mContext;
							if (context != null
									&& context instanceof ThinkMailBaseActivity) {
								((ThinkMailBaseActivity) context).hideSoft();
								return true;
							}
						}
						return false;
					}
				});
		// Any type without a case keeps the hint from the layout.
		switch (mSearchType) {
		case ContactCommonSearch:
			mEditText.setHint("搜索");
			break;
		case ContactCompanySearch:
			mEditText.setHint("搜索：企业通讯录");
			break;
		case ContactPersonSearch:
			mEditText.setHint("搜索：个人通讯录");
			break;
		default:
			break;
		}
		showSoft(mEditText);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}

	public void setEmptyView(boolean searchPcs) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count on return from another screen so it matches the cache's current
		// size.
		if (mIsForSelectUser) {
			setSelectUserNumTitle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_img:
			// mEditText的清空按钮
			mEditText.getEditableText().clear();
			break;
		case R.id.cancel_text:
			if (mIsForSelectUser) {
				// The result carries no data; it only tells a for-result caller the user
				// cancelled.
				setResult(RESULT_CODE_CANCEL, new Intent());
			}
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.submit_tv:
			// Submit returns RESULT_OK with an empty intent; the chosen users stay in
			// MailContactCache rather than in the result.
			mEditText.getEditableText().clear();
			hideSoft();
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each non-empty edit builds a fresh adapter and starts a new query. The list switches to it
	 * only when that query finishes and no newer edit has followed. An empty text only hides the clear button and leaves the last
	 * adapter on the list.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			mClearImg.setVisibility(View.INVISIBLE);
			// Empty text keeps the list visible with whatever adapter it last showed.
			mListView.setVisibility(View.VISIBLE);
		} else {
			mClearImg.setVisibility(View.VISIBLE);

		}
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			mClearImg.setVisibility(View.INVISIBLE);
		} else {
			mClearImg.setVisibility(View.VISIBLE);
			final ContactUserAdapter adapter = new ContactUserAdapter(mContext,
					mIsForSelectUser, mHostMail);
			// Recorded before the query starts so the callback can tell whether a newer edit has
			// replaced it: typing "a" then "ab" creates A1 then A2, and if A1's query ends after
			// that, A1 is not mPendingAdapter and is dropped.
			mPendingAdapter = adapter;
			adapter
					.setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {

						@Override
						public void onSeleteStatusChangeListener() {
							// Toggling a row inside the adapter updates the bottom count.
							setSelectUserNumTitle();
						}
					});
			adapter.changeContactType(mSearchType,
					new QueryDatabaseHandler() {

						@Override
						public void onQueryFinish() {
							if (adapter != mPendingAdapter) {
								return;
							}
							mSearchAdapter = adapter;
							// Filters with the text at finish time; if the field was cleared while
							// the query ran, no newer adapter exists, so this one still wins and
							// is filtered with "".
							mSearchAdapter.getFilter().filter(
									mEditText.getText().toString());
							setEmptyView(true);
							mListView.setAdapter(mSearchAdapter);
						}
					}, mEditText.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		setEmptyView(true);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list only receives an adapter in onQueryFinish, right after mSearchAdapter is set,
		// so a click always has it set.
		ContactUserInfo user = mSearchAdapter.getItem(position);
		if (user != null) {
			// In select mode a tap toggles selection whatever the search type.
			if (mIsForSelectUser) {
				onSeleteSearchUserItemClick(user);
			} else {
				switch (mSearchType) {
				case ContactCommonSearch:
					onCommonSearchItemClick(user);
					break;
				case ContactCompanySearch:
					onCompanySearchItemClick(user);
					break;
				case ContactPersonSearch:
					onPersonSearchItemClick(user);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reloads the full company record by company id and user id, then turns its department id list
	 * into names: "[12,34]" loses its brackets, splits into "12" and "34", and the two looked-up
	 * names are joined as "name | name". Ids are not trimmed, and "[]" still yields one empty id
	 * that is looked up.
	 */
	private void onCompanySearchItemClick(ContactUserInfo user) {
		// 获取公司通讯录
		CompanyContactDBManager ccdm = new CompanyContactDBManager(mContext,
				mAccount);
		ContactUserInfo detailuser = ccdm.getUserInfoByUid(user.getCompanyId(),
				user.getId(), mHostMail);
		// No stored record means nothing is opened.
		if (detailuser == null) {
			return;
		}
		String deptname = "";
		String deptIds = detailuser.getDept_id();
		String[] depts = deptIds == null ? new String[0] : deptIds
				.replace("[", "").replace("]", "").split(",");
		for (int i = 0; i < depts.length; i++) {
			if (i == 0) {
				deptname = ccdm.getOrganizationNameById(
						detailuser.getCompanyId(), depts[i], mHostMail);
			} else {
				deptname += " | "
						+ ccdm.getOrganizationNameById(
								detailuser.getCompanyId(), depts[i], mHostMail);
			}
		}
		// The joined department names overwrite the position shown on the detail screen.
		detailuser.setPosition(deptname);
		if (detailuser != null && !detailuser.isSeprator()) {
			ContactDetailActivity.showContactDetail((Activity) mContext,
					mAccount, detailuser, false);
		}
	}

	/**
	 * Rows flagged by isSeprator are skipped; others open the personal contact view.
	 */
	private void onPersonSearchItemClick(ContactUserInfo user) {
		if (!user.isSeprator()) {
			ContactDetailActivity.showPersonalContactSearch(mContext, mAccount,
					user, true);
		}
	}

	/**
	 * Dispatches on user.type: 0 and 1 open the row as is, 2 reloads the company record as
	 * onCompanySearchItemClick does, 3 opens the personal contact view, and any other value does
	 * nothing.
	 */
	private void onCommonSearchItemClick(ContactUserInfo user) {
		if (user.type == 0) {// 个人通讯录
			if (user != null && !user.isSeprator()) {
				ContactDetailActivity.showContactDetail((Activity) mContext,
						mAccount, user, false);
			}
		} else if (user.type == 1) {// 企业通讯录
			if (user != null && !user.isSeprator()) {
				ContactDetailActivity.showContactDetail((Activity) mContext,
						mAccount, user, false);
			}

		} else if (user.type == 2) {// 公司通讯录，跳详情
			// 获取公司通讯录
			CompanyContactDBManager ccdm = new CompanyContactDBManager(mContext,
					mAccount);
			ContactUserInfo detailuser = ccdm.getUserInfoByUid(
					user.getCompanyId(), user.getId(), mHostMail);
			if (detailuser == null) {
				return;
			}
			String deptname = "";
			String deptIds = detailuser.getDept_id();
			String[] depts = deptIds == null ? new String[0] : deptIds
					.replace("[", "").replace("]", "").split(",");
			for (int i = 0; i < depts.length; i++) {
				if (i == 0) {
					deptname = ccdm.getOrganizationNameById(
							detailuser.getCompanyId(), depts[i], mHostMail);
				} else {
					deptname += " | "
							+ ccdm.getOrganizationNameById(
									detailuser.getCompanyId(), depts[i],
									mHostMail);
				}
			}
			detailuser.setPosition(deptname);
			if (detailuser != null && !detailuser.isSeprator()) {
				ContactDetailActivity.showContactDetail((Activity) mContext,
						mAccount, detailuser, false);
			}
		} else if (user.type == 3) {// 个人通讯录内含联系人搜索
			if (user != null && !user.isSeprator()) {
				ContactDetailActivity.showPersonalContactSearch(mContext,
						mAccount, user, true);
			}
		}
	}

	/**
	 * A row already in the cache is unchecked and removed; one not in the cache with a non-null
	 * address is checked and added. The toast is reached only for a null address or a separator
	 * row without an address, since an empty but non-null address is still added.
	 */
	private void onSeleteSearchUserItemClick(ContactUserInfo user) {
		if (user != null
				&& !user.isSeprator()
				&& MailContactCache.getInstance().contains(user)) { // 选择下：若已选择则删除用户
			user.setChecked(false);
			removeSelectUser(user);
			if (mSearchAdapter != null) {
				mSearchAdapter.notifyDataSetChanged();
			}
		} else if (user != null && user.getAddress() != null
				&& !user.isSeprator()
				&& !MailContactCache.getInstance().contains(user)) {
			user.setChecked(true);
			addSelectUser(user);
			if (mSearchAdapter != null) {
				mSearchAdapter.notifyDataSetChanged();
			}
		} else if (TextUtils.isEmpty(user.getAddress())) {
			UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
		}
	}

	/**
	 * 设置选择的个数
	 */
	public void setSelectUserNumTitle() {
		// Counts the whole shared cache, so selections made on other screens are included.
		submit_tv.selNumChange(MailContactCache.getInstance().size(), false);
	}

	/**
	 * Cache changes go through this pair so the count never lags behind.
	 */
	public void removeSelectUser(ContactUserInfo user) {
		MailContactCache.getInstance().remove(user);
		setSelectUserNumTitle();
	}

	public void addSelectUser(ContactUserInfo user) {
		MailContactCache.getInstance().add(user);
		setSelectUserNumTitle();
	}

	@Override
	public void onBackPressed() {
		// Back sets no result, so a for-result caller gets Android's default RESULT_CANCELED.
		finish();
		overridePendingTransition(0, 0);
	}
}
