/*
 * Hosts the contacts home screen and swaps one of three child fragments (common, company or
 * person) into the user_fragment container, keeping the header rows, the search and add buttons
 * and the action-bar title in step with the child that is shown. onCreate reads the current
 * account from Preferences. onCreateView then snapshots the selected recipients from
 * MailContactCache, wires the views and picks the first child from currentType. The shared
 * MailContactCache singleton holds the chosen users while picking recipients; the add, remove and
 * update methods change it and refresh the count on the submit bar. EventBus registration runs
 * from onStart to onStop, so a bottom-tab event of type 2 restores the title view and re-applies
 * which contact sections the account may see.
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
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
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
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.eventbus.TabBottomEvent;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.CustomCommonTitleView;
import com.evledex.thinkmail.ui.view.MultipleTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @describe 通讯录首页界面
 */
@SuppressLint("NewApi")
public class ContactUserFragment extends SherlockFragment implements OnClickListener {
	public static String TAG = "ContactUserActivity";
	/**
	 * onActivityResult treats this request code, together with result code 2, as a return from a
	 * selection and refreshes the adapter of the child type last shown.
	 */
	public static final int REQUEST_FIST_CHAR_CODE = 1;
	public static final int REQUEST_FOR_ORGANIZATION_ID = 2;
	private RelativeLayout mHallLeftLayout; // 整个左边主菜单面板
	private ImageView mHallback; //返回上一级页面的返回键
	private LinearLayout mMailBtn;
	private LinearLayout mContactBtn;
	private LinearLayout mNetworkDiskBtn;
	private LinearLayout mCalendarBtn;
	private LinearLayout mSettingBtn;
	private RelativeLayout mContactAllLayout; //整个联系人tab下的页面

	private View mBottomBar;
	private MultipleTextView submit_tv;

	private LinearLayout lly_topBar; 
	private RelativeLayout mCompanyLayout;
	private RelativeLayout mPersonLayout; 
	private RelativeLayout mPhoneLayout; 

	private LinearLayout titleBarContent; //标题中间的提示
	private ImageView titleImageView1; // 第一个提示紫色图标

	/**
	 * changeFragment and the home-button handler set this; the search click compares it with
	 * equals, so any value other than the three leaves the search type null.
	 */
	private String mIsCompany = "none";   // 当前通讯录类型：none、company、person
	private Activity mContext; 
	/**
	 * When true, initView shows the bottom submit bar and onResume refreshes the selected-count
	 * display.
	 */
	private boolean mIsForSelectUser = false; // 是否为记写邮件时开启的联系人界面，true为写邮件，false为通讯录主界面
	List<String> mTitleBarData = new ArrayList<String>();

	private ContactCommonFragment mContactCommonFragment; 
	private Fragment mContactCompanyFragment; 
	private ContactPersonFragment mContactPersonFragment; 

	private ActionBar mActionBar;

	/**
	 * onResume reads this to schedule a single load of the local contact cache, and clears it at
	 * the end of every resume.
	 */
	private boolean isFirstIn = true;

	/** ******************************** 流程请求码 ******************************** */
	public static final int LOCAL_CONTACT_ACTIVITY = 5;
	Account currentAccount;

	Preferences pre;
	private Accounts mAccounts;
	public String contactName;
	public String contactAddress;

	private String mHostMail;//当前邮箱账户邮箱地址
	public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";//是否是选人用(在邮件编写页面启动本界面)，如果没值，表示非选人用

	/** 打开通讯录界面
	 * @param activity
	 * @param account
	 */
	public static void actionShowContactUserActivity(Context activity ,Account account) {
		// The host_address extra is an empty string when no account is given, so the receiving
		// activity never gets a null address from this path.
		Intent i = new Intent(activity, ContactUserActivity.class);
		i.putExtra("host_address", account==null?"":account.getEmail());
		activity.startActivity(i);
	}

	/** 切换显示人员通讯录
	 * @param activity
	 * @param account
	 */
	public static void actionShowContactUserToPersonalActivity(Context activity ,Account account, String name, String address) {
		// Adds currentType 2, which is the value onCreateView's switch maps to the person list,
		// along with the name and address to show.
		Intent i = new Intent(activity, ContactUserActivity.class);
		i.putExtra("host_address", account==null?"":account.getEmail());
		i.putExtra("currentType", 2);
		i.putExtra("name", name);
		i.putExtra("address", address);
		activity.startActivity(i);
	}

	/**
	 * Passes no arguments, so currentType keeps its default of 0 (the common list) unless a caller
	 * changes the public field before the view is created.
	 */
	public static ContactUserFragment newInstance() {
		ContactUserFragment fragment = new ContactUserFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is kept for dialogs, intents and analytics; mAccounts stays null when the host
		// activity is not an Accounts.
		mContext = activity;
		if (mContext instanceof Accounts) {
			mAccounts = (Accounts) mContext; 
		} 
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration here and unregistration in onStop mean TabBottomEvent is only delivered
		// while the fragment is started; visibility is re-applied on each start because the
		// current account may have changed.
		EventBus.getDefault().register(this); //注册订阅动作
		contactTypeShowControl();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "MobclickAgent.onPause");
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onStop() {
		System.gc();
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "MobclickAgent.onResume");
		MobclickAgent.onResume(mContext);
		LibCommon.registDevice(mContext);
		// The count is re-read from the shared cache on every resume, not kept locally.
		if (mIsForSelectUser) {
			setSelectUserNumTitle();
		}

		// 第一次进入加载一次系统联系人
		if (isFirstIn) {
			// The 200 ms delay goes through mHandler, so the local contact load runs on the
			// handler's thread after the resume work has finished.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LocalContactMemoryCache.getInstance().loadData();
				}
			}, 200);

		}
		isFirstIn = false;
	}

	/**
	 * @Description:    <p> 联系人分类显示控制
	 */  
	private void contactTypeShowControl(){
		// The current account is re-read on each call; when it is null, every visibility is left
		// as it was. Three separate LibCommon checks control the contact tab button, the company
		// header and the person header independently.
		currentAccount = pre.getCurrentAccount();
		if (currentAccount != null) {
			if (LibCommon.isHaveContactsAccount(currentAccount)) {
				mContactBtn.setVisibility(View.VISIBLE);
			} else {
				mContactBtn.setVisibility(View.GONE);
			}
			if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
				mCompanyLayout.setVisibility(View.VISIBLE);
			} else {
				mCompanyLayout.setVisibility(View.GONE);
			}
			if (LibCommon.isHavePersonalContactAccount(currentAccount)) {
				mPersonLayout.setVisibility(View.VISIBLE);
			} else {
				mPersonLayout.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void onMessageEvent(TabBottomEvent event) {  
		LogUtil.i(TAG, " ------------  onMessageEvent is showing   ------------"  );

		// Type 2 is the contacts tab; the shared action bar's custom view is put back because
		// other tabs may have replaced it.
		if(event.getType() == 2){ // 通讯录
			if(mActionBar!=null){
				mActionBar.setCustomView(customCommonTitleView);
			}
			contactTypeShowControl();
		}
	}  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initView assigns mCustomActionBar and the header views that
		// initializeActionBar and changeFragment use, so both must run after it.
		View mView = inflater.inflate(R.layout.contact_activity, null);
		initData();
		initView(mView);
		initializeActionBar();
		// 0 shows the common list, 1 the company list and 2 the person list via changeToPerson;
		// any other value leaves the container empty.
		switch (currentType) {
		case 0:
			// 显示普通通讯录
			changeFragment(ContactFragmentType.commom);
			break;
		case 1:
			// 显示企业通讯录
			changeFragment(ContactFragmentType.company);
			break;
		case 2:
			// 显示人员通讯录
			changeToPerson();
			break;
		default:
			break;
		}

		return mView;
	}

	private CustomCommonTitleView customCommonTitleView ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before onCreateView, so the action bar and title view exist when initView calls
		// setCustomView; mContext was set in onAttach.
		mActionBar =  getSherlockActivity().getSupportActionBar();

		customCommonTitleView = new CustomCommonTitleView(mContext);

		// For OA mail type the static isContactsPersonal flag is forced off.
		if (LibCommon.isOAMailType()) {
			LibCommon.isContactsPersonal = false;
		}
		pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		currentAccount = pre.getCurrentAccount();

		// mHostMail falls back to the current account's email and is passed to every child
		// fragment that changeFragment creates.
		if (TextUtils.isEmpty(mHostMail)) {
			mHostMail = currentAccount.getEmail();
		}
		// 上报数据统计信息
		DataStatisticsManager.getInstance().reportDataStatisticsToServer(mContext, "ADDRESS");
	}

	/**
	 * The current type of contact activity, 0 is for common, 1 is for company, 2 is for people. 
	 */
	public int currentType = 0;

	/**
	 * Stays true until the first onResume completes.
	 */
	public boolean isFirstIn() {
		return isFirstIn;
	}

	private void initData() {
		// Appends the current cache contents to mChoseUsers on each view creation; the home-button
		// handler later uses this list to restore the cache.
		mChoseUsers.addAll(MailContactCache.getInstance());
	}

	private void initView(View v) {
		mBottomBar = v.findViewById(R.id.bottom_bar);
		submit_tv = (MultipleTextView) v.findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		// The submit bar is only visible when the screen is picking recipients.
		if (mIsForSelectUser) {
			mBottomBar.setVisibility(View.VISIBLE);
		} else {
			mBottomBar.setVisibility(View.GONE);
		} 

		// 获取左侧菜单面板等控件
		mHallLeftLayout = (RelativeLayout) v.findViewById(R.id.hall_left_layout);
		mHallback = (ImageView) v.findViewById(R.id.hall_left_back_btn);
		mMailBtn = (LinearLayout) v.findViewById(R.id.hall_left_mail);
		mContactBtn = (LinearLayout) v.findViewById(R.id.hall_left_contact);
		mNetworkDiskBtn = (LinearLayout) v.findViewById(R.id.hall_left_networkDisk);
		mCalendarBtn = (LinearLayout) v.findViewById(R.id.hall_left_calendar);
		mSettingBtn = (LinearLayout) v.findViewById(R.id.hall_left_setting);

		// 默认隐藏左侧面板
		mContactAllLayout = (RelativeLayout) v.findViewById(R.id.contact_all_layout);
		// The side panel overlay and the header bar start hidden; changeFragment(commom) later
		// shows the header bar.
		mContactAllLayout.setVisibility(View.GONE);

		lly_topBar = (LinearLayout) v.findViewById(R.id.contact_headerbar);
		lly_topBar.setVisibility(View.GONE);

		mCompanyLayout = (RelativeLayout) v.findViewById(R.id.company_header);
		mPersonLayout = (RelativeLayout) v.findViewById(R.id.person_header);
		mPhoneLayout = (RelativeLayout) v.findViewById(R.id.phone_header);
		titleImageView1 = (ImageView) v.findViewById(R.id.titleImageView1);
		titleImageView1.setVisibility(View.GONE);
		titleBarContent = (LinearLayout) v.findViewById(R.id.actionBarView);
		titleBarContent.setVisibility(View.GONE);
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

		// 隐藏
		mNetworkDiskBtn.setVisibility(View.GONE);


		// 获取actionBar并设置标题
		mCustomActionBar = (CustomActionbarView) v.findViewById(R.id.customActionbarView);
		mSearchBtn = (ImageView) v.findViewById(R.id.searchBtn);
		mSearchBtn.setOnClickListener(this);

		mAddBtn = (ImageView) v.findViewById(R.id.addBtn);
		mAddBtn.setOnClickListener(this);

		// Accounts whose email contains the OA provider string get no search or add buttons.
		if (currentAccount.getEmail().contains("oa-provider.example")) {
			mSearchBtn.setVisibility(View.GONE);
			mAddBtn.setVisibility(View.GONE);

		} 

		customCommonTitleView.setTitle(getString(R.string.contact));
		mActionBar.setCustomView(customCommonTitleView);
	}

	/**
	 * Unlike updateSelectUser, this adds without a contains check before updating the count.
	 */
	public void addSelectUser(ContactUserInfo user) {
		MailContactCache.getInstance().add(user);
		setSelectUserNumTitle();
	}

	public void removeSelectUser(ContactUserInfo user){
		MailContactCache.getInstance().remove(user);
		setSelectUserNumTitle();
	}

	public boolean containSelectUser(ContactUserInfo user){
		return MailContactCache.getInstance().contains(user);
	}

	/**
	 * @describe 切换ActionBar主页，并根据是否选人设置标题文字
	 * @return void
	 */
	private void initializeActionBar() {
		// Both branches set the same bar type; only the title differs, and the selected count is
		// refreshed only when picking recipients.
		if (mIsForSelectUser) {
			mCustomActionBar.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
			mCustomActionBar.setTitle(getString(R.string.choose_address));
			setSelectUserNumTitle(); 
		} else {
			mCustomActionBar.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
			mCustomActionBar.setTitle(getString(R.string.contact));
		}
		changeHomeImage();
		// A hidden header bar means the company or person child is showing, so a tap returns to
		// the common list and resets mIsCompany. Otherwise the cache is cleared and refilled from
		// mChoseUsers. For example, if it held A when the view was made and B was picked since, it
		// ends up holding only A.
		mCustomActionBar.setHomeClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据顶部title控制回退键
				if (!lly_topBar.isShown()) {
					lly_topBar.setVisibility(View.VISIBLE);

					if (currentAccount.getEmail().contains("oa-provider.example")) {
						mSearchBtn.setVisibility(View.GONE);
						mAddBtn.setVisibility(View.GONE);
					} 

					// Re-applies the company header visibility, which changeFragment(commom) below
					// also sets.
					if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
						mCompanyLayout.setVisibility(View.VISIBLE);
					} else {
						mCompanyLayout.setVisibility(View.GONE);
					}
					changeFragment(ContactFragmentType.commom);
					mCustomActionBar.setTitle(getString(R.string.contact));
					changeHomeImage();
					mIsCompany = "none";
				}else {
					MailContactCache.getInstance().clear();
					MailContactCache.getInstance().addAll(mChoseUsers);
				}
			}
		});

		mCustomActionBar.setTopLayoutClicklisten(new OnClickListener() {

			@Override
			public void onClick(View v) { 
			}
		});


	}

	/**
	 * In OA mail mode, outside recipient picking, the home icon is shown; in every other case a
	 * back arrow is shown. Each call passes a default and a purple drawable to Common.getDrawable.
	 */
	public void changeHomeImage() {
		if (LibCommon.isOAMailType() && !mIsForSelectUser) {
			mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_actionbar_home_selector,
					R.drawable.ic_actionbar_home_selector_purple));
		} else {
			mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector,
					R.drawable.ic_action_back_purple_selector));
		}

	}

	/**
	 * @describe 设置选人界面的标题
	 * @return void
	 */
	public void setSelectUserNumTitle() {
		// The count shown is the size of the shared cache, not of mChoseUsers.
		submit_tv.selNumChange(MailContactCache.getInstance().size(), false);
	}

	/**
	 * @describe 根据用户单选操作切换选择用户状态和标题等样式
	 * @param user
	 * @param isSelected
	 * @return void
	 */
	public void updateSelectUser(ContactUserInfo user, boolean isSelected){
		// The contains checks make the update idempotent: selecting an already-selected user, or
		// deselecting one that is absent, leaves the cache size as it was, though the count is
		// still refreshed.
		MailContactCache cache = MailContactCache.getInstance();

		if (isSelected) {				
			if (!cache.contains(user)) {
				cache.add(user);
			}
		}else {
			if (cache.contains(user)) {
				cache.remove(user);
			}
		}
		setSelectUserNumTitle();
	}

	/**
	 * Only held here with a getter and setter; nothing in this class reads it.
	 */
	private boolean hasRefreshRemoteOrganization = false;
	/** 是否已经从远程刷新企业联系人了
	 * @return
	 */
	public boolean isHasRefreshRemoteOrganization() {
		return hasRefreshRemoteOrganization ;
	}

	public void setHasRefreshRemoteOrganization(
			boolean hasRefreshRemoteOrganization) {
		this.hasRefreshRemoteOrganization = hasRefreshRemoteOrganization ;
	}

	public enum ContactFragmentType {
		commom,company,person
	}
	/**
	 * Records the type passed last to changeFragment so onActivityResult can refresh the matching
	 * child.
	 */
	private ContactFragmentType currentFragmentType = ContactFragmentType.commom;
	public CustomInputDialog ccd_addteam;
	public CustomActionbarView mCustomActionBar;
	public ImageView mSearchBtn;
	public ImageView mAddBtn;
	/**
	 * Created at field initialisation, so it posts to the looper of the thread that built the
	 * fragment.
	 */
	Handler mHandler = new Handler();

	private List<MailContact> mChoseUsers = new ArrayList<MailContact>();

	/**
	 * @describe 根据联系人页面分类入口，加载对应的底层Fragment界面
	 * @param type
	 * @return void
	 */
	private void changeFragment(ContactFragmentType type) {
		// Each call builds a fresh child instance and replaces the container's content, so no
		// state is kept from an earlier child of the same type.
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		switch (type) {
		case commom:
			if (mContactCommonFragment != null) {
				mContactCommonFragment = null;
			}
			mContactCommonFragment = ContactCommonFragment.newInstance(
					mIsForSelectUser, mHostMail);
			ft.replace(R.id.user_fragment, mContactCommonFragment);
			lly_topBar.setVisibility(View.VISIBLE);
			if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
				mCompanyLayout.setVisibility(View.VISIBLE);
			} else {
				mCompanyLayout.setVisibility(View.GONE);
			}
			mIsCompany = "none";
			break;
		case company:
			if (mContactCompanyFragment != null) {
				mContactCompanyFragment = null;
			}
			// OA accounts get ContactOACompanyFragment; the field is typed as Fragment so it can
			// hold either class.
			if(currentAccount.getEmail().contains("oa-provider.example")){ 
				mContactCompanyFragment =ContactOACompanyFragment.newInstance(
						mIsForSelectUser, mHostMail);
			}else {
				mContactCompanyFragment =ContactCompanyFragment.newInstance(
						mIsForSelectUser, mHostMail);
			}		
			ft.replace(R.id.user_fragment, mContactCompanyFragment);
			// The header bar is shown only for the common list; company and person children hide
			// it.
			lly_topBar.setVisibility(View.GONE);
			mIsCompany = "company";
			break;
		case person:
			//这个是普通群组联系人的
			if (mContactPersonFragment != null) {
				mContactPersonFragment = null;
			}
			mContactPersonFragment =ContactPersonFragment.newInstance(
					mIsForSelectUser, mHostMail);
			ft.replace(R.id.user_fragment, mContactPersonFragment);
			lly_topBar.setVisibility(View.GONE);
			mIsCompany = "person";
			break;
		default:
			break;
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Committing while allowing state loss means the switch does not throw if it runs after
		// the activity has saved its state, although the change may be lost on restore.
		ft.commitAllowingStateLoss();


		// Set after the commit call, so it reflects the requested type even though the commit
		// itself runs asynchronously.
		currentFragmentType = type;
	} 

	/**
	 * @describe 切换人员地址本（群组地址本）
	 * @return void
	 */
	private void changeToPerson() { 


		// Unlike initView, this shows search and add unconditionally, including for OA accounts,
		// and forces the back-arrow icon without checking changeHomeImage's rules.
		lly_topBar.setVisibility(View.GONE);
		mSearchBtn.setVisibility(View.VISIBLE);
		mAddBtn.setVisibility(View.VISIBLE);
		mCustomActionBar.setTitle(getString(R.string.contact_personal));
		mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector,  R.drawable.ic_action_back_purple_selector));
		changeFragment(ContactFragmentType.person); 
	}


	@Override
	public void onClick(View v) {
		// The side-panel items, the search and add buttons, and the three header rows all route
		// here by view id.
		switch (v.getId()) {	
		case R.id.hall_left_contact:
			if (mHallLeftLayout.isShown()) {
				mHallLeftLayout.setVisibility(View.GONE);
				mContactAllLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.hall_left_calendar:

			// 调转日历
			if (LibCommon.is139Server(currentAccount) || LibCommon.isOurHttpServer(currentAccount)) {
				CalThemeManager mgr = CalThemeManager.getInstance(mContext);
				CalThemeManager.CalTheme theme = mgr.getCalTheme();
				// The theme read from the manager is always overwritten: the purple app style maps
				// to PURPLE, anything else to DEFAULT.
				if (Common.THEME_COLOR == R.style.theme_purple) {
					theme = CalThemeManager.CalTheme.PURPLE;
				} else {
					theme = CalThemeManager.CalTheme.DEFAULT;
				}
				mgr.setCalTheme(theme);
				// Credentials for the current account are set before the calendar activity starts.
				Common.setCalendarSDKCredentials(mContext, currentAccount.getEmail());

				Intent intent = new Intent(mContext, CalMainActivity.class);
				intent.putExtra("isOA", true);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.hall_left_setting:
			// 进入设置主界面
			AccountSettingInfo.actionAccountSettingInfo(mContext);
			break;
		case R.id.contact_all_layout:
			if (mHallLeftLayout.isShown()) {
				mHallLeftLayout.setVisibility(View.GONE);
				mContactAllLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.searchBtn:
			// 搜索
			ContactUserAdapter.ContactType contactType = null;
			// The search type follows mIsCompany: none gives the common search, company the
			// company search and person the person search.
			if (mIsCompany.equals("none")) {
				contactType = ContactUserAdapter.ContactType.ContactCommonSearch; 
			}else if (mIsCompany.equals("company")) {
				contactType = ContactUserAdapter.ContactType.ContactCompanySearch; 
			}else if (mIsCompany.equals("person")) {
				contactType = ContactUserAdapter.ContactType.ContactPersonSearch; 
			}
			// OA accounts searching the company list use a separate search activity and adapter
			// type; every other case goes to ContactSearchActivity.
			if(currentAccount.getEmail().contains("oa-provider.example")&& contactType == ContactUserAdapter.ContactType.ContactCompanySearch){
				ContactOACompanySearchActivity.SearchContactForResult(mContext,
						mIsForSelectUser, ContactOACompanySearchUserAdapter.ContactType.ContactCompanySearch,mHostMail);
			}else {
				ContactSearchActivity.SearchContactForResult(mContext,
						mIsForSelectUser, contactType,mHostMail);   

			}

			break;
		case R.id.addBtn:
			// 添加
			ccd_addteam = new CustomInputDialog(mContext,  new OnClickListener() {

				@Override
				public void onClick(View v) {
					UICommon.closeInputMethod(mContext);
					ccd_addteam.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					String inputStr = ccd_addteam.getInputText();
					if (TextUtils.isEmpty(inputStr)) {
						UICommon.showShortToast(TipType.warn, "请输入群组名称", Toast.LENGTH_SHORT);
					} else {
						if (chechInputFolerName(inputStr)) {
							if (mContactPersonFragment != null) {
								mContactPersonFragment.addTeamInfo(inputStr);
							}
							ccd_addteam.dismiss();
						}
					}
				} 
			},  getString(R.string.input_team_name) , getString(R.string.cancel_action), getString(R.string.okay_action), 20,
			true);
			ccd_addteam.show();
			break;

		case R.id.company_header:
			// Both header rows open separate activities rather than swapping the child fragment
			// here.
			ContactCompanyActivity.actionContactCompanyActivity(mContext);
			break;
		case R.id.person_header:
			ContactPersonalActivity.actionContactPersonalActivity(mContext);
			break;
		case R.id.phone_header:
			// 至连系人列表
			Intent gotoContactActivityIntent = new Intent(mContext,
					LocalContactActivity.class);
			gotoContactActivityIntent.putExtra("mIsForSelectUser",
					mIsForSelectUser);
			// CLEAR_TOP reuses an existing LocalContactActivity in the task; its result, code 5,
			// reaches the default branch of onActivityResult.
			gotoContactActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(gotoContactActivityIntent,
					LOCAL_CONTACT_ACTIVITY);
			break;
		default:
			break;
		}
	}

	/**
	 * 校验群组名称，含非法字符时提示并返回false
	 */
	private boolean chechInputFolerName(String string) {
		// Rejects a name containing any listed character, including full-width brackets. For
		// example "team.a" fails on the dot and shows the warning toast, while "TeamA" returns
		// true.
		if (string.contains("/") || string.contains(",") || string.contains("%")
				|| string.contains("\"") || string.contains(";")
				|| string.contains("|") || string.contains("&")
				|| string.contains(".") || string.contains("*")
				|| string.contains("\\") || string.contains("(")
				|| string.contains("（") || string.contains(")")
				|| string.contains("）")) {
			String invalidFolder = "\" , % ' ; | & . * \\ （） ()";
			String message = String.format(
					getString(R.string.valid_folder_name_input), invalidFolder);
			UICommon.showShortToast(TipType.warn, message, Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns a new Intent with no extras.
	 */
	private Intent getDataForResult() {
		Intent intent = new Intent();
		return intent;
	}
	/**
	 * Drops the child references and detaches the back image's drawable callback. The try block
	 * swallows any exception, so a failure skips the remaining steps silently.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("test", "onDestroy");
		try {
			if (mContactCompanyFragment != null) {
				mContactCompanyFragment = null;
			}
			if (mContactPersonFragment != null) {
				mContactPersonFragment = null;
			}
			if (mContactCommonFragment != null) {
				mContactCommonFragment = null;
			}

			Drawable d1 = mHallback.getDrawable();
			if(d1 != null){
				d1.setCallback(null);
			}
			mHallback.setImageDrawable(null);
			mHallback.setBackgroundResource(0);
			mCustomActionBar.setHomeDrawable(null);
			mContext = null;

			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_FIST_CHAR_CODE:
			if (resultCode == 2) { // 执行返回联系人操作
				refreshAdapterForSearchSelect(currentFragmentType);
			}
			break;
		default:
			if (mContactPersonFragment != null) {			
				mContactPersonFragment.onActivityResult(requestCode, resultCode, data);				
			}
			break;
		}
	}

	/**
	 * Refreshes only the child matching the given type and skips it when null. The company field
	 * is checked with instanceof because it may hold either company fragment class.
	 */
	private void refreshAdapterForSearchSelect(ContactFragmentType type) {
		switch (type) {
		case commom:
			if(mContactCommonFragment!=null){
				mContactCommonFragment.notifyChangeAdapter();
			}
			break;
		case company:
			if(mContactCompanyFragment!=null){
				if(mContactCompanyFragment instanceof ContactCompanyFragment){
					((ContactCompanyFragment)mContactCompanyFragment).notifyChangeAdapter();
				}else if(mContactCompanyFragment instanceof ContactOACompanyFragment){
					((ContactOACompanyFragment)mContactCompanyFragment).notifyChangeAdapter();
				}
			}
			break;
		case person:
			if(mContactPersonFragment!=null){
				mContactPersonFragment.notifyChangeAdapter();
			}
			break;

		default:
			break;
		}
	}
}
