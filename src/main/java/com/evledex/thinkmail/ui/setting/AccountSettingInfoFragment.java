/*
 * Drives an account settings screen: it loads the stored accounts through Preferences, lists them,
 * and turns taps on rows, switches and single-choice dialogs into writes on Account objects or on
 * global ThinkMailSDKManager settings. Work that touches disk, network or device details runs on a
 * new thread or in a delayed runnable, then reports back to mHandler by message code, and mHandler
 * updates views, opens dialogs or starts the compose screen. The fragment also takes EventBus
 * events and version-check callbacks from VersionUpdateManager. The lifecycle order matters:
 * onAttach sets mActivity, onCreate creates the action bar title view, and onCreateView then uses
 * both. onDestroy undoes the registrations made in onCreate and initView.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;
import cn.evledex.common.singletonfactory.SingletonFactory;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.TimeUtil;
import com.evledex.thinkmail.lib.commonutil.XZip;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.store.StorageManager;
import com.evledex.thinkmail.lib.provider.CacheInfoManager;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.eventbus.AccountChangeEvent;
import com.evledex.thinkmail.ui.eventbus.TabBottomEvent;
import com.evledex.thinkmail.ui.eventbus.ThreadModeEvent;
import com.evledex.thinkmail.ui.lockpattern.LockPatternUtils;
import com.evledex.thinkmail.ui.lockpattern.PswProtectActivity;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.setup.RetrivePasswordActivity;
import com.evledex.thinkmail.ui.setup.SpinnerOption;
import com.evledex.thinkmail.ui.upgrade.manager.AppInstall;
import com.evledex.thinkmail.ui.util.ListViewUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.util.UMStatUtil;
import com.evledex.thinkmail.ui.util.VersionUpdateManager;
import com.evledex.thinkmail.ui.view.BadgeView;
import com.evledex.thinkmail.ui.view.CorrectHeightListView;
import com.evledex.thinkmail.ui.view.CustomCommonTitleView;
import com.evledex.thinkmail.ui.view.DashedLine;
import com.evledex.thinkmail.ui.view.OnChangedListener;
import com.evledex.thinkmail.ui.view.SlipButton;
import com.evledex.thinkmail.ui.view.UnderlineButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves three roles: click listener for every settings row and side-menu entry, item
 * listener for the account list, and listener for version-check results. Clicks are dispatched by
 * view id, and version results arrive through the IVersionCheckListener methods at the end of the
 * class.
 */
public class AccountSettingInfoFragment extends SherlockFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, VersionUpdateManager.IVersionCheckListener
{

    private final static String TAG = "AccountSettingInfo";

    /**
     * Host activity captured in onAttach. Nearly every method uses it as the Context, so it must
     * be set before onCreate, initView or any background task runs.
     */
    private Activity mActivity;

    /**
     * Set only when the host activity is an Accounts instance. With any other host it stays null.
     */
    private Accounts mAccounts;

    /**
     * Holds whichever single-choice dialog was shown last. Every dialog callback dismisses through
     * this field, so opening a new dialog replaces the reference to the previous one.
     */
    private Dialog chooseDialog, chooseskinDialog;

    // 账号列表
    private List<Map<String, Object>> accountinfos;

    /**
     * Rows for the default-account chooser, one map per selectable display name with keys "title"
     * and "uuid". One account can give up to three rows, so positions here do not line up with
     * positions in accountinfos.
     */
    private List<Map<String, String>> defaultAccountInfos;

    /**
     * Bound to accountinfos. Refresh paths either build a new adapter for a new list, or mutate
     * accountinfos in place and call notifyDataSetChanged.
     */
    private SingleAccountAdapter mAdapter;

    private UnderlineButton servicedesc;

    private CorrectHeightListView accountlistview;

    private View nondisturbancLayouts;

    private RelativeLayout defaultaccountlayout;

    private DashedLine defaultAccountLine;

    private TextView defaultaccounttxt;

    private RelativeLayout addAccountView;

    private TextView previewtxt;

    private LinearLayout previewlayout;

    private TextView writeHabitTxt;

    private LinearLayout checkversionlayout;

    private LinearLayout checkqrcodelayout;

    private LinearLayout clearcachelayout;

    private LinearLayout feedbacklayout;

    private LinearLayout lockpatternlayout;

    private LinearLayout phonelayout;

    private LinearLayout notifyLayout;

    private LinearLayout soundLayout;

    private LinearLayout vibrateLayout;

    private LinearLayout threadModeLayout;

    private LinearLayout showHeadIconLayout;

    private LinearLayout writeHabitLayout;

    private SlipButton nondisslip;

    private SlipButton threadSlip;

    private SlipButton showHeadIconSlip;

    private SlipButton soundslip;

    private SlipButton vibrateslip;

    private TextView versionCodeText;

    /**
     * First stored account, or null when there are none. Its presence gates the display-count text
     * and the initial switch states, and it is the account saved when the display count changes.
     */
    private Account mAccount;

    /**
     * Snapshot of all accounts taken in initView. The switch listeners loop over this array, so it
     * only covers the accounts that existed when the view was built.
     */
    private Account[] accounts;

    private ImageView mSettingHome, mHallback;

    private LinearLayout mMailBtn, mContactBtn, mNetworkDiskBtn, mCalendarBtn, mSettingBtn;

    /**
     * Account that Preferences reports as current. It decides which side-menu entries are visible,
     * is passed to the contact and calendar screens, and selects the attachment directory scanned
     * when clearing the cache.
     */
    private Account mCurrentAccount;

    private BadgeView mBadgeView;

    private TextView showemailtxt, mMessageView;

    /**
     * Four choices, for 50, 100, 250 and 500 messages. The label is what dialogs show and compare,
     * and the value is the count stored through ThinkMailSDKManager.
     */
    private SpinnerOption[] displayCounts;

    private LinearLayout showemaillayout;

    private VersionUpdateManager mUpdateManager;

    /**
     * Message codes handled by mHandler.handleMessage. Background or delayed work sends them
     * through mHandler, so the values must stay distinct.
     */
    final static int MSG_ZIP_START = 0;

    final static int MSG_ZIP_FINISH = 1;

    final static int MSG_FEED_BACK = 2;

    final static int REFRESH_VIEW = 3;

    final static int SHOW_CLEAR_CACHE = 4;

    final static int CLEAR_CACHE_FINISH = 5;

    /**
     * Cutoff time in milliseconds, set in initView to 15 days before the view was built. Cached
     * messages and attachment files older than this are counted and then cleared.
     */
    private long curtime;

    private RelativeLayout progressLay;

    private ProgressBar mProgressBar;

    private CustomCommonTitleView customCommonTitleView;

    private ActionBar mActionBar;

    // 网络类型
    public static final int NETWORKTYPE_INVALID = 0;

    /**
     * Codes computed inside getNetWorkType and each mapped there to a fixed label for the feedback
     * text. INVALID covers both no connection and any connected type other than WIFI or MOBILE.
     */
    public static final int NETWORKTYPE_WAP = 1;

    public static final int NETWORKTYPE_2G = 2;

    public static final int NETWORKTYPE_3G = 3;

    public static final int NETWORKTYPE_WIFI = 4;

    private RelativeLayout mHallLeftLayout, mSettingAllLayout;

    /**
     * Scratch reference written by the loop in synchronousAlias. It is read only inside that loop,
     * while each login listener is being constructed.
     */
    private Account tempAccount;

    /**
     * Returns a fragment with no arguments. All state is loaded later from Preferences in
     * initView.
     */
    public static AccountSettingInfoFragment newInstance()
    {

        AccountSettingInfoFragment fragment = new AccountSettingInfoFragment();
        return fragment;
    }

    /**
     * Shows the progress overlay with the checking text, then starts a direct version check. The
     * overlay is hidden again by showNewVerionDialog, showUnFindNewVersionToast or
     * showCheckFailToast when the manager reports back.
     */
    private void updateCheck()
    {
        // 检测应用新版本
        mMessageView.setText(mActivity.getString(R.string.check_version_progress));
        progressLay.setVisibility(View.VISIBLE);
        mUpdateManager.checkVerUpdateDirect();

    }

    /**
     * 更新软件版本标识图标显示
     * 
     * @param hasNewVersion 是否有新版本
     */
    private void updateVersionIcon(boolean hasNewVersion)
    {

        // The badge follows mUpdateManager.hasNewVersion() at the moment of the call. initView
        // calls this once, and changeVersionState calls it on later state changes.
        if (mUpdateManager.hasNewVersion())
        {
            mBadgeView.show();
        } else
        {
            mBadgeView.hide();
        }
    }

    /**
     * onMessageEvent 接收底部消息
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabBottomEvent event)
    {
        LogUtil.i(TAG, " ------------  onMessageEvent is showing   ------------");
        // Only events of type 4 re-apply this fragment's title view to the action bar. Other event
        // types are logged and ignored. mActionBar stays null until onCreate has run.
        if (event.getType() == 4)
        {
            if (mActionBar != null)
            {
                mActionBar.setCustomView(customCommonTitleView);
            }
        }
    }

    /**
     * onAccountsChangeEvent 接收邮箱账号切换时候发送的事件。
     * 
     * @param accountEvent 邮箱账号切换时候发送的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountsChangeEvent(AccountChangeEvent accountEvent)
    {
        LogUtil.e(TAG, " ------------  onAccountsChangeEvent is showing   ------------");
        // getData returns a new list, so a new adapter must be bound. With the old adapter kept,
        // the rows would show the old list while onItemClick indexes the new one.
        accountinfos = getData();
        mAdapter = new SingleAccountAdapter(mActivity, accountinfos);
        accountlistview.setAdapter(mAdapter);
        defaultAccountInfos = getDefaultData();
        // The row count may have changed, so the list height must be recomputed from the new
        // accountinfos size.
        refreshAccountListHeight();
        refreshDefaultAccount();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
        if (getActivity() instanceof Accounts)
        {
            mAccounts = (Accounts)getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.account_setting, container, false);
        // customCommonTitleView and mActionBar are created in onCreate, which the fragment
        // lifecycle always runs before onCreateView.
        customCommonTitleView.setTitle(getString(R.string.account_setting_title));
        mActionBar.setCustomView(customCommonTitleView);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        // 初始化侧边菜单
        mSettingHome = (ImageView)view.findViewById(R.id.setting_top_back);
        mHallLeftLayout = (RelativeLayout)view.findViewById(R.id.hall_left_layout);
        mHallback = (ImageView)view.findViewById(R.id.hall_left_back_btn);
        mMailBtn = (LinearLayout)view.findViewById(R.id.hall_left_mail);
        mContactBtn = (LinearLayout)view.findViewById(R.id.hall_left_contact);
        mNetworkDiskBtn = (LinearLayout)view.findViewById(R.id.hall_left_networkDisk);
        mCalendarBtn = (LinearLayout)view.findViewById(R.id.hall_left_calendar);
        mSettingBtn = (LinearLayout)view.findViewById(R.id.hall_left_setting);
        mSettingAllLayout = (RelativeLayout)view.findViewById(R.id.setting_all_layout);
        
            // The full-screen side overlay starts hidden. Taps on it, or on the setting entry,
            // hide it and the side layout again while the side layout is showing.
            mSettingAllLayout.setVisibility(View.GONE);
        
        mSettingHome.setOnClickListener(this);
        mHallback.setOnClickListener(this);
        mMailBtn.setOnClickListener(this);
        mContactBtn.setOnClickListener(this);
        mNetworkDiskBtn.setOnClickListener(this);
        mCalendarBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mSettingAllLayout.setOnClickListener(this);
        // OA builds get a home icon and other builds get a back arrow. Each call passes a default
        // and a purple resource to Common.getDrawable, which picks between them.
        if (LibCommon.isOAMailType())
        {
            mSettingHome.setImageResource(Common.getDrawable(R.drawable.ic_actionbar_home_selector,
                    R.drawable.ic_actionbar_home_selector_purple));
        } else
        {
            mSettingHome.setImageResource(Common.getDrawable(R.drawable.ic_action_back_blue_selector,
                    R.drawable.ic_action_back_purple_selector));
        }

        mUpdateManager = VersionUpdateManager.getIntance();
        // The install receiver is registered each time this view is built, and onDestroy
        // unregisters it.
        AppInstall.getInstance(ThinkMailSDKManager.instance.getApplication()).registerReceiver();

        // 15 * 24 * 60 * 60 * 1000 is 1,296,000,000 ms, so the cutoff is 15 days before now. The
        // cast on 15 makes the whole product a long.
        curtime = System.currentTimeMillis() - (long)15 * 24 * 60 * 60 * 1000;
        progressLay = (RelativeLayout)view.findViewById(R.id.progress_lay);
        mMessageView = (TextView)view.findViewById(R.id.progress_message);
        mMessageView.setText(mActivity.getString(R.string.check_version_progress));
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_main);
        mProgressBar.setIndeterminate(true);
        // The overlay stays hidden until a task needs it: version check, cache scan, cache
        // clearing or zipping.
        progressLay.setVisibility(View.GONE);

        displayCounts = new SpinnerOption[] {
                new SpinnerOption(50,
                        getString(R.string.account_setup_options_mail_display_count_50)),
                new SpinnerOption(100,
                        getString(R.string.account_setup_options_mail_display_count_100)),
                new SpinnerOption(250,
                        getString(R.string.account_setup_options_mail_display_count_250)),
                new SpinnerOption(500,
                        getString(R.string.account_setup_options_mail_display_count_500))
        };

        Preferences pref = Preferences.getPreferences(mActivity);
        // Accounts are reloaded from storage before reading, so the array reflects the saved state
        // at the time the view is created.
        pref.loadAccounts();
        accounts = pref.getAccounts();
        if (accounts.length > 0)
        {
            mAccount = accounts[0];
        } else
        {
            mAccount = null;
        }

        mCurrentAccount = pref.getCurrentAccount();

        // The contact and calendar entries show only when the current account qualifies for them.
        // The network disk entry is always hidden.
        if (LibCommon.isHaveContactsAccount(mCurrentAccount))
        {
            mContactBtn.setVisibility(View.VISIBLE);
        } else
        {
            mContactBtn.setVisibility(View.GONE);
        }

        if (LibCommon.isHaveCalendarAccount(mCurrentAccount))
        {
            mCalendarBtn.setVisibility(View.VISIBLE);
        } else
        {
            mCalendarBtn.setVisibility(View.GONE);
        }

        mNetworkDiskBtn.setVisibility(View.GONE);

        accountlistview = (CorrectHeightListView)view.findViewById(R.id.accountlistview);
        accountinfos = getData();
        defaultAccountInfos = getDefaultData();
        mAdapter = new SingleAccountAdapter(mActivity, accountinfos);
        accountlistview.setAdapter(mAdapter);

        // 在一个ScrollView中嵌套listview后就只要一项了，按照下面方法来动态设置listview的高度
        new ListViewUtil().setListViewHeightBasedOnChildren(accountlistview);
        // listview 设置监听
        accountlistview.setOnItemClickListener(this);

        // Replaces the height just set by ListViewUtil with a fixed height per row.
        refreshAccountListHeight();

        defaultaccountlayout = (RelativeLayout)view.findViewById(R.id.defaultaccountlayout);
        defaultAccountLine = (DashedLine)view.findViewById(R.id.default_account_line);
        defaultaccounttxt = (TextView)view.findViewById(R.id.defaultaccounttxt);
        defaultaccountlayout.setOnClickListener(this);
        refreshDefaultAccount();

        addAccountView = (RelativeLayout)view.findViewById(R.id.add_account_layout);
        addAccountView.setOnClickListener(this);

        showemailtxt = (TextView)view.findViewById(R.id.showemailtxt);
        // When no option matches the stored count, getShowEmailNumber returns "", and the first
        // option (50) is shown instead. With no account, the text keeps its layout value.
        if (mAccount != null)
        {
            String strNumber = getShowEmailNumber();
            if (strNumber != null && !strNumber.equalsIgnoreCase(""))
            {
                showemailtxt.setText(strNumber);
            } else
            {
                showemailtxt.setText(displayCounts[0].label);
            }
        }
        showemaillayout = (LinearLayout)view.findViewById(R.id.showemaillayout);
        showemaillayout.setOnClickListener(this);

        previewtxt = (TextView)view.findViewById(R.id.previewtxt);
        // The text is the stored line count followed by the localized lines suffix. This is the
        // same format that getPreviewListItems offers and setPreviewLines parses back.
        previewtxt.setText(ThinkMailSDKManager.messageListPreviewLines() + mActivity.getString(R.string.lines));
        previewlayout = (LinearLayout)view.findViewById(R.id.previewlayout);
        previewlayout.setOnClickListener(this);
        writeHabitTxt = (TextView)view.findViewById(R.id.write_habit_txt);
        writeHabitTxt.setText(getWriteHabitText(ThinkMailSDKManager.getWriteHabit()));
        writeHabitLayout = (LinearLayout)view.findViewById(R.id.write_habit_layout);
        writeHabitLayout.setOnClickListener(this);
        checkversionlayout = (LinearLayout)view.findViewById(R.id.checkversionlayout);
        checkversionlayout.setOnClickListener(this);

        checkqrcodelayout = (LinearLayout)view.findViewById(R.id.checkqrcodelayout);
        checkqrcodelayout.setOnClickListener(this);

        clearcachelayout = (LinearLayout)view.findViewById(R.id.clearcachelayout);
        clearcachelayout.setOnClickListener(this);

        // 版本更新按钮控制
        mBadgeView = new BadgeView(mActivity, this.checkversionlayout);
        // The badge is attached to the check-version row, and updateVersionIcon shows or hides it.
        mBadgeView.setBackgroundResource(R.drawable.icon_new_version);
        mBadgeView.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);

        updateVersionIcon(mUpdateManager.hasNewVersion());

        versionCodeText = (TextView)view.findViewById(R.id.version_code_text);

        // OA builds add a bottom margin of 20 pixels under the version text, since setMargins
        // takes pixel values.
        if (LibCommon.isOAMailType())
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)versionCodeText.getLayoutParams();
            params.setMargins(0, 0, 0, 20);
            versionCodeText.setLayoutParams(params);
        }

        // 应用版本
        PackageManager packageManager = mActivity.getPackageManager();
        try
        {
            PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            // The version line is a fixed prefix for two app types, and the app name plus a space
            // otherwise, each followed by versionName. If the package lookup fails, the text keeps
            // its layout value and only the message is logged.
            if (AppTypeManager.getAppName().equalsIgnoreCase(
                    getString(R.string.app_name_suningmail)))
            {
                versionCodeText.setText("示例邮箱 " + packInfo.versionName);
            } else if (LibCommon.isSuNingWorkMailType())
            {
                versionCodeText.setText("ExampleMail " + packInfo.versionName);
            }

            else
            {
                versionCodeText.setText(AppTypeManager.getAppName() + " "
                        + packInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            LogUtil.e(TAG, e.getMessage());
        }

        notifyLayout = (LinearLayout)view.findViewById(R.id.notify_layout);
        soundLayout = (LinearLayout)view.findViewById(R.id.sound_layout);
        threadModeLayout = (LinearLayout)view.findViewById(R.id.thread_layout);
        showHeadIconLayout = (LinearLayout)view.findViewById(R.id.headicon_layout);
        vibrateLayout = (LinearLayout)view.findViewById(R.id.vibrate_layout);
        vibrateslip = (SlipButton)view.findViewById(R.id.vibrateslip);
        phonelayout = (LinearLayout)view.findViewById(R.id.phonelayout);
        soundslip = (SlipButton)view.findViewById(R.id.soundslip);
        threadSlip = (SlipButton)view.findViewById(R.id.thread_slip);
        showHeadIconSlip = (SlipButton)view.findViewById(R.id.headicon_slip);
        nondisslip = (SlipButton)view.findViewById(R.id.nondisslip);
        nondisturbancLayouts = view.findViewById(R.id.nondisturbanc_layouts);

        soundLayout.setOnClickListener(this);
        threadModeLayout.setOnClickListener(this);
        showHeadIconLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);

        nondisturbancLayouts.setOnClickListener(this);
        phonelayout.setOnClickListener(this);

        // Each switch listener first sets its own status, then writes the new state to every
        // non-null account in the accounts snapshot and saves it. The switch therefore acts as one
        // setting shared by all accounts.
        soundslip.SetOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState, int index) {
                soundslip.setStatus(CheckState);
                if (accounts != null && accounts.length > 0)
                {
                    for(Account account : accounts)
                    {
                        if (account != null)
                        {
                            account.getNotificationSetting().setRing(CheckState);
                            account.save(Preferences.getPreferences(mActivity));
                        }         
                    }
                }
            }
        }, 0);

        // Thread mode is one stored flag, so saveThreadMode writes the same value on each pass.
        // ThreadModeEvent carries 1 for on and 2 for off, and it is posted once per non-null
        // account.
        threadSlip.SetOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState, int index) {
                threadSlip.setStatus(CheckState);
                if (accounts != null && accounts.length > 0)
                {
                    for (Account account : accounts)
                    {
                        if (account != null)
                        {
                            
                            LibCommon.saveThreadMode(mActivity, CheckState);
                            account.save(Preferences.getPreferences(mActivity));
                            EventBus.getDefault().post(new ThreadModeEvent(CheckState ? 1 : 2));
                        }
                    }
                }
            }
        }, 0);
        // The head-icon choice is kept in Common.IS_HEAD for the running process and in the
        // private "data" SharedPreferences under "headicon". The write repeats once per account
        // with the same value.
        showHeadIconSlip.SetOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState, int index) {
                showHeadIconSlip.setStatus(CheckState);
                if (accounts != null && accounts.length > 0)
                {
                    for (Account account : accounts)
                    {
                        if (account != null)
                        {
                            Common.IS_HEAD = CheckState;
                            SharedPreferences.Editor sharedata = mActivity.getSharedPreferences(
                                    "data", Context.MODE_PRIVATE).edit();
                            sharedata.putBoolean("headicon", CheckState);
                            sharedata.commit();
                        }
                    }
                }
            }
        }, 0);
        // Stores the vibrate flag in every account's notification settings and saves each account.
        vibrateslip.SetOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState, int index) {
                vibrateslip.setStatus(CheckState);
                for (Account account : accounts)
                {
                    if (account != null)
                    {
                        account.getNotificationSetting().setVibrate(CheckState);
                        account.save(Preferences.getPreferences(mActivity));
                    }
                }

            }
        }, 0);

        // Stores the quiet (no-disturbance) flag in every account's notification settings and
        // saves each account.
        nondisslip.SetOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState, int index) {
                nondisslip.setStatus(CheckState);
                if (accounts != null && accounts.length > 0)
                {
                    for (Account account : accounts)
                    {
                        if (account != null)
                        {
                            account.getNotificationSetting().setQueit(CheckState);
                            account.save(Preferences.getPreferences(mActivity));
                        }
                    }
                }
            }
        }, 0);
        // Initial switch states come from the first account only. This fits the listeners, which
        // write one value to all accounts. Thread mode and head icon come from global storage
        // instead. With no account, the switches keep their layout defaults.
        if (mAccount != null)
        {
            boolean isRing = mAccount.getNotificationSetting().shouldRing();
            boolean isVibrate = mAccount.getNotificationSetting().shouldVibrate();
            boolean isQueit = mAccount.getNotificationSetting().isQueit();
            boolean isThreadMode = LibCommon.getThreadMode(mActivity);

            soundslip.setStatus(isRing);
            vibrateslip.setStatus(isVibrate);
            nondisslip.setStatus(isQueit);
            threadSlip.setStatus(isThreadMode);
            showHeadIconSlip.setStatus(Common.IS_HEAD);

        }

        feedbacklayout = (LinearLayout)view.findViewById(R.id.feedbacklayout);
        feedbacklayout.setOnClickListener(this);
        if (LibCommon.isOAMailType())
        {
            feedbacklayout.setVisibility(android.view.View.GONE);
        }

        lockpatternlayout = (LinearLayout)view.findViewById(R.id.lockpatternlayout);
        lockpatternlayout.setOnClickListener(this);
        // servicedesc
        servicedesc = (UnderlineButton)view.findViewById(R.id.servicedesc);
        servicedesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ServiceDesc.actionServiceDesc(mActivity, true);
            }
        });
        // The service description link shows for one app type only. The checks below hide the
        // version-check row for two app types, and one of them also hides the notification
        // section.
        if (LibCommon.isSuNingMailType())
        {
            servicedesc.setVisibility(View.VISIBLE);
        } else
        {
            servicedesc.setVisibility(View.GONE);
        }
        
        if (LibCommon.isChongQingOAMailType())
        {
        	checkversionlayout.setVisibility(View.GONE);
        }
        
        if (LibCommon.isLongGangMailType()) {
			checkversionlayout.setVisibility(View.GONE);
			notifyLayout.setVisibility(View.GONE);
		}
        
        // 添加版本检查监听
        mUpdateManager.addUpgradeCheckListener(this);
        // Runs last so that a REFRESH_VIEW it may trigger finds accountinfos, defaultAccountInfos
        // and mAdapter already set.
        synchronousAlias();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The action bar and title view are created here because onCreateView reads them. The
        // EventBus registration is undone in onDestroy.
        mActionBar = getSherlockActivity().getSupportActionBar();
        customCommonTitleView = new CustomCommonTitleView(mActivity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Device registration repeats on every resume, not just once per view.
        LibCommon.registDevice(mActivity);
    }

    /**
     * 同步别名
     */
    private void synchronousAlias()
    {
        // For each stored account whose alias is null, empty or the text "null", this logs in,
        // requests the alias list and stores the result. Any exception thrown while the loop sets
        // up requests is swallowed.
        try {
            // 通过别名去获取别名信息中所有的别名然后进行匹配；
            Preferences pref = Preferences.getPreferences(mActivity);
            final Account[] actinfos = pref.getAccounts();
            if (actinfos != null)
            {
                for (int i = 0; i < actinfos.length; i++)
                {
                    // tempAccount is a field; each login listener keeps its own copy for the callbacks.
                    tempAccount = actinfos[i];   
                	if (tempAccount !=null&&(tempAccount.getAlias() == null 
                			|| tempAccount.getAlias().equalsIgnoreCase("")
                			|| tempAccount.getAlias().equalsIgnoreCase("null")))
                	{
                        // Each login is asynchronous: the loop only starts requests, and the
                        // listener below handles each response later.
                        HttpMailController.getInstance(mActivity).requestLogin(mActivity, tempAccount, 
                    			new LoginRequestListener()
                    	{
                    	private final Account tempAccount = AccountSettingInfoFragment.this.tempAccount;

    					@Override
    					public void onLoginResponse(HashMap<String, String> loginInfo) {
    						// Only a response with a non-empty "sid" counts as a successful login.
    						// Any other response leaves the account unchanged.
    						if(!TextUtils.isEmpty(loginInfo.get("sid")))
    						{	
    							 final String s = loginInfo.get("mobileNumber");
    							 final String truename = loginInfo.get("trueName");
    							 final String email = tempAccount.getEmail();
    							 int pos = email.indexOf("@");
    							 final String name = email.substring(0, pos);                          
    							 final String suffix = email.substring(pos);
    							 
    							 try {
    								 // A usable true name renames the account. If the default
    								 // signature contains the app's sent-with phrase, the name is
    								 // inserted before that phrase. Any exception here is ignored,
    								 // so the alias request below still runs.
    								 if(!(truename == null || truename.equalsIgnoreCase("") || truename.equalsIgnoreCase("null")))
    								 {
    	                              
    	                                    tempAccount.setName(truename);
    	                                    String defaultsign = LibCommon.getDefaultSign(tempAccount);
    	                                    if(defaultsign.contains("Best Regards,\n使用" + LibCommon.getAppName() + "发送"))
    	                                    {
    	                                        tempAccount.setSignInfo(defaultsign.replace("使用" + LibCommon.getAppName() + "发送", (truename
    	                                        		==null?"":truename) + " 使用" + LibCommon.getAppName()+"发送"));
    	                                    }
    	                                    tempAccount.save(Preferences.getPreferences(mActivity));
    								 }
    								 } catch (Exception e) {
    							}
    	                        
    	                        HttpMailController .getInstance(ThinkMailSDKManager.instance.getApplication())
    							        .requestAlias(mActivity, tempAccount,
    							        		email,
    								        new Observer() {
    									@Override
    									public void update(Observable observable,
    											Object data) {
    									       	 BaseRequestControl.Result result = (BaseRequestControl.Result) data;
    											 try {
    												// Expects the result data to be a JSON object string
    												// whose "var" field is an array of alias local
    												// parts.
    												if (result.isSuc()) {
    													JSONArray aliastrue = (JSONArray) new JSONObject(
    															(String) result.getData()).get("var");
    													String strAlias = "";
    													String strInfos = "";

    													// For example, var ["12345", "jdoe"] with suffix
    													// "@host" gives strInfos "12345@host;jdoe@host;" and
    													// strAlias "jdoe". The first entry that
    													// LibCommon.isNumeric rejects wins.
    													for (int i = 0; i < aliastrue.length(); i++) {
    														String alias = aliastrue.getString(i);                  
    														strInfos = strInfos + alias+suffix+";";

    														if (!LibCommon.isNumeric(alias)) {
    															if (strAlias.equalsIgnoreCase("")) {
    																strAlias = alias;
    															}
    														}

    													}
    				
    													// If every entry is numeric, the first entry becomes
    													// the alias. An empty array leaves the alias empty.
    													if (strAlias==null|(strAlias
    															.equalsIgnoreCase(""))|(strAlias.equalsIgnoreCase("null"))) 
    													{													
    														if (aliastrue.length() > 0) 
    														{
    															strAlias = aliastrue.getString(0);
    														}
    														else
    														{
    															strAlias="";
    														}
    													}
    							                        // The stored alias is the local part plus suffix,
    							                        // such as "jdoe@host", or "" when none was found.
    							                        // The all-alias info keeps the full
    							                        // semicolon-separated list.
    							                        if(strAlias==null|strAlias.equalsIgnoreCase("")|strAlias.equalsIgnoreCase("null"))
        	                                            {
											        		tempAccount.setAlias("");										        		      
        	                                            }else{
        	                                            	tempAccount.setAlias(strAlias + suffix);
        	                                            }	
    									                tempAccount.setAllAliasInfos(strInfos);
                                                        tempAccount.save(Preferences.getPreferences(mActivity));
                                                        // The view refresh goes through mHandler, so the
                                                        // list updates run in handleMessage on the handler's
                                                        // thread, not inside the observer callback.
                                                        Message msg = new Message();
                            							msg.what = REFRESH_VIEW;
                            							mHandler.sendMessage(msg);
    												}

    											 } catch (Exception e) {
    												e.printStackTrace();
    											}
    									}
    										
    										
    								});
    					       
    						}
    					}

    					@Override
    					public void onLoginErrorResponse(VolleyError error) {
    						
    					}

    					@Override
    					public void onLoginSpNeedVerifyCode() {
    						try {
    							Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
                                Intent intent = new Intent();
                                intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
                                // The broadcast names tempAccount, the account being logged in, as
                                // the account whose password needs attention.
                                intent.putExtra("account", tempAccount.getEmail());
                                context.sendOrderedBroadcast(intent, null);
    							} catch (Exception e) {
    							}
    					}
                    		
                    	});
                	}
                }
            }
        } catch (Exception e) {}
 
    }

    /**
     * 获取默认的邮箱帐号
     * 
     * @return
     */
    private List<Map<String, String>> getDefaultData()
    {
        // One app type adds only the primary display name of accounts accepted by a LibCommon
        // check. Other builds add up to three rows per account (primary, second and third display
        // name), skipping null, empty and "null" names. Each row carries the account uuid, so an
        // account with a primary name and an alias name gives two rows with the same uuid.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Preferences pref = Preferences.getPreferences(mActivity);
        pref.loadAccounts();
        Account[] accounts = pref.getAccounts();

        for (int i = 0; i < accounts.length; i++)
        {
            String email = LibCommon.getAccountDisplayName(accounts[i]);
            String uuid = accounts[i].getUuid();
            String email2 = LibCommon.getAccountDisplayName2(accounts[i], email);
            String email3 = LibCommon.getAccountDisplayName3(accounts[i], email, email2);

            if (LibCommon.isSuNingMailType())
            {
                if (LibCommon.isSuningAccount(accounts[i]))
                {
                    if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null"))
                    {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", email);
                        map.put("uuid", uuid);
                        list.add(map);
                    }
                }
            } else
            {
                if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null"))
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", email);
                    map.put("uuid", uuid);
                    list.add(map);
                }
                if (email2 != null && !email2.equalsIgnoreCase("") && !email2.equalsIgnoreCase("null"))
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", email2);
                    map.put("uuid", uuid);
                    list.add(map);
                }
                if (email3 != null && !email3.equalsIgnoreCase("") && !email3.equalsIgnoreCase("null"))
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", email3);
                    map.put("uuid", uuid);
                    list.add(map);
                }
            }
        }
        return list;
    }

    private void refreshDefaultAccount()
    {
    }

    /**
     * 刷新账号列表的高度
     */
    private void refreshAccountListHeight()
    {

        // Height is 56 dp per row converted to pixels. For example, three accounts at 112 pixels
        // per row give 336 pixels. It must run after every change to accountinfos, or rows are cut
        // off or blank space is left.
        ViewGroup.LayoutParams params = accountlistview.getLayoutParams();
        params.height = UICommon.dip2px(mActivity, 56) * accountinfos.size();
        accountlistview.setLayoutParams(params);

    }

    private String getWriteHabitText(int writeHabit)
    {
        // 0 shows the text-first label, and any other value shows the contact-first label.
        return writeHabit == 0 ? getString(R.string.choose_text_first)
                : getString(R.string.choose_contact_first);
    }

    /**
     * 获取当前邮件夹的显示邮件数量
     * 
     * @return
     */
    private String getShowEmailNumber()
    {
        // Returns the label of the option whose value equals the stored footer count. It returns
        // "" when nothing matches or when there is no account.
        String result = "";
        if (mAccount != null)
        {
            int count = ThinkMailSDKManager.messageListFooterDisplayCount();
            for (int i = 0; i < displayCounts.length; i++)
            {
                SpinnerOption so = displayCounts[i];
                if (so.value.equals(count))
                {
                    result = displayCounts[i].label;
                }
            }
        }
        return result;
    }

    /**
     * 获取ListView数据源
     */
    private List<Map<String, Object>> getData()
    {

        // One row per account with all three display names and the uuid, in Preferences order.
        // onItemClick relies on this order to map a row position back to an account.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Preferences pref = Preferences.getPreferences(mActivity);
        pref.loadAccounts();
        Account[] accounts = pref.getAccounts();

        for (int i = 0; i < accounts.length; i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            String email = LibCommon.getAccountDisplayName(accounts[i]);
            String email2 = LibCommon.getAccountDisplayName2(accounts[i], email);
            String email3 = LibCommon.getAccountDisplayName3(accounts[i], email, email2);
            map.put("title", email);
            map.put("title2", email2);
            map.put("title3", email3);
            map.put("uuid", accounts[i].getUuid());
            list.add(map);
        }

        return list;
    }

    // 复制程序数据到SDCard并打包
    public void copyDataFolderToSdcard()
    {
        // Runs on a new thread. It announces the start, clears temp files, writes device details,
        // copies the app's private data folder (the parent of the cache dir) and the SD-card data
        // folder into a temp folder, and zips that folder. MSG_ZIP_FINISH with the zip path is
        // posted even when one of those steps threw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_ZIP_START);// 开始进行zip
                // 获取源文件夹当前下的文件或目录
                File srcDataDolder = mActivity.getCacheDir().getParentFile();
                File srcSdcardDataFilder = FileUtil.getSdcardDataFolder();
                // Every temp path below is derived from this one time string, so the device file,
                // the copied folders and the zip all land under the same feedback folder.
                String time = TimeUtil.getCurrentTime1();

                try {
                    FileUtil.clearTempFile();
                    savePhoneData(time);
                    FileUtil.copyDirectiory(srcDataDolder.getPath(), FileUtil.getTempFeedBackDataFolder(time).getPath());
                    FileUtil.copyDirectiory(srcSdcardDataFilder.getPath(), FileUtil.getTempFeedBackSdcardDataFolder(time).getPath());
                    XZip.ZipFolder(FileUtil.getTempFeedBackFolder(time).getPath(), FileUtil
                            .getTempFeedBackZipPathName(time));

                } catch (IOException e)
                {

                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = MSG_ZIP_FINISH;
                Bundle bundle = new Bundle();
                bundle.putString("path", FileUtil.getTempFeedBackZipPathName(time));
                msg.setData(bundle);// mes利用Bundle传递数据
                mHandler.sendMessage(msg);

            }
        }).start();
    }

    // 准备发送邮箱反馈
    public void prepareFeedbackToSend(final Context context)
    {
        // Gathers device, network and version details off the main thread, then hands them to
        // mHandler as MSG_FEED_BACK. If any exception is thrown, no message is sent and no compose
        // screen opens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    TelephonyManager tm = (TelephonyManager)context
                            .getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
                    ConnectivityManager connectionManager = (ConnectivityManager)context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
                    String versionName = pinfo.versionName;

                    String feed_back_content = context.getResources().getString(
                            R.string.feed_back_content);
                    // The arguments are, in order: OS release, model, manufacturer, provider
                    // label, network label and version name. The feed_back_content resource must
                    // take six placeholders in that order.
                    feed_back_content = String.format(feed_back_content,
                            "Android " + Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER,
                            getProvidersName(tm.getSubscriberId()),
                            getNetWorkType(networkInfo, tm.getNetworkType()), versionName);

                    String feed_back_subject = "[" + LibCommon.getAppName() + " Android]"
                            + context.getResources().getString(R.string.feed_back_subject);

                    // Debug log paths are set to null when their file is missing, so no attachment
                    // is added for them. The crash log path is always passed on.
                    String debugLog_path = FileManage.getAppSDPath() + "debuglog.txt";
                    String debugLog_path2 = FileManage.getAppSDPath() + "debuglog2.txt";
                    String crashLog_path = FileManage.getAppSDPath() + "trash_exception.txt";

                    File debugLog = new File(debugLog_path);
                    if (!debugLog.exists())
                    {
                        debugLog_path = null;
                    }

                    File debugLog2 = new File(debugLog_path2);
                    if (!debugLog2.exists())
                    {
                        debugLog_path2 = null;
                    }

                    Message msg = new Message();
                    msg.what = MSG_FEED_BACK;
                    Bundle bundle = new Bundle();
                    bundle.putString("feedbackcontent", feed_back_content);
                    bundle.putString("feedbacksubject", feed_back_subject);
                    bundle.putString("feedbackpath", debugLog_path);
                    bundle.putString("feedbackpath2", debugLog_path2);
                    bundle.putString("feedbackpath3", crashLog_path);
                    msg.setData(bundle);// mes利用Bundle传递数据
                    // The context travels in msg.obj because handleMessage starts the compose
                    // screen from it and casts it to Activity for the transition animation.
                    msg.obj = context;
                    if(mHandler == null)
                    {
                    	mHandler = new Handler();
                    }
                    mHandler.sendMessage(msg);// 用activity中的handler发送消息
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Matches the start of the IMSI against known prefixes and returns a provider label. A null or
     * unknown IMSI gives "".
     */
    public String getProvidersName(String imsi)
    {
        String ProvidersName = "";
        if (imsi != null)
        {
            if (imsi.startsWith("46000") || imsi.startsWith("46002"))
            {
                ProvidersName = "中国移动";
            } else if (imsi.startsWith("46001"))
            {
                ProvidersName = "中国联通";
            } else if (imsi.startsWith("46003"))
            {
                ProvidersName = "中国电信";
            }
        }

        return ProvidersName;
    }

    /**
     * Returns "WIFI" for a connected WIFI network. For MOBILE it returns "WAP" when a default
     * proxy host is set, else "3G" or "2G" by isFastMobileNetwork. No connection, or any other
     * type name, gives the no-network label. For example, a connected LTE network with no proxy is
     * labelled "3G".
     */
    public String getNetWorkType(NetworkInfo networkInfo, int netWorkType)
    {
        int mNetWorkType = NETWORKTYPE_INVALID;
        String mNetWorkTypeName = null;

        if (networkInfo != null && networkInfo.isConnected())
        {
            String type = networkInfo.getTypeName();

            if (type.equalsIgnoreCase("WIFI"))
            {
                mNetWorkType = NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE"))
            {
                String proxyHost = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(proxyHost))
                {
                    if (isFastMobileNetwork(netWorkType))
                    {
                        mNetWorkType = NETWORKTYPE_3G;
                    } else
                    {
                        mNetWorkType = NETWORKTYPE_2G;
                    }
                } else
                {
                    mNetWorkType = NETWORKTYPE_WAP;
                }
            }
        } else
        {
            mNetWorkType = NETWORKTYPE_INVALID;
        }

        if (mNetWorkType == NETWORKTYPE_INVALID)
        {
            mNetWorkTypeName = "无网络";
        } else if (mNetWorkType == NETWORKTYPE_WAP)
        {
            mNetWorkTypeName = "WAP";
        } else if (mNetWorkType == NETWORKTYPE_2G)
        {
            mNetWorkTypeName = "2G";
        } else if (mNetWorkType == NETWORKTYPE_3G)
        {
            mNetWorkTypeName = "3G";
        } else if (mNetWorkType == NETWORKTYPE_WIFI)
        {
            mNetWorkTypeName = "WIFI";
        }

        return mNetWorkTypeName;
    }

    /**
     * EVDO 0/A/B, HSDPA, HSPA, HSUPA, HSPAP, UMTS, EHRPD and LTE count as fast. 1xRTT, CDMA, EDGE,
     * GPRS, iDEN, unknown and any unlisted type count as slow.
     */
    public boolean isFastMobileNetwork(int netWorkType)
    {

        boolean fastMobileNetwork = false;

        switch (netWorkType)
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                fastMobileNetwork = false; // ~ 50-100 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                fastMobileNetwork = false; // ~ 14-64 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                fastMobileNetwork = false; // ~ 50-100 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                fastMobileNetwork = true; // ~ 400-1000 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                fastMobileNetwork = true; // ~ 600-1400 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                fastMobileNetwork = false; // ~ 100 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                fastMobileNetwork = true; // ~ 2-14 Mbps
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                fastMobileNetwork = true; // ~ 700-1700 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                fastMobileNetwork = true; // ~ 1-23 Mbps
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                fastMobileNetwork = true; // ~ 400-7000 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                fastMobileNetwork = true; // ~ 1-2 Mbps
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                fastMobileNetwork = true; // ~ 5 Mbps
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                fastMobileNetwork = true; // ~ 10-20 Mbps
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                fastMobileNetwork = false; // ~25 kbps
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                fastMobileNetwork = true; // ~ 10+ Mbps
                break;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                fastMobileNetwork = false;
                break;
            default:
                fastMobileNetwork = false;
                break;

        }

        return fastMobileNetwork;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.hall_left_back_btn:
            {
                // Side-menu entries launch their screen and then finish the host activity, so
                // going back does not return here.
                Halls.actionHalls(mActivity);
                mActivity.finish();
            }
                break;
            case R.id.hall_left_mail:
            {
                Accounts.actionAccounts(mActivity);
                mActivity.finish();
            }
                break;
            case R.id.hall_left_contact:
            {
                // The contact screen opens only when the current account passes one of three
                // server checks. Otherwise the tap does nothing.
                if (LibCommon.is139Server(mCurrentAccount)
                        || LibCommon.isEvledexMail(mCurrentAccount)
                        || LibCommon.isOurHttpServer(mCurrentAccount))
                {
                    ContactUserActivity.actionShowContactUserActivity(mActivity, mCurrentAccount);
                    mActivity.finish();
                }
            }
                break;
            case R.id.hall_left_calendar:
            {
                // The calendar opens only for two server kinds. Its theme is purple when
                // Common.THEME_COLOR is the purple style and default otherwise. Credentials for
                // the current account's email are set before CalMainActivity starts with isOA set
                // and request code 200.
                if (LibCommon.is139Server(mCurrentAccount)
                        || LibCommon.isOurHttpServer(mCurrentAccount))
                {
                    // 配置日程皮肤
                    CalThemeManager mgr = CalThemeManager.getInstance(mActivity);
                    CalThemeManager.CalTheme theme = mgr.getCalTheme();
                    if (Common.THEME_COLOR == R.style.theme_purple)
                    {
                        theme = CalThemeManager.CalTheme.PURPLE;
                    } else
                    {
                        theme = CalThemeManager.CalTheme.DEFAULT;
                    }
                    mgr.setCalTheme(theme);
                    Common.setCalendarSDKCredentials(mActivity, mCurrentAccount.getEmail());
                    Intent i = new Intent(mActivity, CalMainActivity.class);
                    i.putExtra("isOA", true);
                    startActivityForResult(i, 200);
                    mActivity.finish();
                }
            }
                break;
            case R.id.hall_left_setting:
            {
                // Both side layouts are hidden only while the side menu is on screen. Otherwise
                // the tap has no effect.
                if (mHallLeftLayout.isShown())
                {
                    mHallLeftLayout.setVisibility(View.GONE);
                    mSettingAllLayout.setVisibility(View.GONE);
                } 
            }
                break;
            case R.id.setting_top_back:
            {
                if (LibCommon.isOAMailType())
                {
                    mActivity.finish();
                } else 
                {
                    mActivity.finish();
                }
            }
                break;
            case R.id.defaultaccountlayout:
            {
                // The chooser opens only when there is more than one default-account row, since a
                // single row leaves nothing to choose.
                if (defaultAccountInfos.size() > 1)
                {
                    chooseDialog = UICommon.showSingleChooseDialog(mActivity,
                            mActivity.getString(R.string.defaultaccount), getAccountListItems(),
                            new SingleChooseCallback() {
                                @Override
                                public void executeSingleChoose(String content, int pos) {

                                    Preferences pref = Preferences.getPreferences(mActivity);
                                    // pos indexes defaultAccountInfos directly, because
                                    // getAccountListItems built the dialog items from that list in
                                    // the same order.
                                    String uuid = defaultAccountInfos.get(pos).get("uuid");
                                    Account account = pref.getAccount(uuid);
                                    String alias = account.getAlias();
                                    // The type records which name was picked: 0 for the alias, 1
                                    // for the primary email, 2 for any other display name.
                                    // defaultAccountName and getAccountListItems read this type
                                    // back to find the checked row.
                                    if ((alias != null) && alias.equalsIgnoreCase(content))
                                    {
                                        account.setType(0);
                                    } else if (content.equalsIgnoreCase(account.getEmail()))
                                    {
                                        account.setType(1);
                                    } else
                                    {
                                        account.setType(2);
                                    }
                                    account.save(pref);
                                    Preferences.getPreferences(mActivity).setDefaultAccount(account);
                                    defaultaccounttxt.setText(content);
                                    chooseDialog.dismiss();
                                }
                            });
                }
            }
                break;
            case R.id.add_account_layout:
                // New logins are allowed only while FolderList permits another account. Otherwise
                // a warning toast reports the maximum.
                if (FolderList.isSupportAddAcount(mActivity)) {
                    LoginActivity.actionNewLoginAccount(mActivity);
                } else {
                    UICommon.showShortToast(TipType.warn,
                            getString(R.string.reachmaxaccounts), 0);
                }
                break;

            case R.id.showemaillayout:
                chooseDialog = UICommon.showSingleChooseDialog(mActivity,
                        mActivity.getString(R.string.showemail), getEmailListItems(),
                        new SingleChooseCallback() {
                            @Override
                            public void executeSingleChoose(String content, int pos) {
                                // The dialog hands back the label text, and setShowEmailNumber
                                // maps it back to a numeric count.
                                setShowEmailNumber(content);
                                chooseDialog.dismiss();
                            }
                        });
                break;
            case R.id.previewlayout:
                chooseDialog = UICommon.showSingleChooseDialog(mActivity,
                        mActivity.getString(R.string.preview), getPreviewListItems(),
                        new SingleChooseCallback() {
                            @Override
                            public void executeSingleChoose(String content, int pos) {
                                setPreviewLines(content);
                                // 统计默认预览行数的设置
                                UMStatUtil.onEvent(mActivity, "UM_E_SetPreview", content);
                                chooseDialog.dismiss();
                            }
                        });
                break;
            case R.id.lockpatternlayout:

                Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
                        .getCurrentAccount();
                Intent intent1;
                // A current account whose stored password is "none" goes to password retrieval,
                // with its uuid and a flag marking the gesture page as the origin. Any other
                // account goes straight to pattern protection.
                if ("none".equals(account.getPassword()))
                {
                    intent1 = new Intent(mActivity, RetrivePasswordActivity.class);
                    intent1.putExtra("accountUuid", account.getUuid());
                    intent1.putExtra("isFromGesturePage", true);
                } else
                {
                    intent1 = new Intent(mActivity, PswProtectActivity.class);
                }
                startActivity(intent1);
                break;
            case R.id.write_habit_layout:
                chooseDialog = UICommon.showSingleChooseDialog(mActivity,
                        mActivity.getString(R.string.write_habit), getWriteHabit(),
                        new SingleChooseCallback() {
                            @Override
                            public void executeSingleChoose(String content, int pos) {
                                // 统计写邮件习惯的设置
                                UMStatUtil.onEvent(mActivity, "UM_E_SetWriteMailOrder",
                                        content);
                                // setWriteHabit maps the chosen label back to 0 or 1.
                                setWriteHabit(content);
                                chooseDialog.dismiss();
                            }
                        });

                break;

            case R.id.clearcachelayout:
                // After 200 ms, the runnable on mHandler counts old cached messages through
                // CacheInfoManager. It also collects the current account's attachment files,
                // excluding directories, that were modified before curtime. A failure keeps a size
                // of 0 and whatever files were already collected. SHOW_CLEAR_CACHE carries the
                // size in arg1 and the file list in obj.
                mMessageView.setText(mActivity.getString(R.string.calculate_cache_progress));
                progressLay.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int ctSize = 0;
                        List<File> delFile = new ArrayList<File>();
                        try {
                            ctSize = CacheInfoManager.getInstance(mActivity).getCacheMsgByTime(curtime);
                            File attachmentsDir = StorageManager.getInstance(ThinkMailSDKManager.instance.getApplication()).getAttachmentDirectory(
                                    mCurrentAccount.getUuid(), mCurrentAccount.getLocalStorageProviderId());

                            File[] listFiles = attachmentsDir.listFiles();
                            if (null != listFiles && listFiles.length > 0) {
                                for (int i = 0; i < listFiles.length; i++) {
                                    File file = listFiles[i];
                                    if (!file.isDirectory()) {
                                        long lastMofify = file.lastModified();
                                        if (lastMofify < curtime) {
                                            delFile.add(file);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                        }
                        Message msg = new Message();
                        msg.what = SHOW_CLEAR_CACHE;
                        msg.arg1 = ctSize;
                        msg.obj = delFile;
                        mHandler.sendMessage(msg);// 用activity中的handler发送消息
                    }
                }, 200);
                break;
            case R.id.checkversionlayout:
                updateCheck();
                break;
            case R.id.checkqrcodelayout:
            {
                // 跳转二维码界面
                Intent it = new Intent();
                it.setClass(mActivity, QrcodeDownloadActivity.class);
                startActivity(it);
            }
                break;
            case R.id.feedbacklayout:
                prepareFeedbackToSend(mActivity);
                break;
            case R.id.phonelayout:
            {
                // 跳转至拨号界面，直接拨号不需权限声明
                Intent it = new Intent();
                it.setAction(Intent.ACTION_DIAL);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(Uri.parse("tel:4000000000"));
                startActivity(it);
            }
                break;
            case R.id.setting_all_layout:
            {
                if (mHallLeftLayout.isShown())
                {
                    mHallLeftLayout.setVisibility(View.GONE);
                    mSettingAllLayout.setVisibility(View.GONE);
                } 
            }
                break;
            default:
                break;
        }
    }

    /**
     * 获取清理缓存列表
     * 
     * @param ctSize 缓存大小
     * @return
     */
    private List<Map<String, Object>> getClearCacheListItems(int ctSize)
    {
        // Shows sizes above 1,048,576 bytes in M and others in K, truncated (not rounded) to two
        // decimals. For example, 1,572,864 gives "1.5M". 2,000 gives 195.3125, cut to 195, so
        // "1.95K". Exactly 1,048,576 stays in the K branch as "1024.0K".
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        String strCtSize;

        if (ctSize > 1024 * 1024)
        {

            strCtSize = (((long)((ctSize / (double)(1024 * 1024)) * 100)) / (double)100) + "M";

        } else
        {
            strCtSize = (((long)((ctSize / (double)1024) * 100)) / (double)100) + "K";

        }
        map.put("content", String.format(getString(R.string.clear_30ctdays_caches), strCtSize));
        map.put("checked", "gone");
        listItems.add(map);

        return listItems;
    }

    private String defaultAccountName()
    {
        // Finds the default account's rows. The name is the alias for type 0 with a usable alias,
        // the third display name for type 2, and the email otherwise. It is returned only when it
        // equals that row's title, else "".
        String defaultName = "";
        Account defaultAccount = Preferences.getPreferences(mActivity).getDefaultAccount();
        for (int i = 0; i < defaultAccountInfos.size(); i++)
        {
            Map<String, String> accountinfo = defaultAccountInfos.get(i);
            String uuid = accountinfo.get("uuid");
            Account account = Preferences.getPreferences(mActivity).getAccount(uuid);
            String title = accountinfo.get("title");

            if (defaultAccount.getUuid().equalsIgnoreCase(uuid))
            {
                String defaultemail = account.getEmail();
                String alias = account.getAlias();

                if ((account.getType() == 0) &&
                        ((alias != null) && !alias.equalsIgnoreCase("null") && !alias
                                .equalsIgnoreCase("")))
                {
                    defaultemail = alias;
                }

                if (2 == account.getType())
                {
                    defaultemail = LibCommon.getAccountDisplayName3(account, account.getEmail(),
                            alias);
                }

                if (defaultemail.equalsIgnoreCase(title))
                {
                    defaultName = defaultemail;
                    break;
                }
            }
        }

        return defaultName;

    }

    /**
     * 获取默认邮箱帐号的选择列表
     * 
     * @return
     */
    private List<Map<String, Object>> getAccountListItems()
    {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // One dialog item per default-account row. Only the row of the default account whose title
        // equals the name chosen by its type is checked. Type 2 uses the third display name only
        // when the all-alias info is neither empty nor "null".
        Account defaultAccount = Preferences.getPreferences(mActivity).getDefaultAccount();
        for (int i = 0; i < defaultAccountInfos.size(); i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, String> accountinfo = defaultAccountInfos.get(i);
            String uuid = accountinfo.get("uuid");
            Account account = Preferences.getPreferences(mActivity).getAccount(uuid);
            String title = accountinfo.get("title");

            map.put("content", accountinfo.get("title"));
            if (defaultAccount.getUuid().equalsIgnoreCase(uuid))
            {
                String defaultemail = account.getEmail();
                String alias = account.getAlias();

                if ((account.getType() == 0) &&
                        ((alias != null) && !alias.equalsIgnoreCase("null") && !alias
                                .equalsIgnoreCase("")))
                {
                    defaultemail = alias;
                }

                if (2 == account.getType())
                {
                    if (!account.getAllAliasInfos().equalsIgnoreCase("")
                            && !account.getAllAliasInfos().equalsIgnoreCase("null"))
                    {
                        defaultemail = LibCommon.getAccountDisplayName3(account,
                                account.getEmail(), alias);
                    }

                }

                if (defaultemail.equalsIgnoreCase(title))
                {
                    map.put("checked", "true");
                } else
                {
                    map.put("checked", "false");
                }
            } else
            {
                map.put("checked", "false");
            }
            listItems.add(map);
        }

        return listItems;
    }

    /**
     * 设置当前邮件夹的显示邮件数量
     */
    protected void setShowEmailNumber(String content)
    {
        // 需要触发账号的保存过程
        if (mAccount != null)
        {
            // Only a label that exactly matches an option changes anything. The count is stored
            // globally through ThinkMailSDKManager.
            for (int i = 0; i < displayCounts.length; i++)
            {
                SpinnerOption so = displayCounts[i];
                if (so.label.equals(content))
                {
                    showemailtxt.setText(content);
                    ThinkMailSDKManager.setmessageListFooterDisplayCount((Integer)so.value);
                    mAccount.save(Preferences.getPreferences(mActivity));
                }
            }
        }
    }

    /**
     * 获取当前邮件夹的显示邮件数量的列表
     * 
     * @return
     */
    private List<Map<String, Object>> getEmailListItems()
    {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        if (mAccount != null)
        {
            // The option whose value equals the stored count is checked. With no account the list
            // is empty, so the dialog has no rows.
            int count = ThinkMailSDKManager.messageListFooterDisplayCount();

            for (int i = 0; i < displayCounts.length; i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();

                SpinnerOption so = displayCounts[i];

                map.put("content", so.label);

                if (so.value.equals(count))
                {
                    map.put("checked", "true");
                } else
                {
                    map.put("checked", "false");
                }

                listItems.add(map);
            }
        }

        return listItems;
    }

    /**
     * 获取显示邮件预览的行数
     * 
     * @return
     */
    private List<Map<String, Object>> getPreviewListItems()
    {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Values come from the preview-lines array resource, and each is shown with the lines
        // suffix. An item is checked when its value text equals the current count. For example,
        // with a current count of 2 and values "1", "2", "3", the second item is checked.
        String[] linesArray = this.getResources().getStringArray(
                R.array.settings_preview_lines_values);
        int curlines = ThinkMailSDKManager.messageListPreviewLines();

        for (int i = 0; i < linesArray.length; i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("content", linesArray[i] + mActivity.getString(R.string.lines));

            if (linesArray[i].equalsIgnoreCase("" + curlines))
            {
                map.put("checked", "true");
            } else
            {
                map.put("checked", "false");
            }

            listItems.add(map);
        }

        return listItems;
    }

    /**
     * 设置显示邮件预览的行数
     */
    protected void setPreviewLines(String content)
    {
        String[] linesArray = this.getResources().getStringArray(
                R.array.settings_preview_lines_values);

        for (int i = 0; i < linesArray.length; i++)
        {
            // Rebuilds each label the same way getPreviewListItems does, so an exact match finds
            // the chosen value. Content that matches no label changes nothing.
            String strLines = linesArray[i] + mActivity.getString(R.string.lines);
            if (strLines.equals(content))
            {
                previewtxt.setText(content);
                ThinkMailSDKManager.setMessageListPreviewLines(Integer.parseInt(linesArray[i]));

            }
        }
    }

    /**
     * 获取写邮件习惯
     * 
     * @return
     */
    private List<Map<String, Object>> getWriteHabit()
    {
        // Fixed order: index 0 is text first (habit 0) and index 1 is contact first (habit 1).
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(1);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content", getString(R.string.choose_text_first));

        if (ThinkMailSDKManager.getWriteHabit() == 0)
        {
            map.put("checked", "true");
        } else
        {
            map.put("checked", "false");
        }

        listItems.add(map);

        map = new HashMap<String, Object>(1);
        map.put("content", getString(R.string.choose_contact_first));

        if (ThinkMailSDKManager.getWriteHabit() == 1)
        {
            map.put("checked", "true");
        } else
        {
            map.put("checked", "false");
        }

        listItems.add(map);

        return listItems;
    }

    protected void setWriteHabit(String content)
    {
        writeHabitTxt.setText(content);
        // Any label other than the text-first one stores 1.
        if (getString(R.string.choose_text_first).equalsIgnoreCase(content))
        {
            ThinkMailSDKManager.setWriteHabit(0);
        } else
        {
            ThinkMailSDKManager.setWriteHabit(1);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.accountlistview:
            {
                // position is the row position. It matches accountinfos because the adapter was built
                // from that list.
                Map<String, Object> accountinfo = accountinfos.get(position);
                AccountDetailInfo.actionAccountDetailInfo(mActivity,(String) accountinfo.get("title"),(String) accountinfo.get("uuid"));
            }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result 100 reloads both lists in place, so the existing adapter sees the new rows. It
        // then resizes the list and broadcasts that accounts changed. Result 101 broadcasts that
        // accounts were cleared, clears the gesture lock and closes the screen. Other result codes
        // are ignored.
        if (100 == resultCode)
        {// 更新账号信息
            accountinfos.clear();
            accountinfos.addAll(getData());
            defaultAccountInfos.clear();
            defaultAccountInfos.addAll(getDefaultData());
            refreshAccountListHeight();
            mAdapter.notifyDataSetChanged();
            refreshDefaultAccount();

            Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
            Intent intent = new Intent();
            intent.setAction(LibCommon.ACCOUNTS_CHANGE_ACTION);
            context.sendOrderedBroadcast(intent, null);

        } else if (101 == resultCode)
        {
            // 清空本地账号信息
            Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
            Intent intent = new Intent();
            intent.setAction(LibCommon.ACCOUNTS_CLEAR_ACTION);
            context.sendOrderedBroadcast(intent, null);

            // 清除手势密码，最后关闭页面
            LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).clearLock();
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy()
    {
        // 移除监听
        mUpdateManager.removeUpgradeCheckListener(this);
        try
        {
            // A failure to unregister the receiver is only logged, so the EventBus unregistration
            // below still runs.
            AppInstall.getInstance(ThinkMailSDKManager.instance.getApplication()).unregisterReceiver();

        } catch (Exception e)
        {
            Debug.printStackTrace(e);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    /**
     * Created with the no-argument constructor when the fragment is constructed, so it is bound to
     * that thread's Looper. All the message codes declared above are handled here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ZIP_START:
                {
                    mMessageView.setText("");
                    progressLay.setVisibility(View.VISIBLE);
                }
                    break;
                case MSG_ZIP_FINISH:
                {
                    try
                    {
                        progressLay.setVisibility(View.GONE);
                        String path = msg.getData().getString("path");// Bund传递数据

                        // Opens the compose screen with ACTION_SEND, a fixed recipient and the zip
                        // file as EXTRA_STREAM.
                        Intent intent = new Intent(mActivity, MessageCompose.class);
                        intent.setAction(Intent.ACTION_SEND);

                        String[] emails = new String[] {
                            "app@vendor.example"
                        };
                        intent.putExtra(Intent.EXTRA_EMAIL, emails);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                        startActivity(intent);

                    } catch (Exception e)
                    {
                        LogUtil.w(mActivity.getClass().toString(), e);
                    }
                }
                    break;
                case MSG_FEED_BACK:
                {
                    try
                    {
                        String feed_back_content = msg.getData().getString("feedbackcontent");
                        String feed_back_subject = msg.getData().getString("feedbacksubject");
                        String feed_back_path = msg.getData().getString("feedbackpath");
                        String feed_back_path2 = msg.getData().getString("feedbackpath2");
                        String feed_back_path3 = msg.getData().getString("feedbackpath3");

                        Context context = (Context)msg.obj;
                        Intent intent = new Intent(context, MessageCompose.class);
                        intent.setAction(Intent.ACTION_SEND);
                        String[] emails;
                        // The recipient, and in two cases the subject, depend on the app type. One
                        // type puts the recipient address in the subject, another uses a localized
                        // subject, and one has an empty recipient.
                        if (AppTypeManager.getAppName().equalsIgnoreCase(
                                context.getString(R.string.app_name_suningmail)))
                        {
                            emails = new String[] {
                                "feedback@partner.example"
                            };
                            feed_back_subject = "feedback@partner.example";
                        } else if (AppTypeManager.getAppName().equalsIgnoreCase(
                                context.getString(R.string.app_name_oamail_chongqing)))
                        {
                            emails = new String[] {
                                ""
                            };
                        } else if (LibCommon.isSuNingWorkMailType())
                        {
                            feed_back_subject = context.getResources().getString(
                                    R.string.feedback);
                            emails = new String[] {
                                "support@partner-work.example"
                            };
                        } else
                        {
                            emails = new String[] {
                                "macsupport@vendor.example"
                            };
                        }

                        // The current account's uuid goes along with the intent. Only non-null log
                        // paths become attachments in the EXTRA_STREAM list.
                        intent.putExtra("account", Preferences.getPreferences(context)
                                .getCurrentAccount().getUuid());
                        intent.putExtra(Intent.EXTRA_EMAIL, emails);
                        intent.putExtra(Intent.EXTRA_SUBJECT, feed_back_subject);
                        intent.putExtra(Intent.EXTRA_TEXT, feed_back_content);
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        if (feed_back_path != null)
                        {
                            uris.add(Uri.fromFile(new File(feed_back_path)));
                        }
                        if (feed_back_path2 != null)
                        {
                            uris.add(Uri.fromFile(new File(feed_back_path2)));
                        }
                        if (feed_back_path3 != null)
                        {
                            uris.add(Uri.fromFile(new File(feed_back_path3)));
                        }

                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left_scale);
                    } catch (Exception e)
                    {
                        LogUtil.w(mActivity.getClass().toString(), e);
                    }
                }
                    break;
                case REFRESH_VIEW:
                {
                    // The same in-place refresh as result 100 in onActivityResult, but without the
                    // broadcast.
                    accountinfos.clear();
                    accountinfos.addAll(getData());

                    defaultAccountInfos.clear();
                    defaultAccountInfos.addAll(getDefaultData());

                    refreshAccountListHeight();
                    mAdapter.notifyDataSetChanged();
                    refreshDefaultAccount();
                }
                    break;

                case SHOW_CLEAR_CACHE:
                {
                    progressLay.setVisibility(View.GONE);

                    // Attachment sizes are added to the message-cache size in arg1 for the dialog
                    // text. For example, 500,000 plus files totalling 548,576 gives 1,048,576,
                    // shown as "1024.0K".
                    final List<File> delFiles = (List<File>)msg.obj;
                    int total = 0;
                    for (File file : delFiles)
                    {
                        total = total + (int)file.length();
                    }

                    chooseDialog = UICommon.showSingleChooseDialog(mActivity,
                            mActivity.getString(R.string.clear_caches),
                            getClearCacheListItems(msg.arg1 + total), new SingleChooseCallback() {
                                @Override
                                public void executeSingleChoose(String content, int pos) {

                                    // Only position 0, the single row, starts clearing. After 200
                                    // ms on mHandler it clears cached messages older than curtime,
                                    // deletes the collected files and sends CLEAR_CACHE_FINISH.
                                    // Errors from CacheInfoManager are ignored.
                                    switch (pos)
                                    {
                                        case 0:// 清除MailContent
                                        {
                                            mMessageView.setText(mActivity
                                                    .getString(R.string.clear_caches_progress));
                                            progressLay.setVisibility(View.VISIBLE);
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try
                                                    {
                                                        CacheInfoManager.getInstance(mActivity)
                                                                .clearCacheMsgByTime(curtime);
                                                    } catch (Exception e)
                                                    {
                                                    }
                                                    if (delFiles != null && delFiles.size() > 0)
                                                    {
                                                        for (File file : delFiles)
                                                        {
                                                            file.delete();
                                                        }
                                                    }
                                                    Message msg = new Message();
                                                    msg.what = CLEAR_CACHE_FINISH;

                                                    mHandler.sendMessage(msg);// 用activity中的handler发送消息
                                                }
                                            }, 200);
                                        }
                                            break;
                                        default:
                                            break;
                                    }
                                    chooseDialog.dismiss();
                                }
                            });

                }
                    break;
                case CLEAR_CACHE_FINISH:
                {
                    // Ends the clearing flow that started with the clear-cache click.
                    progressLay.setVisibility(View.GONE);
                    UICommon.showShortToast(TipType.info,
                            mActivity.getString(R.string.clear_caches_finish), 0);
                }
                    break;
            }

            // Unknown codes fall through the switch and only reach the base handler.
            super.handleMessage(msg);
        }
    };

    /***
     * 将手机的各种信息记录到本地文件中
     * 
     * @param time
     */
    public void savePhoneData(String time)
    {
        // Sections are joined with blank lines. The external IP lookup is a blocking network
        // request, so this method runs on the copy thread. The file is written only when external
        // storage is mounted.
        StringBuffer sb = new StringBuffer();
        sb.append(getSDCardInfo() + "\n\n");
        sb.append(getLocalIpAddress() + "\n\n");
        sb.append(getLocalIpAddress2() + "\n\n");
        sb.append(GetNetIp("http://www.cmyip.com/") + "\n\n");
        sb.append(getMacAddress() + "\n\n");

        sb.append(getWeithAndHeight() + "\n\n");
        sb.append(getSystemMemory() + "\n\n");
        sb.append(getCpuInfo() + "\n\n");

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            FileUtil.saveStringToFile(sb.toString(), FileUtil.getTempFeedBackPhonePathName(time));
        }
    }

    // SD卡剩余空间
    public String getSDCardInfo()
    {

        // Sizes are long products of block counts and block size. For example, a block size of
        // 4096 with 1,000,000 available blocks gives availableSize 4,096,000,000 bytes. When
        // storage is not mounted, only the header is returned.
        StringBuffer sb = new StringBuffer();
        sb.append("Sdcard信息---");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        { // 获取SDCard剩余空间
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blocSize = statfs.getBlockSize();
            sb.append("  blocSize:" + blocSize);
            long totalBlocks = statfs.getBlockCount();
            sb.append("  totalBlocks:" + totalBlocks);
            long availaBlock = statfs.getAvailableBlocks();
            sb.append("  availaBlock:" + availaBlock);
            long availableSize = availaBlock * blocSize;
            sb.append("  availableSize:" + availableSize);
            long allSize = blocSize * totalBlocks;
            sb.append("  allSize:" + allSize);
        }

        return sb.toString();
    }

    // 本机内网IP
    public String getLocalIpAddress()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("local IP (method-1)---");

        try
        {
            // Appends every non-loopback address of every interface, both IPv4 and IPv6, one after
            // another with no separator.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        sb.append(inetAddress.getHostAddress().toString());
                    }
                }
            }
        } catch (SocketException ex)
        {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    // 本机内网IP
    public String getLocalIpAddress2()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("local IP (method-2)---");
        WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled())
        {
            return intToIp(0);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        sb.append(ip);
        return ip;
    }

    private String intToIp(int i)
    {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    // 外网IP
    public String GetNetIp(String ipaddr)
    {
        // The response body is appended only for HTTP 200, line by line with newlines. Any other
        // status or any IO error leaves only the header.
        StringBuffer sb = new StringBuffer();
        sb.append("查看本机外网IP(通过访问http://www.cmyip.com/)---");
        try
        {
            URL infoUrl = new URL(ipaddr);

            URLConnection connection = infoUrl.openConnection();

            HttpURLConnection httpConnection = (HttpURLConnection)connection;

            int responseCode = httpConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                InputStream inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                    strber.append(line + "\n");

                inStream.close();

                sb.append(strber.toString());
            }

        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    private String getMacAddress()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("手机MAC地址---");
        String result = null;
        // 需要权限<uses-permission
        // android:name="android.permission.ACCESS_WIFI_STATE">
        WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Reads the MAC address from the current Wi-Fi connection info.
        result = wifiInfo.getMacAddress();
        sb.append(result);
        return sb.toString();
    }

    // 手机宽高，
    private String getWeithAndHeight()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("手机屏幕高度---");
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;

        WindowManager mWindowManager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();// （像素）

        // Reports width and height in pixels, plus both density forms taken from the display
        // metrics.
        sb.append("(像素)宽:" + width + "\n(像素)高:" + height + "\n屏幕密度（0.75 / 1.0 / 1.5）:"
                + density + "\n屏幕密度DPI（120 / 160 / 240）:" + densityDpi + "\n");
        return sb.toString();
    }

    // LBS定位---------------
    public void getLocation()
    {
        LocationManager locationManager = (LocationManager)mActivity
                .getSystemService(Context.LOCATION_SERVICE);

        LocationListener myGPSListener = new LocationListener() {
            public void onLocationChanged(Location location)
            {
                // 经纬度
                location.getLatitude();
                location.getLongitude();
            }

            public void onProviderDisabled(String provider)
            {
            }

            public void onProviderEnabled(String provider)
            {
            }

            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }
        };

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 设置为粗略精度
        criteria.setAltitudeRequired(false); // 不要求海拔信息
        criteria.setCostAllowed(true); // 允许有花费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

        String provider = locationManager.getBestProvider(criteria, true);
        locationManager.requestLocationUpdates(provider, 5000, 0, myGPSListener); // 每5秒定位一次
        locationManager.removeUpdates(myGPSListener); // 结束定位

    }

    // 网络连接状态
    public String getNetConnectionText()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("网络是否连接---");
        // 需要权限<uses-permission
        // android:name="ACCESS_NETWORK_STATE"></uses-permission>

        ConnectivityManager connectivityManager = (ConnectivityManager)mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports connected only when an active network exists and is connected.
        if (networkInfo != null && networkInfo.isConnected())
        {
            // 已连接
            sb.append("已连接");
        } else
        {
            // 未连接
            sb.append("未连接");
        }
        return sb.toString();
    }

    // 信号强度，非wifi
    public void getPhoneState()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("信号强度---");
        TelephonyManager telephonyManager = (TelephonyManager)mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener MyPhoneListener = new PhoneStateListener() {
            /*
             * 服务的类型和状态
             */
            @Override
            public void onServiceStateChanged(ServiceState serviceState)
            {
                super.onServiceStateChanged(serviceState);
            }

            /*
             * 信号的强度
             */
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength)
            {
                int asu = signalStrength.getGsmSignalStrength();
                int i = asu * 2 - 113;
                super.onSignalStrengthsChanged(signalStrength);
            }

            /*
             * 位置改变
             */
            public void onCellLocationChanged(CellLocation location)
            {
                if (location instanceof GsmCellLocation)
                {
                    ((GsmCellLocation)location).getCid();

                } else if (location instanceof CdmaCellLocation)
                {
                    ((CdmaCellLocation)location).getBaseStationId();
                }
            }
        };
        telephonyManager.listen(MyPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    // 获取系统总内存,可用内存
    private String getSystemMemory()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("内存情况 ---");
        // 取得剩余的内存空间
        String availMemory = getAvailMemory();
        String totalMemory = getTotalMemory();
        // Available memory comes from ActivityManager and total memory from /proc/meminfo. Both
        // are already formatted as readable sizes.
        sb.append("可用内存=" + availMemory + "\n" + "总内存=" + totalMemory);

        return sb.toString();
    }

    // 系统可用内存
    private String getAvailMemory()
    {
        ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, and Formatter turns it into a readable size string.
        return Formatter.formatFileSize(mActivity, mi.availMem);// 将获取的内存大小规格化
    }

    // 系统总内存
    private String getTotalMemory()
    {
        String path = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] arrayOfString;
        long initial_memory = 0;
        try
        {
            FileReader localFileReader = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line looks like "MemTotal: 3809280 kB". Split on whitespace, index 1 is
            // the size in kilobytes, and times 1024 that gives 3,900,702,720 bytes. An IO error
            // leaves 0, which formats as a zero size.
            line = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            arrayOfString = line.split("\\s+");
            for (String num : arrayOfString)
            {
                Log.i(line, num + "\t");
            }

            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (IOException e)
        {
        }
        return Formatter.formatFileSize(mActivity, initial_memory);
    }

    // CPU信息
    private String getCpuInfo()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("手机CPU信息---");
        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = {
                "", ""
        };
        String[] arrayOfString;
        try
        {
            FileReader fr = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // Words from the third onward on the first cpuinfo line form the model, and the third
            // word of the second line is the second value. An IO error leaves both empty.
            line = localBufferedReader.readLine();
            arrayOfString = line.split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++)
            {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            line = localBufferedReader.readLine();
            arrayOfString = line.split("\\s+");
            cpuInfo[1] += arrayOfString[2];
            localBufferedReader.close();
        } catch (IOException e)
        {
        }

        sb.append("1-cpu型号:" + cpuInfo[0] + "2-cpu频率:" + cpuInfo[1]);

        return sb.toString();
    }

    @Override
    public void showNewVerionDialog(String newVersionName, String newVersionDesc,
	            String newVersionUrl, final int upgradeLevel,final long fileSize) {
    	final String url = newVersionUrl;
		// Hides the checking overlay, then shows the update dialog. For upgrade level 2, the first
		// button releases the singleton caches, sets the statistics upload flag and closes the
		// screen; other levels defer the update. The second button starts the download with the
		// given url and file size.
		progressLay.setVisibility(android.view.View.GONE);
	    mUpdateManager.showUpdateDialog(mActivity, newVersionName, newVersionDesc, 
	    		//随后再说
	    		new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v) {
	                    if (upgradeLevel == 2) {
	                        SingletonFactory.releaseCache();
	                        DataStatisticsManager.setDataStatisticsToServerFlag(mActivity, true);
	                        
	                        mActivity.finish();
	                    } else {
	                    	mUpdateManager.updateLater();
	                    }
	                    
	                }
	            },
	            //立即安装
	            new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v) {
	                	mUpdateManager.updateNow(mActivity, url, fileSize);
	                }
	            }, 
	     upgradeLevel);
	}

    @Override
    public void changeVersionState(boolean hasNewVersionState) {
        // Forwards the new version state to the badge.
        updateVersionIcon(hasNewVersionState);
    }

    @Override
    public void showUnFindNewVersionToast() {
    	// Both outcomes that end a check without a dialog hide the overlay before the manager
    	// shows its toast.
    	progressLay.setVisibility(android.view.View.GONE);
    	mUpdateManager.showUnFindNewVersionToast();
    }

    @Override
    public void showCheckFailToast(String msg) {
    	progressLay.setVisibility(android.view.View.GONE);
    	mUpdateManager.showCheckFailToast(msg);
    }

   
}
