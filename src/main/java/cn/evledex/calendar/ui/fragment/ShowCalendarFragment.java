/*
 * Keeps one selected date and a month's event map keyed by day, and draws its own title from that
 * date. Every change (month swipe, event swipe, day tap, greyed-day tap, first build) moves
 * mCalendar, drops the map when the month changes, and calls refreshEvents, which reads the month
 * only when the map is null and gives the selected day's list to the event pager. A local
 * event-changed broadcast drops the map and refreshes. The title-bar buttons finish the activity,
 * open the new-event screen or show the host's menu.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.adapter.EventPagerAdapter;
import cn.evledex.calendar.adapter.MonthViewPagerAdapter;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.AddScheduleActivity;
import cn.evledex.calendar.ui.widget.ScrollSlidingUpPanelLayout;
import cn.evledex.calendar.util.DateFormatUtil;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.library.util.PackageUtil;

/**
 * Calendar home of the OA mail type: title bar, month grid (MonthView pages) and the pager of the
 * selected day's events. A tap on a greyed day of the next or previous month jumps to that day.
 */
public class ShowCalendarFragment extends Fragment implements View.OnClickListener {

	public enum ViewPagerType {
		/**
		 * The only type; onCellClick takes it but does not use it.
		 */
		MONTH
	}

	/**
	 * E.g. 5 March 2024 is shown as 2024年03月.
	 */
	private static final String TITLE_FORMAT = "yyyy年MM月";

	private Activity mActivity;
	private String mAccount;
	private TextView mTitleView;
	private View mBackButton;
	private View mAddButton;
	private View mMoreButton;
	private MonthViewPagerAdapter mMonthAdapter;
	private EventPagerAdapter mEventAdapter;
	private ViewPager mEventViewPager;
	/**
	 * The single selected date shared by both pagers, the title and the new-event screen; starts
	 * at construction time.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * Null means the month must be read again; otherwise the current month's events keyed by day
	 * of month.
	 */
	private Map<Integer, List<VEvent>> mCEventMonthMap;
	private LocalBroadcastManager mLocalBroadcastManager;

	private final BroadcastReceiver mEventChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dropping the map first forces refreshEvents to read the month again.
			clearCEventMonthMap();
			refreshEvents();
		}
	};

	public static ShowCalendarFragment newInstance() {
		return new ShowCalendarFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once; a null account makes refreshEvents return without loading.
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
		View view = inflater.inflate(PackageUtil.getIdentifierLayout(mActivity, "cx_show_calendar_layout"),
				container, false);
		mTitleView = (TextView) view.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_title_textview"));
		mBackButton = view.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_back"));
		// All three buttons share this fragment as listener; onClick tells them apart by identity.
		mBackButton.setOnClickListener(this);
		mAddButton = view.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_add"));
		mAddButton.setOnClickListener(this);
		mMoreButton = view.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_more"));
		mMoreButton.setOnClickListener(this);
		ScrollSlidingUpPanelLayout panelLayout = (ScrollSlidingUpPanelLayout) view.findViewById(
				PackageUtil.getIdentifierId(mActivity, "cx_sliding_layout"));
		ViewPager monthViewPager = (ViewPager) view.findViewById(PackageUtil.getIdentifierId(mActivity,
				"cx_month_viewpager"));
		mEventViewPager = (ViewPager) view.findViewById(PackageUtil.getIdentifierId(mActivity,
				"cx_event_viewpager"));

		mMonthAdapter = new MonthViewPagerAdapter(mActivity);
		mMonthAdapter.setFragment(this);
		mMonthAdapter.setViewPager(monthViewPager);
		monthViewPager.setAdapter(mMonthAdapter);
		monthViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				long selected = mMonthAdapter.getSelectedDate(position);
				if (selected == -1 || mMonthAdapter.isDoByJump()) {
					return;
				}
				// A month swipe always drops the map, because the selected page is another month.
				clearCEventMonthMap();
				mCalendar.setTimeInMillis(selected);
				onDateSelected();
			}
		});

		mEventAdapter = new EventPagerAdapter(mActivity, panelLayout);
		mEventAdapter.setFragment(this);
		mEventAdapter.setViewPager(mEventViewPager);
		mEventViewPager.setAdapter(mEventAdapter);
		mEventViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mEventAdapter.isDoByJump()) {
					return;
				}
				// The month test must run before mCalendar moves, since it compares against the
				// old date: 31 January to 1 February drops the map, 30 to 31 January keeps it.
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
		// On first build the grid, title and event pager start on mCalendar's date.
		mMonthAdapter.selectItemByCalendar(mCalendar);
		onDateSelected();
		// The event pages are built on the pager's first layout: the day's list is filled then.
		mEventViewPager.post(new Runnable() {
			@Override
			public void run() {
				refreshEvents();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Compared by identity with the views found in onCreateView; the more button needs the
		// host to be a CalMainActivity, since mActivity is cast to it.
		if (v == mBackButton) {
			mActivity.finish();
		} else if (v == mAddButton) {
			redirectToAddScheduleActivity();
		} else if (v == mMoreButton) {
			((CalMainActivity) mActivity).showMenu(v);
		}
	}

	/**
	 * As with a swipe, the month test runs before mCalendar moves.
	 */
	public void onCellClick(long timeMillis, ViewPagerType type) {
		if (!isSameMonth(timeMillis)) {
			clearCEventMonthMap();
		}
		mCalendar.setTimeInMillis(timeMillis);
		onDateSelected();
	}

	/**
	 * A greyed day of the previous or next month: the month pager moves there.
	 */
	public void onDisableCellClick(long timeMillis) {
		// Always drops the map: a greyed cell belongs to the previous or next month.
		clearCEventMonthMap();
		mCalendar.setTimeInMillis(timeMillis);
		// Unlike a normal tap, the month pager is moved to the new date first, then the title and
		// event pager follow.
		mMonthAdapter.selectItemByCalendar(mCalendar);
		onDateSelected();
		// The event pages are built on the pager's first layout: the day's list is filled then.
		mEventViewPager.post(new Runnable() {
			@Override
			public void run() {
				refreshEvents();
			}
		});
	}

	private boolean isSameMonth(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return c.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH);
	}

	private void onDateSelected() {
		if (mTitleView != null) {
			mTitleView.setText(DateFormatUtil.fmtCalendarToString(mCalendar, TITLE_FORMAT));
		}
		// The event pager moves to the day before refreshEvents fills its list.
		mEventAdapter.selectItemByCalendar(mCalendar);
		refreshEvents();
	}

	private void refreshEvents() {
		// Nothing to fill before onCreateView has made the adapter, or without an account.
		if (mEventAdapter == null || mAccount == null) {
			return;
		}
		if (mCEventMonthMap == null) {
			// The month is read once per map; moving within a month reuses it and only the day
			// lookup changes.
			mCEventMonthMap = VEventUtil.getMonthEvents(mCalendar, mAccount, VEventUtil.QueryType.MonthType);
			mMonthAdapter.showCellMarks(mCEventMonthMap);
		}
		// Calendar.DATE is the day of month, e.g. 15; a day without events has no key and gets an
		// empty list, so the adapter never receives null.
		List<VEvent> dayEvents = mCEventMonthMap.get(mCalendar.get(Calendar.DATE));
		mEventAdapter.setCEventList(dayEvents != null ? dayEvents : new ArrayList<VEvent>());
	}

	public void clearCEventMonthMap() {
		mCEventMonthMap = null;
	}

	/**
	 * 跳转到新建日程页面
	 */
	public void redirectToAddScheduleActivity() {
		// The click is counted before the new screen starts.
		MobclickAgentUtil.onClickEvent(mActivity, Constants.MOB_CLICK_ACTION_ADDEVENT);
		Intent addSchedule = new Intent(mActivity, AddScheduleActivity.class);
		// Calendar is Serializable, so the new activity gets a copy of the selected date under the
		// key "date", not this fragment's instance.
		addSchedule.putExtra("date", mCalendar);
		startActivity(addSchedule);
	}
}
