/*
 * Sets up process-wide services when the application starts: the mail SDK manager and its
 * scheduled services, the contact cache, the UMC SDK, skin settings from shared preferences, the
 * image loader, the calendar SDK, record logging and crash reporting. A static context, set first
 * in onCreate, lets other code and the calendar callbacks reach the application. The calendar SDK
 * gets a session-error callback that logs the current account in again, through the UMC control or
 * a plain login request. On the UMC path, the callback passes the new credentials back to the SDK.
 * A receiver, registered after the SDK is loaded, pushes the enterprise session credentials
 * carried by a calendar status broadcast into the same SDK.
 */
package com.evledex.thinkmail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.library.util.StringUtil;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.CalendarCallbackRelogin;
import com.evledex.thinkmail.lib.httpmail.control.UMCAndMiddleWaveBaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactMemoryCache;
import com.evledex.thinkmail.lib.util.RecordLogUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import mail139.umcsdk.UMCSDK;

public class ThinkMailApp extends MultiDexApplication {
    /**
     * Set at the start of onCreate and never cleared, so it is null only before onCreate runs.
     */
    private static Context sContext;
    /**
     * Stays null until loadCalendarSDK assigns it.
     */
    private CalendarSDK.SessionErrorCallback mCalendarSDKSessionErrorCallback = null;
    /**
     * Registered in registerCalendarListener for the calendar status action only, and unregistered
     * in onTerminate.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The action is compared ignoring case; a null action or any other action is
                // ignored.
                if (action != null && action.equalsIgnoreCase(LibCommon.CALENDAR_STATUS_CHANGED)) {
                    // For an ordered broadcast, this stops receivers of lower priority from
                    // getting it.
                    abortBroadcast();
                    String mEmail = intent.getStringExtra("email");
                    if (!TextUtils.isEmpty(mEmail)) {
                        // A temporary Account that holds only the email, built just to ask whether
                        // that address has a calendar account.
                        Account account = new Account(context);
                        account.setEmail(mEmail);
                        if (LibCommon.isHaveCalendarAccount(account)) {
                            CalendarSDK sdk = CalendarSDK.getInstance(context);
                            // The email is read from the intent again, so it equals mEmail; the
                            // base URL comes from LibCommon, not from the intent.
                            sdk.setEnterpriseSessionCredentials(intent.getStringExtra("email"), intent.getStringExtra("mobilenumber"),
                                    intent.getStringExtra("rmkey"), intent.getStringExtra("sid"), LibCommon.getCalendarBaseUrl());
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so every later step and callback that reads sContext
        // finds it non-null.
        sContext = this;

        // Called first, ahead of setServicesEnabled and setSkinColor on the same manager.
        ThinkMailSDKManager.initialize(this);
        // a reboot or a stop of the app drops the mail check's alarm: the start plans it again
        try {
            ThinkMailSDKManager.setServicesEnabled(this);
        } catch (Exception e) {
            // a start in the background may not start a service; the next login or setup plans it
            e.printStackTrace();
        }
        // The result is discarded; the call only obtains the contact cache singleton at startup.
        LocalContactMemoryCache.getInstance();

        UMCSDK umcsdk = UMCSDK.getInstance();
        // Initialised with the application once per process start.
        umcsdk.init(this);

        //皮肤的存储
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Head icon and theme settings live in the private "data" preferences file; on first run
        // the head icon is shown and the default skin name and the blue theme style apply.
        com.evledex.thinkmail.ui.setting.skin.Common.IS_HEAD = sharedata.getBoolean("headicon", true);
        String skin = sharedata.getString("skin", "蓝");
        // skinvalue is a style resource id, so setSkinColor gets the name while THEME_COLOR gets
        // the style.
        int skinvalue = sharedata.getInt("skinvalue", R.style.theme_blue);
        ThinkMailSDKManager.setSkinColor(skin);
        com.evledex.thinkmail.ui.setting.skin.Common.THEME_COLOR = skinvalue;
        initImageLoader();

        // The SDK is loaded before the receiver is registered, so a status broadcast arriving
        // right after registration finds CalendarSDK already set up with its callback.
        loadCalendarSDK();
        registerCalendarListener();

        try {
            // A failure here is only printed, so logging setup cannot stop startup.
            RecordLogUtil.getInstance().init(sContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 异常捕获上传
        initBuglyCrashReport();

        LogUtil.i("ThinkMailApp", "application is created ");
    }

    /**
     * 初始化
     */
    private void initBuglyCrashReport() {
        // Crash reports upload only from the main process: the /proc name must equal the package
        // name, or be unreadable (null). A process named with the package name plus a colon suffix
        // gets false.
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, BUGLY_APP_ID, false, strategy);
    }

    private void registerCalendarListener() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LibCommon.CALENDAR_STATUS_CHANGED);
            // On API 33 and above the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);// 注册广播接收器
            } else {
                registerReceiver(broadcastReceiver, intentFilter);// 注册广播接收器
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContextInstance() {
        return sContext;
    }

    @SuppressLint("NewApi")
    private void setStrictMode() {
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Three loader threads one step below normal priority, and a memory cache of 1024 * 1024 *
        // 2 = 2,097,152 bytes that evicts the least frequently used images.
        int threadCount = 3;
        int threadPriority = Thread.NORM_PRIORITY - 1;
        int memoryCacheSize = 1024 * 1024 * 2;

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.threadPoolSize(threadCount);
        config.threadPriority(threadPriority);

        config.memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize));

        config.discCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO serves the most recently queued image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // The disk cache keeps at most 100 files in the directory FileUtil.getCacheFile returns,
        // each named by the MD5 generator set above.
        config.discCache(new FileCountLimitedDiscCache(FileUtil.getCacheFile(), 100));
        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
    }

    private void loadCalendarSDK() {
        CalendarSDK sdk = CalendarSDK.getInstance(this);
        // Runs when the SDK reports an invalid session, and logs in again whichever account is
        // current at that moment, not the one at startup.
        mCalendarSDKSessionErrorCallback = new CalendarSDK.SessionErrorCallback() {
            @Override
            public void onSessionInvalid() {
                LogUtil.d("onSessionInvalid");
                Preferences preferences = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
                // If there is no current account, getEmail throws inside the try and no relogin
                // happens.
                final Account account = preferences.getCurrentAccount();
                try {
                    // Addresses ending in the checked domain suffix take the UMC path; all others
                    // send a login request.
                    if (account.getEmail().endsWith("@139.com")) {
                        // 走UMC
                        final UMCAndMiddleWaveBaseRequestControl control = new UMCAndMiddleWaveBaseRequestControl(sContext, account);
                        CalendarCallbackRelogin callback = new CalendarCallbackRelogin() {
                            @Override
                            public void reloginSidSussfullSetCalendar(String sessionId, String rmKey, String partID, String userTelNumber) {
                                CalendarSDK sdk = CalendarSDK.getInstance(sContext);
                                // The SDK gets the processed mobile number, not the raw one passed
                                // to the callback.
                                sdk.setSessionCredentials(StringUtil.getProcessedMobile(userTelNumber), rmKey, sessionId, partID);
                            }
                        };
                        // 设置callback
                        control.setCalendarCallbackRelogin(callback);
                        // The callback is set before this call, so it is in place while the
                        // relogin runs.
                        control.umcJudgeReLoginPattern();
                    } else {
                        // 非139邮箱走中间件
                        LoginRequestListener listenerTemp = new LoginRequestListener() {
                            // Limits the verify-code retry to one per listener, so a repeated
                            // FA_SP_NEED_VERIFY_CODE response does not loop.
                            private boolean retried = false;

                            @Override
                            public void onLoginResponse(HashMap<String, String> rs) {
                                // 需要验证码
                                if (!retried && rs.containsKey("error_code")) {
                                    if ("FA_SP_NEED_VERIFY_CODE".equals(rs.get("error_code"))) {
                                        retried = true;
                                        // The retry reuses this listener and passes "2" where the
                                        // first attempt passed "0"; since retried is now true, the
                                        // response to the retry is never retried.
                                        LoginRequest request = new LoginRequest(sContext, account, this, "2");
                                        request.setTag("login request");
                                        VolleyConnectManager.addRequest(request, "login request");
                                    }
                                }
                            }

                            @Override
                            public void onLoginErrorResponse(VolleyError volleyError) {
                            }

                            @Override
                            public void onLoginSpNeedVerifyCode() {
                            }
                        };
                        // The first attempt passes "0"; both attempts carry the same tag string.
                        LoginRequest request = new LoginRequest(sContext, account, listenerTemp, "0");
                        request.setTag("login request");
                        VolleyConnectManager.addRequest(request, "login request");
                    }
                } catch (Exception e) {

                }
            }
        };
        // Hands the callback to the SDK; until this line the callback is not registered.
        sdk.initCalendarThinkMail(mCalendarSDKSessionErrorCallback);
        sdk.setNotifyIconName("icon");
    }

    /**
     * Binds the uid of each stored account once per install. The "modify" flag in uid_modify is
     * set after the loop, so later calls do nothing; with zero accounts the flag is still set.
     */
    public void reBind() {
        SharedPreferences share = getSharedPreferences("uid_modify", Context.MODE_PRIVATE);
        boolean modify = share.getBoolean("modify", false);
        if (!modify) {
            Preferences preferences = Preferences.getPreferences(this);
            // Accounts are reloaded from storage before they are read.
            preferences.loadAccounts();
            Account[] accounts = preferences.getAccounts();
            if (accounts.length > 0) {
                for (Account account : accounts) {
                    LibCommon.bindUid(account);
                }
            }
            SharedPreferences.Editor editor = share.edit();
            editor.putBoolean("modify", true);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // Undoes the registration made in registerCalendarListener, then releases the
            // record-log data.
            unregisterReceiver(broadcastReceiver);//解注册广播接收器
            RecordLogUtil.getInstance().releaseDatas();
        } catch (Exception e) {

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time startup code runs.
        MultiDex.install(this);
    }

    /**
     * 此处bugly组件需要，勿动
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes and has no newline. readLine
            // therefore returns the whole content, and trim strips the trailing NULs because they
            // rank below space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // Null comes back from an empty file; on any error, null is returned after the finally
            // block closes the reader.
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Passed as the app id to CrashReport.initCrashReport.
     */
    private final static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

}
