/*
 * Shows one page per day across the configured year range. Each page carries its own
 * EventListAdapter and a date header. Converting between page and date runs both ways:
 * onPageSelected adds the page index in days to January 1 of the start year, while
 * selectItemByCalendar turns a date back into an index. The current page's date lives in
 * mCalendar, which page building, jumps and list loading all share. setViewPager has to be called
 * before pages are built or lists are set, because most methods look up the pager's current item,
 * and event lists only ever reach the page that is current.
 */
package cn.evledex.calendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.listener.SlowAdapterOnScrollListener;
import cn.evledex.calendar.ui.fragment.ShowCalendarFragment;
import cn.evledex.calendar.ui.widget.ScrollSlidingUpPanelLayout;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.util.Calendar;
import java.util.List;

/**
 * @Brief 日程详情adapter
 */

public class EventPagerAdapter extends PagerAdapter implements CalendarPager {
	static final String TAG = "EventPagerAdapter";
	/**
	 * Date most recently given to updateSelectedDate; later page builds write it to the header
	 * again.
	 */
	private Calendar cToShow = null;
	private Activity mActivity;
	private ScrollSlidingUpPanelLayout mPanelLayout;
	private LayoutInflater mInflater;

	/**
	 * Set for the duration of a selectItemByCalendar jump and readable through isDoByJump.
	 */
	private boolean mDoByJump;

	private Calendar mCalendar;
	private int mStartYear;
	/**
	 * Number of pages, taken from CalendarUtil.getDaysOfCycle for the start and end years read
	 * from resources.
	 */
	private int mDayCount;
	/**
	 * Maps from page position to that page's adapter, list and header; lookups use the pager's
	 * current item.
	 */
	private SparseArray<EventListAdapter> mEventListAdapters;
	private SparseArray<ListView> mEventLists;
	private ViewPager mViewPager;
	private SparseArray<TextView> mSelectDateLists;
	private ShowCalendarFragment mCalFragment;

	public EventPagerAdapter(Activity activity, ScrollSlidingUpPanelLayout panelLayout) {
		this.mActivity = activity;
		this.mPanelLayout = panelLayout;
		this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mCalendar = Calendar.getInstance();
		this.mStartYear = activity.getResources().getInteger(PackageUtil.getIdentifierInteger(mActivity, "cx_start_year"));
		int endYear = activity.getResources().getInteger(PackageUtil.getIdentifierInteger(mActivity, "cx_end_year"));
		this.mDayCount = CalendarUtil.getDaysOfCycle(mStartYear, endYear);
		this.mEventListAdapters = new SparseArray<EventListAdapter>();
		this.mEventLists = new SparseArray<ListView>();
		this.mSelectDateLists = new SparseArray<TextView>();
	}
	
	public void setFragment(ShowCalendarFragment frag) {
		mCalFragment = frag;
	}

	@Override
	public int getCount() {
		return mDayCount;
	}

	@Override
	public boolean isViewFromObject(View pArg0, Object pArg1) {
		return pArg0 == pArg1;
	}

	@Override
	public Object instantiateItem(ViewGroup pContainer, int pPosition) {
		EvtLog.d(TAG, "instantiateItem. position: " + pPosition);
		EvtLog.d(TAG, "instantiateItem. mViewPager.getCurrentItem(): " + this.mViewPager.getCurrentItem());

		// 填充界面
		LinearLayout view = (LinearLayout) mInflater.inflate(PackageUtil.getIdentifierLayout(mActivity, "cx_calendar_event_list"), null);
		ensureUi(view, pPosition);
		pContainer.addView(view);

		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Causes adapter to reload all pages when
		// notifyDataSetChanged is called
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
		// The current position's adapter and list stay registered so later list updates still
		// reach them.
		if (pPosition != this.mViewPager.getCurrentItem()) {
			this.mEventListAdapters.remove(pPosition);
		}

		if (pPosition != this.mViewPager.getCurrentItem()) {
			this.mEventLists.remove(pPosition);
		}
		pContainer.removeView((View) pObject);
	}

	@Override
	public void selectItemByCalendar(Calendar c) {
		this.mDoByJump = true;
		// The date is cloned so the caller can change its Calendar without moving this adapter's
		// date.
		this.mCalendar = (Calendar) c.clone();
		int year = mCalendar.get(Calendar.YEAR) - 1;
		int day = mCalendar.get(Calendar.DAY_OF_YEAR);
		// Page index is the day count from mStartYear to the year before the date plus the day of
		// year minus one; e.g. March 1 in a non-leap year adds 59. Out-of-range dates skip the
		// page move but still update mCalendar and the header.
		int position = CalendarUtil.getDaysOfCycle(mStartYear, year) + day - 1;
		if (position >= 0 && position < this.mDayCount) {
			if (null != this.mViewPager) {
				this.mViewPager.setCurrentItem(position, false); // 不需要走onPageSelected()，手动更新日期即可
			}
		}
		this.mDoByJump = false;
		// c itself, not the clone, becomes cToShow.
		this.updateSelectedDate(c);
	}

	public void setViewPager(ViewPager pViewPager) {
		this.mViewPager = pViewPager;
	}

	public void clearCEventList() {
		// Works only on the current page; a page not yet built has no adapter and the call does
		// nothing.
		int position = this.mViewPager.getCurrentItem();
		EventListAdapter item = this.mEventListAdapters.get(position);
		if (null != item) {
			item.setDisplayCalendar(this.mCalendar);
			item.clear();
		}
	}

	public void resetListViewToOrigin() {
		// Resets each registered list to its first row, current page or not.
		for (int i = 0; i < this.mEventLists.size(); i++) {
			int key = mEventLists.keyAt(i);
			ListView item = this.mEventLists.get(key);
			if (null != item) {
				item.setSelection(0); // 重新显示时定位到第一个item
			}
		}
	}

	public void setCEventList(List<VEvent> pCEventList) {
		int position = this.mViewPager.getCurrentItem();
		EventListAdapter item = this.mEventListAdapters.get(position);
		if (null != item) {
			item.setDisplayCalendar(this.mCalendar);
			item.addCEventList(pCEventList);
		}
	}

	public Calendar onPageSelected(int pPosition) {
		EvtLog.d(TAG, "onPageSelected.");
		// Date is January 1 of mStartYear with the present time of day, moved forward one day per
		// page; e.g. position 0 is January 1 and position 31 is February 1.
		Calendar c = Calendar.getInstance();
		c.set(mStartYear, Calendar.JANUARY, 1);
		c.add(Calendar.DAY_OF_YEAR, pPosition);
		this.mCalendar = c;
		this.updateSelectedDate(this.mCalendar);
		return c;
	}

	/**
	 * @Brief 更新查看详情界面的日期
	 */
	public void updateSelectedDate(Calendar calendar) {
		cToShow = calendar;
		// Writes only the header of the current page, and only once that page has registered its
		// text view.
		int currentPosition = this.mViewPager.getCurrentItem();
		TextView textView = this.mSelectDateLists.get(currentPosition);
		if (null != textView) {
			textView.setText(CalendarUtil.getCalendarDescription(mActivity,calendar));
		}
	}

	public boolean isDoByJump() {
		return mDoByJump;
	}

	public void setDoByJump(boolean pDoByJump) {
		this.mDoByJump = pDoByJump;
	}

	private static final int MSG_SET_DATE_DETAIL_SINGLE = 1;

	private void ensureUi(View pView, int pPosition) {
		ListView listView = (ListView) pView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_list"));
		TextView emptyView =(TextView) pView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_empty_view"));
		TextView dateSelectTextView = (TextView) pView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_hand_textview"));
		LinearLayout createSchedule =(LinearLayout) pView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_create_schedule"));
		
		// Pages before the current index are given the previous day and pages after it the next
		// day; e.g. if mCalendar is the 10th, page current-1 is built for the 9th.
		Calendar c = (Calendar) this.mCalendar.clone();
		int currentPosition = this.mViewPager.getCurrentItem();
		if (pPosition != currentPosition) {
			if (pPosition < currentPosition) {
				c.add(Calendar.DAY_OF_YEAR, -1);
			} else {
				c.add(Calendar.DAY_OF_YEAR, +1);
			}
		}
		EventListAdapter adapter = this.getEventListAdapter(mActivity, c);
		// Each page gets a new list adapter; its scroll listener is handed the shared panel
		// layout.
		SlowAdapterOnScrollListener listener = new SlowAdapterOnScrollListener(adapter);
		listener.setScrollSlidingUpPanelLayout(this.mPanelLayout);
		listView.setOnScrollListener(listener);
		listView.setAdapter(adapter);
		// Registering by position lets later calls find this page through the pager's current
		// item.
		this.mEventListAdapters.put(pPosition, adapter);
		this.mEventLists.put(pPosition, listView);
		this.mSelectDateLists.put(pPosition, dateSelectTextView);
		// Before any date has been shown the page's own date is used, otherwise the last shown
		// date is written again to the current page's header.
		if (cToShow == null) {
			this.updateSelectedDate(c); // 主动更新日期
		}else{
			this.updateSelectedDate(cToShow);
		}
		// Creating a schedule is delegated to the fragment, so setFragment must have been called
		// before a click.
		createSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalFragment.redirectToAddScheduleActivity();
			}
		});
	}

	private EventListAdapter getEventListAdapter(Activity activity, Calendar calendar) {
		return new EventListAdapter(activity, calendar);
	}

}
