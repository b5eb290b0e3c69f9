/*
 * Stores lock patterns as SHA-1 hex digests in one private SharedPreferences file, under a key the
 * caller chooses for each pattern, with the account uuid under a fixed key. saveLockPattern and
 * checkPattern both hash through patternToHash, so a pattern matches only when it visits the same
 * cells in the same order. The single shared instance is created lazily on first use.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码工具类: 手势 (九宫格中依次经过的点) 以 SHA-1 摘要按键名保存, 并记下设置时的账号
 */
public class LockPatternUtils {

	private static final String PRE_LOCK_PATTERN = "pre_lock_pattern";
	private static final String KEY_ACCOUNT = "lock_pattern_account";

	private static LockPatternUtils sInstance;
	private final SharedPreferences mPreferences;

	private LockPatternUtils(Context context) {
		mPreferences = context.getSharedPreferences(PRE_LOCK_PATTERN, Context.MODE_PRIVATE);
	}

	public static synchronized LockPatternUtils getInstance(Context context) {
		if (sInstance == null) {
			// Keeps the application context, because the singleton outlives any activity that
			// first asks for it.
			sInstance = new LockPatternUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	/** 手势的摘要 (十六进制); 每个点记为 行*3+列 */
	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Each cell becomes an index from 0 to 8, counted by rows. The top row left to right
			// gives the bytes 0, 1, 2, while 2, 1, 0 hashes differently.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte, so the 20-byte digest becomes 40 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this branch is not expected in practice.
			throw new IllegalStateException(e);
		}
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern, String key) {
		// commit writes synchronously, so the value is stored when the call returns.
		mPreferences.edit().putString(key, patternToHash(pattern)).commit();
	}

	/** 设置手势密码时的账号 */
	public void saveLockPatternCurrentAccount(String accountUuid) {
		mPreferences.edit().putString(KEY_ACCOUNT, accountUuid).commit();
	}

	/** 设置手势密码时的账号 (uuid), 没有时为 "" */
	public String getLockPaternCurrentAccount() {
		return mPreferences.getString(KEY_ACCOUNT, "");
	}

	/** 保存的手势摘要, 没有时为 "" (未设置手势密码) */
	public String getLockPaternString(String key) {
		return mPreferences.getString(key, "");
	}

	/**
	 * @return 1 与保存的手势一致, 0 不一致, -1 没有保存的手势
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern, String key) {
		String stored = mPreferences.getString(key, "");
		// An empty stored value means nothing was saved, because a saved digest is never empty.
		if (stored.length() == 0) {
			return -1;
		}
		return stored.equals(patternToHash(pattern)) ? 1 : 0;
	}

	public void clearLock(String key) {
		mPreferences.edit().remove(key).commit();
	}

	/** 清除全部手势密码 */
	public void clearLock() {
		// Also removes the account saved under KEY_ACCOUNT, since it lives in the same file.
		mPreferences.edit().clear().commit();
	}
}
