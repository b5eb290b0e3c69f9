/*
 * Sync adapter that moves no data: each sync only keeps a timestamp marker in the account's user
 * data, writing it when missing or older than an hour.
 */
package mail139.umcsdk.trustauthentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import mail139.umcsdk.framework.lang.StringUtils;

public class UMCSyncAdapter extends AbstractThreadedSyncAdapter {
	private static final boolean NOTIFY_AUTH_FAILURE = true;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
	 */
	private static final long SYNC_INTERVAL = 60 * 60 * 1000L;
	private static final String TAG = "UMCSyncAdapter";
	private static final String SYNC_MARKER_KEY = "cn.evledex.umcsdk.marker";
	private final AccountManager mAccountManager;
	private final Context mContext;

	public UMCSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
		mAccountManager = AccountManager.get(context);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

		long currentSyncMarker = getServerSyncMarker(account);
		long currentTime = System.currentTimeMillis();
		// For example, marker 1,000,000 and now 4,700,000 differ by 3,700,000, which is over
		// 3,600,000, so the marker is rewritten; a sync within the hour leaves it unchanged.
		if (0 == currentSyncMarker || currentTime - currentSyncMarker > SYNC_INTERVAL) {
			setServerSyncMarker(account, currentTime);
		}
	}

	private long getServerSyncMarker(Account account) {
		String markerString = mAccountManager.getUserData(account, SYNC_MARKER_KEY);
		// A missing or empty marker returns 0, which forces a write. A non-numeric value makes
		// parseLong throw NumberFormatException.
		if (!StringUtils.isEmpty(markerString)) {
			return Long.parseLong(markerString);
		}
		return 0;
	}

	private void setServerSyncMarker(Account account, long marker) {
		mAccountManager.setUserData(account, SYNC_MARKER_KEY, Long.toString(marker));
	}

}
