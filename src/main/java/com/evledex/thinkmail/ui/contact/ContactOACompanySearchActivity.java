/*
 * Runs a contact search screen for one contact type (common, company or personal) and lists the
 * matches as the user types. Callers start it through SearchContact or SearchContactForResult,
 * which pack the selection flag, the type and the host address into the intent; onCreate reads
 * them, resolves the account and builds the views. Each edit rebuilds the search adapter, which
 * queries and then filters. A tap either opens a detail screen or, in selection mode, toggles the
 * contact in the shared MailContactCache singleton, whose size drives the bottom bar counter.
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

/**
 * 搜索联系人界面
 */
public class ContactOACompanySearchActivity extends ThinkMailBaseActivity implements TextWatcher,
	AdapterView.OnItemClickListener, View.OnClickListener {
	public static String TAG = "ContactOACompanySearchActivity";
	/**
	 * REQUEST_CODE is the code SearchContactForResult starts with. RESULT_CODE_CANCEL is returned
	 * only by the cancel button in selection mode.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE_CANCEL = 2;

	public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
	public static String EXTRA_CONTACT_TYPE = "contactType";

	private Context mContext;
	private MultipleTextView submit_tv;
	private ImageView mClearImg;
	private EditText mEditText;
	private ListView mListView;
	private View mBottomBar;
	private ContactOACompanySearchUserAdapter mSearchAdapter;
	private ContactOACompanySearchUserAdapter.ContactType mSearchType;
	//是否用于选择联系人
	private boolean mIsForSelectUser = false;
	private String mHostMail;
	private Account mAccount;

	/**
	 * Starts the screen without expecting a result; a null hostMail is stored as an empty string,
	 * and passing 0, 0 to overridePendingTransition suppresses the transition animation.
	 */
	public static void SearchContact(Activity context, boolean isForSelectUser, ContactOACompanySearchUserAdapter.ContactType type,String hostMail) {
		Intent i = new Intent(context, ContactOACompanySearchActivity.class);
		i.putExtra(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		i.putExtra(EXTRA_CONTACT_TYPE, type);
		i.putExtra("host_address", (hostMail==null)?"":hostMail);
		context.startActivity(i);
		context.overridePendingTransition(0, 0);

	}

	/**
	 * Same extras as SearchContact, but started with REQUEST_CODE so the caller receives the
	 * result set by cancel or submit.
	 */
	public static void SearchContactForResult(Activity context, boolean isForSelectUser, ContactOACompanySearchUserAdapter.ContactType type,String host_address) {
		Intent i = new Intent(context, ContactOACompanySearchActivity.class);
		i.putExtra(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		i.putExtra(EXTRA_CONTACT_TYPE, type);
		i.putExtra("host_address", (host_address==null)?"":host_address);
		context.startActivityForResult(i, REQUEST_CODE);
		context.overridePendingTransition(0, 0);

	}

	/**
	 * Uses the current account by default; selection mode replaces it with the select account, so
	 * mIsForSelectUser must already be read from the intent.
	 */
	private void getAccount() {
		Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		mAccount = pre.getCurrentAccount();
		if(mIsForSelectUser) {
			mAccount = Preferences.getPreferences(mContext).getSelectAccount();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature are applied before super.onCreate and setContentView,
		// because window features must be requested before content is added.
		setTheme(R.style.theme_blue);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contact_layout);

		mContext = this;

		Intent i = getIntent();
		mIsForSelectUser = i.getBooleanExtra(EXTRA_IS_FOR_SELECT_USER, false);
		mHostMail = i.getStringExtra("host_address");
		mSearchType = (ContactOACompanySearchUserAdapter.ContactType) i.getSerializableExtra(EXTRA_CONTACT_TYPE);

		// getAccount runs before initView so that the click handlers built there already have
		// mAccount.
		getAccount();
		initView();
	}

	private void initView() {
		mBottomBar = findViewById(R.id.bottom_bar);
		submit_tv = (MultipleTextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		if (mIsForSelectUser) {
			mBottomBar.setVisibility(View.VISIBLE);
		} else {
			mBottomBar.setVisibility(View.GONE);
		}

		findViewById(R.id.cancel_text).setOnClickListener(this);
		mClearImg = (ImageView) findViewById(R.id.clear_img);
		mClearImg.setVisibility(View.INVISIBLE);
		mClearImg.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.search_edit);
		mEditText.addTextChangedListener(this);
		// Only IME_ACTION_DONE is consumed, by hiding the keyboard; every other action returns
		// false so the default editor behaviour still happens.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Activity activity = (Activity)mContext;
                    if(activity != null && activity instanceof ThinkMailBaseActivity){
                    	((ThinkMailBaseActivity)activity).hideSoft();
                        return true;
                    }
                }
                return false;
            }
        });
		// The hint only reflects which contact source the adapter will search.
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
	/**
	 * 以emptyView的形式添加进度条和空提示
	 * showLoadingView： isLoading为true，显示进度条
	 * @param isLoading
	 */
	public void setEmptyView(boolean isLoading) {
		// Makes exactly one of the loading view and the no-data view visible; the ListView shows
		// it only while its adapter has no rows.
		View emptyView;
		if(isLoading) {
			emptyView = findViewById(R.id.loadingView);
			findViewById(R.id.emptyDataView).setVisibility(View.GONE);
		}else {
			emptyView = findViewById(R.id.emptyDataView);
			findViewById(R.id.loadingView).setVisibility(View.GONE);
		}
		emptyView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(emptyView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//计算选择联系人个数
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
			// Clearing the text fires afterTextChanged, which hides the clear icon again.
			mEditText.getEditableText().clear();
			break;
		case R.id.cancel_text:
			if(mIsForSelectUser) {
				// Outside selection mode no result is set, so a caller waiting for a result gets
				// RESULT_CANCELED.
				setResult(RESULT_CODE_CANCEL, new Intent());
			}
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.submit_tv:
			//底部提交
			mEditText.getEditableText().clear();
			hideSoft();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		/*
		 * 如果没有查询关键字，在afterTextChanged显示联系人列表
		 */
		if(TextUtils.isEmpty(mEditText.getText().toString())){
			mClearImg.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			mClearImg.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			mClearImg.setVisibility(View.INVISIBLE);
		} else {
			mClearImg.setVisibility(View.VISIBLE);
			mSearchAdapter = new ContactOACompanySearchUserAdapter(mContext, mIsForSelectUser,mHostMail);
			// Lets taps handled inside the adapter keep the bottom bar count in sync.
			mSearchAdapter.setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {
				@Override
				public void onSeleteStatusChangeListener() {
					setSelectUserNumTitle();
				}
			});
			mSearchAdapter.changeContactType(mSearchType, new QueryDatabaseHandler() {
				@Override
					public void onQueryFinish() {
						mSearchAdapter.getFilter().filter(mEditText.getText().toString());
						setEmptyView(false);
						mListView.setAdapter(mSearchAdapter);
					}
			}, mEditText.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
		// Switches the empty view to the no-data hint before each edit, so the loading view is
		// never shown here.
		setEmptyView(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ContactUserInfo user = mSearchAdapter.getItem(position);
		if(user != null) {
			// Selection mode overrides the per-type dispatch, so a tap toggles selection rather
			// than opening details.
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

	private void onCompanySearchItemClick(ContactUserInfo user) {
		// Separator rows are skipped; company contacts open with the full user object and the
		// false flag.
		if(user!=null && !user.isSeprator()){
			ContactDetailActivity.showContactDetail((Activity)mContext, mAccount, user, false);
		}
	}

	private void onPersonSearchItemClick(ContactUserInfo user) {
		// Personal contacts open by id with the true flag rather than by passing the object.
		if(!user.isSeprator()){
			ContactDetailActivity.showContactDetail(mContext, mAccount, user.getId(), true);
		}

	}

	private void onCommonSearchItemClick(ContactUserInfo user) {
		// Types 0 and 1 open the object as it is, type 2 is reloaded from the company database
		// first, and type 3 opens by id like a personal contact; any other type does nothing.
		if(user.type == 0){
			if(user!=null && !user.isSeprator()){
				ContactDetailActivity.showContactDetail((Activity)mContext,mAccount,user,false);
			}
		}else if(user.type == 1){
			if(user!=null && !user.isSeprator()){
				ContactDetailActivity.showContactDetail((Activity)mContext,mAccount,user,false);
			}
		}else if(user.type == 2){
			// 部门名称由用户所属的各部门名称以" | "拼接而成
			CompanyContactDBManager ccdm = new CompanyContactDBManager(mContext,mAccount);
			ContactUserInfo detailuser = ccdm.getUserInfoByUid(user.getCompanyId(), user.getId(), mHostMail);
			if(detailuser == null){
				return;
			}
			String deptname = "";
			String deptIds = detailuser.getDept_id();
			// For example, a dept_id of "[12,34]" loses its brackets and splits into "12" and
			// "34", giving names joined as "Sales | Support". A null dept_id yields no entries and
			// an empty position.
			String[] depts = deptIds == null ? new String[0] : deptIds.replace("[","").replace("]", "").split(",");
			for(int i=0;i<depts.length;i++){
				if(i==0){
					deptname = ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i],mHostMail);
				}else{
					deptname += " | "+ ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i],mHostMail);
				}
			}
			// The position field is overwritten with the joined department names for display on
			// the detail screen.
			detailuser.setPosition(deptname);
			if(detailuser!=null && !detailuser.isSeprator()){
				ContactDetailActivity.showContactDetail((Activity)mContext,mAccount,detailuser,false);
			}
		}else if(user.type == 3){
			if(user!=null && !user.isSeprator()){
				ContactDetailActivity.showContactDetail(mContext, mAccount, user.getId(), true);
			}
		}
	}

	private void onSeleteSearchUserItemClick(ContactUserInfo user) {
		// A contact already in the cache is unchecked and removed. One not in the cache is checked
		// and added only if its address is non-null. notifyDataSetChanged redraws the check marks.
		if (user != null && !user.isSeprator()
				&& MailContactCache.getInstance().contains(user)) {
			user.setChecked(false);
			removeSelectUser(user);
			if (mSearchAdapter != null) {
				mSearchAdapter.notifyDataSetChanged();
			}

		} else if (user != null && user.getAddress() != null && !user.isSeprator()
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
	 * 设置已选择联系人的个数
	 */
	public void setSelectUserNumTitle() {
		// The count always comes from the cache size, so it also counts contacts selected on other
		// screens.
		submit_tv.selNumChange(MailContactCache.getInstance().size(), false);
	}

	/**
	 * Removing and adding both go through the cache, then refresh the counter so the title never
	 * lags the selection.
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
		// Back finishes without calling setResult, so even in selection mode the caller receives
		// RESULT_CANCELED rather than RESULT_CODE_CANCEL.
		finish();
		overridePendingTransition(0, 0);
    }
}
