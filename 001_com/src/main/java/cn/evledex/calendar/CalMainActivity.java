package cn.evledex.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.ui.BaseActivtiy;
import cn.evledex.calendar.ui.fragment.ShowCalendarFragment;
import cn.evledex.calendar.ui.fragment.ShowNewCalendarFragment;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

/**
 * Calendar home. Shows the OA calendar (extra "isOA") or the month / three-day calendar, and
 * syncs with the calendar server while it is open; the pages reload when the sync is done.
 */
public class CalMainActivity extends BaseActivtiy {
	private static final String TAG = "CalMainActivity";

	private CalendarSDK mCalendarSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PackageUtil.getIdentifierLayout(this, "cx_cal_main_layout"));
		if (savedInstanceState == null) {
			Fragment fragment = getIntent().getBooleanExtra("isOA", false) ? ShowCalendarFragment.newInstance()
					: ShowNewCalendarFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(PackageUtil.getIdentifierId(this, "cx_fragment_container"), fragment).commit();
		}
		mCalendarSDK = CalendarSDK.getInstance(this);
		mCalendarSDK.getCalendarController();
		// startSyncService also sends the sync alarm, which starts the first sync.
		mCalendarSDK.startSyncService(new SyncStatusHandler() {
			@Override
			public void onSyncFailure(int errCode, String errMsg) {
				EvtLog.d(TAG, "sync failed: " + errCode + " " + errMsg);
			}

			@Override
			public void onSyncComplete(boolean isOK) {
				LocalBroadcastManager.getInstance(CalMainActivity.this).sendBroadcast(
						new Intent(Constants.ACTION_EVENT_CHANGED));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCalendarSDK.closeSyncService();
	}
}
