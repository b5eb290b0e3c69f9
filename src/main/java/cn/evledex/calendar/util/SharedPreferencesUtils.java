/*
 * Wraps Android SharedPreferences with a static cache of instances by file name, opened from the
 * application context held in BaseApplication.CONTEXT. The typed overloads use MODE_PRIVATE: each
 * setter writes one key and commits synchronously, and each getter reads one key with a
 * caller-supplied default. clearSharedPreferences erases a whole file and removeValueInPrivateMode
 * erases a single key. The argument order differs: setters take key, value and then file name,
 * while getters and remove take the file name first.
 */
package cn.evledex.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.library.app.BaseApplication;

import java.util.HashMap;

public class SharedPreferencesUtils {
    /**
     * Read once when the class is initialized, so BaseApplication.CONTEXT must already be set by
     * then; a later change to that field is not seen here.
     */
    private static final Context context = BaseApplication.CONTEXT;
    /**
     * Cache of opened files, keyed by file name only.
     */
    private static final HashMap<String, SharedPreferences> SP_HASH_MAP = new HashMap<String, SharedPreferences>();

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private SharedPreferencesUtils() {

    }

    public static SharedPreferences getSharedPreferences(String spName, int mode) {
        SharedPreferences sp = SP_HASH_MAP.get(spName);
        // On a cache miss the file is opened and stored. The mode of the first call for a name is
        // the one used, and later calls with another mode get the cached instance.
        if (null == sp) {
            sp = context.getSharedPreferences(spName, mode);
            SP_HASH_MAP.put(spName, sp);
        }
        return sp;
    }

    /**
     * 清除指定sharedPreferences下的所有配置内容
     * 
     * @param spName
     * @param mode
     */
    public static void clearSharedPreferences(String spName, int mode) {
        // commit writes synchronously; its boolean result is discarded here.
        getSharedPreferences(spName, mode).edit().clear().commit();
    }

    /**
     * 保存字符串到指定sharedPreferences
     * 
     * @param key
     * @param value
     */
    public static void setValueInPrivateMode(String key, String value, String sharedPreferencesName) {
        // Each setter opens a new editor and commits only this one key.
        getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * 保存int到指定sharedPreferences
     * 
     * @param key
     * @param value
     */
    public static void setValueInPrivateMode(String key, int value, String sharedPreferencesName) {
        getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * 保存long到指定sharedPreferences
     * 
     * @param key
     * @param value
     */
    public static void setValueInPrivateMode(String key, long value, String sharedPreferencesName) {
        getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * 保存float到指定sharedPreferences
     * 
     * @param key
     * @param value
     */
    public static void setValueInPrivateMode(String key, float value, String sharedPreferencesName) {
        getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    /**
     * 保存boolean值到指定的SharedPreferences
     * 
     * @param key
     *            索引
     * @param value
     *            值
     */
    public static void setValueInPrivateMode(String key, boolean value, String sharedPreferencesName) {
        getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * 从指定命名的sharedPreferences获取字符串
     * 
     * @param sharedPreferencesName
     * @param key
     * @param defValue
     */
    public static String getValueInPrivateMode(String sharedPreferencesName, String key, String defValue) {
        return getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * 从指定sharedPreferences获取int值
     * 
     * @param sharedPreferencesName
     * @param key
     * @param defValue
     */
    public static int getValueInPrivateMode(String sharedPreferencesName, String key, int defValue) {
        // If a key was stored under a different type, SharedPreferences throws ClassCastException,
        // as with the other getters.
        return getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * 从指定sharedPreferences获取long值
     * 
     * @param sharedPreferencesName
     * @param key
     * @param defValue
     */
    public static long getValueInPrivateMode(String sharedPreferencesName, String key, long defValue) {
        return getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    /**
     * 从指定sharedPreferences获取float值
     * 
     * @param sharedPreferencesName
     * @param key
     * @param defValue
     */
    public static float getValueInPrivateMode(String sharedPreferencesName, String key, float defValue) {
        return getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    /**
     * 从指定sharedPreferences获取boolean值
     * 
     * @param sharedPreferencesName
     * @param key
     * @param defValue
     */
    public static boolean getValueInPrivateMode(String sharedPreferencesName, String key, boolean defValue) {
        return getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * 删除指定sharedPreferences的某个key
     * 
     * @param sharedPreferencesName
     * @param key
     */
    public static boolean removeValueInPrivateMode(String sharedPreferencesName, String key) {
        // Returns commit's result, which is true when the removal was written to storage.
        return getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
