/*
 * Static helpers shared by the mail app: checks of the running app variant and of an account's
 * kind, storage of HTTP session data, building service URLs from an account's store URI, and small
 * network and string utilities. Most account checks come down to isOurHttpServer, which tests the
 * store URI scheme after savedAccount replaces an email-only Account with the stored one. Session
 * data is one comma-joined string per lower-cased email in the loginInfo preferences;
 * getLoginStringValueMap splits it, and the sid, cookie and header helpers read from that map. The
 * URL builders derive hosts from the store URI, and getServerHost lets a host written in the code
 * be overridden through the server_hosts preferences.
 */
package com.evledex.thinkmail.lib.commonutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.App139MailType;
import com.evledex.thinkmail.lib.apptype.AppBaseType;
import com.evledex.thinkmail.lib.apptype.AppChongQingOAMailType;
import com.evledex.thinkmail.lib.apptype.AppCscecMailType;
import com.evledex.thinkmail.lib.apptype.AppFcMailType;
import com.evledex.thinkmail.lib.apptype.AppJiangSuCIQMailType;
import com.evledex.thinkmail.lib.apptype.AppLongGangMailType;
import com.evledex.thinkmail.lib.apptype.AppOAMailType;
import com.evledex.thinkmail.lib.apptype.AppShunFengMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingWorkMailType;
import com.evledex.thinkmail.lib.apptype.AppThinkMailType;
import com.evledex.thinkmail.lib.apptype.AppTianAnMailType;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.apptype.AppZhongRanMailType;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.lib.mail.store.TrustManagerFactory;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 公共方法：应用类型、账户类型判断，HTTP会话（sid/cookie）的保存与读取，各服务地址的生成。
 * <p>
 * 账户的收信地址以"http://"或"https://"开头时走自有HTTP接口（HttpMessagingController），
 * 否则走IMAP（MessagingController）。代码中写明的服务器主机名可在"server_hosts"设置中改写
 * （键为原主机名，值为替代的"主机[:端口]"），未设置时使用原主机名。
 */
public class LibCommon {

    /**
     * These action names share the prefix that getPackageName returns.
     */
    public static final String PASSWORD_CHANGE_ACTION = "com.evledex.thinkmail.PASSWORD_CHANGE";
    public static final String ACCOUNTS_CHANGE_ACTION = "com.evledex.thinkmail.ACCOUNTS_CHANGE";
    public static final String ACCOUNTS_CLEAR_ACTION = "com.evledex.thinkmail.ACCOUNTS_CLEAR";
    public static final String CALENDAR_STATUS_CHANGED = "com.evledex.thinkmail.CALENDAR_STATUS_CHANGED";

    /**
     * 通讯录界面的当前状态
     */
    public static boolean isContactsPersonal = false;
    /**
     * Plain static flags, so every caller in the process shares one value.
     */
    public static boolean isContactsPersonalOrganization = false;
    public static boolean isContactsStop = false;

    /**
     * HTTP登录信息的保存文件：键为邮件地址，值为"sid,cookie,手机号,corpId"
     */
    private static final String LOGIN_PREFS = "loginInfo";
    /**
     * Each constant names a separate SharedPreferences file holding one kind of setting.
     */
    private static final String THREAD_MODE_PREFS = "threadMode";
    private static final String SERVER_HOSTS_PREFS = "server_hosts";
    private static final String UID_BIND_PREFS = "uidBind";
    /**
     * In an HTTP account's store URI, only the part before this separator is the service address.
     */
    private static final String STORE_URI_SEPARATOR = "::::";

    private static final String HOST_139 = "mail.10086.cn";

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]+$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z0-9_+.%\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+$");

    // ---------------- 应用类型 ----------------

    private static AppBaseType appType() {
        // Every variant check below uses instanceof on this object, so a subclass of a variant
        // type also passes that check.
        return AppTypeManager.getAppType();
    }

    public static boolean isOAMailType() {
        return appType() instanceof AppOAMailType;
    }

    public static boolean isChongQingOAMailType() {
        return appType() instanceof AppChongQingOAMailType;
    }

    public static boolean isSuNingMailType() {
        return appType() instanceof AppSuNingMailType;
    }

    public static boolean isSuNingWorkMailType() {
        return appType() instanceof AppSuNingWorkMailType;
    }

    public static boolean isLongGangMailType() {
        return appType() instanceof AppLongGangMailType;
    }

    public static boolean isShunFengMailType() {
        return appType() instanceof AppShunFengMailType;
    }

    public static boolean isJSciqMailType() {
        return appType() instanceof AppJiangSuCIQMailType;
    }

    public static boolean isTianAnMailType() {
        return appType() instanceof AppTianAnMailType;
    }

    public static boolean isThinkMailType() {
        return appType() instanceof AppThinkMailType;
    }

    public static boolean isZhongRanMailType() {
        return appType() instanceof AppZhongRanMailType;
    }

    public static boolean isCscecMailType() {
        return appType() instanceof AppCscecMailType;
    }

    public static boolean isFcMailType() {
        return appType() instanceof AppFcMailType;
    }

    public static boolean is139MailTyep() {
        return appType() instanceof App139MailType;
    }

    /**
     * 个人邮箱版本（139）
     */
    public static boolean isPersonMail() {
        return is139MailTyep();
    }

    public static String getAppName() {
        return AppTypeManager.getAppName();
    }

    public static String getPackageName() {
        return "com.evledex.thinkmail";
    }

    // ---------------- 账户类型 ----------------

    private static String emailOf(Account account) {
        // Trims and lower-cases the address; a null account or email gives the empty string, so
        // every suffix check below returns false.
        return account == null || account.getEmail() == null ? "" : account.getEmail().trim().toLowerCase();
    }

    private static String domainOf(String email) {
        if (email == null) {
            return "";
        }
        int pos = email.lastIndexOf('@');
        return pos < 0 ? "" : email.substring(pos + 1).trim().toLowerCase();
    }

    /**
     * 只设置了邮件地址的账户（如广播里临时new出来的）按地址找已保存的账户
     */
    private static Account savedAccount(Account account) {
        // Only an account with an email but no store URI is looked up; any other account, or a
        // missing SDK instance, is returned unchanged, and so is the argument when no saved
        // account matches.
        if (account == null || account.getStoreUri() != null || account.getEmail() == null
                || ThinkMailSDKManager.instance == null) {
            return account;
        }
        Account saved = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
                .getAccountByEmail(account.getEmail());
        return saved != null ? saved : account;
    }

    /**
     * 收信地址为http(s)的账户走自有HTTP接口
     */
    public static boolean isOurHttpServer(Account account) {
        Account a = savedAccount(account);
        return a != null && isOurHttpServer(a.getStoreUri());
    }

    /**
     * 按收信地址判断
     */
    public static boolean isOurHttpServer(String storeUri) {
        if (storeUri == null) {
            return false;
        }
        String uri = storeUri.toLowerCase();
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    /**
     * 按邮件地址判断：地址已作为IMAP账户保存时返回true
     */
    public static boolean isNotOurHttpServer(String email) {
        if (ThinkMailSDKManager.instance == null) {
            return false;
        }
        Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getAccountByEmail(email);
        // An address with no saved account gives false, so an unknown address is treated as
        // neither kind by this check.
        return account != null && account.getStoreUri() != null && !isOurHttpServer(account);
    }

    public static boolean is139Server(Account account) {
        return emailOf(account).endsWith("@139.com");
    }

    public static boolean isEvledexMail(Account account) {
        return emailOf(account).endsWith("@evledex.cn");
    }

    /**
     * 中国移动OA邮箱账户
     */
    public static boolean isOAMailAccount(Account account) {
        String domain = domainOf(emailOf(account));
        // Matches the domain itself or any subdomain; the leading dot in the suffix stops a domain
        // that merely ends in the same letters, such as xchinamobile.com, from matching.
        return domain.equals("chinamobile.com") || domain.endsWith(".chinamobile.com");
    }

    /**
     * 集团总部OA邮箱（chinamobile.com本域，不含各省子域）
     */
    public static boolean isQCOAMailAccount(Account account) {
        return isQCOAMailAccount(emailOf(account));
    }

    public static boolean isQCOAMailAccount(String email) {
        // Exact domain only, so subdomain addresses that isOAMailAccount accepts return false
        // here.
        return "chinamobile.com".equals(domainOf(email));
    }

    public static boolean isSuningAccount(Account account) {
        // Unlike the domain checks, this is a plain endsWith on the whole lower-cased address,
        // using the suffix from ThinkMailAppConfig.
        return emailOf(account).endsWith(ThinkMailAppConfig.DOMAIN_SUNING);
    }

    public static boolean isSFAccount(Account account) {
        String domain = domainOf(emailOf(account));
        return domain.equals("sf-express.com") || domain.endsWith(".sf-express.com");
    }

    /**
     * Feature checks follow the account kind: HTTP accounts get every service, and addresses
     * ending in the suffix from is139Server get contacts and disk but not company contacts.
     */
    public static boolean isHaveCalendarAccount(Account account) {
        return isOurHttpServer(account);
    }

    public static boolean isHaveContactsAccount(Account account) {
        return isOurHttpServer(account) || is139Server(account);
    }

    public static boolean isHaveCompanyContactsAccount(Account account) {
        return isOurHttpServer(account) && !is139Server(account);
    }

    public static boolean isHavePersonalContactAccount(Account account) {
        return isOurHttpServer(account) || is139Server(account);
    }

    public static boolean isHaveNetworkDiskAccount(Account account) {
        return isOurHttpServer(account) || is139Server(account);
    }

    /**
     * 非HTTP账户的日历走CalDAV
     */
    public static boolean isSupportCalDav(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Account account = Preferences.getPreferences(context).getAccountByEmail(email);
        // CalDAV applies only to a saved non-HTTP account outside the is139Server suffix; an empty
        // or unsaved address gives false.
        return account != null && account.getStoreUri() != null && !isOurHttpServer(account) && !is139Server(account);
    }

    /**
     * 邮件转日程提醒：账户有日历服务时开启
     */
    public static boolean isOpenReminder(String email) {
        if (ThinkMailSDKManager.instance == null) {
            return false;
        }
        Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getAccountByEmail(email);
        return account != null && isHaveCalendarAccount(account);
    }

    // ---------------- 账户查找与显示 ----------------

    public static Account getAccount(Context context, String email) {
        return Preferences.getPreferences(context).getAccountByEmail(email);
    }

    public static boolean isExistAccount(Context context, String email) {
        return getAccount(context, email) != null;
    }

    /**
     * 返回已有账户的uuid，不存在时返回null
     */
    public static String getExistingAccountUuid(Context context, String email) {
        Account account = getAccount(context, email);
        return account == null ? null : account.getUuid();
    }

    /**
     * 第一显示名：邮件地址
     */
    public static String getAccountDisplayName(Account account) {
        String email = account.getEmail();
        return email == null ? "" : email;
    }

    /**
     * 第二显示名：别名（与第一显示名不同时）
     */
    public static String getAccountDisplayName2(Account account, String name1) {
        String alias = account.getAlias();
        // The literal text "null" is treated like a missing alias; comparisons ignore case.
        if (alias == null || alias.equalsIgnoreCase("null") || alias.equalsIgnoreCase(name1)) {
            return "";
        }
        return alias;
    }

    /**
     * 第三显示名：全部别名（"别名1;别名2;"）中第一个与前两个都不同的
     */
    public static String getAccountDisplayName3(Account account, String name1, String name2) {
        String all = account.getAllAliasInfos();
        if (all == null) {
            return "";
        }
        // Blank pieces, such as the one left by the trailing ";", are skipped; e.g. "a;b;c;" with
        // name1 "a" and name2 "b" returns "c".
        for (String alias : all.split(";")) {
            alias = alias.trim();
            if (alias.length() > 0 && !alias.equalsIgnoreCase(name1) && !alias.equalsIgnoreCase(name2)) {
                return alias;
            }
        }
        return "";
    }

    public static String getDefaultSign(Account account) {
        String name = account.getName();
        return "Best Regards,\n" + (TextUtils.isEmpty(name) ? "" : name + " ") + "使用" + getAppName() + "发送";
    }

    // ---------------- 会话信息 ----------------

    private static SharedPreferences loginPrefs(Context context) {
        return context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录结果，value为"sid,cookie,手机号,corpId"（后两项可缺）；空串表示会话已失效
     */
    public static void saveLoginStringValue(Context context, String email, String value) {
        if (email == null) {
            return;
        }
        // The key is lower-cased so later reads match whatever the case of the address; commit
        // writes the change before returning.
        loginPrefs(context).edit().putString(email.toLowerCase(), value).commit();
    }

    public static String getLoginStringValue(Context context, String email) {
        if (email == null) {
            return "";
        }
        // A missing entry reads as the empty string, never null, so callers can split it without a
        // null check.
        return loginPrefs(context).getString(email.toLowerCase(), "");
    }

    /**
     * 登录信息拆为sid、cookie、phoneNumber、corpId
     */
    public static HashMap<String, String> getLoginStringValueMap(Context context, String email) {
        HashMap<String, String> map = new HashMap<String, String>();
        String value = getLoginStringValue(context, email);
        String[] keys = {"sid", "cookie", "phoneNumber", "corpId"};
        // Limit -1 keeps empty fields, so positions stay fixed; e.g. "S1,RMKEY=x" gives sid "S1",
        // cookie "RMKEY=x", and empty phoneNumber and corpId. All four keys are always present
        // with non-null values.
        String[] parts = value.split(",", -1);
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], i < parts.length ? parts[i] : "");
        }
        return map;
    }

    public static HashMap<String, String> getLoginInfo(Account account, Context context) {
        // 账户尚未保存（如设置过程中）时没有登录信息
        if (account == null) {
            return null;
        }
        return getLoginStringValueMap(context, account.getEmail());
    }

    /**
     * 没有保存过会话（从未登录或会话已失效）
     */
    public static boolean isNevelLogin(Context context, String email) {
        // True when the stored sid is empty, which includes the empty value saved to mark an ended
        // session.
        return TextUtils.isEmpty(buildHttpSid(context, email));
    }

    public static String buildHttpSid(Context context, String email) {
        return getLoginStringValueMap(context, email).get("sid");
    }

    /**
     * 会话cookie"RMKEY=值"中的值
     */
    public static String buildHttpCookieValue(Context context, String email) {
        String cookie = getLoginStringValueMap(context, email).get("cookie");
        // The prefix is removed only when present; e.g. "RMKEY=abc" gives "abc", and any other
        // value is returned as stored.
        return cookie.startsWith("RMKEY=") ? cookie.substring("RMKEY=".length()) : cookie;
    }

    /**
     * 请求头Cookie的内容（"RMKEY=值"）
     */
    public static String getCookie(Account account) {
        // Returns the stored cookie field whole, with its RMKEY= prefix.
        return getLoginStringValueMap(ThinkMailSDKManager.instance.getApplication(), account.getEmail()).get("cookie");
    }

    public static HashMap<String, String> buildHttpHeader(Context context, String email) {
        HashMap<String, String> header = new HashMap<String, String>();
        String cookie = getLoginStringValueMap(context, email).get("cookie");
        // No Cookie header is added when no session is stored, so the returned map may be empty.
        if (!TextUtils.isEmpty(cookie)) {
            header.put("Cookie", cookie);
        }
        return header;
    }

    /**
     * 设备唯一标识（登录时的RMKEY）
     */
    public static String getUUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
        // Created once and then cached in the login preferences under deviceUuid.
        String uuid = sp.getString("deviceUuid", null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A name-based UUID of ANDROID_ID, so the same ID always yields the same value; a
            // random UUID is used when the ID is unavailable.
            uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString() : UUID.randomUUID().toString();
            sp.edit().putString("deviceUuid", uuid).commit();
        }
        return uuid;
    }

    public static boolean getThreadMode(Context context) {
        return context.getSharedPreferences(THREAD_MODE_PREFS, Context.MODE_PRIVATE).getBoolean("threadMode", false);
    }

    public static void saveThreadMode(Context context, boolean threadMode) {
        context.getSharedPreferences(THREAD_MODE_PREFS, Context.MODE_PRIVATE).edit().putBoolean("threadMode", threadMode).commit();
    }

    /**
     * 推送绑定：自有服务器账户由服务器推送新邮件，记录已绑定的账户
     */
    public static void bindUid(Account account) {
        // Keyed by the account uuid; true marks the account as bound, and unBindUid removes the
        // key.
        ThinkMailSDKManager.instance.getApplication().getSharedPreferences(UID_BIND_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(account.getUuid(), true).commit();
    }

    public static void unBindUid(Account account) {
        ThinkMailSDKManager.instance.getApplication().getSharedPreferences(UID_BIND_PREFS, Context.MODE_PRIVATE)
                .edit().remove(account.getUuid()).commit();
    }

    /**
     * 检查并注册推送设备
     */
    public static void registDevice(Context context) {
        // The device check runs only when at least one account is saved.
        if (Preferences.getPreferences(context).getAccounts().length > 0) {
            DeviceManagerControl.checkDeviceAllAccount(context);
        }
    }

    // ---------------- 服务地址 ----------------

    /**
     * 代码中写明的主机名，可由"server_hosts"设置改写
     */
    public static String getServerHost(String host) {
        if (host == null || ThinkMailSDKManager.instance == null) {
            return host;
        }
        // The host as written in the code is the lookup key, and with no override the host itself
        // comes back; e.g. an entry mapping it to "h2:8443" makes this return "h2:8443".
        return ThinkMailSDKManager.instance.getApplication()
                .getSharedPreferences(SERVER_HOSTS_PREFS, Context.MODE_PRIVATE).getString(host, host);
    }

    /**
     * 把地址中的主机名换成设置中的主机
     */
    private static String withServerHost(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null) {
                return url;
            }
            String mapped = getServerHost(host);
            // With no override the URL is returned untouched, so its text is never rebuilt
            // needlessly.
            if (mapped.equals(host)) {
                return url;
            }
            String authority = uri.getRawAuthority();
            int pos = url.indexOf(authority);
            return url.substring(0, pos) + mapped + url.substring(pos + authority.length());
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * HTTP账户的接口地址：收信地址中"::::"之前的部分，如http://mail.example.com/RmWeb/mail；
     * 非HTTP账户返回null
     */
    public static String getHttpUrlByAccount(Account account) {
        Account a = savedAccount(account);
        if (!isOurHttpServer(a)) {
            return null;
        }
        String storeUri = a.getStoreUri();
        int pos = storeUri.indexOf(STORE_URI_SEPARATOR);
        return pos < 0 ? storeUri : storeUri.substring(0, pos);
    }

    /**
     * HTTP账户接口地址的主机（含端口）
     */
    public static String getHttpUrlDomainByAccount(Account account) {
        String url = getHttpUrlByAccount(account);
        if (url == null) {
            return null;
        }
        try {
            return new URI(url).getRawAuthority();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 转发、上传附件所用的接口地址：http(s)://主机/s
     */
    public static String getForwardBaseMailUrl(Account account) {
        String url = getHttpUrlByAccount(account);
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            return uri.getScheme() + "://" + uri.getRawAuthority() + "/s";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前账户的日历服务地址；非HTTP账户返回null，由日历SDK按域名生成
     */
    public static String getCalendarBaseUrl() {
        // Only the current account is considered; null comes back when there is none or it is not
        // an HTTP account.
        Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
        String url = account == null ? null : getHttpUrlByAccount(account);
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            return uri.getScheme() + "://" + uri.getRawAuthority() + "/calendar/s";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 企业网盘地址：按邮箱后缀查表，否则为账户HTTP主机下的/drive
     */
    public static String getThinkDriveBaseUrl(String email) {
        if (email == null) {
            return null;
        }
        String lower = email.toLowerCase();
        // Entries are read as "suffix=url"; the first suffix that the lower-cased email ends with
        // wins, and its URL then gets any host override.
        for (String item : ThinkMailAppConstant.DRIVE_BASE_URL) {
            int pos = item.indexOf('=');
            if (lower.endsWith(item.substring(0, pos))) {
                return withServerHost(item.substring(pos + 1));
            }
        }
        Account account = ThinkMailSDKManager.instance == null ? null
                : Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getAccountByEmail(email);
        String domain = account == null ? null : getHttpUrlDomainByAccount(account);
        String httpUrl = account == null ? null : getHttpUrlByAccount(account);
        // https is chosen only when the account's own URL is https; otherwise, including the
        // fallback host below, http is used.
        String scheme = domain != null && httpUrl != null && httpUrl.toLowerCase().startsWith("https://") ? "https://" : "http://";
        if (domain == null) {
            domain = getServerHost("mail." + domainOf(email));
        }
        return scheme + domain + "/drive";
    }

    /**
     * 二维码登录地址是否指向本应用的服务器（139或已登录的HTTP账户主机）
     */
    public static boolean isOurURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            // URLs are compared by authority, so the host and the port must both match; "h" does
            // not match an account whose address is "h:8080".
            String authority = new URI(url.trim()).getRawAuthority();
            if (authority == null) {
                return false;
            }
            if (authority.equalsIgnoreCase(getServerHost(HOST_139))) {
                return true;
            }
            for (Account account : Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getAccounts()) {
                if (authority.equalsIgnoreCase(getHttpUrlDomainByAccount(account))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any parse or lookup error is logged and the URL is treated as not ours.
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * 系统默认的主机名校验（在addHttpsTrust替换默认校验之前取得）
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * https账户校验服务器证书：系统信任的证书，以及用户为账户接受过的证书（如自签名的企业邮箱，见TrustManagerFactory）；主机名按系统默认校验
     */
    public static void addHttpsTrust(Account account, Context context) {
        String url = getHttpUrlByAccount(account);
        // Continues only for an https account URL or an account that asks for https login; plain
        // HTTP accounts and non-HTTP accounts return with nothing changed.
        if (url == null || !url.toLowerCase().startsWith("https://") && !account.isHttpsLogin()) {
            return;
        }
        try {
            TrustManager[] trust = new TrustManager[]{TrustManagerFactory.get(new URI(url).getHost(), true)};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trust, new SecureRandom());
            // Sets process-wide defaults, so every later HttpsURLConnection uses the trust manager
            // of the last account passed here.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    // ---------------- 同步HTTP请求 ----------------

    private static String post(String url, String body, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 30 seconds.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (!TextUtils.isEmpty(cookie)) {
            conn.setRequestProperty("Cookie", cookie);
        }
        OutputStream out = conn.getOutputStream();
        // A null body is sent as an empty UTF-8 body.
        out.write((body == null ? "" : body).getBytes("UTF-8"));
        out.close();
        // An error status of 400 or above makes getInputStream throw, and the exception reaches
        // the caller.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        // The response is read to the end of the stream and decoded as UTF-8.
        return bos.toString("UTF-8");
    }

    /**
     * 取写信ID（mbox:getComposeId），失败返回null
     */
    public static String getComposeId(Account account, Context context) {
        String base = getForwardBaseMailUrl(account);
        HashMap<String, String> login = getLoginInfo(account, context);
        // A non-HTTP account has no base URL and gets null before any request is made.
        if (base == null) {
            return null;
        }
        try {
            // The sid goes in the query string and the cookie in the header; the compose id is
            // taken from "var" when "code" is S_OK, with case ignored.
            String result = post(base + "?func=mbox:getComposeId&sid=" + login.get("sid"), "", login.get("cookie"));
            JSONObject json = new JSONObject(result);
            if ("S_OK".equalsIgnoreCase(json.optString("code"))) {
                return json.optString("var");
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * 列出企业网盘目录（disk:search），params为查询条件
     */
    public static List<CustomFile> getDriveDiskInfo(Context context, Account account, Map<String, String> params) throws Exception {
        HashMap<String, String> login = getLoginInfo(account, context);
        // The drive base URL depends on the email table or the account host, as worked out in
        // getThinkDriveBaseUrl.
        String url = getThinkDriveBaseUrl(account.getEmail()) + "/service/disk/search.do?func=disk:search&sid=" + login.get("sid");
        JSONObject body = new JSONObject();
        // Each query condition becomes a string field of the JSON request body.
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.put(e.getKey(), e.getValue());
        }
        JSONObject json = new JSONObject(post(url, body.toString(), login.get("cookie")));
        List<CustomFile> list = new ArrayList<CustomFile>();
        // Any code other than S_OK yields an empty list, while network and JSON errors are thrown
        // to the caller.
        if (!"S_OK".equalsIgnoreCase(json.optString("code"))) {
            return list;
        }
        JSONArray files = json.getJSONObject("var").optJSONArray("resultList");
        for (int i = 0; files != null && i < files.length(); i++) {
            // Any fileType other than 2, including a missing one, is turned into a directory
            // entry.
            JSONObject f = files.getJSONObject(i);
            // fileType: 1 a folder, 2 a file
            list.add(new CustomFile(f.optString("appFileId"), f.optString("fileName"),
                    f.optInt("fileType") == 2 ? CustomFile.TYPE_FILE : CustomFile.TYPE_DIRECTORY, f.optString("diskType")));
        }
        return list;
    }

    // ---------------- 其他 ----------------

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Requires an active network that is actually connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Checks only that the active network is Wi-Fi, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isIp(String host) {
        // Surrounding spaces are trimmed before matching.
        return host != null && IP_PATTERN.matcher(host.trim()).matches();
    }

    public static boolean isNumeric(String str) {
        // The empty string gives false, because the pattern needs at least one digit.
        return str != null && NUMERIC_PATTERN.matcher(str).matches();
    }

    /**
     * 地址的@前是否全为数字（如手机号@139.com）
     */
    public static boolean isNumericDomain(String email) {
        if (email == null) {
            return false;
        }
        int pos = email.indexOf('@');
        // Without an @ the whole string is checked; e.g. "123@x" gives true and "a1@x" gives
        // false.
        return isNumeric(pos < 0 ? email : email.substring(0, pos));
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * URI用户信息"user:password"拆开
     */
    public static String[] splitUserInfo(String userInfo) {
        String[] result = {"", ""};
        if (userInfo == null) {
            return result;
        }
        // Splits at the first colon, so the password may contain colons; e.g. "u:p:q" gives "u"
        // and "p:q", and no colon leaves the password empty.
        int pos = userInfo.indexOf(':');
        if (pos < 0) {
            result[0] = userInfo;
        } else {
            result[0] = userInfo.substring(0, pos);
            result[1] = userInfo.substring(pos + 1);
        }
        return result;
    }

    /**
     * 139服务器文件夹的英文名换成中文显示名
     */
    public static String replaceFolderNameFor139Folder(String name) {
        if (name == null) {
            return null;
        }
        // Names are compared ignoring case, and any name not listed is returned unchanged.
        if (name.equalsIgnoreCase("INBOX")) {
            return "收件箱";
        } else if (name.equalsIgnoreCase("Sent") || name.equalsIgnoreCase("Sent Messages")) {
            return "已发送";
        } else if (name.equalsIgnoreCase("Drafts")) {
            return "草稿箱";
        } else if (name.equalsIgnoreCase("Trash") || name.equalsIgnoreCase("Deleted Messages")) {
            return "已删除";
        } else if (name.equalsIgnoreCase("Junk") || name.equalsIgnoreCase("Spam")) {
            return "垃圾邮件";
        }
        return name;
    }

    /**
     * content://或file://地址对应的本地文件路径
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Asks the provider for its DATA column; a provider without that column leads to
                // null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // The cursor is closed on every path, including the early return of the path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
