/*
 * Settings screen activity for the mail accounts. onCreate loads the stored accounts into two
 * lists: account rows for the list view, and default-sender choices, where one account can give up
 * to three entries. It then wires every row, toggle and single-choice dialog to the shared
 * ThinkMailSDKManager and Preferences settings. Worker threads and delayed runnables report back
 * through mHandler with the MSG_* and cache codes, and mHandler shows or hides progressLay and
 * opens MessageCompose for feedback. Version checks go through VersionUpdateManager, with this
 * activity registered as a listener in onCreate and removed in onDestroy.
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
import com.actionbarsherlock.view.MenuItem;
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
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item and version-check listener. Every view field is looked up in
 * onCreate, so handler messages and callbacks rely on onCreate having run first.
 */
public class AccountSettingInfo extends ThinkMailBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, VersionUpdateManager.IVersionCheckListener {
	private static final String TAG = "AccountSettingInfo";
	private CorrectHeightListView accountlistview;
	/**
	 * One map per account with keys title, title2, title3 and uuid, built by getData. mAdapter
	 * holds this same list instance, so refreshes clear and refill it instead of assigning a new
	 * list.
	 */
	private List<Map<String, Object>> accountinfos;
	private SingleAccountAdapter mAdapter;
	/**
	 * Four display-count options (50, 100, 250, 500). Index 0 supplies the fallback label when the
	 * stored count matches none of them.
	 */
	private SpinnerOption[] displayCounts;
	/**
	 * Internal codes that getNetWorkType uses to pick one label. They are not the TelephonyManager
	 * network type values.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;
	private TextView showemailtxt, defaultaccounttxt;
	private LinearLayout showemaillayout, checkversionlayout, clearcachelayout, feedbacklayout,
			previewlayout, lockpatternlayout, checkqrcodelayout, notifyLayout, soundLayout, threadModeLayout,
			showHeadIconLayout, vibrateLayout, phonelayout, writeHabitLayout;
	private RelativeLayout defaultaccountlayout, progressLay, mSettingAllLayout;
	private RelativeLayout addAccountView;
	private View nondisturbancLayouts;
	private DashedLine defaultAccountLine;
	private SlipButton soundslip, vibrateslip, nondisslip, threadSlip, showHeadIconSlip;
	private UnderlineButton servicedesc;
	/**
	 * Default-sender choices, each with a title and the uuid of the owning account. Several
	 * entries can share one uuid, so a list position is the only way to tell them apart.
	 */
	private List<Map<String, String>> defaultAccountInfos;
	/**
	 * Snapshot taken in onCreate. The toggles write to these objects, and REFRESH_VIEW does not
	 * replace it.
	 */
	private Account[] accounts;
	/**
	 * Set to this in onCreate, but prepareFeedbackToSend overwrites it with its argument. Later
	 * getString calls through it use whatever context was stored last.
	 */
	private Context context;
	private TextView previewtxt;
	private TextView versionCodeText;
	private TextView writeHabitTxt;
	/**
	 * Shared by every single-choice dialog. Each callback dismisses whichever dialog this field
	 * points to when the callback runs.
	 */
	private Dialog chooseDialog, chooseskinDialog;
	/**
	 * mAccount is the first stored account (null when there is none) and mCurrentAccount is the
	 * one Preferences reports as current. tempAccount is only a loop variable for
	 * synchronousAlias, and each login listener copies it when the listener is created.
	 */
	private Account mAccount, mCurrentAccount, tempAccount;
	/**
	 * Cutoff time in epoch milliseconds. Cached messages and attachment files older than this
	 * count as clearable.
	 */
	private long curtime;
	/**
	 * Message codes handled by mHandler. Worker threads and delayed runnables post these so the
	 * view work happens in handleMessage.
	 */
	static final int MSG_ZIP_START = 0;
	static final int MSG_ZIP_FINISH = 1;
	static final int MSG_FEED_BACK = 2;
	static final int REFRESH_VIEW = 3;
	static final int SHOW_CLEAR_CACHE = 4;
	static final int CLEAR_CACHE_FINISH = 5;
	private TextView mMessageView;
	private ProgressBar mProgressBar;
	private ImageView mSettingHome;
	private RelativeLayout mHallLeftLayout;
	private ImageView mHallback;
	private LinearLayout mMailBtn, mNetworkDiskBtn, mCalendarBtn, mContactBtn,mSettingBtn;
	private BadgeView mBadgeView;
	private VersionUpdateManager mUpdateManager;

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper. handleMessage and the runnables posted to it therefore run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ZIP_START:
				// 发送邮件压缩包时显示
				mMessageView.setText("");
				progressLay.setVisibility(View.VISIBLE);
				break;
			// Sent after synchronousAlias saves new alias data. Both lists are refilled in place,
			// the list height is recomputed from the new size, and the adapter is notified before
			// the default-account label is redrawn.
			case REFRESH_VIEW:
				accountinfos.clear();
				accountinfos.addAll(getData());
				defaultAccountInfos.clear();
				defaultAccountInfos.addAll(getDefaultData());
				refreshAccountListHeight();
				mAdapter.notifyDataSetChanged();
				refreshDefaultAccount();
				break;
			// arg1 carries the message-cache size from CacheInfoManager and obj carries the stale
			// attachment files, so the size shown is arg1 plus the file lengths. Example: arg1
			// 2,097,152 plus two files of 524,288 bytes gives 3,145,728, shown as 3.0M.
			case SHOW_CLEAR_CACHE:
				// 计算缓存完毕
				progressLay.setVisibility(View.GONE);
				int tempSize = 0;
				List<File> delFiles = (List<File>) msg.obj;
				for (File file : delFiles) {
					tempSize += file.length();
				}
				chooseDialog = UICommon.showSingleChooseDialog(AccountSettingInfo.this,
						context.getString(R.string.clear_caches), getClearCacheListItems(msg.arg1 + tempSize),
						new SingleChooseCallback() {
							@Override
							public void executeSingleChoose(String content, int pos) {
								// The dialog has a single item, so position 0 is the confirm
								// choice. Any other position only dismisses the dialog.
								switch (pos) {
								case 0:
									// 显示清除进度
									mMessageView.setText(context.getString(R.string.clear_caches_progress));
									progressLay.setVisibility(View.VISIBLE);
									// The clearing runs on the main thread 200 ms later, which
									// lets the progress layout shown just above be drawn first.
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												// Failures in the message-cache clear are swallowed
												// so the stale files are still deleted and
												// CLEAR_CACHE_FINISH is still sent.
												CacheInfoManager.getInstance(AccountSettingInfo.this).clearCacheMsgByTime(curtime);
											} catch (Exception e) {
											}
											if (delFiles != null && delFiles.size() > 0) {
												for (File file : delFiles) {
													file.delete();
												}
											}
											Message msg = new Message();
											msg.what = CLEAR_CACHE_FINISH;
											mHandler.sendMessage(msg);
										}
									}, 200);

									break;
								default:
									break;
								}
								chooseDialog.dismiss();
							}
						});
				break;
			case CLEAR_CACHE_FINISH:
				// 清除成功显示
				progressLay.setVisibility(View.GONE);
				UICommon.showShortToast(TipType.info, getString(R.string.clear_caches_finish), 0);
				break;
			// Posted by prepareFeedbackToSend from its worker thread. The bundle holds body,
			// subject and up to three file paths, and obj is the context used to start the compose
			// screen.
			case MSG_FEED_BACK:
				try {
					Intent it;
					String feed_back_content = msg.getData().getString("feedbackcontent");
					String feed_back_subject = msg.getData().getString("feedbacksubject");
					String feed_back_path = msg.getData().getString("feedbackpath");
					String feed_back_path2 = msg.getData().getString("feedbackpath2");
					String feed_back_path3 = msg.getData().getString("feedbackpath3");
					Context context = (Context) msg.obj;
					it = new Intent(context, MessageCompose.class);
					it.setAction(Intent.ACTION_SEND);
					String[] feed_back_email;
					// The recipient, and for some variants the subject, depend on the app-type
					// checks. One variant uses the address as the subject, one leaves the
					// recipient blank, the work-mail type uses the localized feedback string as
					// the subject, and all others use the default support address.
					if (AppTypeManager.getAppName().equalsIgnoreCase(context.getString(R.string.app_name_suningmail))) {
						// 定制版发送到指定的反馈邮箱
						feed_back_email = new String[] { "feedback@service.example" };
						feed_back_subject = "feedback@service.example";
					} else if (AppTypeManager.getAppName().equalsIgnoreCase(context.getString(R.string.app_name_oamail_chongqing))) {
						feed_back_email = new String[] { "" };
					} else if (LibCommon.isSuNingWorkMailType()) {
						feed_back_subject = context.getResources().getString(R.string.feedback);
						feed_back_email = new String[] { "support@work.example" };
					} else {
						feed_back_email = new String[] { "macsupport@mail.example" };
					}
					// Passes the current account's uuid so the compose screen sends from that
					// account.
					it.putExtra("account", Preferences.getPreferences(context).getCurrentAccount().getUuid());
					it.putExtra(Intent.EXTRA_EMAIL, feed_back_email);
					it.putExtra(Intent.EXTRA_SUBJECT, feed_back_subject);
					it.putExtra(Intent.EXTRA_TEXT, feed_back_content);
					// Only paths that are non-null are attached. prepareFeedbackToSend nulls the
					// two debug-log paths when those files do not exist.
					ArrayList<Uri> val = new ArrayList<Uri>();
					if (feed_back_path != null) {
						File temp = new File(feed_back_path);
						val.add(Uri.fromFile(temp));
					}
					if (feed_back_path2 != null) {
						File temp = new File(feed_back_path2);
						val.add(Uri.fromFile(temp));
					}
					if (feed_back_path3 != null) {
						File temp = new File(feed_back_path3);
						val.add(Uri.fromFile(temp));
					}
					it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, val);
					context.startActivity(it);
					((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				} catch (Exception e) {
					LogUtil.w(AccountSettingInfo.this.getClass().toString(), e);
				}
				break;
			// Posted by copyDataFolderToSdcard once zipping ends. That thread sends it even after
			// a zip failure, so the attached path may not point to a finished archive.
			case MSG_ZIP_FINISH:
				try {
					// 压缩完毕，隐藏进度
					progressLay.setVisibility(View.GONE);
					String path = msg.getData().getString("path");
					Intent it;
					it = new Intent(AccountSettingInfo.this, MessageCompose.class);
					it.setAction(Intent.ACTION_SEND);
					// The diagnostic zip goes to a fixed recipient as a single EXTRA_STREAM Uri.
					// The feedback path above uses a list of Uris instead.
					String[] feed_back_email = new String[] { "app@mail.example" };
					it.putExtra(Intent.EXTRA_EMAIL, feed_back_email);
					it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				} catch (Exception e) {
					LogUtil.w(AccountSettingInfo.this.getClass().toString(), e);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 手动检测新版本
	 */
	private void updateCheck() {
		mMessageView.setText(context.getString(R.string.check_version_progress));
		progressLay.setVisibility(View.VISIBLE);
		mUpdateManager.checkVerUpdateDirect();
	}

	/**
	 * 检测是否有新版本是否有小红点
	 * 
	 * @param isVersionUpdate
	 *            是否有新版本
	 */
	private void updateVersionIcon(boolean isVersionUpdate) {
		if (mUpdateManager.hasNewVersion()) {
			mBadgeView.show();
		} else {
			mBadgeView.hide();
		}
	}
	/**
	 * Starts this screen from any context with a plain explicit intent and no extras.
	 */
	public static void actionAccountSettingInfo(Context content) {
		Intent i = new Intent(content, AccountSettingInfo.class);
		content.startActivity(i);
	}

	/**
	 * 启动入口
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		setContentView(R.layout.account_setting);
		// For the OA type, the swipe-back gesture of the base activity is turned off here and the
		// home icon is used instead of a back arrow.
		if (LibCommon.isOAMailType()) {
			mSwipeBackLayout.setEnableGesture(false);
		}
		mSettingHome = (ImageView) findViewById(R.id.setting_top_back);
		mHallLeftLayout = (RelativeLayout) findViewById(R.id.hall_left_layout);
		mHallback = (ImageView) findViewById(R.id.hall_left_back_btn);
		mMailBtn = (LinearLayout) findViewById(R.id.hall_left_mail);
		mContactBtn = (LinearLayout) findViewById(R.id.hall_left_contact);
		mNetworkDiskBtn = (LinearLayout) findViewById(R.id.hall_left_networkDisk);
		mCalendarBtn = (LinearLayout) findViewById(R.id.hall_left_calendar);
		mSettingBtn = (LinearLayout) findViewById(R.id.hall_left_setting);
		mSettingAllLayout = (RelativeLayout) findViewById(R.id.setting_all_layout);
		// The overlay layout starts hidden. The hall-side and overlay click cases only hide it
		// again.
		mSettingAllLayout.setVisibility(View.GONE);

		mSettingHome.setOnClickListener(this);
		mHallback.setOnClickListener(this);
		mMailBtn.setOnClickListener(this);
		mContactBtn.setOnClickListener(this);
		mNetworkDiskBtn.setOnClickListener(this);
		mCalendarBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mSettingAllLayout.setOnClickListener(this);
		
		if (LibCommon.isOAMailType()) {
			mSettingHome.setImageResource(Common.getDrawable(R.drawable.ic_actionbar_home_selector,R.drawable.ic_actionbar_home_selector_purple));
		} else {
			mSettingHome.setImageResource(Common.getDrawable(R.drawable.ic_action_back_blue_selector,R.drawable.ic_action_back_purple_selector));
		}
		
		mUpdateManager = VersionUpdateManager.getIntance();
		// Must be assigned before the first context.getString call below.
		context = this;
		// Registers the install receiver. onDestroy unregisters it through the same singleton.
		AppInstall.getInstance(ThinkMailSDKManager.instance.getApplication()).registerReceiver();
		// 缓存计算时间点是15天前
		curtime = System.currentTimeMillis() - (15 * 24 * 3600 * 1000L);

		progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
		mMessageView = (TextView) findViewById(R.id.progress_message);
		mMessageView.setText(context.getString(R.string.check_version_progress));
		mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
		mProgressBar.setIndeterminate(true);
		progressLay.setVisibility(View.GONE);
		// The labels come from resources, and setShowEmailNumber finds the chosen option by
		// comparing these labels exactly.
		displayCounts = new SpinnerOption[] { new SpinnerOption(50, getString(R.string.account_setup_options_mail_display_count_50)),
				new SpinnerOption(100, getString(R.string.account_setup_options_mail_display_count_100)),
				new SpinnerOption(250, getString(R.string.account_setup_options_mail_display_count_250)),
				new SpinnerOption(500, getString(R.string.account_setup_options_mail_display_count_500)) };
		Preferences pref = Preferences.getPreferences(this);
		// Reloads from storage so the array reflects accounts added or removed since the last
		// load.
		pref.loadAccounts();
		accounts = pref.getAccounts();
		// With no accounts, mAccount stays null. The display-count text and the toggle states are
		// then left as the layout defines them.
		if (accounts.length > 0) {
			mAccount = accounts[0];
		} else {
			mAccount = null;
		}
		mCurrentAccount = pref.getCurrentAccount();
		// The contact and calendar shortcuts depend only on the current account, not on the
		// others.
		if (LibCommon.isHaveContactsAccount(mCurrentAccount)) {
			mContactBtn.setVisibility(View.VISIBLE);
		} else {
			mContactBtn.setVisibility(View.GONE);
		}

		if (LibCommon.isHaveCalendarAccount(mCurrentAccount)) {
			mCalendarBtn.setVisibility(View.VISIBLE);
		} else {
			mCalendarBtn.setVisibility(View.GONE);
		}
		mNetworkDiskBtn.setVisibility(View.GONE);

		accountlistview = (CorrectHeightListView) findViewById(R.id.accountlistview);
		accountinfos = getData();
		defaultAccountInfos = getDefaultData();
		mAdapter = new SingleAccountAdapter(context, accountinfos);
		accountlistview.setAdapter(mAdapter);
		// ListViewUtil sizes the list from its children, and refreshAccountListHeight then sets a
		// fixed 56 dp per row instead.
		new ListViewUtil().setListViewHeightBasedOnChildren(accountlistview);
		accountlistview.setOnItemClickListener(this);
		refreshAccountListHeight();

		defaultaccountlayout = (RelativeLayout) findViewById(R.id.defaultaccountlayout);
		defaultAccountLine = (DashedLine) findViewById(R.id.default_account_line);
		defaultaccounttxt = (TextView) findViewById(R.id.defaultaccounttxt);
		defaultaccountlayout.setOnClickListener(this);
		// Redraws the label and may hide the layout and dashed line when there are fewer than two
		// choices.
		refreshDefaultAccount();
		// Runs after refreshDefaultAccount and replaces the layout visibility it set. The dashed
		// line keeps the state refreshDefaultAccount gave it.
		if (LibCommon.isOAMailType()||LibCommon.isSuNingMailType()) {
			defaultaccountlayout.setVisibility(View.VISIBLE);
		}else{
			defaultaccountlayout.setVisibility(View.GONE);
		}
		addAccountView = (RelativeLayout) findViewById(R.id.add_account_layout);
		addAccountView.setOnClickListener(this);

		showemailtxt = (TextView) findViewById(R.id.showemailtxt);
		if (mAccount != null) {
			// An empty result means the stored count matches no option, so the first option's
			// label is shown.
			String strNumber = getShowEmailNumber();
			if (strNumber == null || strNumber.equalsIgnoreCase(""))
				showemailtxt.setText(displayCounts[0].label);
			else
				showemailtxt.setText(strNumber);
		}
		showemaillayout = (LinearLayout) findViewById(R.id.showemaillayout);
		showemaillayout.setOnClickListener(this);

		previewtxt = (TextView) findViewById(R.id.previewtxt);
		// The label is the line count followed by the lines suffix. setPreviewLines rebuilds the
		// same string to match a choice.
		previewtxt.setText(ThinkMailSDKManager.messageListPreviewLines() + context.getString(R.string.lines));
		previewlayout = (LinearLayout) findViewById(R.id.previewlayout);
		previewlayout.setOnClickListener(this);

		writeHabitTxt = (TextView) findViewById(R.id.write_habit_txt);
		writeHabitTxt.setText(getWriteHabitText(ThinkMailSDKManager.getWriteHabit()));
		writeHabitLayout = (LinearLayout) findViewById(R.id.write_habit_layout);
		writeHabitLayout.setOnClickListener(this);

		checkversionlayout = (LinearLayout) findViewById(R.id.checkversionlayout);
		checkversionlayout.setOnClickListener(this);

		checkqrcodelayout = (LinearLayout) findViewById(R.id.checkqrcodelayout);
		checkqrcodelayout.setOnClickListener(this);

		clearcachelayout = (LinearLayout) findViewById(R.id.clearcachelayout);
		clearcachelayout.setOnClickListener(this);

		// The badge is attached to the version row. Its visibility is then set from the update
		// manager's current state.
		mBadgeView = new BadgeView(this, checkversionlayout);
		mBadgeView.setBackgroundResource(R.drawable.icon_new_version);
		mBadgeView.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);
		updateVersionIcon(mUpdateManager.hasNewVersion());

		versionCodeText = (TextView) findViewById(R.id.version_code_text);
		if (LibCommon.isOAMailType()) {
			// Adds a 20 px bottom margin below the version text for the OA type.
			LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) versionCodeText.getLayoutParams();
			llp.setMargins(0, 0, 0, 20);
			versionCodeText.setLayoutParams(llp);
		}
		PackageManager packageManager = this.getPackageManager();
		try {
			// Reads this package's versionName. If the lookup fails, the version text keeps its
			// layout default and the error is logged.
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			if (AppTypeManager.getAppName().equalsIgnoreCase(this.getString(R.string.app_name_suningmail))) {
				versionCodeText.setText("Example Connect " + packInfo.versionName);
			} else if (LibCommon.isSuNingWorkMailType()) {
				versionCodeText.setText("ExampleMail" + " " + packInfo.versionName);
			} else {
				versionCodeText.setText(AppTypeManager.getAppName() + " " + packInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage());
		}

		notifyLayout = (LinearLayout) findViewById(R.id.notify_layout);
		soundLayout = (LinearLayout) findViewById(R.id.sound_layout);
		threadModeLayout = (LinearLayout) findViewById(R.id.thread_layout);
		showHeadIconLayout = (LinearLayout) findViewById(R.id.headicon_layout);
		vibrateLayout = (LinearLayout) findViewById(R.id.vibrate_layout);
		vibrateslip = (SlipButton) findViewById(R.id.vibrateslip);
		phonelayout = (LinearLayout) findViewById(R.id.phonelayout);

		soundslip = (SlipButton) findViewById(R.id.soundslip);
		threadSlip = (SlipButton) findViewById(R.id.thread_slip);
		showHeadIconSlip = (SlipButton) findViewById(R.id.headicon_slip);
		nondisslip = (SlipButton) findViewById(R.id.nondisslip);
		nondisturbancLayouts = findViewById(R.id.nondisturbanc_layouts);
		soundLayout.setOnClickListener(this);
		threadModeLayout.setOnClickListener(this);
		showHeadIconLayout.setOnClickListener(this);
		vibrateLayout.setOnClickListener(this);
		nondisturbancLayouts.setOnClickListener(this);
		phonelayout.setOnClickListener(this);
		// Each sound, vibrate and quiet toggle writes the new state to every account loaded in
		// onCreate and saves each one, so all accounts share one value.
		soundslip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				soundslip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account acct : accounts) {
						if (acct != null) {
							acct.getNotificationSetting().setRing(CheckState);
							acct.save(Preferences.getPreferences(AccountSettingInfo.this));
						}
					}
				}
			}
		}, 0);
		threadSlip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				threadSlip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account acct : accounts) {
						if (acct != null) {
							// The thread mode is a single global setting saved once per account in
							// the loop. Each account is also saved, although its own fields are
							// not changed here.
							LibCommon.saveThreadMode(AccountSettingInfo.this, CheckState);
							acct.save(Preferences.getPreferences(AccountSettingInfo.this));
						}
					}
				}
			}
		}, 0);
		showHeadIconSlip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				showHeadIconSlip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account acct : accounts) {
						if (acct != null) {
							// The head-icon flag is global: a static field for the running process
							// plus the "headicon" key in the "data" preferences file, committed
							// synchronously.
							Common.IS_HEAD = CheckState;
							SharedPreferences.Editor sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
							sharedata.putBoolean("headicon", CheckState);
							sharedata.commit();
						}
					}
				}
			}
		}, 0);
		vibrateslip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				vibrateslip.setStatus(CheckState);
				// Unlike the other toggles, this loop has no null or empty guard on accounts
				// before iterating.
				for (Account acct : accounts) {
					if (acct != null) {
						acct.getNotificationSetting().setVibrate(CheckState);
						acct.save(Preferences.getPreferences(AccountSettingInfo.this));
					}
				}
			}
		}, 0);

		nondisslip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				nondisslip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account acct : accounts) {
						if (acct != null) {
							acct.getNotificationSetting().setQueit(CheckState);
							acct.save(Preferences.getPreferences(AccountSettingInfo.this));
						}
					}
				}
			}
		}, 0);
		// The initial toggle states are read from the first account only, since the toggles write
		// the same value to every account.
		if (mAccount != null) {
			boolean isRing = mAccount.getNotificationSetting().shouldRing();
			boolean isVibrate = mAccount.getNotificationSetting().shouldVibrate();
			boolean isQueit = mAccount.getNotificationSetting().isQueit();
			boolean isThreadMode = LibCommon.getThreadMode(this);
			soundslip.setStatus(isRing);
			vibrateslip.setStatus(isVibrate);
			nondisslip.setStatus(isQueit);
			threadSlip.setStatus(isThreadMode);
			showHeadIconSlip.setStatus(Common.IS_HEAD);
		}

		feedbacklayout = (LinearLayout) findViewById(R.id.feedbacklayout);
		feedbacklayout.setOnClickListener(this);
		if (LibCommon.isOAMailType()) {
			feedbacklayout.setVisibility(View.GONE);
		}

		lockpatternlayout = (LinearLayout) findViewById(R.id.lockpatternlayout);
		lockpatternlayout.setOnClickListener(this);

		servicedesc = (UnderlineButton) findViewById(R.id.servicedesc);
		servicedesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDesc.actionServiceDesc(AccountSettingInfo.this,true);
			}
		});
		// The service-description link is shown only for the matching mail type.
		if (LibCommon.isSuNingMailType()) {
			servicedesc.setVisibility(View.VISIBLE);
		} else {
			servicedesc.setVisibility(View.GONE);
		}
		// Some variants hide the version check. One also hides the notification block.
		if (LibCommon.isChongQingOAMailType()) {
			checkversionlayout.setVisibility(View.GONE);
		}
		if (LibCommon.isLongGangMailType()) {
			checkversionlayout.setVisibility(View.GONE);
			notifyLayout.setVisibility(View.GONE);
		}
		// Registration must come before any check starts. onDestroy removes this listener.
		mUpdateManager.addUpgradeCheckListener(this);
		synchronousAlias();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Device registration is repeated on every resume, not only at creation.
		LibCommon.registDevice(this);
	}

	/**
	 * 同步alias信息到写信和联系中
	 */
	private void synchronousAlias() {
		try {
			Preferences pref = Preferences.getPreferences(this);
			Account[] actinfos = pref.getAccounts();
			if (actinfos != null) {
				for (int i = 0; i < actinfos.length; i++) {
					tempAccount = actinfos[i];
					if (tempAccount != null && (tempAccount.getAlias() == null || tempAccount.getAlias().equalsIgnoreCase("") || tempAccount.getAlias().equalsIgnoreCase("null"))) {
						HttpMailController.getInstance(this).requestLogin(this, tempAccount, new LoginRequestListener() {
							// Copies the outer field when the listener is built, because later
							// loop iterations overwrite tempAccount before the responses arrive.
							private final Account tempAccount = AccountSettingInfo.this.tempAccount;

							@Override
							public void onLoginResponse(HashMap<String, String> result) {
								// Only a response with a non-empty sid counts as a successful
								// login. Otherwise nothing is updated and no alias request is
								// made.
								if (!TextUtils.isEmpty(result.get("sid"))) {
									String s = result.get("mobileNumber");
									String truename = result.get("trueName");
									String email = tempAccount.getEmail();
									int pos = email.indexOf("@");
									// prefix and suffix split the address at the first '@'. The
									// suffix keeps the '@' and is appended to every alias name
									// returned.
									final String prefix = email.substring(0, pos);
									final String suffix = email.substring(pos);
									// 用真实姓名更新发件人名称和默认签名
									try {
										if ((truename != null) && (!truename.equalsIgnoreCase(""))
												&& !truename.equalsIgnoreCase("null")) {
											tempAccount.setName(truename);

											String defaultsign = LibCommon.getDefaultSign(tempAccount);
											// The signature is rewritten only when it still
											// contains the default phrase. The true name and a
											// space are then placed in front of the app-name
											// phrase.
											if (defaultsign.contains("Best Regards,\n使用" + LibCommon.getAppName() + "发送")) {
												tempAccount.setSignInfo(defaultsign.replace("使用" + LibCommon.getAppName() + "发送",
														(truename == null ? "" : truename) + " " + "使用" + LibCommon.getAppName() + "发送"));
											}

											tempAccount.save(Preferences.getPreferences(AccountSettingInfo.this));
										}
									} catch (Exception e2) {

									}
									HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).requestAlias(
											AccountSettingInfo.this, tempAccount, email, new Observer() {
												@Override
												public void update(Observable observable, Object data) {
													BaseRequestControl.Result result = (BaseRequestControl.Result) data;
													try {
														if (result.isSuc()) {
															JSONObject obj = new JSONObject((String) result.getData());
															JSONArray array = (JSONArray) obj.get("var");
															String aliasinfos1 = "";
															String tempalias = "";
															// Every entry is added to the all-alias string, but
															// only the first non-numeric entry becomes the
															// alias. Example: ["12345", "sales"] gives
															// "12345<suffix>;sales<suffix>;" and the alias
															// "sales<suffix>".
															for (int i = 0; i < array.length(); i++) {
																String temp = array.getString(i);
																aliasinfos1 += temp + suffix + ";";
																// 优先取第一个非数字的别名
																if (!tempalias.equalsIgnoreCase("")) {
																	continue;
																}

																if (LibCommon.isNumeric(temp)) {
																	continue;
																}
																tempalias = temp;

															}

															// When every entry is numeric, the first entry is
															// used. An empty array leaves the alias empty.
															if ((tempalias == null) | tempalias.equalsIgnoreCase("")
																	| tempalias.equalsIgnoreCase("null")) {
																tempalias = (array.length() > 0) ? array
																		.getString(0) : "";
															}
															if ((tempalias != null)
																	&& (!tempalias.equalsIgnoreCase(""))
																	&& !tempalias.equalsIgnoreCase("null")) {
																tempAccount.setAlias(tempalias + suffix);

															} else {
																tempAccount.setAlias("");
															}

															tempAccount.setAllAliasInfos(aliasinfos1);
															tempAccount
																	.save(Preferences
																			.getPreferences(AccountSettingInfo.this));
															// The list refresh is handed to mHandler so that the
															// view changes run on the main thread.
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
									Context context = ThinkMailSDKManager.instance.getApplication()
											.getApplicationContext();
									Intent intent = new Intent();
									intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
									// The broadcast carries the email of the account being
									// logged in (tempAccount).
									intent.putExtra("account", tempAccount.getEmail());
									context.sendOrderedBroadcast(intent, null);
								} catch (Exception e) {

								}

							}
						});

					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the default-sender choices. For the one mail type, only qualifying accounts
	 * contribute, and only their main display name. Otherwise each account can add its display
	 * name, alias and all-alias text, skipping null, empty or "null" values. Example: an account
	 * with an alias but no all-alias text adds two entries with the same uuid.
	 */
	private List<Map<String, String>> getDefaultData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Preferences pref = Preferences.getPreferences(this);
		pref.loadAccounts();
		Account[] accounts = pref.getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			String email = LibCommon.getAccountDisplayName(accounts[i]);
			String uuid = accounts[i].getUuid();
			String aliasemail = LibCommon.getAccountDisplayName2(accounts[i], email);
			String allaliasemail = LibCommon.getAccountDisplayName3(accounts[i], email, aliasemail);
			if (LibCommon.isSuNingMailType()) {
				if (LibCommon.isSuningAccount(accounts[i])) {
					if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null")) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", email);
						map.put("uuid", uuid);
						list.add(map);
					}
				}
			} else {
				if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", email);
					map.put("uuid", uuid);
					list.add(map);
				}

				if (aliasemail != null && !aliasemail.equalsIgnoreCase("") && !aliasemail.equalsIgnoreCase("null")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", aliasemail);
					map.put("uuid", uuid);
					list.add(map);
				}

				if (allaliasemail != null && !allaliasemail.equalsIgnoreCase("") && !allaliasemail.equalsIgnoreCase("null")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", allaliasemail);
					map.put("uuid", uuid);
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * With fewer than two choices there is nothing to pick, so both the row and its dashed
	 * separator are hidden.
	 */
	private void refreshDefaultAccount() {
		defaultaccounttxt.setText(defaultAccountName());
		if (defaultAccountInfos.size() < 2) {
			defaultaccountlayout.setVisibility(View.GONE);
			defaultAccountLine.setVisibility(View.GONE);
		} else if (LibCommon.isOAMailType() || LibCommon.isSuNingMailType()) {
			defaultaccountlayout.setVisibility(View.VISIBLE);
		} else {
			defaultaccountlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides the height computed from the children. Example: 3 accounts give 3 × dip2px(56),
	 * which is 168 px at density 1.0.
	 */
	private void refreshAccountListHeight() {
		ViewGroup.LayoutParams params_li = accountlistview.getLayoutParams();
		params_li.height = UICommon.dip2px(context, 56) * accountinfos.size();
		accountlistview.setLayoutParams(params_li);
	}

	/**
	 * 0 selects the text-first label, and any other value selects the contact-first label.
	 */
	private String getWriteHabitText(int writehabit) {
		if (writehabit == 0) {
			return getString(R.string.choose_text_first);
		} else {
			return getString(R.string.choose_contact_first);
		}
	}

	/**
	 * The stored count is boxed to Integer for the equals check against each option. No match, or
	 * no account, returns an empty string.
	 */
	private String getShowEmailNumber() {
		String result = "";
		if (mAccount != null) {
			int count = ThinkMailSDKManager.messageListFooterDisplayCount();
			for (int i = 0; i < displayCounts.length; i++) {
				SpinnerOption so = displayCounts[i];
				if (so.value.equals(count)) {
					result = displayCounts[i].label;
				}
			}
		}
		return result;
	}

	/**
	 * One map per account, in Preferences order. onItemClick relies on that order because it
	 * indexes this list by position.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Preferences pref = Preferences.getPreferences(this);
		pref.loadAccounts();
		Account[] accounts = pref.getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String email = LibCommon.getAccountDisplayName(accounts[i]);
			String aliasemail = LibCommon.getAccountDisplayName2(accounts[i], email);
			String allaliasemail = LibCommon.getAccountDisplayName3(accounts[i], email, aliasemail);
			map.put("title", email);
			map.put("title2", aliasemail);
			map.put("title3", allaliasemail);
			map.put("uuid", accounts[i].getUuid());
			list.add(map);
		}
		return list;
	}

	/**
	 * Handles the action-bar home item by finishing with the reverse slide animation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The worker thread clears the temp area, writes the device report, copies the app data
	 * directory (the parent of the cache directory) and the SD-card data folder into a temp
	 * folder, and zips it. One time string names all the temp paths, so the zip path sent
	 * afterwards matches. MSG_ZIP_START is posted first so the progress shows while this runs.
	 */
	public void copyDataFolderToSdcard() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 发送邮件压缩包时显示
				mHandler.sendEmptyMessage(MSG_ZIP_START);
				File srcDataDolder = getCacheDir().getParentFile();
				File srcSdcardDataFilder = FileUtil.getSdcardDataFolder();
				String time = TimeUtil.getCurrentTime1();
				try {
					FileUtil.clearTempFile();
					savePhoneData(time);
					FileUtil.copyDirectiory(srcDataDolder.getPath(), FileUtil.getTempFeedBackDataFolder(time).getPath());
					FileUtil.copyDirectiory(srcSdcardDataFilder.getPath(), FileUtil.getTempFeedBackSdcardDataFolder(time).getPath());
					XZip.ZipFolder(FileUtil.getTempFeedBackFolder(time).getPath(), FileUtil.getTempFeedBackZipPathName(time));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 压缩完毕，发送邮件
				Message msg = new Message();
				msg.what = MSG_ZIP_FINISH;
				Bundle bundle = new Bundle();
				bundle.putString("path", FileUtil.getTempFeedBackZipPathName(time));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds the feedback mail on a worker thread and posts the result as MSG_FEED_BACK. The
	 * context argument also replaces the activity's context field.
	 */
	@SuppressWarnings("deprecation")
	public void prepareFeedbackToSend(final Context context) {
		this.context = context;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					ConnectivityManager connectionManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

					PackageManager pm = context.getPackageManager();
					PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
					String versionName = pinfo.versionName;

					String feed_back_content = context.getResources().getString(R.string.feed_back_content);
					// The format arguments, in order, are the OS release, model, manufacturer,
					// carrier label, network label and app version name, so the resource string
					// must take six placeholders in that order.
					feed_back_content = String.format(feed_back_content, "Android " + Build.VERSION.RELEASE, Build.MODEL,
							Build.MANUFACTURER, getProvidersName(tm.getSubscriberId()),
							getNetWorkType(networkInfo, tm.getNetworkType()), versionName);

					String feed_back_subject = "[" + LibCommon.getAppName() + " Android]"
							+ context.getResources().getString(R.string.feed_back_subject);
					String debugLog_path = FileManage.getAppSDPath() + "debuglog.txt";
					String debugLog_path2 = FileManage.getAppSDPath() + "debuglog2.txt";
					String crashLog_path = FileManage.getAppSDPath() + "trash_exception.txt";
					File f_debugLog_path = new File(debugLog_path);
					File f_debugLog_path2 = new File(debugLog_path2);
					// Debug logs that do not exist are passed as null so the handler skips them.
					if (!f_debugLog_path.exists()) {
						debugLog_path = null;
					}
					if (!f_debugLog_path2.exists()) {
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
					msg.setData(bundle);
					msg.obj = context;
					if (mHandler == null) {
						mHandler = new Handler();
					}
					mHandler.sendMessage(msg);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Maps an IMSI to a carrier label by fixed prefixes. A null IMSI or an unknown prefix gives an
	 * empty string.
	 */
	public String getProvidersName(String imsi) {
		String ProvidersName = "";
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (imsi.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (imsi.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		}
		return ProvidersName;
	}

	/**
	 * Not connected gives the no-network label. The WIFI type name gives WIFI. MOBILE with a
	 * default proxy host gives WAP, and without one it gives 3G or 2G from isFastMobileNetwork.
	 * Any other type name also falls back to the no-network label. Example: MOBILE, no proxy, LTE
	 * gives "3G".
	 */
	public String getNetWorkType(NetworkInfo networkInfo, int netWorkType) {
		int mNetWorkType = NETWORKTYPE_INVALID;
		String mNetWorkTypeName = null;
		if (networkInfo == null || !networkInfo.isConnected()) {
			mNetWorkType = NETWORKTYPE_INVALID;
		} else {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork(netWorkType)) {
						mNetWorkType = NETWORKTYPE_3G;
					} else {
						mNetWorkType = NETWORKTYPE_2G;
					}
				} else {
					mNetWorkType = NETWORKTYPE_WAP;
				}
			}
		}

		if (mNetWorkType == NETWORKTYPE_INVALID) {
			mNetWorkTypeName = "无网络";
		} else if (mNetWorkType == NETWORKTYPE_WAP) {
			mNetWorkTypeName = "WAP";
		} else if (mNetWorkType == NETWORKTYPE_2G) {
			mNetWorkTypeName = "2G";
		} else if (mNetWorkType == NETWORKTYPE_3G) {
			mNetWorkTypeName = "3G";
		} else if (mNetWorkType == NETWORKTYPE_WIFI) {
			mNetWorkTypeName = "WIFI";
		}
		return mNetWorkTypeName;

	}

	/**
	 * Sorts the TelephonyManager radio types into fast and slow. LTE and the HSPA, UMTS and EVDO
	 * types count as fast. Unknown or unlisted values count as slow, so they are reported as 2G.
	 */
	public boolean isFastMobileNetwork(int netWorkType) {
		boolean fastMobileNetwork = false;
		switch (netWorkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			fastMobileNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			fastMobileNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			fastMobileNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			fastMobileNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			fastMobileNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			fastMobileNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			fastMobileNetwork = true;
			break;
		// Unknown
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			fastMobileNetwork = false;
		}
		return fastMobileNetwork;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * One listener for every clickable row and the hall-side buttons, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hall_left_back_btn:
			Halls.actionHalls(context);
			overridePendingTransition(0, R.anim.out_to_down);
			finish();
			break;
		case R.id.hall_left_mail:
			Accounts.actionAccounts(this);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			finish();
			break;
		case R.id.hall_left_contact:
			// Opens contacts only for the listed server types. For any other type the click does
			// nothing.
			if (LibCommon.is139Server(mCurrentAccount) || LibCommon.isEvledexMail(mCurrentAccount)
					|| LibCommon.isOurHttpServer(mCurrentAccount)) {
				ContactUserActivity.actionShowContactUserActivity(this, mCurrentAccount);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				finish();
			}
			break;
		case R.id.hall_left_calendar:
			// Sets the calendar theme to match the app's purple or default theme, passes
			// credentials for the current account's email, and then starts the calendar. This
			// screen finishes right after, so no result comes back here.
			if (LibCommon.is139Server(mCurrentAccount) || LibCommon.isOurHttpServer(mCurrentAccount)) {
				CalThemeManager mgr = CalThemeManager.getInstance(this);
				mgr.getCalTheme();
				CalThemeManager.CalTheme theme = CalThemeManager.CalTheme.DEFAULT;
				if (Common.THEME_COLOR == R.style.theme_purple) {
					theme = CalThemeManager.CalTheme.PURPLE;
				}
				mgr.setCalTheme(theme);
				Common.setCalendarSDKCredentials(context, mCurrentAccount.getEmail());
				Intent i = new Intent(AccountSettingInfo.this, CalMainActivity.class);
				i.putExtra("isOA", true);
				startActivityForResult(i, 200);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				finish();
			}
			break;
		case R.id.hall_left_setting:
			if (mHallLeftLayout.isShown()) {
				mHallLeftLayout.setVisibility(View.GONE);
				mSettingAllLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.setting_top_back:// 点击左上角返回按钮返回
									// finish方法直接关闭页面
			if (LibCommon.isOAMailType()) {
				finish();
			} else {
				finish();
				overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
			}
			break;
		case R.id.defaultaccountlayout:
			// 默认发信账户
			if (defaultAccountInfos.size() > 1) {
				chooseDialog = UICommon.showSingleChooseDialog(this, context.getString(R.string.defaultaccount),
						getAccountListItems(), new SingleChooseCallback() {

							@Override
							public void executeSingleChoose(String content, int pos) {
								Preferences pref = Preferences.getPreferences(AccountSettingInfo.this);
								// pos indexes defaultAccountInfos, and getAccountListItems builds
								// the dialog rows in that same order.
								String uuid = defaultAccountInfos.get(pos).get("uuid");
								Account mAccount = pref.getAccount(uuid);
								String aliasinfo = mAccount.getAlias();

								// The chosen title decides the account type. Matching the alias
								// gives 0, matching the main email gives 1, and anything else,
								// such as the all-alias text, gives 2. defaultAccountName and
								// getAccountListItems read this type back to find the matching
								// entry.
								if ((aliasinfo != null) && (aliasinfo.equalsIgnoreCase(content))) {
									mAccount.setType(0);
								} else if (content.equalsIgnoreCase(mAccount.getEmail())) {
									mAccount.setType(1);
								} else {
									mAccount.setType(2);
								}
								mAccount.save(pref);
								Preferences.getPreferences(AccountSettingInfo.this).setDefaultAccount(mAccount);
								defaultaccounttxt.setText(content);
								chooseDialog.dismiss();
							}

						});
			}
			break;
		case R.id.add_account_layout:
			// Shows a warning toast instead of the login screen when the account limit is reached.
			if (FolderList.isSupportAddAcount(this))
				LoginActivity.actionNewLoginAccount(this);
			else
				UICommon.showShortToast(TipType.warn, getString(R.string.reachmaxaccounts), 0);

			break;
		case R.id.showemaillayout:
			chooseDialog = UICommon.showSingleChooseDialog(this, context.getString(R.string.showemail), getEmailListItems(),
					new SingleChooseCallback() {
						@Override
						public void executeSingleChoose(String content, int pos) {
							setShowEmailNumber(content);
							chooseDialog.dismiss();
						}
					});
			break;
		case R.id.previewlayout:
			chooseDialog = UICommon.showSingleChooseDialog(this, context.getString(R.string.preview), getPreviewListItems(),
					new SingleChooseCallback() {
						@Override
						public void executeSingleChoose(String content, int pos) {
							setPreviewLines(content);
							UMStatUtil.onEvent(AccountSettingInfo.this, "UM_E_SetPreview", content);
							chooseDialog.dismiss();
						}
					});
			break;
		case R.id.lockpatternlayout:
			Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
			Intent intent;
			// An account whose stored password is the text "none" is sent to password recovery
			// first. Other accounts go to the gesture-lock screen.
			if ("none".equals(account.getPassword())) {
				intent = new Intent(this, RetrivePasswordActivity.class);
				intent.putExtra("accountUuid", account.getUuid());
				intent.putExtra("isFromGesturePage", true);
			} else {
				intent = new Intent(this, PswProtectActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		case R.id.write_habit_layout:
			chooseDialog = UICommon.showSingleChooseDialog(this, context.getString(R.string.write_habit), getWriteHabit(),
					new SingleChooseCallback() {
						@Override
						public void executeSingleChoose(String content, int pos) {
							UMStatUtil.onEvent(AccountSettingInfo.this, "UM_E_SetWriteMailOrder", content);
							setWriteHabit(content);
							chooseDialog.dismiss();
						}
					});
			break;
		// Counts the message cache older than curtime and collects the non-directory files in the
		// current account's attachment folder whose modified time is before curtime. This runs on
		// the main thread after 200 ms. Errors leave the size and list as collected so far.
		case R.id.clearcachelayout:
			mMessageView.setText(context.getString(R.string.calculate_cache_progress));
			progressLay.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int ctSize = 0;
					List<File> delFile = new ArrayList<File>();
					try {
						ctSize = CacheInfoManager.getInstance(AccountSettingInfo.this).getCacheMsgByTime(curtime);
						File attachmentsDir = StorageManager.getInstance(ThinkMailSDKManager.instance.getApplication())
								.getAttachmentDirectory(mCurrentAccount.getUuid(), mCurrentAccount.getLocalStorageProviderId());
						File[] listFiles = attachmentsDir.listFiles();
						if ((listFiles != null) && (listFiles.length > 0)) {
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
					mHandler.sendMessage(msg);
				}
			}, 200);
			break;
		case R.id.checkversionlayout:
			updateCheck();
			break;
		case R.id.checkqrcodelayout:
			Intent it = new Intent();
			it.setClass(this, QrcodeDownloadActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		case R.id.feedbacklayout:
			prepareFeedbackToSend(this);
			break;
		case R.id.phonelayout:
			// 拨打客服电话
			Intent it1 = new Intent();
			it1.setAction(Intent.ACTION_DIAL);
			it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it1.setData(Uri.parse("tel:4000000000"));
			startActivity(it1);
			break;
		case R.id.setting_all_layout:
			if (mHallLeftLayout.isShown()) {
				mHallLeftLayout.setVisibility(View.GONE);
				mSettingAllLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Sizes above 1,048,576 bytes are shown in M and smaller ones in K, truncated (not rounded) to
	 * two decimals. Example: 1,100,000 → 1.049 → 1.04M, and exactly 1,048,576 → 1024.0K. The
	 * single row uses "gone" for checked, unlike the true/false values of the other dialogs.
	 */
	private List<Map<String, Object>> getClearCacheListItems(int ctSize) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		String strCtSize = "";
		if (ctSize > 1024 * 1024) {
			strCtSize = (double) ((long) (ctSize / (1024.0 * 1024.0) * 100)) / 100 + "M";
		} else {
			strCtSize = (double) ((long) (ctSize / 1024.0 * 100)) / 100 + "K";
		}
		map.put("content", String.format(getString(R.string.clear_30ctdays_caches), strCtSize));
		map.put("checked", "gone");
		listItems.add(map);
		return listItems;
	}

	/**
	 * Finds the entry that has the default account's uuid and whose title equals the label the
	 * account's type implies. Type 0 with an alias gives the alias, type 2 gives the all-alias
	 * display name, and otherwise the email is used. With no match the label is empty.
	 */
	private String defaultAccountName() {
		String defaultName = "";
		Account defaultAccount = Preferences.getPreferences(this).getDefaultAccount();
		for (int i = 0; i < defaultAccountInfos.size(); i++) {
			Map<String, String> accountinfo = defaultAccountInfos.get(i);
			String uuid = accountinfo.get("uuid");
			Account mAccount = Preferences.getPreferences(this).getAccount(uuid);
			String title = accountinfo.get("title");
			if (defaultAccount.getUuid().equalsIgnoreCase(uuid)) {
				String defaultemail = mAccount.getEmail();
				String aliasinfo = mAccount.getAlias();
				if ((mAccount.getType() == 0) && (aliasinfo != null)
						&& (!aliasinfo.equalsIgnoreCase("null")) && (!aliasinfo.equalsIgnoreCase(""))) {
					defaultemail = aliasinfo;
				}
				if (2 == mAccount.getType()) {
					defaultemail = LibCommon.getAccountDisplayName3(mAccount, mAccount.getEmail(), aliasinfo);
				}
				if (defaultemail.equalsIgnoreCase(title)) {
					defaultName = defaultemail;
					break;
				}
			}
		}
		return defaultName;
	}

	/**
	 * Uses the same matching as defaultAccountName to tick one row. Type 2 also requires non-empty
	 * all-alias text, so only the default account's rows can be marked true.
	 */
	private List<Map<String, Object>> getAccountListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Account defaultAccount = Preferences.getPreferences(this).getDefaultAccount();
		for (int i = 0; i < defaultAccountInfos.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, String> accountinfo = defaultAccountInfos.get(i);
			String uuid = accountinfo.get("uuid");
			Account mAccount = Preferences.getPreferences(this).getAccount(uuid);
			String title = accountinfo.get("title");
			map.put("content", accountinfo.get("title"));
			if (defaultAccount.getUuid().equalsIgnoreCase(uuid)) {
				String defaultemail = mAccount.getEmail();
				String aliasinfo = mAccount.getAlias();
				if ((mAccount.getType() == 0) && (aliasinfo != null)
						&& (!aliasinfo.equalsIgnoreCase("null")) && (!aliasinfo.equalsIgnoreCase(""))) {
					defaultemail = aliasinfo;
				}
				if ((mAccount.getType() == 2) && !mAccount.getAllAliasInfos().equalsIgnoreCase("")
						&& !mAccount.getAllAliasInfos().equalsIgnoreCase("null")) {
					defaultemail = LibCommon.getAccountDisplayName3(mAccount, mAccount.getEmail(), aliasinfo);
				}
				if (defaultemail.equalsIgnoreCase(title)) {
					map.put("checked", "true");
				} else {
					map.put("checked", "false");
				}
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Matches the chosen label back to its option, stores the numeric value through the SDK
	 * manager and saves the first account. Nothing happens when there are no accounts.
	 */
	protected void setShowEmailNumber(String content) {
		if (mAccount != null) {
			for (int i = 0; i < displayCounts.length; i++) {
				SpinnerOption so = displayCounts[i];
				if (so.label.equals(content)) {
					showemailtxt.setText(content);
					ThinkMailSDKManager.setmessageListFooterDisplayCount((Integer) so.value);
					mAccount.save(Preferences.getPreferences(this));
				}
			}
		}
	}

	/**
	 * Returns an empty list when there are no accounts. Otherwise it ticks the option whose value
	 * equals the stored count.
	 */
	private List<Map<String, Object>> getEmailListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		if (mAccount != null) {
			int count = ThinkMailSDKManager.messageListFooterDisplayCount();

			for (int i = 0; i < displayCounts.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				SpinnerOption so = displayCounts[i];
				map.put("content", so.label);
				if (so.value.equals(count)) {
					map.put("checked", "true");
				} else {
					map.put("checked", "false");
				}
				listItems.add(map);
			}
		}
		return listItems;

	}

	/**
	 * Rows come from the preview-lines resource array plus the lines suffix. The current row is
	 * found by comparing text with the stored count.
	 */
	private List<Map<String, Object>> getPreviewListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		String[] linesArray = getResources().getStringArray(R.array.settings_preview_lines_values);
		int curlines = ThinkMailSDKManager.messageListPreviewLines();
		for (int i = 0; i < linesArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", linesArray[i] + context.getString(R.string.lines));
			if (linesArray[i].equalsIgnoreCase(curlines + "")) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Reverses getPreviewListItems by rebuilding each label. The matching array entry is parsed as
	 * the new line count.
	 */
	protected void setPreviewLines(String content) {
		String[] linesArray = getResources().getStringArray(R.array.settings_preview_lines_values);
		for (int i = 0; i < linesArray.length; i++) {
			String strLines = linesArray[i] + context.getString(R.string.lines);
			if (strLines.equals(content)) {
				previewtxt.setText(content);
				ThinkMailSDKManager.setMessageListPreviewLines(Integer.parseInt(linesArray[i]));
			}
		}
	}

	/**
	 * Always two rows: text-first (stored as 0) and contact-first (stored as 1).
	 */
	private List<Map<String, Object>> getWriteHabit() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(1);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", getString(R.string.choose_text_first));
		if (0 == ThinkMailSDKManager.getWriteHabit()) {
			map.put("checked", "true");
		} else {
			map.put("checked", "false");
		}
		listItems.add(map);
		map = new HashMap<String, Object>(1);
		map.put("content", getString(R.string.choose_contact_first));
		if (1 == ThinkMailSDKManager.getWriteHabit()) {
			map.put("checked", "true");
		} else {
			map.put("checked", "false");
		}
		listItems.add(map);

		return listItems;
	}

	/**
	 * Any label other than text-first stores 1, so an unexpected string still selects
	 * contact-first.
	 */
	protected void setWriteHabit(String content) {
		writeHabitTxt.setText(content);
		if (getString(R.string.choose_text_first).equalsIgnoreCase(content)) {
			ThinkMailSDKManager.setWriteHabit(0);
		} else {
			ThinkMailSDKManager.setWriteHabit(1);
		}
	}

	/**
	 * Plays a slide-out animation after the normal back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_to_right);
	}

	/**
	 * position indexes accountinfos, whose order matches the adapter's rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.accountlistview:
			Map<String, Object> accountinfo = accountinfos.get(position);
			AccountDetailInfo.actionAccountDetailInfo(this, (String) accountinfo.get("title"),
					(String) accountinfo.get("uuid"));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		}
	}

	/**
	 * The request code is not checked. Result 100 rebuilds both lists and broadcasts an
	 * accounts-changed action. Result 101 broadcasts an accounts-cleared action, clears the lock
	 * pattern and closes this screen. Other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (100 == resultCode) {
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
		} else if (101 == resultCode) {
			Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
			Intent intent = new Intent();
			intent.setAction(LibCommon.ACCOUNTS_CLEAR_ACTION);
			context.sendOrderedBroadcast(intent, null);
			LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).clearLock();
			finish();
			overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
		}
	}

	/**
	 * Undoes the two registrations made in onCreate. A failing unregister is only logged, so
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		mUpdateManager.removeUpgradeCheckListener(this);
		try {
			// 解注册
			AppInstall.getInstance(ThinkMailSDKManager.instance.getApplication()).unregisterReceiver();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		super.onDestroy();
	}

	/**
	 * Collects the device report sections separated by blank lines. It includes a blocking HTTP
	 * request, so it must stay on a worker thread, as in copyDataFolderToSdcard. The file is
	 * written only while external storage is mounted.
	 */
	public void savePhoneData(String time) {
		StringBuffer sb = new StringBuffer();
		// SD 卡信息
		sb.append(getSDCardInfo() + "\n\n");
		// 本机内网IP地址---method-1
		sb.append(getLocalIpAddress() + "\n\n");
		// 本机内网IP地址---method-2
		sb.append(getLocalIpAddress2() + "\n\n");
		// 本机外网IP地址
		sb.append(GetNetIp("http://www.cmyip.com/") + "\n\n");
		// 本机网络适配器的MAC地址
		sb.append(getMacAddress() + "\n\n");
		// 屏幕分辨率
		sb.append(getWeithAndHeight() + "\n\n");
		// 内存使用情况
		sb.append(getSystemMemory() + "\n\n");
		// 手机CPU信息
		sb.append(getCpuInfo() + "\n\n");

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileUtil.saveStringToFile(sb.toString(), FileUtil.getTempFeedBackPhonePathName(time));
		}
	}

	/**
	 * 查阅SD卡相关数据信息
	 * 
	 * @return
	 */
	public String getSDCardInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("Sdcard信息---");
		// 判断SDCard(系统安装的SDcard)是否可用
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取SDCard的根目录
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			// 获取SDCard上每个block的大小
			long blocSize = statfs.getBlockSize();
			sb.append("  blocSize:" + blocSize);
			// 获取SDCard上一共有多少个block
			long totalBlocks = statfs.getBlockCount();
			sb.append("  totalBlocks:" + totalBlocks);
			// 可用的block数
			long availaBlock = statfs.getAvailableBlocks();
			sb.append("  availaBlock:" + availaBlock);
			// 计算SDCard上剩余的存储空间；
			long availableSize = blocSize * availaBlock;
			sb.append("  availableSize:" + availableSize);
			// 计算SDCard上总的存储空间
			long allSize = blocSize * totalBlocks;
			sb.append("  allSize:" + allSize);
		}
		return sb.toString();
	}

	/**
	 * 本机内网IP地址---method-1
	 * 
	 * @return
	 */
	public String getLocalIpAddress() {
		StringBuffer sb = new StringBuffer();
		sb.append("local IP (method-1)---");
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						sb.append(inetAddress.getHostAddress().toString());
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 本机内网IP地址---method-2
	 * 
	 * @return
	 */
	public String getLocalIpAddress2() {
		StringBuffer sb = new StringBuffer();
		sb.append("local IP (method-2)---");

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			return intToIp(0);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		sb.append(ip);
		return ip;

	}

	/**
	 * Reads the int low byte first. Example: 0x0100A8C0 gives 192.168.0.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * 本机外网IP地址---外网的IP,可以通过访问http://www.cmyip.com/
	 */
	public String GetNetIp(final String ipaddr) {
		StringBuffer sb = new StringBuffer();
		sb.append("查看本机外网IP(通过访问http://www.cmyip.com/)---");
		try {
			URL infoUrl = new URL(ipaddr);
			URLConnection connection = infoUrl.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					strber.append(line + "\n");
				}
				inStream.close();
				sb.append(strber.toString());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 本机网络适配器的MAC地址
	 * 
	 * @return
	 */
	private String getMacAddress() {
		StringBuffer sb = new StringBuffer();
		sb.append("手机MAC地址---");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String result = wifiInfo.getMacAddress();
		sb.append(result);

		return sb.toString();
	}

	/**
	 * 手机屏幕高度宽度(像素)，手机屏幕的密度（120/160/240），手机屏幕密度(0.75 / 1.0 /
	 * 1.5)
	 */

	private String getWeithAndHeight() {
		StringBuffer sb = new StringBuffer();
		sb.append("手机屏幕高度---");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;

		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = mWindowManager.getDefaultDisplay().getWidth();
		int height = mWindowManager.getDefaultDisplay().getHeight();

		sb.append("(像素)宽:" + width + "\n" + "(像素)高:" + height + "\n" + "屏幕密度（0.75 / 1.0 / 1.5）:" + density
				+ "\n" + "屏幕密度DPI（120 / 160 / 240）:" + densityDpi + "\n");
		return sb.toString();
	}

	/**
	 * 地理位置信息
	 */
	public void getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		LocationListener myGPSListener = new LocationListener() {

			public void onLocationChanged(Location location) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String provider = locationManager.getBestProvider(criteria, true);

		// 参数1：LocationProvider 参数2：时间周期(毫秒) 参数3：距离更新值 参数4：LocationListener
		locationManager.requestLocationUpdates(provider, 5 * 1000, 0.0f, myGPSListener);

		locationManager.removeUpdates(myGPSListener);
	}

	/**
	 * 网络是否连接---是否连接网络
	 */
	public String getNetConnectionText() {
		StringBuffer sb = new StringBuffer();
		sb.append("网络是否连接---");
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			sb.append("未连接");
		} else {
			sb.append("已连接");
		}
		return sb.toString();
	}

	/**
	 * 信号强度
	 */
	public void getPhoneState() {
		StringBuffer sb = new StringBuffer();
		sb.append("信号强度---");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener MyPhoneListener = new PhoneStateListener() {

			public void onCellLocationChanged(CellLocation location) {

				if (location instanceof GsmCellLocation) {
					GsmCellLocation loc = (GsmCellLocation) location;
					int cid = loc.getCid();
				} else if (location instanceof CdmaCellLocation) {
					CdmaCellLocation loc = (CdmaCellLocation) location;
					int cid = loc.getBaseStationId();
				}
			}

			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);
			}

			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				int asu = signalStrength.getGsmSignalStrength();
				int dbm = -113 + 2 * asu;
				super.onSignalStrengthsChanged(signalStrength);
			}

		};
		telephonyManager.listen(MyPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * 内存情况
	 */

	private String getSystemMemory() {
		StringBuffer sb = new StringBuffer();
		sb.append("内存情况 ---");
		String availMemory = getAvailMemory();
		String totalMemory = getTotalMemory();
		sb.append("可用内存=" + availMemory + "\n" + "总内存=" + totalMemory);
		return sb.toString();
	}

	/**
	 * 可用内存
	 * 
	 * @return
	 */

	private String getAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(getBaseContext(), mi.availMem);
	}

	/**
	 * 总内存
	 * 
	 * @return
	 */

	private String getTotalMemory() {
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
			String[] parts = line.split("\\s+");
			for (String num : parts) {
				Log.i(line, num + "\t");
			}
			initial_memory = Integer.valueOf(parts[1]).intValue() * 1024;
			reader.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(getBaseContext(), initial_memory);

	}

	/**
	 * 手机CPU信息
	 */
	private String getCpuInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("手机CPU信息---");
		String path = "/proc/cpuinfo";
		String[] cpuInfo = { "", "" };
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		try {
			fr = new FileReader(path);
			localBufferedReader = new BufferedReader(fr, 8192);
			String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
			}
			arrayOfString = localBufferedReader.readLine().split("\\s+");
			cpuInfo[1] += arrayOfString[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}
		sb.append("1-cpu型号:" + cpuInfo[0] + "2-cpu频率:" + cpuInfo[1]);
		return sb.toString();
	}

	/**
	 * Hides the progress and shows the update dialog. With upgradeLevel 2, cancelling releases the
	 * singleton cache, flags statistics for upload and moves the task to the background. Other
	 * levels postpone the update. Confirming starts the download with the given URL and size.
	 */
	@Override
	public void showNewVerionDialog(String newVersionName, String newVersionDesc, final String newVersionUrl,
			final int upgradeLevel, final long fileSize) {
		progressLay.setVisibility(View.GONE);
		mUpdateManager.showUpdateDialog(this, newVersionName, newVersionDesc, new View.OnClickListener() {
			public void onClick(View v) {
				if (upgradeLevel == 2) {// 强制升级时点击取消则将应用退到后台
					SingletonFactory.releaseCache();
					DataStatisticsManager.setDataStatisticsToServerFlag(AccountSettingInfo.this, true);
					moveTaskToBack(true);
				} else {
					mUpdateManager.updateLater();
				}
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				mUpdateManager.updateNow(AccountSettingInfo.this, newVersionUrl, fileSize);
			}
		}, upgradeLevel);
	}

	/**
	 * Called by the update manager when the new-version state changes. The badge is then re-read
	 * from the manager.
	 */
	@Override
	public void changeVersionState(boolean hasNewVersionState) {
		updateVersionIcon(hasNewVersionState);
	}

	/**
	 * Each check-result callback hides progressLay first, since updateCheck showed it.
	 */
	@Override
	public void showUnFindNewVersionToast() {
		progressLay.setVisibility(View.GONE);
		mUpdateManager.showUnFindNewVersionToast();
	}

	@Override
	public void showCheckFailToast(String error) {
		progressLay.setVisibility(View.GONE);
		mUpdateManager.showCheckFailToast(error);
	}

}
