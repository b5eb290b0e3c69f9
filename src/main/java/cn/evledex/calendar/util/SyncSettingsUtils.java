/*
 * Stores per-account sync timestamps in the cx_settings preferences file through
 * SharedPreferencesUtils, building each key from a fixed prefix followed by the email.
 */
package cn.evledex.calendar.util;

/**
 * 同步设置相关的工具类
 */
public class SyncSettingsUtils {

    private static final String KEY_SYNC_TIME = "sync_t";

    private static final String KEY_DELETED_CONTACTS_SYNC_TIME = "deleted_contacts_sync_time_";
    
    private static final String PATH_SETTINGS = "cx_settings";

    /**
     * 保存账户数据同步的最新时间戳
     * 
     * @param email
     * @param syncTime
     */
    public static void saveSyncTimestamp(String email, String syncTime) {
    	// The key is "sync_t" followed by the email, so each account keeps its own string
    	// timestamp.
    	SharedPreferencesUtils.setValueInPrivateMode(KEY_SYNC_TIME + email, syncTime, PATH_SETTINGS);
    }

    public static String getSyncTimestamp(String email) {
        // Returns the empty string when no timestamp has been saved.
        return SharedPreferencesUtils.getValueInPrivateMode(PATH_SETTINGS, KEY_SYNC_TIME + email, "");
    }

    public static void saveDeletedContactsSyncTimestamp(String email, long syncTime) {
    	SharedPreferencesUtils.setValueInPrivateMode(KEY_DELETED_CONTACTS_SYNC_TIME + email, syncTime, PATH_SETTINGS);
    }

    public static long getDeletedContactsSyncTimestamp(String email) {
        // Returns -1 when no timestamp is stored for this account.
        return SharedPreferencesUtils.getValueInPrivateMode(PATH_SETTINGS, KEY_DELETED_CONTACTS_SYNC_TIME + email, -1L);
    }
    
    public static boolean removeDeletedContactsSyncTimestamp(String email) {
        // Returns commit's result for removing that one key.
        return SharedPreferencesUtils.removeValueInPrivateMode(PATH_SETTINGS, KEY_DELETED_CONTACTS_SYNC_TIME + email);
    }
    
}
