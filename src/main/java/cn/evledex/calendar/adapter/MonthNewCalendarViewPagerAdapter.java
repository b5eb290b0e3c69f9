/*
 * Drives a ViewPager with one MonthViewNewCalendar page per month, keeps a cache of built pages,
 * and tracks which page is current and which was current before. Page changes come in through
 * getSelectedDate, and jumps to a date come in through selectItemByCalendar. Both update
 * mCurrentIndex and mLastIndex, which instantiateItem, destroyItem and the Handler use to decide
 * which view to highlight or keep. Lunar and festival text for each new page is computed on its
 * own thread and posted back through mHandler. Event marks from showCellMarks go to the current
 * page only, and cell clicks are passed on to the fragment.
 */
package cn.evledex.calendar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.calendar.CalThemeNotOaManager;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.entity.CellDay;
import cn.evledex.calendar.ui.fragment.MonthCalendarFragment;
import cn.evledex.calendar.ui.widget.MonthViewNewCalendar;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.HandlerUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.MakeLunarFestivalDescRunnable;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One page per month from January 1901 to December 2100. Position 0 is January 1901.
 */
public class MonthNewCalendarViewPagerAdapter extends PagerAdapter implements
		MonthViewNewCalendar.OnCellClickListener, CalendarPager {
	private Context mContext;
	private MonthCalendarFragment mCalFragment;
	private static final String TAG = "MonthViewNotOaPagerAdapter";

	private static final int MSG_SHOW_MARKS = 0x1;
	private static final int MSG_SHOW_DATE = 0x2;
	// 用于设置农历和节日描述
	private static final int MSG_LUNAR_AND_FESTIVAL_REFRESH = 0x3;

	// 显示选中日期的消息延迟的时间
	private static final int SHOW_DATE_DELAY = 100;
	/**
	 * Built page views keyed by page position; the current page's view stays here even after the
	 * pager destroys it.
	 */
	private SparseArray<MonthViewNewCalendar> mMonthViewNotOaArray;
	private Bitmap mCellSelected;
	private Bitmap mCellToday;
	/**
	 * mCurrentIndex is the page the user is on, and mLastIndex is the page before it; both change
	 * only in getSelectedDate and selectItemByCalendar.
	 */
	private int mCurrentIndex;
	private int mLastIndex;

	/**
	 * Stays null until the first selectItemByCalendar or getSelectedDate, so onCellClick needs one
	 * of those to run first.
	 */
	private Calendar mCurrentCal;
	/**
	 * Scratch calendar reused by every instantiateItem call and reset to the page's month each
	 * time.
	 */
	private Calendar mTempCal = Calendar.getInstance();

	private int mStartYear;
	private int mEndYear;
	private int mMonthCount; // 最大可展示总月数，startYear - endYear
	private ViewPager mViewPager;

	/**
	 * 是否由跳转到指定日期触发
	 */
	private boolean mDoByJump;

	/**
	 * Created with no Looper argument, so it handles messages on the thread that built the
	 * adapter; workers post their results here so views are only touched on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示日程标记
			case MSG_SHOW_MARKS: {
				// Marks are applied only to the current page's view; if that view is not cached,
				// they are dropped.
				MonthViewNewCalendar monthViewNotOa = mMonthViewNotOaArray
						.get(mCurrentIndex);
				@SuppressWarnings("unchecked")
				Map<Integer, Integer> obj = (Map<Integer, Integer>) msg.obj;
				if (monthViewNotOa != null) {
					monthViewNotOa.showMarks(obj);
				}
				break;
			}
			// 显示当前日期
			case MSG_SHOW_DATE: {
				MonthViewNewCalendar mView = mMonthViewNotOaArray
						.get(mCurrentIndex);
				if (mView != null) {
					mView.showSelectedDay(true);
				}
				break;
			}
			case MSG_LUNAR_AND_FESTIVAL_REFRESH:{
				// objs[0] is the computed cell list and objs[1] is the view that asked for it, so
				// a result always reaches its own page even after the user has moved on.
				Object[] objs = (Object[]) msg.obj;
				@SuppressWarnings("unchecked")
				List<CellDay> lunarAndFestivalDescList = (List<CellDay>) objs[0];
				MonthViewNewCalendar view = (MonthViewNewCalendar) objs[1];
				view.setLunarAndFestivalDescList(lunarAndFestivalDescList);
				break;
			}
			default:
				break;
			}
		}
	};

	public MonthNewCalendarViewPagerAdapter(Context context) {
		mContext = context;
		mStartYear = 1901;
		mEndYear = 2100;
		// (2100 - 1901 + 1) * 12 = 2400 pages.
		mMonthCount = (mEndYear - mStartYear + 1) * 12;
		mMonthViewNotOaArray = new SparseArray<MonthViewNewCalendar>();
		initMonthViewNotOaRes();
	}

	@Override
	public int getCount() {
		return mMonthCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		EvtLog.d(TAG, "instantiateItem:" + position);

		Calendar now = Calendar.getInstance();
		// Is -1 when today falls outside 1901–2100, so no page is treated as today's month.
		int todayIndex = getPositionByCalendar(now);

		MonthViewNewCalendar monthView = mMonthViewNotOaArray.get(position);
		if (monthView == null) {
			monthView = new MonthViewNewCalendar(mContext);
			monthView.setOnCellClickListener(MonthNewCalendarViewPagerAdapter.this);
			monthView.setCellBitmap(mCellToday, mCellSelected);
			mMonthViewNotOaArray.put(position, monthView);
		}
		// The page's month is counted from January 1901; for example, position 14 gives March
		// 1902.
		mTempCal.set(mStartYear, Calendar.JANUARY, 1);
		mTempCal.add(Calendar.MONTH, position);
		// The current page shows the remembered selected day, today's month shows today, and any
		// other month defaults to day 1.
		if (position == mCurrentIndex) {
			// 正在加入的是用户正在操作的月份
			monthView.setup(mTempCal, mCurrentCal.get(Calendar.DATE));
			monthView.showSelectedDay(true);
		} else if (position == todayIndex) {
			// 正在加入的是当前月份
			monthView.setup(mTempCal, now.get(Calendar.DATE));
		} else {
			monthView.setup(mTempCal, 1);
		}

		// 取消上个月份的 选中显示
		if (Math.abs(mCurrentIndex - mLastIndex) <= mViewPager
				.getOffscreenPageLimit()) {
			MonthViewNewCalendar lastMonthViewNotOa = mMonthViewNotOaArray
					.get(mLastIndex);
			if (lastMonthViewNotOa != null) {
				lastMonthViewNotOa.showSelectedDay(false);
				if (mLastIndex == todayIndex) {
					lastMonthViewNotOa.setup(lastMonthViewNotOa.getCalendar(),
							now.get(Calendar.DATE));
				} else {
					lastMonthViewNotOa.setup(lastMonthViewNotOa.getCalendar(),
							1);
				}
			}
		}
		// Lunar and festival text is requested after the page is added, so the page first appears
		// without it and fills in when the worker finishes.
		container.addView(monthView);
		startQueryLunarAndFestivalDesc(mTempCal, monthView);
		return monthView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager destroy and rebuild every page whenever the data
		// set changes.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		EvtLog.d(TAG, "destroyItem:" + position + "map count: "
				+ mMonthViewNotOaArray.size());
		// The current page's view is kept in the cache so the Handler and getSelectedDate can
		// still reach it.
		if (position != mCurrentIndex) {
			mMonthViewNotOaArray.remove(position);
		}
		container.removeView((View) object);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	private void initMonthViewNotOaRes() {
		CalThemeNotOaManager.CalThemeNotOaResource calThemeResource = CalThemeNotOaManager
				.getInstance(mContext).getCalThemeResource();
		// Both bitmaps are decoded once here and passed to every month view that gets built.
		mCellSelected = BitmapFactory.decodeResource(mContext.getResources(),
				calThemeResource.getCellSeletedDrawableId());
		mCellToday = BitmapFactory.decodeResource(mContext.getResources(),
				PackageUtil.getIdentifierDrawable(mContext,
						"cx_cell_today_not_oa"));

	}

	/**
	 * 获取指定月份的位置，超出范围时返回 -1
	 */
	private int getPositionByCalendar(Calendar c) {
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// Gives the zero-based page index; for example, March 2024 gives (2024 - 1901) * 12 + 2 =
		// 1478.
		if (year >= mStartYear && year <= mEndYear) {
			return (year - mStartYear) * 12 + month;
		}
		return -1;
	}

	/**
	 * 更新当前位置，返回该月份选中日期的时间，视图不存在时返回 -1
	 */
	public long getSelectedDate(int pos) {
		// Makes the old current index the last index, which instantiateItem and
		// selectItemByCalendar use to clear the old highlight.
		mLastIndex = mCurrentIndex;
		mCurrentIndex = pos;
		EvtLog.d(TAG, "更新mCurrentIndex：" + mCurrentIndex);
		MonthViewNewCalendar monthView = mMonthViewNotOaArray.get(pos);
		// Removing any pending highlight first means quick page changes highlight only the page
		// the user stops on, 100 ms later.
		mHandler.removeMessages(MSG_SHOW_DATE);
		long timeInMillis;
		if (monthView != null) {
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_DATE, SHOW_DATE_DELAY);
			mCurrentCal = monthView.getCalendar();
			timeInMillis = mCurrentCal.getTimeInMillis();
		} else {
			// A page that is not yet cached returns -1 and leaves mCurrentCal as it was.
			timeInMillis = -1;
		}
		return timeInMillis;
	}

	public void setFragment(MonthCalendarFragment f) {
		mCalFragment = f;
	}

	public void showCellMarks(Map<Integer, List<VEvent>> eventMap) {
		if (eventMap != null) {
			// Works on a copy of the map, so the caller's map is not changed.
			Map<Integer, List<VEvent>> eventMapCopy = new HashMap<Integer, List<VEvent>>();
			eventMapCopy.putAll(eventMap);
			Map<Integer, Integer> markMap = new HashMap<Integer, Integer>();
			Iterator<Map.Entry<Integer, List<VEvent>>> it = eventMapCopy.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, List<VEvent>> entry = it
						.next();
				List<VEvent> cEvents = entry.getValue();
				// Each day key maps to the color of its first event; days with a null or empty
				// list, or a null first event, are marked white.
				if (null == cEvents || cEvents.isEmpty()
						|| null == cEvents.get(0)) {
					markMap.put(entry.getKey(), Color.WHITE);
					continue;
				}
				markMap.put(entry.getKey(),UiHelper.parseColor(mContext, cEvents.get(0).getColor()));
			}
			// The mark map is applied by the Handler, on its thread, to whichever page is current
			// when the message runs.
			mHandler.sendMessage(HandlerUtil.obtainMessage(MSG_SHOW_MARKS,
					markMap));
		}
	}

	public Calendar getCurrentMonthCal() {
		return mCurrentCal;
	}

	/**
	 * 点击对应日期的时候回调接口
	 */
	@Override
	public void onCellClick(long timeMillis) {
		// mCurrentCal must already be set; the fragment then gets the clicked time tagged as
		// coming from the month view.
		mCurrentCal.setTimeInMillis(timeMillis);
		if (mCalFragment != null) {
			mCalFragment.onCellClick(timeMillis, MonthCalendarFragment.ViewPagerType.MONTH);
		}
	}

	@Override
	public void onDisableCellClick(long timeMillis) {
	}

	@Override
	public void onCellAgainClick() {
	}

	public boolean isDoByJump() {
		return mDoByJump;
	}

	public void setDoByJump(boolean doByJump) {
		mDoByJump = doByJump;
	}

	// 跳转到指定日期所在的月份；不同月份时切换页面，同一月份时只刷新选中日期
	@Override
	public void selectItemByCalendar(Calendar c) {
		EvtLog.d(TAG, "selectItemByCalendar:" + CalendarUtil.CalendarToString(c)); 
		// The flag stays true after a jump between months and is cleared only by a same-month
		// call.
		mDoByJump = true;
		boolean requestJump = false;

		// The first call always jumps. A nonzero compareMonth result means the months differ.
		if (mCurrentCal == null) {
			mCurrentCal = Calendar.getInstance();
			requestJump = true;
		} else if (CalendarUtil.compareMonth(mCurrentCal, c) != 0) {
			requestJump = true;
		}
		// mCurrentCal takes the new date's time, so a later same-month call compares against this
		// date.
		mCurrentCal.setTimeInMillis(c.getTimeInMillis());
		if (mViewPager != null && requestJump) {
			int pos = getPositionByCalendar(c);
			if (pos != -1) {
				// mCalFragment must be set before any jump to a different month, because it is
				// called without a null check.
				mCalFragment.clearCEventMonthMap();// 跳转时清空日程缓存，强制刷新

				mLastIndex = mCurrentIndex;
				mCurrentIndex = pos;
				// Moves to the page without a scroll animation.
				mViewPager.setCurrentItem(pos, false);

				// 显示新月份的选中日期
				if (Math.abs(mCurrentIndex - mLastIndex) <= mViewPager
						.getOffscreenPageLimit()) {
					MonthViewNewCalendar monthView = mMonthViewNotOaArray
							.get(mCurrentIndex);
					if (monthView != null) {
						monthView.setup(c, c.get(Calendar.DATE));
						monthView.showSelectedDay(true);
					}
				}
			}
		} else {
			// Same month, or no pager yet: only the current page's selected day is updated, and
			// the jump flag is cleared.
			mDoByJump = false;
			MonthViewNewCalendar monthView = mMonthViewNotOaArray
					.get(mCurrentIndex);
			if (monthView != null) {
				monthView.setup(c, c.get(Calendar.DATE));
			}
		}
	}

	/**
	 * 启动一个线程来做耗时的操作
	 */
	private void startQueryLunarAndFestivalDesc(Calendar firstDay,
			final MonthViewNewCalendar monthView) {
		// The timestamps start at the first cell of the month grid, which can be a day from the
		// month before.
		final long firstCalTimeInMillis = MonthViewNewCalendar.getFirstCellCal(
				firstDay).getTimeInMillis();
		List<Long> timeInMillisList = new ArrayList<Long>();
		long tmpTimeInMillis = firstCalTimeInMillis;
		// One timestamp per grid cell, ROW_COUNT rows of 7 days, each one 24 hours after the one
		// before.
		for (int i = 0; i < MonthViewNewCalendar.ROW_COUNT; i++) {
			for (int j = 0; j < 7; j++) {
				timeInMillisList.add(tmpTimeInMillis);
				tmpTimeInMillis += DateUtils.HOUR_IN_MILLIS * 24;
			}
		}
		MakeLunarFestivalDescRunnable runnable = new MakeLunarFestivalDescRunnable(
				timeInMillisList);
		// The callback only forwards non-null results, and it does so through mHandler so the view
		// is updated on the Handler's thread, not the worker's.
		runnable.setResultCallBack(new MakeLunarFestivalDescRunnable.ResultCallBack() {
			@Override
			public void onResult(List<CellDay> lunarAndFestivalDescList) {
				if (lunarAndFestivalDescList != null) {
					mHandler.sendMessage(HandlerUtil.obtainMessage(
							MSG_LUNAR_AND_FESTIVAL_REFRESH, new Object[] {
									lunarAndFestivalDescList, monthView }));
				}
			}
		});
		CalendarThreadFactory calendarThreadFactory = new CalendarThreadFactory(
				"MakeLunarHolidayDescRunnable Thread");
		// Each page that gets built starts its own worker thread.
		calendarThreadFactory.newThread(runnable).start();
	}
}
