/*
 * Holds one process-wide SDK object that sets up the calendar stack and tracks the signed-in
 * calendar account. Each init variant records the auth type in Constants and then calls init().
 * init() builds the version string, the local controller, the upgrade data and the request proxy.
 * The proxy must exist before any login or credential call, because those send their requests
 * through getCalendarProxy(). The credential methods load the stored CalAccount, fill it from a
 * server reply or from session values, save it, request main data, insert a default label and
 * broadcast the alarm action; most other methods forward to CalendarController.
 */
package cn.evledex.calendar.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.LoginEntityV2;
import cn.evledex.calendar.net.entity.UserLoginAuthEntity;
import cn.evledex.calendar.net.entity.UserMainDataEntity;
import cn.evledex.calendar.net.model.request.MeettingRequest;
import cn.evledex.calendar.net.model.response.UserLoginAuthResponse;
import cn.evledex.calendar.net.model.response.UserMainDataResponse;
import cn.evledex.calendar.parsers.LoginParserV2;
import cn.evledex.calendar.parsers.UserLoginAuthParser;
import cn.evledex.calendar.parsers.UserMainDataParser;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.upgrade.UpgradeFactory;
import cn.evledex.calendar.util.AccountPreferences;
import cn.evledex.calendar.util.HandlerUtil;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.library.app.BaseApplication;
import cn.evledex.library.base.MessageManager;
import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.data.ConstantSet;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程SDK功能主类
 *
 */
public class CalendarSDK {

    private static final String TAG = "Calendar";

    /**
     * Intent action broadcast by onSessionErrorCallback; it is public and non-final, so other code
     * can listen for it or reassign it.
     */
    public static String ACTION_SESSION_ERROR = "cn.evledex.calendar.action.SESSION_ERROR";
    /**
     * Created lazily by getInstance; the instance keeps the context passed on the first call only.
     */
    private static CalendarSDK mInstance = null;

    /** 当前SDK版本号 **/
    private String mVersion = null;

    /**
     * Account used by every query and request; userLoginAuth and setCredentials replace it with
     * the stored copy, while the session credential methods change it in place.
     */
    private CalAccount mCalAccount;

    /**
     * Created only by loadCalendarProxy during init, so it stays null until an init method runs
     * with a non-null context.
     */
    private CalendarProxy mCalendarProxy;

    /** 日程本地数据库接口 **/
    private CalendarController mCalendarController;

    /** 日程字体 **/
    private String mFontUrl = null;

    /** 提醒图标 **/
    private String mNotifyIconName = "";

    /** SDK加载的安卓上面的上下文 **/
    private Context mContext = null;

    /** 会话失效通知回调 **/
    private SessionErrorCallback mSessionErrorCallback;


    /**
     * Starts with an empty CalAccount, so getCalAccount never returns null before any login.
     */
    private CalendarSDK(Context context) {
        mContext = context;
        mCalAccount = new CalAccount();
    }

    /**
     * Double-checked creation under the class lock; later calls ignore their context argument and
     * return the first instance.
     */
    public static CalendarSDK getInstance(Context context) {
        if(mInstance == null) {
            synchronized(CalendarSDK.class) {
                if(mInstance == null) {
                    mInstance = new CalendarSDK(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化日程SDK方法
     */
    public void initCalendarYYJ(SessionErrorCallback callback) {
        // The auth type lives in static Constants, so it is global to the process and the last
        // init call wins.
        Constants.AUTH_TYPE = Constants.AuthType.YYJ;
        mSessionErrorCallback = callback;
        init();
    }

    /**
     * Leaves in place any session error callback set by an earlier init.
     */
    public void initCalendarPE() {
        Constants.AUTH_TYPE = Constants.AuthType.PE;
        init();
    }

    public void initCalendarCY() {
        Constants.AUTH_TYPE = Constants.AuthType.CY;
        init();
    }

    public void initCalendarThinkMail(SessionErrorCallback callback) {
        Constants.AUTH_TYPE = Constants.AuthType.THINKMAIL;
        mSessionErrorCallback = callback;
        init();
    }

    /**
     * 用户登录认证
     * @param phoneNum 用户账号
     * @param pwd      认证token
     * @param listener  认证结果监听
     */
    public void userLoginAuth(final String phoneNum, final String pwd, final UserLoginAuthListener listener) {
        // An empty account or token returns at once and never calls the listener.
        if (StringUtil.isNullOrEmpty(phoneNum) || StringUtil.isNullOrEmpty(pwd)) {return;}

        // Reloads the saved account for this user so stored fields survive; the account name and
        // token are then overwritten with the given values.
        mCalAccount = AccountPreferences.getInstance(mContext).getCalAccount(phoneNum);//反序列化日程账号
        mCalAccount.setAccount(phoneNum)
            .setToken(pwd);

        // Tells listeners the active user changed before the auth request is even sent.
        MessageManager.getInstance(mContext).sendNotifyMessage(HandlerUtil.obtainMessage(Constants.MSG_USER_CHANGED, null));
        IReceiverListener receiverListener = new IReceiverListener() {
            @Override
            public void onReceive(AEntity body) {
                // The reply's mType holds the parsed UserLoginAuthResponse; null means there was
                // no usable response.
                BaseEntity entity = (BaseEntity) body;
                if (entity.mType != null) {
                    UserLoginAuthResponse rsp = (UserLoginAuthResponse)entity.mType;
                    // Only result "000" counts as success; any other code goes to onAuthError with
                    // the account echoed back by the server.
                    if ("000".equals(rsp.result)) {//登录认证成功

                        // On success the returned rmkey and realSid become the session;
                        // setSessionCredentials throws if either is empty, and then onAuthSuccess
                        // is never reached.
                        setSessionCredentials(rsp.account, rsp.rmkey, rsp.realSid, rsp.partId);

                        if (listener != null) {
                            listener.onAuthSuccess(rsp);
                        }

                    } else {//登录认证失败
                        if (listener != null) {
                            listener.onAuthError(rsp.result, rsp.account);
                        }
					}
				} else if (listener != null) {//无响应数据，登录认证失败
                    // With no parsed body the result passed is null and the name is the one the
                    // caller supplied.
                    listener.onAuthError(null, phoneNum);
				}
            }
        };

        Parser parser = new UserLoginAuthParser();

        UserLoginAuthEntity requestData = new UserLoginAuthEntity(mContext, parser, receiverListener, phoneNum, pwd);

        CalendarProxy calProxy = getCalendarProxy();
        // Needs the proxy made by an init method; without init this reference is null.
        calProxy.sendRequest(requestData);
    }

    /**
     * 设置彩云账号UnifyAuth会话下的凭证，供数据访问使用。如果会话失效，则set方法重入后将重新生成会话。
     * @param context   调用所在Context
     * @param username  用户邮箱地址
     * @param token     用户和日历服务器间的鉴权token
     */
    public void setCredentials(Context context, String username, String token) {

        // Same as the four-argument form, with no login listener.
        setCredentials(context, username, token, null);
    }

    /**
     * 设置彩云账号UnifyAuth会话下的凭证，供数据访问使用。如果会话失效，则set方法重入后将重新生成会话。
     * @param context   调用所在Context
     * @param username  用户邮箱地址
     * @param token     用户和日历服务器间的鉴权token
     * @param caiYunLgListener  彩云登入监听接口
     */
    public void setCredentials(Context context, final String username, final String token, final ICaiYunLoginListener caiYunLgListener) {
        //参数为空判断
        if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(token)) {return;}

        // As in userLoginAuth, the stored account is reloaded and given the new name and token
        // before the request goes out.
        mCalAccount = AccountPreferences.getInstance(mContext).getCalAccount(username);//反序列化日程账号
        mCalAccount.setAccount(username)
            .setToken(token);

        MessageManager.getInstance(mContext).sendNotifyMessage(HandlerUtil.obtainMessage(Constants.MSG_USER_CHANGED, null));
        IReceiverListener receiverListener = new IReceiverListener() {
            @Override
            public void onReceive(AEntity body) {
                LoginEntityV2 entity = (LoginEntityV2) body;
                boolean isLoginSuccess = false;

                // Success needs both a parsed account and code "S_OK"; if either is missing, the
                // failure branch reports the entity's code and error message.
                if (entity.mType != null && "S_OK".equals(entity.code)) {
                    isLoginSuccess = true;
                }

                if (isLoginSuccess == true) {
                    EvtLog.d(TAG, "login success.");

                    CalAccount account = (CalAccount)entity.mType;
                    // Copies only the server-issued fields onto the current account, keeping the
                    // token and the stored values loaded earlier.
                    mCalAccount.setSid(account.getSid())
                        .setPhoneNumber(account.getPhoneNumber())
                        .setEmail(account.getEmail())
                        .setCalendarUrl(account.getCalendarUrl())
                        .setUserAddrUrl(account.getUserAddrUrl())
                        .setImportMcloudUrl(account.getImportMcloudUrl());

                    // Saved before main data is requested, so the later filter update writes onto
                    // an already stored record.
                    AccountPreferences.getInstance(mContext).putCalAccount(username, mCalAccount);

                    loadUserMainData(mContext, mCalAccount);//加载用户主数据

                    if (caiYunLgListener != null) {
                        caiYunLgListener.onLoginSuccess(username);
                    }
                } else {//登录认证失败或未认证
                    EvtLog.d(TAG, "login failed caused by response is empty.");
                    if (caiYunLgListener != null) {
                        caiYunLgListener.onLoginFail(entity.code, entity.errorMsg);
                    }
                }
            }
        };

        Parser parser = new LoginParserV2();
        LoginEntityV2 requestData = new LoginEntityV2(mContext, parser, receiverListener, username, token);

        CalendarProxy calProxy = getCalendarProxy();

        // The request is asynchronous; the label insert and the alarm broadcast below run without
        // waiting for the login result.
        calProxy.sendRequest(requestData);

        try {
            // Uses the caller's context here, while the session variants use the SDK context. A
            // failure is only logged, so a database error never stops the credential setup.
            insertDefaultLabel(context, username);
        } catch (Exception e) {
            EvtLog.e(TAG, e);
        }

        // Sent on every credential call, whatever the login outcome turns out to be.
        mContext.sendBroadcast(new Intent(Constants.ACTION_ALARM));
    }


    /**
     * 设置UnifyAuth会话下的凭证，供数据访问使用。如果会话失效，则set方法重入后将重新生成会话。
     * @param username  会话用户名
     * @param rmkey     用户和日历服务器间的鉴权token
     * @param sid       用户和日历服务器间的鉴权token
     * @param partId   合作伙伴ID标识 说明用户是从哪个入口登陆的，该字段不能为空
     */
    public void setSessionCredentials(String username, String rmkey, String sid, String partId) {

        // A missing rmkey or sid throws, unlike the login methods, which ignore empty input
        // silently.
        if (StringUtil.isNullOrEmpty(rmkey) || StringUtil.isNullOrEmpty(sid)) {
            throw new RuntimeException("bad session credentials.");
        }

        //根据合作伙伴的Id来选择请求的url
        String svrInfoURL = "";
        // The partner id picks the server host and path. Any id other than "12", "1" or "21"
        // leaves the calendar URL empty. Id "21" also uses a different path prefix,
        // /mw2/calendar/s.
        if ("12".equals(partId)) {
            svrInfoURL = "http://" + LibCommon.getServerHost("calendar1.example") + "/calendar/s";
        }
        else if ("1".equals(partId)) {
            svrInfoURL = "http://" + LibCommon.getServerHost("calendar0.example") + "/calendar/s";
        }
        else if ("21".equals(partId)) {
            svrInfoURL = "http://" + LibCommon.getServerHost("calendar-test.example") + "/mw2/calendar/s";
        }

        // Builds the account in place. The username serves as the account name, as the phone
        // number and, with a fixed domain suffix appended, as the email; the two address URLs are
        // fixed constants.
        mCalAccount.setAccount(username)
            .setRmkey(rmkey)
            .setSid(sid)
            .setPhoneNumber(username)
            .setEmail(username + "@139.com")
            .setCalendarUrl(svrInfoURL)
            .setUserAddrUrl(CalendarHttpApiV1.URL_ADDR_GETUSERADDRJSONDATA)
            .setImportMcloudUrl(CalendarHttpApiV1.URL_ADDR_IMPORT_MCLOUD);

        AccountPreferences.getInstance(mContext).putCalAccount(username, mCalAccount);

        // Main data is requested right away with the account just saved; its reply later rewrites
        // the stored filter.
        loadUserMainData(mContext, mCalAccount);//加载用户主数据

        try {
            insertDefaultLabel(mContext, username);
        } catch (Exception e) {
            EvtLog.e(TAG, e);
        }

        mContext.sendBroadcast(new Intent(Constants.ACTION_ALARM));
    }

    /**
     * 设置企业邮箱会话下的凭证，供数据访问使用。如果会话失效，则set方法重入后将重新生成会话。
     * @param username  会话用户名
     * @param phoneNum  手机号
     * @param rmkey     用户和日历服务器间的鉴权token
     * @param sid       用户和日历服务器间的鉴权token
     * @param calServerUrlPrefix   日历服务地址，为空时根据用户名的域名生成
     */
    public void setEnterpriseSessionCredentials(String username, String phoneNum, String rmkey, String sid, String calServerUrlPrefix) {

        if (StringUtil.isNullOrEmpty(rmkey) || StringUtil.isNullOrEmpty(sid)) {
            throw new RuntimeException("bad session credentials.");
        }

        // Switches the process-wide auth type to QY, even if another init variant set a different
        // type earlier.
        Constants.AUTH_TYPE = Constants.AuthType.QY;

        String svrInfoURL = "";
        //如果用户名中带有@,则自动获取域名
        int pos = username.indexOf("@");
        if (pos != -1) {
            String domain = username.substring(pos + 1);

            // A non-empty prefix is used as the whole calendar URL, with nothing appended to it.
            if((calServerUrlPrefix != null) && !TextUtils.isEmpty(calServerUrlPrefix)) {
                svrInfoURL = calServerUrlPrefix;
            }else {
                svrInfoURL = "http://mail." + domain + "/calendar/s";
            }
        }

        // Unlike setSessionCredentials, the phone number comes from its own argument and the email
        // is the username as given.
        mCalAccount.setAccount(username)
                .setRmkey(rmkey)
                .setSid(sid)
                .setPhoneNumber(phoneNum)
                .setEmail(username)
                .setCalendarUrl(svrInfoURL)
                .setUserAddrUrl(CalendarHttpApiV1.URL_ADDR_GETUSERADDRJSONDATA)
                .setImportMcloudUrl(CalendarHttpApiV1.URL_ADDR_IMPORT_MCLOUD);

        AccountPreferences.getInstance(mContext).putCalAccount(username, mCalAccount);

        loadUserMainData(mContext, mCalAccount);//加载用户主数据

        try {
            insertDefaultLabel(mContext, username);
        } catch (Exception e) {
            EvtLog.e(TAG, e);
        }

        mContext.sendBroadcast(new Intent(Constants.ACTION_ALARM));
    }

    /**
     * 获得月视图的所有事件
     * @param selectedDay 被选中的日期
     * @return 数据结果Map<第几天，当天事件对象List>
     */
    public Map<Integer, List<VEvent>> getMonthEvents(Calendar selectedDay) {
        Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
        // VEventUtil groups the month's events for the current account name in month mode; its map
        // is returned as it was built there.
        map = VEventUtil.getMonthEvents(selectedDay, mCalAccount.getAccount(), VEventUtil.QueryType.MonthType);
        return map;
    }


    /**
     * 会话失效后回调
     */
    public void onSessionErrorCallback() {
        //发送广播通知外界会话失效
        if (mContext != null) {
            // The broadcast goes out first and the callback second, so both fire on each session
            // error. Only initCalendarYYJ and initCalendarThinkMail set the callback.
            EvtLog.d(TAG, "sendSessionErrorBroadcast.");
            Intent intent = new Intent(ACTION_SESSION_ERROR);
            mContext.sendBroadcast(intent);
        }

        //回调会话失效接口
        if (mSessionErrorCallback != null) {
            mSessionErrorCallback.onSessionInvalid();
        } else {
            EvtLog.w(TAG, "SessionErrorCallback is null.");
        }
    }

    public void removeAccount(String key) {
        // Removes only the stored record; the in-memory mCalAccount stays as it is.
        AccountPreferences.getInstance(mContext).removeCalAccount(key);
    }

    /**
     * 创建日历请求代理
     * @param context	参数对象
     * @return	日历请求对象
     */
    public CalendarProxy createCalendarProxy(Context context) {
        // Returns a new proxy on each call, separate from the shared one; getVersionString throws
        // if the package is not found.
        String version = getVersionString(context);
        return new CalendarProxy(CalendarProxy.createHttpApi(version, false));
    }

    /**
     * 获取当前SDK版本号
     * @return String 版本号, 格式：包名:版本号
     */
    public String getVersion() {
        // Returns an empty string until init has run.
        return (mVersion != null ? mVersion : "");
    }

    /**
     * 获取请求发送器代理
     * @return CalendarProxy
     */
    public CalendarProxy getCalendarProxy() {
        // Returns null until init; this getter does not create anything lazily, unlike
        // getCalendarController.
        return mCalendarProxy;
    }

    public String getFontUrl() {
        return mFontUrl;
    }

    public void setFontUrl(String fontUrl) {
        mFontUrl = fontUrl;
    }

    public void setNotifyIconName(String notifyName) {
        mNotifyIconName = notifyName;
    }

    public String getNotifyIconName() {
        return mNotifyIconName;
    }

    /**
     * 调用该接口进行连接池的释放，通常在应用退出时进行
     */
    public static void close() {
        // Static, so it works without an instance; it releases SingletonFactory's cache.
        SingletonFactory.releaseCache();
    }

    /**
     * 初始化
     */
    private void init() {

        // With a null context the SDK stays uninitialized: no proxy, no controller and no version.
        if (mContext != null) {
            // Sets the library-wide context before Constants.init and the upgrade manager run.
            BaseApplication.CONTEXT = mContext;
            mVersion = getVersionString(mContext);

            //初始化日程数据库接口
            mCalendarController = new CalendarController(mContext);
            Constants.init(mContext);
            try {
                //升级数据初始化
                UpgradeFactory.getUpgradeManager().initUpgradeData(mContext);
            } catch (Exception e) {
                // Upgrade errors are logged and init continues, so the proxy is still created.
                EvtLog.e(TAG, e);
            }
            EvtLog.i(CalendarSDK.class, TAG, "Using Debug Http Result Log:\t" + ConstantSet.IS_DEVELOPING);
            EvtLog.i(CalendarSDK.class, TAG, "Using Debug Server:\t" + Constants.USE_SERVER_MODE);

            // Built after mVersion is set, because createHttpApi takes the version string.
            loadCalendarProxy();

            initMobclickAgent(mContext);
        }
    }

    private void loadCalendarProxy() {
        // Each init builds a new proxy, so repeating init replaces the previous one.
        mCalendarProxy = new CalendarProxy(CalendarProxy.createHttpApi(mVersion, false));
    }

    private String getVersionString(Context context) {
        String rt = "";
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            // The format is package name, colon, versionCode, for example "com.x.app:42".
            rt = pkgName + ":" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            EvtLog.e(TAG, "Could not retrieve package info", e);
            // A missing package is treated as fatal and rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
        return rt;
    }


    /**
     * 添加默认标签，用户已有标签时不插入
     * @return 插入后的数据ID，未插入时返回-1
     */
    private long insertDefaultLabel(Context context, String userId) throws Exception {

        LabelDao helper = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);

        List<Label> lbs = helper.queryLabelList(userId);
        //判断是否查询到数据库，如果查到，则不进行标签插入；如果没查到则进行标签插入
        if (lbs == null || lbs.size() == 0) {

            // Reached only when the user has no labels, so repeated credential calls never add a
            // second default label.
            Label label = new Label();
            Resources res = context.getResources();

            label.setUser_id(userId);
            // The sequence number, name and color are resource ids looked up by name at run time,
            // so the host app must define them.
            label.setSeq_no(res.getString(PackageUtil.getIdentifierString(context, "cx_default_label_seqno")));
            label.setLabel_name(res.getString(PackageUtil.getIdentifierString(context, "cx_default_label")));
            // Integer.toHexString of an ARGB int gives eight hex digits when alpha is high; for
            // example 0xFF3366CC becomes "#ff3366cc". Leading zeros are dropped for low alpha
            // values.
            label.setColor("#" + Integer.toHexString(res.getColor(PackageUtil.getIdentifierColor(context, "cx_default_label"))));

            long classLabelId = helper.insert(label);
            return classLabelId;

        }

        // -1 means the user already had labels.
        return -1;
    }

    private void initMobclickAgent(Context context) {
        initUmengMobclickAgent(context);
        initMMsdkMobclickAgent(context);
    }

    private void initUmengMobclickAgent(Context context) {
    }

    private void initMMsdkMobclickAgent(Context context) {
    }


 	/**
	 * 加载用户数据
	 * @param context 上下文
	 * @param account 用户信息
	 */
	private void loadUserMainData(final Context context, final CalAccount account) {

		// The reply handler stores the mail folder names as the account filter.
		IReceiverListener receiverListener = new IReceiverListener() {

			@Override
			public void onReceive(AEntity body) {
				UserMainDataEntity entity = (UserMainDataEntity) body;

				boolean isLoginSuccess = false;

				// Uses the same success test as setCredentials; a failed reply is dropped with no
				// callback and no log.
				if (entity.mType != null && "S_OK".equals(entity.code)) {
					isLoginSuccess = true;
				}

				if (isLoginSuccess == true) {
					// The account name is the preferences key; without it nothing is stored.
					String account1 = account.getAccount();

					if (!StringUtil.isNullOrEmpty(account1)) {
						List<UserMainDataResponse.MailUid> mobjlist = ((UserMainDataResponse)entity.mType).uidList;
						//拼接邮件文件夹名称，以逗号分隔
						StringBuilder mailFolderNames = new StringBuilder();
						// Each name gets a trailing comma, so folders "Inbox" and "Sent" give
						// "Inbox,Sent,". An empty list gives an empty string, and a null uidList
						// throws here.
						for (int i = 0; i < mobjlist.size(); i++){
							UserMainDataResponse.MailUid uid = mobjlist.get(i);
							mailFolderNames.append(uid.name).append(",");
						}
						account.setFiflter(mailFolderNames.toString());
						// Saves the captured account object, which may no longer be mCalAccount if
						// a later login has replaced it.
						AccountPreferences.getInstance(context).putCalAccount(account1, account);
					}

				}
			}
		};

		Parser parser = new UserMainDataParser();

		UserMainDataEntity requestEntity = new UserMainDataEntity(context, parser, receiverListener);

		CalendarProxy calProxy = getCalendarProxy();

		// Asynchronous, so the caller returns before the filter is saved.
		calProxy.sendRequest(requestEntity);
	}


    /**
     * 会话失效信息回调接口
     */
    public static interface SessionErrorCallback {
        //会话失效回调
        void onSessionInvalid();
    }

    /**
     * 用户登录认证监听器
     */
    public interface UserLoginAuthListener {
        //认证成功
        void onAuthSuccess(UserLoginAuthResponse rsp);


        //认证失败
        void onAuthError(final String result, final String userName);

    }

    public interface ICaiYunLoginListener {
        void onLoginSuccess(String name);
        void onLoginFail(String result, String mErrorMsg);
    }



    /**
     * 获取日程账号
     * @return 日程账号
     */
    public CalAccount getCalAccount() {
        // Never null, but before any login it may have no account name.
        return mCalAccount;
    }

    /**
     * 获取CalendarController对象
     */
    public CalendarController getCalendarController() {
        // Only this getter creates the controller lazily; the forwarding methods below read the
        // field as init left it.
        if (mCalendarController == null) {
            mCalendarController = new CalendarController(mContext);
        }
        return mCalendarController;
    }

    /**
     * 启动与服务端的同步
     * @param syncStatusHandler 同步handler
     */
    public void startSyncService(SyncStatusHandler syncStatusHandler) {
        // Forwards to the controller created in init.
        mCalendarController.startSyncService(syncStatusHandler);
    }

    /**
     * 开始主动同步
     */
    public void syncNow() {
        mCalendarController.syncNow();
    }

    /**
     * 停止所有方式的同步
     */
    public void closeSyncService() {
        mCalendarController.closeSyncService();
    }


    /**
     * 获取未读消息数
     * @param callback 获取消息数据后回调方法
     */
    public void queryMessageCount(CalendarController.MessageCountCallback callback) {
        mCalendarController.queryMessageCount(callback);
    }

    public int getTodayBacklogCount(String account) {
        return mCalendarController.getTodayBacklogCount(account);
    }

    public int getTodayBacklogCount() {
        // Uses the name of the current account.
        String account = getCalAccount().getAccount();
        return mCalendarController.getTodayBacklogCount(account);
    }

    public void addMailEvent(String gid,
                             String bodyText,
                             long bodyDt,
                             boolean bodyAlert,
                             boolean bodyMySms,
                             boolean bodyMyEmail,
                             CalendarController.IAddMailEventCallback callback) {

        // Passes every argument through unchanged; the result arrives through the callback.
        mCalendarController.addMailEvent(gid, bodyText, bodyDt, bodyAlert, bodyMySms, bodyMyEmail, callback);
    }

    public void delMailEvent(
            String gid,
            CalendarController.IDelMailEventCallback callback) {

        mCalendarController.delMailEvent(gid, callback);
    }

    public void updateMailEvent(String gid,
                                String bodyText,
                                long bodyDt,
                                boolean bodyAlert,
                                boolean bodyMySms,
                                boolean bodyMyEmail,
                                CalendarController.IUpdateMailEventCallback callback) {

        mCalendarController.updateMailEvent(gid, bodyText, bodyDt, bodyAlert, bodyMySms, bodyMyEmail, callback);
    }

    public void fetchMailEvent(
            String gid,
            CalendarController.IFetchMailEventCallback callback) {

        mCalendarController.fetchMailEvent(gid, callback);
    }

    public void fetchEvent(
            String gid,
            int opt,
            CalendarController.IFetchEventCallback callback) {

        mCalendarController.fetchEvent(gid, opt, callback);
    }

    /**
     * 添加会议到日程
     * @param seq  会议请求
     */
    public void addMeettingToCalendar(MeettingRequest seq) {
        // Forwards the meeting request to the controller.
        mCalendarController.addMeettingToCalendar(seq);
    }
}
