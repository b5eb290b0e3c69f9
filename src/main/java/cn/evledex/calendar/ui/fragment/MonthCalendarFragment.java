/*
 * Keeps one selected date, mCalendar, and a cached map of that month's events keyed by day of
 * month. Every way of changing the date (month swipe, event swipe, cell tap, first build) moves
 * mCalendar, drops the cache when the month changes, and calls refreshEvents, which reloads the
 * month only when the cache is null and then hands the chosen day's list to the event pager. An
 * event-changed local broadcast drops the caches so the next refresh reads again. The parent set
 * through setCurrentFragment receives the date and title.
 */
package cn.evledex.calendar.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.evledex.calendar.adapter.EventNotOaPagerAdapter;
import cn.evledex.calendar.adapter.MonthNewCalendarViewPagerAdapter;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.util.DateFormatUtil;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.calendar.ui.widget.ScrollSlidingUpPanelLayout;
import cn.evledex.library.util.PackageUtil;

/**
 * Month page of the calendar home: the month grid (marks on days with events) over the pager of
 * the selected day's event list. Picking a day in either pager moves the other; the title of
 * ShowNewCalendarFragment follows the month shown.
 */
public class MonthCalendarFragment extends Fragment {

	/**
	 * Passed in by onCellClick callers; onDateSelected takes it but never branches on it.
	 */
	public enum ViewPagerType {
		MONTH, WEEK
	}

	/**
	 * E.g. 5 March 2024 is shown as 2024年03月.
	 */
	private static final String TITLE_FORMAT = "yyyy年MM月";

	private Activity mActivity;
	private ShowNewCalendarFragment mShowNewCalendarFragment;
	private String mAccount;
	private ViewPager mMonthViewPager;
	private ViewPager mEventViewPager;
	private MonthNewCalendarViewPagerAdapter mMonthAdapter;
	private EventNotOaPagerAdapter mEventAdapter;
	/**
	 * The single selected date; starts at construction time and is changed in place by every
	 * selection path.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	/** Events of the month shown, by day of month; null when they must be read again. */
	private Map<Integer, List<VEvent>> mCEventMonthMap;
	private Map<Integer, List<VEvent>> mCEventWeekMap;
	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Any event change empties the caches before refreshing, so the next read reflects the change.
	 */
	private final BroadcastReceiver mEventChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			clearCEventMonthMap();
			clearCEventWeekMap();
			refreshEvents();
		}
	};

	public static MonthCalendarFragment newInstance() {
		return new MonthCalendarFragment();
	}

	public void setCurrentFragment(ShowNewCalendarFragment fragment) {
		mShowNewCalendarFragment = fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once; if the account is null, refreshEvents never loads anything.
		mAccount = CalendarSDK.getInstance(mActivity).getCalAccount().getAccount();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		mLocalBroadcastManager.registerReceiver(mEventChangedReceiver,
				new IntentFilter(Constants.ACTION_EVENT_CHANGED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mEventChangedReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(PackageUtil.getIdentifierLayout(mActivity, "cx_month_calendar_layout"),
				container, false);
		ScrollSlidingUpPanelLayout panelLayout = (ScrollSlidingUpPanelLayout) view.findViewById(
				PackageUtil.getIdentifierId(mActivity, "cx_sliding_layout"));
		mMonthViewPager = (ViewPager) view.findViewById(PackageUtil.getIdentifierId(mActivity,
				"cx_month_viewpager"));
		mEventViewPager = (ViewPager) view.findViewById(PackageUtil.getIdentifierId(mActivity,
				"cx_event_viewpager"));

		mMonthAdapter = new MonthNewCalendarViewPagerAdapter(mActivity);
		mMonthAdapter.setFragment(this);
		mMonthAdapter.setViewPager(mMonthViewPager);
		mMonthViewPager.setAdapter(mMonthAdapter);
		mMonthViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				long selected = mMonthAdapter.getSelectedDate(position);
				if (selected == -1 || mMonthAdapter.isDoByJump()) {
					return;
				}
				// A month swipe always drops the cache, since the page selected is a different
				// month.
				clearCEventMonthMap();
				mCalendar.setTimeInMillis(selected);
				onDateSelected(ViewPagerType.MONTH);
			}
		});

		mEventAdapter = new EventNotOaPagerAdapter(mActivity, panelLayout);
		mEventAdapter.setFragment(this);
		mEventAdapter.setViewPager(mEventViewPager);
		mEventViewPager.setAdapter(mEventAdapter);
		mEventViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mEventAdapter.isDoByJump()) {
					return;
				}
				// isSameMonth compares against the old mCalendar, so it must run before mCalendar
				// moves: from 31 January to 1 February the cache is dropped, from 30 to 31 January
				// it is kept.
				Calendar c = mEventAdapter.onPageSelected(position);
				if (!isSameMonth(c.getTimeInMillis())) {
					clearCEventMonthMap();
				}
				mCalendar.setTimeInMillis(c.getTimeInMillis());
				// Only the month grid and the day list follow this change; onDateSelected is not
				// called here.
				mMonthAdapter.selectItemByCalendar(mCalendar);
				refreshEvents();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first build the grid, the parent and the event pager all start on mCalendar's date.
		mMonthAdapter.selectItemByCalendar(mCalendar);
		onDateSelected(ViewPagerType.MONTH);
		// The event pages are built on the pager's first layout: the day's list is filled then.
		mEventViewPager.post(new Runnable() {
			@Override
			public void run() {
				refreshEvents();
			}
		});
	}

	/**
	 * A day picked in the month (or week) grid.
	 */
	public void onCellClick(long timeMillis, ViewPagerType type) {
		// Same order as in the event pager: the month test must use the old date.
		if (!isSameMonth(timeMillis)) {
			clearCEventMonthMap();
		}
		mCalendar.setTimeInMillis(timeMillis);
		onDateSelected(type);
	}

	private boolean isSameMonth(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return c.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH);
	}

	private void onDateSelected(ViewPagerType type) {
		if (mShowNewCalendarFragment != null) {
			// The parent gets a clone, so its later changes do not move this fragment's date.
			mShowNewCalendarFragment.mCalendar = (Calendar) mCalendar.clone();
			mShowNewCalendarFragment.setCurrentTimeInMillis(mCalendar.getTimeInMillis());
			// The parent's title view may not exist yet, so it is tested before use.
			if (mShowNewCalendarFragment.cx_title_textview != null) {
				mShowNewCalendarFragment.cx_title_textview.setText(
						DateFormatUtil.fmtCalendarToString(mCalendar, TITLE_FORMAT));
			}
		}
		mEventAdapter.selectItemByCalendar(mCalendar);
		refreshEvents();
	}

	/**
	 * Reads the month's events (once per month), marks the days that have any and lists the
	 * selected day's events.
	 */
	private void refreshEvents() {
		// Nothing to fill before onCreateView has made the adapter, or without an account.
		if (mEventAdapter == null || mAccount == null) {
			return;
		}
		// The month is read only when the cache is null, so moving within one month reuses the map
		// and only the day lookup changes.
		if (mCEventMonthMap == null) {
			mCEventMonthMap = VEventUtil.getMonthEvents(mCalendar, mAccount, VEventUtil.QueryType.MonthType);
			mMonthAdapter.showCellMarks(mCEventMonthMap);
		}
		// Calendar.DATE is the day of month, e.g. 15 on the 15th; a day without events has no key
		// and gets an empty list, so the adapter never receives null.
		List<VEvent> dayEvents = mCEventMonthMap.get(mCalendar.get(Calendar.DATE));
		mEventAdapter.setCEventList(dayEvents != null ? dayEvents : new ArrayList<VEvent>());
	}

	public void clearCEventMonthMap() {
		mCEventMonthMap = null;
	}

	public void clearCEventWeekMap() {
		mCEventWeekMap = null;
	}

	/**
	 * 跳转到新建日程页面, on the selected day.
	 */
	public void redirectToAddScheduleActivity() {
		// Does nothing until setCurrentFragment has set the parent.
		if (mShowNewCalendarFragment != null) {
			mShowNewCalendarFragment.redirectToAddScheduleActivity();
		}
	}
}
