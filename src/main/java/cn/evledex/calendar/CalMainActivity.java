/*
 * Hosts the calendar home. On a fresh start it adds one of two calendar fragments, chosen by the
 * "isOA" extra. It starts the sync service and rebroadcasts every finished sync locally as
 * ACTION_EVENT_CHANGED. It also builds the contacts service manager, which starts a contact sync
 * once the service is connected. The base activity's popup menu gets two entries, and their ids
 * route clicks to the label screen (again chosen by "isOA") or the share list. Both the sync
 * service and the contacts manager are created unconditionally in onCreate and released together
 * in onDestroy.
 */
package cn.evledex.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.sync.contact.ContactsServiceManager;
import cn.evledex.calendar.sync.contact.IContactsServiceController;
import cn.evledex.calendar.ui.BaseActivtiy;
import cn.evledex.calendar.ui.LabelManageActivity;
import cn.evledex.calendar.ui.LabelManageOaActivity;
import cn.evledex.calendar.ui.ScheduleShareListActivity;
import cn.evledex.calendar.ui.fragment.ShowCalendarFragment;
import cn.evledex.calendar.ui.fragment.ShowNewCalendarFragment;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.util.Map;

/**
 * Calendar home. Shows the OA calendar (extra "isOA") or the month / three-day calendar, and
 * syncs with the calendar server while it is open; the pages reload when the sync is done. The
 * pages' "more" button opens its menu: calendar (label) management and the message box. The
 * calendar's copy of the address book (names of attendees) is synced when the home opens.
 */
public class CalMainActivity extends BaseActivtiy {
	private static final String TAG = "CalMainActivity";

	/**
	 * Popup menu keys. The same ids are put into the map in onCreatePopupMenu and matched in
	 * onMenuItemClick, so they must stay distinct.
	 */
	private static final int MENU_MANAGE_CALENDAR = 1;
	private static final int MENU_MESSAGES = 2;

	private CalendarSDK mCalendarSDK;
	private ContactsServiceManager mContactsServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PackageUtil.getIdentifierLayout(this, "cx_cal_main_layout"));
		// Only on a fresh start. After a recreation the fragment manager restores the fragment
		// already in the container, and adding another would put a second page into it.
		if (savedInstanceState == null) {
			// A true "isOA" picks ShowCalendarFragment. False or a missing extra picks
			// ShowNewCalendarFragment.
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
		// The contact sync can only start once the service is connected, because the controller
		// arrives through this callback.
		mContactsServiceManager = new ContactsServiceManager(this,
				new ContactsServiceManager.ContactsServiceManagerCallBack() {
					@Override
					public void serviceConnected(IContactsServiceController controller) {
						controller.syncNow();
					}
				});
	}

	@Override
	protected void onCreatePopupMenu(Map<Integer, String> menus) {
		menus.put(MENU_MANAGE_CALENDAR, getString(PackageUtil.getIdentifierString(this, "cx_manage_calendar")));
		menus.put(MENU_MESSAGES, getString(PackageUtil.getIdentifierString(this, "cx_msg_box")));
	}

	/** The pages' "more" button. */
	public void showMenu(View anchor) {
		showPopupMenu(anchor);
	}

	@Override
	protected void onMenuItemClick(int menuId) {
		if (menuId == MENU_MANAGE_CALENDAR) {
			// Uses the same "isOA" test as onCreate, so the OA calendar opens the OA label screen
			// and the other calendar opens the plain one.
			startActivity(new Intent(this, getIntent().getBooleanExtra("isOA", false) ? LabelManageOaActivity.class
					: LabelManageActivity.class));
		} else if (menuId == MENU_MESSAGES) {
			startActivity(new Intent(this, ScheduleShareListActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Both fields are set unconditionally in onCreate, so neither is null here.
		super.onDestroy();
		mCalendarSDK.closeSyncService();
		mContactsServiceManager.close();
	}
}
