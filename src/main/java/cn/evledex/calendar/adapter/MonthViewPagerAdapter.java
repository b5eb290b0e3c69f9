/*
 * Feeds a ViewPager one MonthView page per month, from January 1901 (position 0) to December 2100
 * (position 2399), and keeps built pages in a SparseArray keyed by position. getSelectedDate and
 * selectItemByCalendar move the pair mCurrentIndex/mLastIndex. instantiateItem reads that pair to
 * decide which page shows the selected day and which earlier page has its selection cleared. Event
 * marks and lunar/festival text reach the views through mHandler, so they are applied on the
 * thread that built the adapter; the lunar text itself is computed on a new worker thread per
 * page. setViewPager must be called before pages are built, since instantiateItem reads the
 * pager's offscreen limit.
 */
package cn.evledex.calendar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.entity.CellDay;
import cn.evledex.calendar.ui.fragment.ShowCalendarFragment;
import cn.evledex.calendar.ui.widget.MonthView;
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

public class MonthViewPagerAdapter extends PagerAdapter implements MonthView.OnCellClickListener, CalendarPager {
    private static final String TAG = "MonthViewPagerAdapter";

    private Context mContext;
    private ViewPager mViewPager;
    // 缓存所有的View，获得当前View时保存到数组中，销毁时从数组中移除
    private SparseArray<MonthView> mMonthViewArray;
    // 可选中的最大时间以及最小时间
    private int mStartYear, mEndYear;
    /**
     * Both start at 0; mLastIndex holds the previously selected position so its page can be
     * returned to an unselected state once a new page is selected.
     */
    private int mCurrentIndex, mLastIndex;
    /**
     * Null until selectItemByCalendar or getSelectedDate assigns it, yet instantiateItem and
     * onCellClick read it, so a selection must be made before the selected page is built or a cell
     * is clicked.
     */
    private Calendar mCurrentCal; // 当前选中的月
    /**
     * Scratch calendar reset on every instantiateItem call instead of allocating one per page.
     */
    private Calendar mTempCal = Calendar.getInstance();
    private int mMonthCount;
    private Bitmap mCellSelected, mCellToday;

    private ShowCalendarFragment mCalFragment;

    private static final int MSG_SHOW_MARKS = 1;
    private static final int MSG_SHOW_DATE = 2;
    private static final int MSG_LUNAR_AND_FESTIVAL_REFRESH = 3;
    private boolean mDoByJump;

    private static final int SHOW_DATE_DELAY = 100;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread constructing
     * the adapter; callbacks from worker threads are posted here to touch views on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_MARKS:
                    // Marks always go to the currently selected page; if that page has been
                    // destroyed the data is dropped.
                    MonthView monthView = mMonthViewArray.get(mCurrentIndex);
                    @SuppressWarnings("unchecked")
                    Map<Integer, Integer> markData = (Map<Integer, Integer>) msg.obj;
                    if (monthView != null) {
                        monthView.showMarks(markData);
                    }
                    break;
                case MSG_SHOW_DATE:
                    MonthView mView = mMonthViewArray.get(mCurrentIndex);
                    if (mView != null) {
                        mView.showSelectedDay(true);
                    }
                    break;
                case MSG_LUNAR_AND_FESTIVAL_REFRESH:
                    Object[] objs = (Object[]) msg.obj;
                    @SuppressWarnings("unchecked")
                    List<CellDay> lunarAndFestivalDescList = (List<CellDay>) objs[0];
                    // The view travels in the message, so the text lands on the page the query was
                    // started for even if the selection moved meanwhile.
                    MonthView view = (MonthView) objs[1];
                    view.setLunarAndFestivalDescList(lunarAndFestivalDescList);
                    break;
            }
        }

    };

    public MonthViewPagerAdapter(Context appContext) {
        mContext = appContext;

        mStartYear = 1901;
        mEndYear = 2100;

        // 200 years × 12 = 2400 pages. Position 0 is January 1901 and position 2399 is December
        // 2100.
        mMonthCount = (mEndYear - mStartYear + 1) * 12;

        // Keyed by pager position; destroyItem removes entries except the selected one.
        mMonthViewArray = new SparseArray<MonthView>();

        initMonthViewRes();
    }

    @Override
    public int getCount() {
        return mMonthCount;
    }

    // just return "view == object"
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EvtLog.d(TAG, "instantiateItem:" + position);

        Calendar now = Calendar.getInstance();
        // 确定today在哪
        int todayIndex = getPositionByCalendar(now);

        MonthView monthView = mMonthViewArray.get(position);

        if (monthView == null) {
            monthView = new MonthView(mContext);
            monthView.setOnCellClickListener(this);
            monthView.setCellBitmap(mCellToday, mCellSelected);
            mMonthViewArray.put(position, monthView);
        }

        // Example: position 1455 is 1455 months after January 1901, 121 years and 3 months, so
        // April 2022; Calendar.add carries month overflow into the year.
        mTempCal.set(mStartYear, Calendar.JANUARY, 1);
        mTempCal.add(Calendar.MONTH, position);
        // 这部分可能出现在初始化，跳转，滑动三种情况中
        if (position == mCurrentIndex) {
            // 当View的index与当前选中的index相同时，显示选中效果
            monthView.setup(mTempCal, mCurrentCal.get(Calendar.DAY_OF_MONTH));
            monthView.showSelectedDay(true);
        } else if (position == todayIndex) {
            monthView.setup(mTempCal, now.get(Calendar.DAY_OF_MONTH));
        } else {
            monthView.setup(mTempCal, 1);
        }

        // When the new selection is within the offscreen limit of the old one, the old page may
        // still be alive and showing its selection, so it is cleared and reset to today or day 1.
        if (Math.abs(mCurrentIndex - mLastIndex) <= mViewPager.getOffscreenPageLimit()) {
            MonthView lastMonthView = mMonthViewArray.get(mLastIndex);
            if (lastMonthView != null) {
                lastMonthView.showSelectedDay(false);
                if (mLastIndex == todayIndex) {
                    lastMonthView.setup(lastMonthView.getCalendar(), now.get(Calendar.DAY_OF_MONTH));
                } else {
                    lastMonthView.setup(lastMonthView.getCalendar(), 1);
                }
            }
        }
        container.addView(monthView);
        // Receives mTempCal, already set to the first day of this page's month.
        startQueryLunarAndFestivalDesc(mTempCal, monthView);

        return monthView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged rather than
        // reuse them.
        return POSITION_NONE;
    }

    // position表示销毁View中的position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        EvtLog.d(TAG, "destroyItem:" + position + "map count: " + mMonthViewArray.size());

        // The selected page stays in the cache so handler messages and jumps can still find it by
        // mCurrentIndex.
        if (position != mCurrentIndex) {
            mMonthViewArray.remove(position);
        }

        View view = (View) object;
        container.removeView(view);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    private void initMonthViewRes() {
        CalThemeManager.CalThemeResource resource = CalThemeManager.getInstance(mContext).getCalThemeResource();
        mCellSelected = BitmapFactory.decodeResource(mContext.getResources(), resource.getCellSeletedDrawableId());
        mCellToday = BitmapFactory.decodeResource(mContext.getResources(), PackageUtil.getIdentifierDrawable(mContext, "cx_cell_today"));
    }

    // 通过日期得到对应的ViewPager的位置索引
    private int getPositionByCalendar(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        if (year >= mStartYear && year <= mEndYear) {
            // Calendar.MONTH is zero-based; example: March 2024 gives (2024 - 1901) * 12 + 2 =
            // 1478.
            return (year - mStartYear) * 12 + month;
        }
        return -1;
    }


    // 被ViewPager切换onPageSelected方法回调，当前显示区域选中某个View
    // 得到当前显示的View对应的日期
    public long getSelectedDate(int pos) {
        // Shifts the selection; the view at pos may not exist yet, in which case -1 is returned
        // and mCurrentCal is left unchanged.
        mLastIndex = mCurrentIndex;
        mCurrentIndex = pos;
        EvtLog.d(TAG, "更新mCurrentIndex：" + mCurrentIndex);
        MonthView monthView = mMonthViewArray.get(pos);
        // 对于的View，动画过程中会出现View为空 的情况，通过Handler消息的处理能有再次显示这个View
        mHandler.removeMessages(MSG_SHOW_DATE);

        long timeInMillis = -1;
        if (monthView != null) {
            // 使选中的日期有动画效果
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_DATE, SHOW_DATE_DELAY);
            mCurrentCal = monthView.getCalendar();
            timeInMillis = mCurrentCal.getTimeInMillis();
        }
        return timeInMillis;
    }
    // onCellClick回调时使用，ViewPager作为View的载体，Fragment则是View的Model
    public void setFragment(ShowCalendarFragment f) {
        mCalFragment = f;
    }

    /**
     * 显示每日的事件标示
     *
     * @param eventPair
     */
    public void showCellMarks(Map<Integer, List<VEvent>> eventPair) {
        if (eventPair != null) {
            // Iterates over a copy so the caller's map is only read once; each day key maps to the
            // parsed colour of its first event, or -1 when the list is null, empty or starts with
            // null.
            Map<Integer, List<VEvent>> copy = new HashMap<Integer, List<VEvent>>();
            copy.putAll(eventPair);
            Map<Integer, Integer> pairs = new HashMap<Integer, Integer>();
            Iterator<Map.Entry<Integer, List<VEvent>>> iter = copy.entrySet().iterator();
            Map.Entry<Integer, List<VEvent>> entry;
            List<VEvent> cEvents;
            while (iter.hasNext()) {
                entry= iter.next();
                cEvents = entry.getValue();
                if (cEvents != null && !cEvents.isEmpty() && cEvents.get(0) != null) {
                    pairs.put(entry.getKey(), UiHelper.parseColor(mContext, (cEvents.get(0)).getColor()));
                } else {
                    pairs.put(entry.getKey(), -1);
                }
            }
            // Posted rather than applied directly so showMarks runs on the handler's thread.
            mHandler.sendMessage(HandlerUtil.obtainMessage(MSG_SHOW_MARKS, pairs));
        }
    }

    public Calendar getCurrentMonthCal() {
        return mCurrentCal;
    }

    @Override
    public void onCellClick(long timeMillis) {
        // Updates the selected date in place before forwarding the click to the fragment, if one
        // is set.
        mCurrentCal.setTimeInMillis(timeMillis);
        if (mCalFragment != null) {
            mCalFragment.onCellClick(timeMillis, ShowCalendarFragment.ViewPagerType.MONTH);
        }
    }

    @Override
    public void onDisableCellClick(long tmem) {
        if (mCalFragment != null) {
            mCalFragment.onDisableCellClick(tmem);
        }
    }

    @Override
    public void onCellAgainClick() {

    }

    // ui event
    public boolean isDoByJump() {
        return mDoByJump;
    }

    public void setDoByJump(boolean b) {
        mDoByJump = b;
    }

    // 通过给定的Calendar选中日期
    @Override
    public void selectItemByCalendar(Calendar c) {
        EvtLog.d(TAG, "selectItemByCalendar:" + CalendarUtil.CalendarToString(c));
        // Marks the next page change as coming from a jump; it is cleared again when no jump is
        // needed.
        mDoByJump = true;
        boolean requestJump = false;
        // The first call always jumps because there is no previous month to compare with.
        if (mCurrentCal == null) {
            mCurrentCal = Calendar.getInstance();
            requestJump = true;
        } else {
            // compareMonth returns an int, and any non-zero value means the months differ.
            if (CalendarUtil.compareMonth(mCurrentCal, c) != 0)
                requestJump = true;
        }
        // Copies the time instead of keeping the caller's Calendar object.
        mCurrentCal.setTimeInMillis(c.getTimeInMillis());
        if (mViewPager != null && requestJump) {
            int pos = getPositionByCalendar(c);
            // For a date outside 1901–2100, mCurrentCal is still updated but the pager stays where
            // it is.
            if (pos != -1) {
                // mCalFragment must have been set through setFragment before a jump.
                mCalFragment.clearCEventMonthMap();
                mLastIndex = mCurrentIndex;
                mCurrentIndex = pos;
                // false switches pages without smooth scrolling.
                mViewPager.setCurrentItem(pos, false);
                // A nearby target page may already be built and will not be instantiated again, so
                // it is set up and highlighted here directly.
                if (Math.abs(mCurrentIndex - mLastIndex) <= mViewPager.getOffscreenPageLimit()) {
                    MonthView monthView = mMonthViewArray.get(mCurrentIndex);
                    if (monthView != null) {
                        monthView.setup(c, c.get(Calendar.DAY_OF_MONTH));
                        monthView.showSelectedDay(true);
                    }
                }
            }
        } else {
            // Same month: no page change, only the current page is redrawn with the new day.
            mDoByJump = false;
            MonthView monthView = mMonthViewArray.get(mCurrentIndex);
            if (monthView != null) {
                monthView.setup(c, c.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * 初始化该月单元格对应的农历描述和节日描述
     *
     * @param firstDay 当月第一天
     * @param monthView 当月的视图
     */
    private void startQueryLunarAndFestivalDesc(
            Calendar firstDay, final MonthView monthView) {
        // Start of the 6×7 grid; each of the 42 cells is one day, 86,400,000 ms, after the
        // previous.
        long firstCalTimeInMillis = MonthView.getFirstCellCal(firstDay).getTimeInMillis();
        // 存放当月6行7列的毫秒数
        List<Long> timeInMillisList = new ArrayList<Long>();
        // 每页6行7列
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                timeInMillisList.add(firstCalTimeInMillis);
                firstCalTimeInMillis += 86400000;
            }
        }
        MakeLunarFestivalDescRunnable runnable = new MakeLunarFestivalDescRunnable(
                timeInMillisList);
        runnable.setResultCallBack(new MakeLunarFestivalDescRunnable.ResultCallBack() {
            @Override
            public void onResult(List<CellDay> lunarAndFestivalDescList) {
                if (lunarAndFestivalDescList != null) {
                    mHandler.sendMessage(HandlerUtil.obtainMessage(MSG_LUNAR_AND_FESTIVAL_REFRESH, new Object[]{lunarAndFestivalDescList, monthView}));
                }
            }
        });
        // One thread per page instantiation; the result comes back through mHandler.
        new CalendarThreadFactory("MakeLunarHolidayDescRunnable Thread").newThread(runnable).start();
    }

}
