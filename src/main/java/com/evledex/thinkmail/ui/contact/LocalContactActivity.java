/*
 * Shows the phone's contacts held in LocalContactMemoryCache, optionally in select mode set by the
 * "mIsForSelectUser" extra. onCreate counts system contacts; with a nonzero count it registers an
 * observer on the cache and fills the list, otherwise it shows the empty view. setAdapter copies
 * the cache into allData and rebuilds the list, and the observer reruns it each time the cache
 * notifies; search filters allData locally. Selections live in MailContactCache, and the submit
 * count is how many cache entries equal an entry of allData.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactMemoryCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.IndexerBar;
import com.evledex.thinkmail.ui.view.MultipleTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocalContactActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	public static String TAG = "LocalContactActivity";
	private MultipleTextView submit_tv;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.theme_blue);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_contact_activity);
		mContext = LocalContactActivity.this;
		mIsForSelectUser = getIntent().getBooleanExtra("mIsForSelectUser",
				false);
		// Activity-private counter capped at 2: the first launch stores 1, the second 2, and later
		// launches leave it at 2.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		int tipNum = sp.getInt("tipNum", 0);
		if (tipNum < 2) {
			tipNum++;
			SharedPreferences.Editor e = sp.edit();
			e.putInt("tipNum", tipNum);
			e.commit();
		}

		initView();
		// A count of 0 covers no permission, a failed query or simply no contacts; each shows the
		// empty view and never registers the observer.
		if (getContactPermission(mContext) > 0) {
			fillData();
		} else {
			loading_view.setVisibility(View.GONE);
			setEmptyView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the observer so cache updates stop reaching this finished screen.
		LocalContactMemoryCache.getInstance().removeObserver(localContactObserver);
	}
	
	private IndexerBar indexerBar;
	private View loading_view;
	private View searchView;
	private CustomActionbarView customActionbarView;
	private View actionBarView;

	private void initView() {
		indexerBar = (IndexerBar) findViewById(R.id.indexView);
		indexerBar
				.setOnTouchingLetterChangedListener(new IndexerBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						LocalContactAdapter adapter = (LocalContactAdapter) listview
								.getAdapter();
						if (adapter != null) {
							int position = adapter.getTagPosition(s);
							// -1 means the touched letter has no section in the current adapter.
							if (position != -1) {
								listview.setSelection(position);
							}
						}
					}
				});

		submit_tv = (MultipleTextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		actionBarView = findViewById(R.id.actionBarView);
		customActionbarView = (CustomActionbarView) findViewById(R.id.customActionbarView);
		customActionbarView
				.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		customActionbarView.setHomeDrawable(Common.getDrawable(
				R.drawable.ic_action_back_blue_selector,
				R.drawable.ic_action_back_purple_selector));
		// Select mode gets the choose-address title and a visible submit count.
		if (mIsForSelectUser) {
			customActionbarView.setTitle(getString(R.string.choose_address));
			submit_tv.setVisibility(View.VISIBLE);
		} else {
			if (LibCommon.isLongGangMailType()) {
				customActionbarView.setTitle(getString(R.string.contact_phone));
			} else {
				customActionbarView.setTitle(getString(R.string.mobile_phone_contact));
			}
			submit_tv.setVisibility(View.GONE);
		}
		customActionbarView
				.setHomeClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		loading_view = findViewById(R.id.loading_view);
		searchView = findViewById(R.id.searchView);
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(this);
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		et = (EditText) findViewById(R.id.search_edit);
		et.setHint("搜索：手机通讯录");
		et.addTextChangedListener(this);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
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
		// Starts with the title bar shown and the search bar hidden; searchBtn and cancel_text
		// swap them.
		switchTitleBar(View.VISIBLE, View.GONE);
		listview = (ListView) findViewById(R.id.listview);
		clear_img = (ImageView) findViewById(R.id.clear_img);
		clear_img.setOnClickListener(this);

	}

	private TextView cancel_text;
	private ImageView searchBtn;

	/**
	 * 查询手机联系人数量，无权限或查询失败时为0
	 * 
	 * @param context
	 * @return 联系人数量
	 */
	public static int getContactPermission(Context context) {
		// Any exception, such as the SecurityException Android throws without the contacts
		// permission, is logged and turned into 0.
		Cursor cursor = null;
		try {
			int contactCount = 0;
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			if (cursor != null) {
				contactCount = cursor.getCount();
			}
			cursor.close();
			return contactCount;
		} catch (Exception e) {
			Log.e(TAG, "query error" + e);
		}
		return 0;
	}

	private ImageView clear_img;

	/**
	 * Rebuilds from scratch on each call: allData is refilled from the cache, which is itself the
	 * list, and a new adapter replaces the old one. With no data and an idle, empty cache it
	 * starts a load; loading_view stays up until the observer reruns this method.
	 */
	private void setAdapter() {
		if (!allData.isEmpty()) {
			allData.clear();
		}
		List<LocalContact> tempList = LocalContactMemoryCache.getInstance();
		for (LocalContact lc : tempList) {
			allData.add(lc);
		}
		if (LocalContactMemoryCache.getInstance().isUpdateLoContact(allData.size())) {
			LocalContactMemoryCache.getInstance().updateLoContactBySysLoContact();
		}
		if (!allData.isEmpty()) {
			loading_view.setVisibility(View.GONE);
			setSelectUserNumTitle();
		} else if (!LocalContactMemoryCache.getInstance().isLoading() && LocalContactMemoryCache.getInstance().isEmpty()) {
			LocalContactMemoryCache.getInstance().loadData();
		}
		LocalContactAdapter adapter = new LocalContactAdapter(allData, this,
				mIsForSelectUser);
		adapter.setSeleteStatusChangeListener(mSeleteStatusChangeListener);
		listview.setAdapter(adapter);
	}

	private void fillData() {
		// Registered before setAdapter so a load started inside it cannot finish unnoticed.
		LocalContactMemoryCache.getInstance().addObserver(localContactObserver);
		setAdapter();
	}

	private EditText et;

	/**
	 * The query is lower-cased but the fields are compared as stored, so a name "Anna" does not
	 * contain "an" and must match through another field. An empty query matches every contact,
	 * which restores the full list.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		String s = editable.toString().toLowerCase();
		List<LocalContact> searchPcs = new ArrayList<LocalContact>();
		String firstName;
		for (int i = 0, size = allData.size(); i < size; i++) {
			LocalContact lci = allData.get(i);
			firstName = lci.getName();
			String pinyin = lci.getPinyin();
			String nameFirstLetter = lci.getFirstLetter();
			String email = lci.getEmail();
			if (firstName.contains(s) || email.contains(s)
					|| pinyin.contains(s) || nameFirstLetter.contains(s)) {
				searchPcs.add(lci);
			}
		}
		LocalContactAdapter tempAdapter = new LocalContactAdapter(searchPcs,
				this, mIsForSelectUser);
		tempAdapter.setSeleteStatusChangeListener(mSeleteStatusChangeListener);
		listview.setAdapter(tempAdapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 获取已选择的手机联系人个数
	 * 
	 * @return
	 */
	public int getSelectNum() {
		// Each cache entry counts at most once, on its first equal entry in allData: with three
		// cached users of whom two are phone contacts, the result is 2.
		MailContactCache cleanMailContactCache = MailContactCache.getInstance();
		int num = 0;

		for (MailContact mc : cleanMailContactCache) {
			for (MailContact lc : allData) {
				if (mc.equals(lc)) {
					num++;
					break;
				}
			}
		}
		return num;
	}

	private ListView listview;
	private boolean mIsForSelectUser = false;
	private final List<LocalContact> allData = new ArrayList<LocalContact>();

	/**
	 * Shared by the full-list and search adapters so either one refreshes the count.
	 */
	private final LocalContactAdapter.SeleteStatusChangeListener mSeleteStatusChangeListener = new LocalContactAdapter.SeleteStatusChangeListener() {

		@Override
		public void onSeleteStatusChangeListener() {
			setSelectUserNumTitle();
		}
	};

	/**
	 * Runs each time the cache notifies: hides the loading view and rebuilds the list from the
	 * cache.
	 */
	private Observer localContactObserver = new Observer() {
		public void update(Observable o, Object data) {
			if (loading_view.getVisibility() == View.VISIBLE) {
				loading_view.setVisibility(View.GONE);
			}
			setAdapter();
		};
	};

	/**
	 * Reached only from onCreate when the contact count is 0.
	 */
	public void setEmptyView() {
		View empty = findViewById(R.id.emptyDataView);
		empty.setVisibility(View.VISIBLE);
	}

	private void setSelectUserNumTitle() {
		submit_tv.selNumChange(getSelectNum(),false);
	}

	private void switchTitleBar(int action, int search) {
		actionBarView.setVisibility(action);
		searchView.setVisibility(search);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_img:
			// Clearing fires afterTextChanged with "", which puts the full list back.
			et.getEditableText().clear();
			break;
		case R.id.cancel_text:
			et.getEditableText().clear();
			hideSoft();
			switchTitleBar(View.VISIBLE, View.GONE);
			break;
		case R.id.submit_tv:
			back();
			break;
		case R.id.searchBtn:
			switchTitleBar(View.GONE, View.VISIBLE);
			showSoft(et);
			break;
		default:
			break;
		}
	}

	/**
	 * Always RESULT_OK with an empty intent, in browse mode too; chosen contacts are carried in
	 * MailContactCache.
	 */
	private void back() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void hideSoft() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showSoft(View view) {
		// Focus comes first so the keyboard opens for this view.
		view.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
	}

}
