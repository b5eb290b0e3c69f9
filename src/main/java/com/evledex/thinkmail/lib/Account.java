package com.evledex.thinkmail.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 邮件账户。所有设置以"uuid.键名"的形式保存在Preferences的SharedPreferences中。
 * 账户的收信地址保存在storeUri中：HTTP协议为"http://host/path::::email::::password"，
 * IMAP协议为"imap://user:password@host:port"。
 */
public class Account implements BaseAccount, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件夹显示模式
     */
    public enum FolderMode {
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    /**
     * 新邮件通知设置：响铃、震动、免打扰
     */
    public static class NotificationSetting implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean mRing = true;
        private boolean mVibrate = false;
        private boolean mQueit = false;

        public void setRing(boolean ring) {
            mRing = ring;
        }

        public boolean shouldRing() {
            return mRing;
        }

        public void setVibrate(boolean vibrate) {
            mVibrate = vibrate;
        }

        public boolean shouldVibrate() {
            return mVibrate;
        }

        public void setQueit(boolean queit) {
            mQueit = queit;
        }

        public boolean isQueit() {
            return mQueit;
        }
    }

    public static final String INBOX = "INBOX";
    public static final String OUTBOX = "THINKMAIL_INTERNAL_OUTBOX";
    public static final int DELETE_POLICY_NEVER = 0;
    public static final int DELETE_POLICY_ON_DELETE = 2;

    /**
     * 注册中的账户（尚未加入账户列表）uuid列表的键
     */
    private static final String REGISTER_UUIDS = "registerUuids";

    private final String mUuid;
    private int mType;
    private String mDescription;
    private String mEmail;
    private String mName;
    private String mAlias;
    private String mAllAliasInfos = "";
    private String mSignInfo;
    private String mStoreUri;
    private String mTransportUri;
    private String mInboxFolderName = INBOX;
    private String mOutboxFolderName = OUTBOX;
    private String mDraftsFolderName;
    private String mSentFolderName;
    private String mTrashFolderName;
    private String mSpamFolderName;
    private String mArchiveFolderName;
    private String mVipFolderName = "VIP_FOLDER";
    private String mStarFolderName = "STAR_FOLDER";
    private String mTodoFolderName = "TODO_FOLDER";
    private String mErrorFolderName = "ThinkMail_INTERNAL_ERRORS";
    private String mAutoExpandFolderName = INBOX;
    private String mLastSelectedFolderName = INBOX;
    private int mAutomaticCheckIntervalMinutes = 30;
    private boolean mNotifyNewMail = true;
    private boolean mShowOngoing = true;
    private boolean mSubscribedFoldersOnly = false;
    private FolderMode mFolderDisplayMode = FolderMode.NOT_SECOND_CLASS;
    private FolderMode mFolderPushMode = FolderMode.FIRST_CLASS;
    private int mDeletePolicy = DELETE_POLICY_NEVER;
    private String mLocalStorageProviderId = "";
    private int mRemoteSearchNumResults = 25;
    private boolean mIsHttpsLogin = false;
    private final Map<String, Boolean> mCompressionMap = new HashMap<String, Boolean>();
    private final NotificationSetting mNotificationSetting = new NotificationSetting();

    public Account(Context context) {
        mUuid = UUID.randomUUID().toString();
    }

    /**
     * 虚拟账户（如统一收件箱），不保存
     */
    public Account(Context context, String uuid, String description) {
        mUuid = uuid;
        mDescription = description;
    }

    protected Account(Preferences preferences, String uuid) {
        mUuid = uuid;
        loadAccount(preferences);
    }

    private static String key(String uuid, String name) {
        return uuid + "." + name;
    }

    private String key(String name) {
        return key(mUuid, name);
    }

    /**
     * 从SharedPreferences读入账户设置
     */
    private synchronized void loadAccount(Preferences preferences) {
        SharedPreferences prefs = preferences.getPreferences();
        mType = prefs.getInt(key("type"), 0);
        mDescription = prefs.getString(key("description"), null);
        mEmail = prefs.getString(key("email"), null);
        mName = prefs.getString(key("name"), null);
        mAlias = prefs.getString(key("alias"), null);
        mAllAliasInfos = prefs.getString(key("allAliasInfos"), "");
        mSignInfo = prefs.getString(key("signInfo"), null);
        mStoreUri = prefs.getString(key("storeUri"), null);
        mTransportUri = prefs.getString(key("transportUri"), null);
        mInboxFolderName = prefs.getString(key("inboxFolderName"), INBOX);
        mOutboxFolderName = prefs.getString(key("outboxFolderName"), OUTBOX);
        mDraftsFolderName = prefs.getString(key("draftsFolderName"), null);
        mSentFolderName = prefs.getString(key("sentFolderName"), null);
        mTrashFolderName = prefs.getString(key("trashFolderName"), null);
        mSpamFolderName = prefs.getString(key("spamFolderName"), null);
        mArchiveFolderName = prefs.getString(key("archiveFolderName"), null);
        mVipFolderName = prefs.getString(key("vipFolderName"), "VIP_FOLDER");
        mStarFolderName = prefs.getString(key("starFolderName"), "STAR_FOLDER");
        mTodoFolderName = prefs.getString(key("todoFolderName"), "TODO_FOLDER");
        mErrorFolderName = prefs.getString(key("errorFolderName"), "ThinkMail_INTERNAL_ERRORS");
        mAutoExpandFolderName = prefs.getString(key("autoExpandFolderName"), INBOX);
        mLastSelectedFolderName = prefs.getString(key("lastSelectedFolderName"), INBOX);
        mAutomaticCheckIntervalMinutes = prefs.getInt(key("automaticCheckIntervalMinutes"), 30);
        mNotifyNewMail = prefs.getBoolean(key("notifyNewMail"), true);
        mShowOngoing = prefs.getBoolean(key("showOngoing"), true);
        mSubscribedFoldersOnly = prefs.getBoolean(key("subscribedFoldersOnly"), false);
        mFolderDisplayMode = FolderMode.valueOf(prefs.getString(key("folderDisplayMode"), FolderMode.NOT_SECOND_CLASS.name()));
        mFolderPushMode = FolderMode.valueOf(prefs.getString(key("folderPushMode"), FolderMode.FIRST_CLASS.name()));
        mDeletePolicy = prefs.getInt(key("deletePolicy"), DELETE_POLICY_NEVER);
        mLocalStorageProviderId = prefs.getString(key("localStorageProvider"), "");
        mRemoteSearchNumResults = prefs.getInt(key("remoteSearchNumResults"), 25);
        mIsHttpsLogin = prefs.getBoolean(key("isHttpsLogin"), false);
        mCompressionMap.put("MOBILE", prefs.getBoolean(key("useCompression.MOBILE"), true));
        mCompressionMap.put("WIFI", prefs.getBoolean(key("useCompression.WIFI"), true));
        mNotificationSetting.setRing(prefs.getBoolean(key("ring"), true));
        mNotificationSetting.setVibrate(prefs.getBoolean(key("vibrate"), false));
        mNotificationSetting.setQueit(prefs.getBoolean(key("queit"), false));
    }

    private synchronized void writeAccount(SharedPreferences.Editor editor) {
        editor.putInt(key("type"), mType);
        editor.putString(key("description"), mDescription);
        editor.putString(key("email"), mEmail);
        editor.putString(key("name"), mName);
        editor.putString(key("alias"), mAlias);
        editor.putString(key("allAliasInfos"), mAllAliasInfos);
        editor.putString(key("signInfo"), mSignInfo);
        editor.putString(key("storeUri"), mStoreUri);
        editor.putString(key("transportUri"), mTransportUri);
        editor.putString(key("inboxFolderName"), mInboxFolderName);
        editor.putString(key("outboxFolderName"), mOutboxFolderName);
        editor.putString(key("draftsFolderName"), mDraftsFolderName);
        editor.putString(key("sentFolderName"), mSentFolderName);
        editor.putString(key("trashFolderName"), mTrashFolderName);
        editor.putString(key("spamFolderName"), mSpamFolderName);
        editor.putString(key("archiveFolderName"), mArchiveFolderName);
        editor.putString(key("vipFolderName"), mVipFolderName);
        editor.putString(key("starFolderName"), mStarFolderName);
        editor.putString(key("todoFolderName"), mTodoFolderName);
        editor.putString(key("errorFolderName"), mErrorFolderName);
        editor.putString(key("autoExpandFolderName"), mAutoExpandFolderName);
        editor.putString(key("lastSelectedFolderName"), mLastSelectedFolderName);
        editor.putInt(key("automaticCheckIntervalMinutes"), mAutomaticCheckIntervalMinutes);
        editor.putBoolean(key("notifyNewMail"), mNotifyNewMail);
        editor.putBoolean(key("showOngoing"), mShowOngoing);
        editor.putBoolean(key("subscribedFoldersOnly"), mSubscribedFoldersOnly);
        editor.putString(key("folderDisplayMode"), mFolderDisplayMode.name());
        editor.putString(key("folderPushMode"), mFolderPushMode.name());
        editor.putInt(key("deletePolicy"), mDeletePolicy);
        editor.putString(key("localStorageProvider"), mLocalStorageProviderId);
        editor.putInt(key("remoteSearchNumResults"), mRemoteSearchNumResults);
        editor.putBoolean(key("isHttpsLogin"), mIsHttpsLogin);
        for (Map.Entry<String, Boolean> e : mCompressionMap.entrySet()) {
            editor.putBoolean(key("useCompression." + e.getKey()), e.getValue());
        }
        editor.putBoolean(key("ring"), mNotificationSetting.shouldRing());
        editor.putBoolean(key("vibrate"), mNotificationSetting.shouldVibrate());
        editor.putBoolean(key("queit"), mNotificationSetting.isQueit());
    }

    /**
     * 保存账户并加入账户列表
     */
    public void save(Preferences preferences) {
        // Preferences locks itself before an account (getAccountByEmail); the list is joined
        // after this account's lock is let go, so the two never wait on each other.
        synchronized (this) {
            SharedPreferences prefs = preferences.getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            List<String> uuids = splitUuids(prefs.getString("accountUuids", ""));
            if (!uuids.contains(mUuid)) {
                uuids.add(mUuid);
                editor.putString("accountUuids", TextUtils.join(",", uuids));
            }
            List<String> registers = splitUuids(prefs.getString(REGISTER_UUIDS, ""));
            if (registers.remove(mUuid)) {
                editor.putString(REGISTER_UUIDS, TextUtils.join(",", registers));
            }
            writeAccount(editor);
            editor.commit();
        }
        preferences.accountSaved(this);
    }

    /**
     * 删除账户的所有设置（由Preferences.deleteAccount调用）
     */
    protected synchronized void delete(Preferences preferences) {
        SharedPreferences prefs = preferences.getPreferences();
        List<String> uuids = splitUuids(prefs.getString("accountUuids", ""));
        uuids.remove(mUuid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("accountUuids", TextUtils.join(",", uuids));
        removeKeys(prefs, editor, mUuid);
        editor.commit();
    }

    private static void removeKeys(SharedPreferences prefs, SharedPreferences.Editor editor, String uuid) {
        String prefix = uuid + ".";
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith(prefix)) {
                editor.remove(k);
            }
        }
    }

    static List<String> splitUuids(String value) {
        List<String> list = new ArrayList<String>();
        if (value != null) {
            for (String s : value.split(",")) {
                if (s.length() > 0) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * 保存登录/注册流程中尚未完成的账户，不加入账户列表
     */
    public synchronized void saveRegister(Preferences preferences) {
        SharedPreferences prefs = preferences.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        List<String> registers = splitUuids(prefs.getString(REGISTER_UUIDS, ""));
        if (!registers.contains(mUuid)) {
            registers.add(mUuid);
            editor.putString(REGISTER_UUIDS, TextUtils.join(",", registers));
        }
        writeAccount(editor);
        editor.commit();
    }

    public static Account getRegister(Preferences preferences, String uuid) {
        if (uuid == null) {
            return null;
        }
        List<String> registers = splitUuids(preferences.getPreferences().getString(REGISTER_UUIDS, ""));
        if (!registers.contains(uuid)) {
            return null;
        }
        return new Account(preferences, uuid);
    }

    /**
     * 清除所有注册中的账户
     */
    public static void clearRegister(Preferences preferences) {
        SharedPreferences prefs = preferences.getPreferences();
        for (String uuid : splitUuids(prefs.getString(REGISTER_UUIDS, ""))) {
            clearRegister(preferences, uuid);
        }
    }

    public static void clearRegister(Preferences preferences, String uuid) {
        SharedPreferences prefs = preferences.getPreferences();
        List<String> registers = splitUuids(prefs.getString(REGISTER_UUIDS, ""));
        if (!registers.remove(uuid)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGISTER_UUIDS, TextUtils.join(",", registers));
        if (!splitUuids(prefs.getString("accountUuids", "")).contains(uuid)) {
            removeKeys(prefs, editor, uuid);
        }
        editor.commit();
    }

    /**
     * 在账户列表中上移或下移
     */
    public synchronized void move(Preferences preferences, boolean moveUp) {
        SharedPreferences prefs = preferences.getPreferences();
        List<String> uuids = splitUuids(prefs.getString("accountUuids", ""));
        int i = uuids.indexOf(mUuid);
        int j = moveUp ? i - 1 : i + 1;
        if (i < 0 || j < 0 || j >= uuids.size()) {
            return;
        }
        uuids.set(i, uuids.get(j));
        uuids.set(j, mUuid);
        prefs.edit().putString("accountUuids", TextUtils.join(",", uuids)).commit();
        preferences.loadAccounts();
    }

    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(this, ThinkMailSDKManager.instance.getApplication());
    }

    public Store getRemoteStore() throws MessagingException {
        return Store.getRemoteInstance(this);
    }

    // ---- 只存于SharedPreferences的按账户设置 ----

    private String getString(Preferences preferences, String name, String def) {
        return preferences.getPreferences().getString(key(name), def);
    }

    private void putString(Preferences preferences, String name, String value) {
        preferences.getPreferences().edit().putString(key(name), value).commit();
    }

    private int getInt(Preferences preferences, String name, int def) {
        return preferences.getPreferences().getInt(key(name), def);
    }

    private void putInt(Preferences preferences, String name, int value) {
        preferences.getPreferences().edit().putInt(key(name), value).commit();
    }

    public String getContactServer(Preferences preferences) {
        return getString(preferences, "contactServer", null);
    }

    public void setContactServer(String contactServer, Preferences preferences) {
        putString(preferences, "contactServer", contactServer);
    }

    /**
     * 是否为自有服务器：1是，0否，-1未知
     */
    public int isOurServer(Preferences preferences) {
        return getInt(preferences, "isOurServer", -1);
    }

    public void setIsOurServer(int isOurServer, Preferences preferences) {
        putInt(preferences, "isOurServer", isOurServer);
    }

    public int isHideAttachmentFolder(Preferences preferences) {
        return getInt(preferences, "isHideAttachmentFolder", 0);
    }

    public void setIsHideAttachmentFolder(int hide, Preferences preferences) {
        putInt(preferences, "isHideAttachmentFolder", hide);
    }

    public int isHideTodoFolder(Preferences preferences) {
        return getInt(preferences, "isHideTodoFolder", 0);
    }

    public void setIsHideTodoFolder(int hide, Preferences preferences) {
        putInt(preferences, "isHideTodoFolder", hide);
    }

    public void setMobileTelNumber(String number, Preferences preferences) {
        putString(preferences, "mobileTelNumber", number);
    }

    public void setPassidEmailAddress(String address, Preferences preferences) {
        putString(preferences, "passidEmailAddress", address);
    }

    public void setRegisterMail(String registerMail, Preferences preferences) {
        putString(preferences, "registerMail", registerMail);
    }

    public int getStructModifySeq(Preferences preferences) {
        return getInt(preferences, "structModifySeq", 0);
    }

    public void setStructModifySeq(int seq, Preferences preferences) {
        putInt(preferences, "structModifySeq", seq);
    }

    public String getVipFolderIdFor139Server(Preferences preferences) {
        return getString(preferences, "vipFolderId139", null);
    }

    public void setVipFolderIdFor139Server(String vipId, Preferences preferences) {
        putString(preferences, "vipFolderId139", vipId);
    }

    public String getSessionId(Preferences preferences) {
        return getString(preferences, "sessionId", null);
    }

    public void setSessionId(Preferences preferences, String sid) {
        putString(preferences, "sessionId", sid);
    }

    public String getRmKey(Preferences preferences) {
        return getString(preferences, "rmKey", null);
    }

    public void setRmkey(Preferences preferences, String rmKey) {
        putString(preferences, "rmKey", rmKey);
    }

    public ArrayList<String> getVipContacts(Preferences preferences) {
        ArrayList<String> list = new ArrayList<String>();
        String value = getString(preferences, "vipContacts", "");
        for (String s : value.split(",")) {
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list;
    }

    public void updateVipContact(List<String> contacts, Preferences preferences) {
        putString(preferences, "vipContacts", TextUtils.join(",", contacts));
    }

    public void addVipContact(String contact, Preferences preferences) {
        ArrayList<String> list = getVipContacts(preferences);
        if (!list.contains(contact)) {
            list.add(contact);
            updateVipContact(list, preferences);
        }
    }

    // ---- 账户属性 ----

    @Override
    public String getUuid() {
        return mUuid;
    }

    @Override
    public synchronized int getType() {
        return mType;
    }

    @Override
    public synchronized void setType(int type) {
        mType = type;
    }

    @Override
    public synchronized String getDescription() {
        return mDescription;
    }

    @Override
    public synchronized void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public synchronized String getEmail() {
        return mEmail;
    }

    @Override
    public synchronized void setEmail(String email) {
        mEmail = email;
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized void setName(String name) {
        mName = name;
    }

    @Override
    public synchronized String getAlias() {
        return mAlias;
    }

    @Override
    public synchronized void setAlias(String alias) {
        mAlias = alias;
    }

    @Override
    public synchronized String getAllAliasInfos() {
        return mAllAliasInfos;
    }

    @Override
    public synchronized void setAllAliasInfos(String allAliasInfos) {
        mAllAliasInfos = allAliasInfos;
    }

    public synchronized String getSignInfo() {
        return mSignInfo;
    }

    public synchronized void setSignInfo(String signInfo) {
        mSignInfo = signInfo;
    }

    public synchronized String getStoreUri() {
        return mStoreUri;
    }

    public synchronized void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public synchronized String getTransportUri() {
        return mTransportUri;
    }

    public synchronized void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    /**
     * 从收信地址中取出密码
     */
    public synchronized String getPassword() {
        if (mStoreUri == null) {
            return null;
        }
        String[] parts = mStoreUri.split("::::");
        if (parts.length >= 3) {
            return parts[2];
        }
        try {
            String userInfo = new URI(mStoreUri).getRawUserInfo();
            if (userInfo == null) {
                return null;
            }
            String[] infos = userInfo.split(":");
            return Uri.decode(infos[infos.length - 1]);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean isHttpsLogin() {
        return mIsHttpsLogin;
    }

    public synchronized void setIsHttpsLogin(boolean isHttpsLogin) {
        mIsHttpsLogin = isHttpsLogin;
    }

    public Identity getIdentity(int index) {
        return new Identity(mName, mEmail, null);
    }

    public synchronized String getInboxFolderName() {
        return mInboxFolderName;
    }

    public synchronized String getOutboxFolderName() {
        return mOutboxFolderName;
    }

    public synchronized String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public synchronized void setDraftsFolderName(String name) {
        mDraftsFolderName = name;
    }

    public synchronized String getSentFolderName() {
        return mSentFolderName;
    }

    public synchronized void setSentFolderName(String name) {
        mSentFolderName = name;
    }

    public synchronized String getTrashFolderName() {
        return mTrashFolderName;
    }

    public synchronized void setTrashFolderName(String name) {
        mTrashFolderName = name;
    }

    public synchronized String getSpamFolderName() {
        return mSpamFolderName;
    }

    public synchronized void setSpamFolderName(String name) {
        mSpamFolderName = name;
    }

    public synchronized void setArchiveFolderName(String name) {
        mArchiveFolderName = name;
    }

    public synchronized String getVipFolderName() {
        return mVipFolderName;
    }

    public synchronized String getStarFolderName() {
        return mStarFolderName;
    }

    public synchronized String getTodoFolderName() {
        return mTodoFolderName;
    }

    public synchronized String getErrorFolderName() {
        return mErrorFolderName;
    }

    public synchronized String getAutoExpandFolderName() {
        return mAutoExpandFolderName;
    }

    public synchronized void setLastSelectedFolderName(String name) {
        mLastSelectedFolderName = name;
    }

    public synchronized int getAutomaticCheckIntervalMinutes() {
        return mAutomaticCheckIntervalMinutes;
    }

    public synchronized void setAutomaticCheckIntervalMinutes(int minutes) {
        mAutomaticCheckIntervalMinutes = minutes;
    }

    public synchronized void setNotifyNewMail(boolean notifyNewMail) {
        mNotifyNewMail = notifyNewMail;
    }

    public synchronized void setShowOngoing(boolean showOngoing) {
        mShowOngoing = showOngoing;
    }

    public synchronized void setSubscribedFoldersOnly(boolean subscribedFoldersOnly) {
        mSubscribedFoldersOnly = subscribedFoldersOnly;
    }

    public synchronized FolderMode getFolderDisplayMode() {
        return mFolderDisplayMode;
    }

    public synchronized void setFolderDisplayMode(FolderMode mode) {
        mFolderDisplayMode = mode;
    }

    public synchronized void setFolderPushMode(FolderMode mode) {
        mFolderPushMode = mode;
    }

    public synchronized void setDeletePolicy(int deletePolicy) {
        mDeletePolicy = deletePolicy;
    }

    public synchronized void setCompression(String networkType, boolean useCompression) {
        mCompressionMap.put(networkType, useCompression);
    }

    public synchronized String getLocalStorageProviderId() {
        return mLocalStorageProviderId;
    }

    public synchronized int getRemoteSearchNumResults() {
        return mRemoteSearchNumResults;
    }

    public NotificationSetting getNotificationSetting() {
        return mNotificationSetting;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Account) {
            return ((Account) o).mUuid.equals(mUuid);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    @Override
    public synchronized String toString() {
        return mDescription != null ? mDescription : mEmail;
    }
}
