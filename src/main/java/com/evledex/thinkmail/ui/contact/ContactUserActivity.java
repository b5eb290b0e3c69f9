/*
 * Hosts the contacts screen, swapping the address book, company and personal fragments into one
 * container and turning header, hall-panel, search and add clicks into navigation. The static
 * launch helpers pass the host address and an optional start tab through intent extras, and
 * onCreate reads them before it builds the views and picks the first fragment. In select mode,
 * chosen contacts live in the shared MailContactCache singleton, and a bottom bar shows how many
 * are chosen. Back and home first return from the company or personal view to the address book,
 * then leave and restore the cache to the snapshot taken at entry, while submit leaves the cache
 * as edited.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactMemoryCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.util.StringUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.MultipleTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own OnClickListener, so a single onClick switch on view id handles the hall
 * buttons, the headers, search, add and submit.
 */
@SuppressLint("NewApi")
public class ContactUserActivity extends FragmentActivity implements OnClickListener{

	public static String TAG = "ContactUserActivity";
	
	/**
	 * Request code handled in onActivityResult: RESULT_OK passes the data up and finishes this
	 * screen, and a result code equal to REQUEST_FOR_ORGANIZATION_ID refreshes the visible
	 * fragment's adapter.
	 */
	public final static int REQUEST_FIST_CHAR_CODE = 0x01;
	/**
	 * Compared against resultCode, not requestCode, in onActivityResult.
	 */
	public final static int REQUEST_FOR_ORGANIZATION_ID = 2;
	/**
	 * When true, the activity runs in select mode: the select account is used, the bottom submit
	 * bar shows and the title becomes the choose-address text with a counter.
	 */
	public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
	/**
	 * Request code for LocalContactActivity; its result falls to the default branch of
	 * onActivityResult and goes to the personal fragment if one exists.
	 */
	public final static int LOCAL_CONTACT_ACTIVITY = 5;
	
	/**
	 * Leaves currentType unset, so onCreate reads 0 and opens the address book; a null account
	 * puts an empty host address, which onCreate replaces with the account's email.
	 */
	public static void actionShowContactUserActivity(Context context,Account mAccount)
	{
		Intent i = new Intent(context,ContactUserActivity.class);
		i.putExtra("host_address", mAccount==null?"":mAccount.getEmail());
		context.startActivity(i);
	}
	
	/**
	 * currentType 2 makes onCreate go through changeToPerson; name and address end up in
	 * contactName and contactAddress.
	 */
	public static void actionShowContactUserToPersonalActivity(Context context, Account mAccount, String name, String address){
		Intent i = new Intent(context, ContactUserActivity.class);
		i.putExtra("host_address", mAccount == null ? "" : mAccount.getEmail());
		i.putExtra("currentType", 2);
		i.putExtra("name", name);
		i.putExtra("address", address);
		context.startActivity(i);
	}
	/**
	 * Holds "none", "company" or "person" for the fragment on screen; the search button maps it to
	 * a search ContactType.
	 */
	private String mIsCompany = "none";
	
	private boolean mIsForSelectUser = false;
	/**
	 * Kept as a field so the dialog's own button listeners can read its input and dismiss it.
	 */
	public CustomInputDialog ccd_addteam;
	Account currentAccount;
	List<String> mTitleBarData = new ArrayList<String>();
	/**
	 * Cleared at the end of the first onResume, so the delayed local-contact load runs once per
	 * activity instance.
	 */
	private boolean isFirstIn = true;
	
	/**
	 * Read only in onCreate; a value other than 0, 1 or 2 matches no case there, so no fragment is
	 * added.
	 */
	public int currentType = 0;// 联系人栏目 0 为通讯录，1为企业，2为个人
	public String contactName, contactAddress;
	
	/**
	 * 
	 * 判断是否是首次进入
	 * @return
	 */
	public boolean isFirstIn() {
		return isFirstIn;
	}
	
	/***
	 * 导航栏
	 */
	public CustomActionbarView mCustomActionBar;
	public ImageView mSearchBtn;
	public ImageView mAddBtn;
	Preferences pre;
	private Context mContext;
	private String mHostMail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(R.style.theme_blue);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android rejects it once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = this;
		Intent i = getIntent();
		mIsForSelectUser = i.getBooleanExtra(EXTRA_IS_FOR_SELECT_USER, false);
		currentType = i.getIntExtra("currentType", 0);
		contactName = i.getStringExtra("name");
		contactAddress = i.getStringExtra("address");
		LogUtil.d(TAG, " currentType " + currentType + " " + contactAddress + " " + contactName);
		mHostMail = i.getStringExtra("host_address");
		setContentView(R.layout.contact_activity);
		if (LibCommon.isOAMailType()) {
			LibCommon.isContactsPersonal = false;
		}
		pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		currentAccount = pre.getCurrentAccount();
		// In select mode the select account replaces the current account; contactTypeShowControl
		// makes the same choice again.
		if(mIsForSelectUser){
			currentAccount = pre.getSelectAccount();
		}
		// An empty host address from the launch helpers falls back to the chosen account's email,
		// so an account must exist at this point.
		if(TextUtils.isEmpty(mHostMail)){
			mHostMail=  currentAccount.getEmail();
		}
		
		initData();
		initView();
		initializeActionBar();
		// Type 2 goes through changeToPerson, which also sets the title, the home icon and the
		// search and add buttons, not only the fragment.
		switch(currentType){
		case 0:
			changeFragment(ContactFragmentType.commom);
			break;
		case 1:
			changeFragment(ContactFragmentType.company);
			break;
		case 2:
			changeToPerson();
			break;
		}
		
		DataStatisticsManager.getInstance().reportDataStatisticsToServer(this, "ADDRESS");
	}
	
	/**
	 * Snapshot of the shared selection at entry. Back and home put the cache back to this list,
	 * which discards picks made here, while submit keeps them. Example: entering with 2 selected
	 * and checking a third gives a cache size of 3; back returns it to the original 2.
	 */
	private List<MailContact> mChoseUsers = new ArrayList<MailContact>();
	/**
	 * addAll copies the element references into this list, so later adds to or removes from the
	 * cache do not change the snapshot.
	 */
	private void initData() {
		// 将已经选择的联系人加入到List中
		mChoseUsers.addAll(MailContactCache.getInstance());
	}

	private View  mBottomBar;
	private MultipleTextView submit_tv ;
	
	
	/**
	 * The bottom bar holding the submit counter is shown only in select mode.
	 */
	private void initView() {
		mBottomBar = this.findViewById(R.id.bottom_bar);
		submit_tv = (MultipleTextView) this.findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		if(mIsForSelectUser){
			mBottomBar.setVisibility(View.VISIBLE);
		}else{
			mBottomBar.setVisibility(View.GONE);
		}
		
		
		mHallLeftLayout = (RelativeLayout) this.findViewById(R.id.hall_left_layout);
		mHallback = (ImageView) this.findViewById(R.id.hall_left_back_btn);
		mMailBtn = (LinearLayout) this.findViewById(R.id.hall_left_mail);
		mContactBtn = (LinearLayout) this.findViewById(R.id.hall_left_contact);
		mNetworkDiskBtn = (LinearLayout) this.findViewById(R.id.hall_left_networkDisk);
		mCalendarBtn= (LinearLayout) this.findViewById(R.id.hall_left_calendar);
		mSettingBtn = (LinearLayout) this.findViewById(R.id.hall_left_setting);
		mContactAllLayout = (RelativeLayout) this.findViewById(R.id.contact_all_layout);
		// The hall panel overlay starts hidden; hall_left_contact and contact_all_layout clicks
		// hide it again.
		mContactAllLayout.setVisibility(View.GONE);
		lly_topBar = (LinearLayout) this.findViewById(R.id.contact_headerbar);
		// The top bar with the company, personal and phone headers stays hidden until
		// changeFragment shows it for the address book. Its visibility later decides whether back
		// and home return to the address book or leave the screen.
		lly_topBar.setVisibility(View.GONE);
		mCompanyLayout = (RelativeLayout) this.findViewById(R.id.company_header);
		mPersonLayout = (RelativeLayout) this.findViewById(R.id.person_header);
		mPhoneLayout = (RelativeLayout) this.findViewById(R.id.phone_header);
		
		mHallback.setOnClickListener(this);
		mMailBtn.setOnClickListener(this);
		mContactBtn.setOnClickListener(this);
		mNetworkDiskBtn.setOnClickListener(this);
		mCalendarBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mContactAllLayout.setOnClickListener(this);
		mCompanyLayout.setOnClickListener(this);
		mPersonLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		
		// Needs mContactBtn, mCompanyLayout and mPersonLayout, which are assigned just above.
		contactTypeShowControl();
		// Hidden for every account; its click case in onClick does nothing.
		mNetworkDiskBtn.setVisibility(View.GONE);
		
		mCustomActionBar = (CustomActionbarView) this.findViewById(R.id.customActionbarView);
		mSearchBtn = (ImageView) this.findViewById(R.id.searchBtn);
		mSearchBtn.setOnClickListener(this);
		mAddBtn = (ImageView) this.findViewById(R.id.addBtn);
		mAddBtn.setOnClickListener(this);
		
		// For chinamobile.com accounts the search and add icons are hidden; home and back repeat
		// this check when they return to the address book.
		if (currentAccount.getEmail().contains("chinamobile.com")) {
			mSearchBtn.setVisibility(View.GONE);
			mAddBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 联系人类型显示控制
	 */
	private void contactTypeShowControl(){
		// This reassigns currentAccount, using the select account in select mode as onCreate
		// does. Every later check in this class uses the reassigned value.
		currentAccount = mIsForSelectUser ? pre.getSelectAccount() : pre.getCurrentAccount();
		// With a null account none of the three visibilities is touched, and the layout defaults
		// stay.
		if(currentAccount != null){
			if(LibCommon.isHaveContactsAccount(currentAccount)){
				mContactBtn.setVisibility(View.VISIBLE);
			}else{
				mContactBtn.setVisibility(View.GONE);
			}
			//判断是否有企业功能
			if(LibCommon.isHaveCompanyContactsAccount(currentAccount)){
				mCompanyLayout.setVisibility(View.VISIBLE);
			}else{
				mCompanyLayout.setVisibility(View.GONE);
			}
			if (LibCommon.isHavePersonalContactAccount(currentAccount)) {
				mPersonLayout.setVisibility(View.VISIBLE);
			}else{
				mPersonLayout.setVisibility(View.GONE);
			}
		}
	}
			
	/**
	 * 增加已经选中联系人
	 * @param info
	 */
	public void addSelectUser(ContactUserInfo info){
		// Adds without the contains check that updateSelectUser makes, then refreshes the counter.
		MailContactCache.getInstance().add(info);
		setSelectUserNumTitle();
	}
	
	/**
	 * 移除已经选中联系人
	 * @param info
	 */
	public void removeSelectUser(ContactUserInfo info){
		// Each change to the cache is followed by a counter refresh, so the bottom bar shows the
		// current cache size.
		MailContactCache.getInstance().remove(info);
		setSelectUserNumTitle();
	}
	
	/**
	 * 是否选中
	 * @param info
	 * @return
	 */
	public boolean containSelectUser(ContactUserInfo info){
		return MailContactCache.getInstance().contains(info);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "MobclickAgent.onResume");
		MobclickAgent.onResume(ContactUserActivity.this);
		LibCommon.registDevice(ContactUserActivity.this);
		// The counter is refreshed on resume because the cache is a shared singleton that other
		// screens opened from here can change.
		if(mIsForSelectUser){
			setSelectUserNumTitle();
		}
		if (isFirstIn) {
			// Runs on mHandler 200 ms after the first resume, and only then; later resumes skip it
			// because isFirstIn is cleared just below.
			mHandler.postDelayed(new Runnable() {

				public void run() {
					LocalContactMemoryCache.getInstance().loadData();
				}
			}, 200);

		}
		isFirstIn = false;

	}
	/**
	 * 初始化导航栏
	 */
	private void initializeActionBar() {
		// Both branches set the same bar type; only the title differs, and select mode also shows
		// the counter.
		if(mIsForSelectUser){
			mCustomActionBar.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
			mCustomActionBar.setTitle(getString(R.string.choose_address));
			setSelectUserNumTitle();
		}else{
			mCustomActionBar.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
			mCustomActionBar.setTitle(getString(R.string.contact));
		}
		changeHomeImage();
		// Mirrors onBackPressed. A hidden top bar means the company or personal view is on screen,
		// so the click returns to the address book. Otherwise the cache is restored from
		// mChoseUsers and the activity finishes with RESULT_OK and an intent without extras.
		mCustomActionBar.setHomeClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isShown is true only when the view and all its ancestors are visible and it is
				// attached to a window, not just when its own flag is VISIBLE.
				if(!lly_topBar.isShown()){
					lly_topBar.setVisibility(View.VISIBLE);
					if (currentAccount.getEmail().contains("chinamobile.com")) {
						mSearchBtn.setVisibility(View.GONE);
						mAddBtn.setVisibility(View.GONE);
					}
					//判断是否有企业功能
					if(LibCommon.isHaveCompanyContactsAccount(currentAccount)){
						mCompanyLayout.setVisibility(View.VISIBLE);
					}else{
						mCompanyLayout.setVisibility(View.GONE);
					}
					changeFragment(ContactFragmentType.commom);
					mCustomActionBar.setTitle(getString(R.string.contact));
					changeHomeImage();
					mIsCompany = "none";
				}else{
					MailContactCache.getInstance().clear();
					MailContactCache.getInstance().addAll(mChoseUsers);
					Intent data = new Intent();
					ContactUserActivity.this.setResult(Activity.RESULT_OK,data);
					ContactUserActivity.this.finish();
					overridePendingTransition(0, R.anim.out_to_right);
					}
				}
		});
		// Clicks on the bar's top layout are taken by an empty handler.
		mCustomActionBar.setTopLayoutClicklisten(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	
	public void changeHomeImage(){
		// The home-style icon appears only for the OA mail type outside select mode; every other
		// case gets a back arrow.
		if (LibCommon.isOAMailType() && !mIsForSelectUser) {
			mCustomActionBar.setHomeDrawable(Common.getDrawable(
					R.drawable.ic_actionbar_home_selector,
					R.drawable.ic_actionbar_home_selector_purple));
		}else{
			mCustomActionBar.setHomeDrawable(Common.getDrawable(
					R.drawable.ic_action_back_blue_selector,
					R.drawable.ic_action_back_purple_selector));
		}
	}
		
		public void setSelectUserNumTitle(){
			// Pushes the current cache size into the submit view.
			submit_tv.selNumChange(MailContactCache.getInstance().size(), false);
	}
	
	/**
	 * Idempotent per contact: checking one that is already in the cache, or unchecking one that is
	 * not, leaves the cache unchanged. Example: checking the same contact twice keeps the size at
	 * 1. The counter is refreshed in every case.
	 */
	public void updateSelectUser(ContactUserInfo info, boolean isChecked){
		MailContactCache mailContactCache = MailContactCache.getInstance();
		if(isChecked){
			if(!mailContactCache.contains(info)){
				mailContactCache.add(info);
			}
		}else{
			if(mailContactCache.contains(info)){
				mailContactCache.remove(info);
			}
		}
		
		setSelectUserNumTitle();
	}
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * main looper.
	 */
	Handler mHandler = new Handler();
	private boolean hasRefreshRemoteOrganization = false; // 是否已经刷新过远程地址簿
	
	public boolean isHasRefreshRemoteOrganization() {
		return hasRefreshRemoteOrganization;
	}

	public void setHasRefreshRemoteOrganization(
			boolean hasRefreshRemoteOrganization) {
		this.hasRefreshRemoteOrganization = hasRefreshRemoteOrganization;
	}

	public enum ContactFragmentType{
		commom,company,person
	}
	/**
	 * Last type passed to changeFragment; onActivityResult uses it to refresh the adapter of the
	 * fragment on screen.
	 */
	private ContactFragmentType currentFragmentType = ContactFragmentType.commom;
	/**
	 * Each call builds a new fragment instance and replaces whatever is in user_fragment. Nulling
	 * the old field first only drops the reference.
	 */
	private void changeFragment(ContactFragmentType type){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (type) {
		case commom:
			if(mContactCommonFragment != null){
				mContactCommonFragment = null;
			}
			mContactCommonFragment = ContactCommonFragment.newInstance(mIsForSelectUser,mHostMail);
			ft.replace(R.id.user_fragment,mContactCommonFragment);
			// Showing the top bar is what marks the address book view for back and home handling.
			lly_topBar.setVisibility(View.VISIBLE);
			//判断是否有企业功能
			if(LibCommon.isHaveCompanyContactsAccount(currentAccount)){
				mCompanyLayout.setVisibility(View.VISIBLE);
			}else{
				mCompanyLayout.setVisibility(View.GONE);
			}
			mIsCompany = "none";
			break;
		case company:
			if(mContactCompanyFragment != null){
				mContactCompanyFragment = null;
			}
			// chinamobile.com accounts get the OA company fragment, which is why the field is
			// typed as a plain Fragment.
			if (currentAccount.getEmail().contains("chinamobile.com")) {
				mContactCompanyFragment = ContactOACompanyFragment.newInstance(mIsForSelectUser,mHostMail);
			}else{
				mContactCompanyFragment = ContactCompanyFragment.newInstance(mIsForSelectUser,mHostMail);
			}
			ft.replace(R.id.user_fragment,mContactCompanyFragment);
			// Hiding the top bar makes the next back or home press return to the address book
			// instead of finishing.
			lly_topBar.setVisibility(View.GONE);
			mIsCompany = "company";
			break;
		case person:
			if (mContactPersonFragment != null) {
				mContactPersonFragment = null;
			}
			mContactPersonFragment = ContactPersonFragment.newInstance(mIsForSelectUser, mHostMail);
			ft.replace(R.id.user_fragment, mContactPersonFragment);
			lly_topBar.setVisibility(View.GONE);
			mIsCompany = "person";
		}
		
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// commitAllowingStateLoss lets the swap run even after state has been saved, for example
		// when it is called from a result callback. The cost is that the transaction may be lost
		// if the activity is later restored.
		ft.commitAllowingStateLoss();
		// Recorded right away, although the commit itself is applied asynchronously.
		currentFragmentType = type;
	}
	
	/**
	 * super.onBackPressed is not called; this method either switches views or finishes the
	 * activity itself.
	 */
	@Override
	public void onBackPressed() {
		if(!lly_topBar.isShown()){
			lly_topBar.setVisibility(View.VISIBLE);
			if (currentAccount.getEmail().contains("chinamobile.com")) {
				mSearchBtn.setVisibility(View.GONE);
				mAddBtn.setVisibility(View.GONE);
			}
			//判断是否有企业功能
			if(LibCommon.isHaveCompanyContactsAccount(currentAccount)){
				mCompanyLayout.setVisibility(View.VISIBLE);
			}else{
				mCompanyLayout.setVisibility(View.GONE);
			}
			changeFragment(ContactFragmentType.commom);
			mCustomActionBar.setTitle(getString(R.string.contact));
			changeHomeImage();
		}else{
			// clear then addAll puts the shared cache back to the contents it had at onCreate.
			MailContactCache.getInstance().clear();
			MailContactCache.getInstance().addAll(mChoseUsers);
			Intent data = new Intent();
			ContactUserActivity.this.setResult(Activity.RESULT_OK,data);
			ContactUserActivity.this.finish();
			overridePendingTransition(0, R.anim.out_to_right);
		}
	}
	
	/**
	 * This is the only path that shows the add button, whose group dialog feeds
	 * mContactPersonFragment.
	 */
	private void changeToPerson() {
		lly_topBar.setVisibility(View.GONE);
		mSearchBtn.setVisibility(View.VISIBLE);
		mAddBtn.setVisibility(View.VISIBLE);
		mCustomActionBar.setTitle(getString(R.string.contact_personal));
		mCustomActionBar.setHomeDrawable(Common.getDrawable(
				R.drawable.ic_action_back_blue_selector,
				R.drawable.ic_action_back_purple_selector));
		changeFragment(ContactFragmentType.person);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Returns to the hall screen, finishes this one and slides down.
		case R.id.hall_left_back_btn:
			Halls.actionHalls(ContactUserActivity.this);
			finish();
			overridePendingTransition(0,R.anim.out_to_down);
			break;
		case R.id.hall_left_mail:
			Accounts.actionAccounts(this);
			finish();
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_scale);
			break;
		case R.id.hall_left_contact:
			// Collapses the hall side panel and its overlay if they are showing; otherwise the
			// click does nothing.
			if(mHallLeftLayout.isShown()){
				mHallLeftLayout.setVisibility(View.GONE);
				mContactAllLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.hall_left_networkDisk:// 网络硬盘
			break;
		case R.id.hall_left_calendar:// 日历
			// The calendar opens only for 139-server or OurHttpServer accounts; for other accounts
			// the click does nothing. The calendar theme is purple when the app theme is purple
			// and default otherwise.
			if (LibCommon.is139Server(currentAccount)
					|| LibCommon.isOurHttpServer(currentAccount)) {
				CalThemeManager mgr = CalThemeManager.getInstance(this);
				mgr.getCalTheme();
				CalThemeManager.CalTheme theme;
				if (Common.THEME_COLOR == R.style.theme_purple) {
					theme = CalThemeManager.CalTheme.PURPLE;
				} else {
					theme = CalThemeManager.CalTheme.DEFAULT;
				}
				mgr.setCalTheme(theme);
				Common.setCalendarSDKCredentials(mContext,currentAccount.getEmail());

				Intent i = new Intent(this, CalMainActivity.class);
				i.putExtra("isOA", true);
				startActivityForResult(i, 200);
				finish();

				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_scale);
			}
			break;
		case R.id.hall_left_setting:
			
			AccountSettingInfo.actionAccountSettingInfo(this);
			finish();
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_scale);
			break;
			
		// Finishes with RESULT_OK but without restoring the snapshot, so the selection stays in
		// MailContactCache; the returned intent carries no extras.
		case R.id.submit_tv:
			Intent intent = getDataForResult();
			setResult(Activity.RESULT_OK, intent);
			ContactUserActivity.this.finish();
			break;
		case R.id.contact_all_layout:
			if(mHallLeftLayout.isShown()){
				mHallLeftLayout.setVisibility(View.GONE);
				mContactAllLayout.setVisibility(View.GONE);
			}
			break;
		
		case R.id.searchBtn:
			ContactUserAdapter.ContactType type = null;
			
			// mIsCompany is only ever set to these three values, so one branch always picks a
			// type.
			if (mIsCompany.equals("none")) {
				type = ContactUserAdapter.ContactType.ContactCommonSearch;
			}else if(mIsCompany.equals("company")){
				
				type = ContactUserAdapter.ContactType.ContactCompanySearch;
			}else if (mIsCompany.equals("person")) {
				type = ContactUserAdapter.ContactType.ContactPersonSearch;
				
			}
			
			// Company search for chinamobile.com accounts goes to the OA search activity, and the
			// break skips the generic search below.
			if(currentAccount.getEmail().contains("chinamobile.com") && type == ContactUserAdapter.ContactType.ContactCompanySearch){
				ContactOACompanySearchActivity.SearchContactForResult((Activity)mContext,
						mIsForSelectUser, ContactOACompanySearchUserAdapter.ContactType.ContactCompanySearch,mHostMail);
				break;
			}
				
			ContactSearchActivity.SearchContactForResult((Activity)mContext,mIsForSelectUser,
					type,mHostMail);
			
			break;
		
		case R.id.addBtn:
			// Cancel closes the keyboard and dismisses. OK keeps the dialog open and shows a toast
			// if the name is empty or fails chechInputFolerName. Otherwise the name is passed to
			// the personal fragment, if one exists, and the dialog is dismissed.
			ccd_addteam = new CustomInputDialog(this,new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消
					UICommon.closeInputMethod(ContactUserActivity.this);
					ccd_addteam.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 确定
					String inputTeamName = ccd_addteam.getInputText();
					if (TextUtils.isEmpty(inputTeamName)) {
						UICommon.showShortToast(TipType.warn, "请输入群组名称", Toast.LENGTH_SHORT);
					} else if (!StringUtil.chechInputFolerName(inputTeamName)) {
						// The format argument lists the characters shown to the user as
						// disallowed.
						UICommon.showShortToast(TipType.warn, String.format(getString(R.string.valid_folder_name_input),"\" , % ' ; | & . * \\ （） ()"), Toast.LENGTH_SHORT);
					} else {
						if (mContactPersonFragment != null) {
							mContactPersonFragment.addTeamInfo(inputTeamName);
						}
						ccd_addteam.dismiss();
					}
					
				}
			}, getString(R.string.input_team_name), getString(R.string.cancel_action), getString(R.string.okay_action),20,true);
			ccd_addteam.show();
			break;
		case R.id.company_header:
			// Company view: the top bar is hidden, search is shown and add is hidden.
			lly_topBar.setVisibility(View.GONE);
			mSearchBtn.setVisibility(View.VISIBLE);
			mAddBtn.setVisibility(View.GONE);
			mCustomActionBar.setTitle(getString(R.string.contact_company));
			mCustomActionBar.setHomeDrawable(Common.getDrawable(
					R.drawable.ic_action_back_blue_selector,
					R.drawable.ic_action_back_purple_selector));
			changeFragment(ContactFragmentType.company);
			break;
		case R.id.person_header:
			changeToPerson();
			break;
		case R.id.phone_header:
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing LocalContactActivity in the task and
			// drops the activities above it; the select flag is passed on.
			Intent intentLocal = new Intent(this, LocalContactActivity.class);
			intentLocal.putExtra("mIsForSelectUser", mIsForSelectUser);
			intentLocal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(intentLocal, LOCAL_CONTACT_ACTIVITY);
			break;
		default:
			break;
		}
	}
	
	private Intent getDataForResult(){
		Intent intent = new Intent();
		
		return intent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "MobclickAgent.onPause");
		MobclickAgent.onPause(ContactUserActivity.this);

	}

	@Override
	protected void onStop() {
		// System.gc is only a request; the VM may ignore it.
		System.gc();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("test", "onDestroy");
		
		try {

			if(mContactCompanyFragment != null){
				mContactCompanyFragment = null;
			}
			
			if(mContactPersonFragment != null){
				mContactPersonFragment = null;
			}
			
			if(mContactCommonFragment != null){
				mContactCommonFragment = null;
			}
			
			// Clearing the drawable's callback stops the drawable from holding a reference back to
			// the view and its activity.
			Drawable d1 = mHallback.getDrawable();
			if (d1 != null) {
				d1.setCallback(null);
			}
			mHallback.setImageDrawable(null);
			mHallback.setBackgroundResource(0);
			mCustomActionBar.setHomeDrawable(null);
			mContext = null;
			// Any exception from this cleanup is swallowed so that destruction still completes.
			System.gc();
		} catch (Exception e) {

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// A child screen that returns RESULT_OK completes this screen too: its data is passed up
		// as this activity's own result.
		case REQUEST_FIST_CHAR_CODE:
			if(resultCode == Activity.RESULT_OK){
				this.setResult(Activity.RESULT_OK, data);
				this.finish();
			}else if(resultCode == REQUEST_FOR_ORGANIZATION_ID){
				refreshAdapterForSearchSelect(this.currentFragmentType);
			}
			
			break;
		default:
			// Every other request code, including LOCAL_CONTACT_ACTIVITY and the calendar's 200,
			// is forwarded to the personal fragment if it exists.
			if (mContactPersonFragment != null) {
				mContactPersonFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}
	

	/**
	 * 刷新地址簿/企业通讯录/个人通讯录Adapter
	 */
	private void refreshAdapterForSearchSelect(ContactFragmentType mType){
		switch (mType) {
		case commom:
		{
			if(this.mContactCommonFragment != null){
				mContactCommonFragment.notifyChangeAdapter();
			}
			break;
		}
		case company:{
			if(this.mContactCompanyFragment != null){
				// The company field holds either fragment class, so it is cast by its runtime type
				// before the refresh.
				if (mContactCompanyFragment instanceof ContactCompanyFragment) {
					((ContactCompanyFragment)mContactCompanyFragment).notifyChangeAdapter();
				}else if (mContactCompanyFragment instanceof ContactOACompanyFragment) {
					((ContactOACompanyFragment)mContactCompanyFragment).notifyChangeAdapter();
				}
			}
			break;
		}
		case person:{
			if (this.mContactPersonFragment != null) {
				mContactPersonFragment.notifyChangeAdapter();
			}
			break;
		}
		default:
			break;
		}
	}

	private LinearLayout mContactBtn;
	private LinearLayout mNetworkDiskBtn;
	private LinearLayout mCalendarBtn;
	private ImageView mHallback;
	private LinearLayout mMailBtn;
	private LinearLayout mSettingBtn;

	private ContactCommonFragment mContactCommonFragment;
	/**
	 * Holds a ContactCompanyFragment or a ContactOACompanyFragment, chosen by the account's domain
	 * in changeFragment.
	 */
	private Fragment mContactCompanyFragment;
	private RelativeLayout mHallLeftLayout;
	private RelativeLayout mContactAllLayout;
	private RelativeLayout mCompanyLayout;
	private RelativeLayout mPersonLayout;
	private RelativeLayout mPhoneLayout;
	/**
	 * Its visibility doubles as view state: visible means the address book view, hidden means
	 * company or personal.
	 */
	private LinearLayout lly_topBar;
	private ContactPersonFragment mContactPersonFragment;

}
