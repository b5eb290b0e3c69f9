/*
 * Feeds a ViewPager one WeekView page per week of 1901–2100, with CalendarUtil supplying the week
 * count and the mapping from a date to a position. Built pages are cached in a SparseArray by
 * position, and mCurrentIndex/mLastIndex, moved by getSelectedDate and selectItemByCalendar,
 * decide in instantiateItem which page shows the selected day and which earlier page is reset.
 * Event marks and lunar/festival text for the seven days are delivered through mHandler on the
 * thread that created the adapter, the text being built on a worker thread per page. setViewPager
 * must precede page creation because instantiateItem reads the offscreen limit.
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
import cn.evledex.calendar.ui.fragment.MonthCalendarFragment;
import cn.evledex.calendar.ui.widget.WeekView;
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

public class WeekNotOaViewPagerAdapter extends PagerAdapter implements
        WeekView.OnCellClickListener, CalendarPager {
    private static final String TAG = "WeekViewPagerAdapter";
    private Context mContext;
    private ViewPager mViewPager;
    // 缓存所有的View，获得当前View时保存到数组中，销毁时从数组中移除
    private SparseArray<WeekView> mWeekViewArray;
    // 可选中的最大时间以及最小时间
    private int mStartYear, mEndYear;
    /**
     * Both start at 0; mLastIndex keeps the previous selection so its page can be reset after a
     * change.
     */
    private int mCurrentIndex, mLastIndex;
    /**
     * Null until selectItemByCalendar or getSelectedDate sets it; instantiateItem for the selected
     * position and onCellClick both read it.
     */
    private Calendar mCurrentCal; // 当前选中的星期
    private int mWeekCount;
    /**
     * Scratch calendar reset on every instantiateItem call.
     */
    private Calendar mTempCal = Calendar.getInstance();
    private Bitmap mCellSelected, mCellToday;

    private MonthCalendarFragment mCalFragment;

    private static final int MSG_SHOW_MARKS = 1;
    private static final int MSG_UPDATE_EVENTS = 2;
    private static final int MSG_SHOW_DATE = 3;
    private static final int MSG_LUNAR_AND_FESTIVAL_REFRESH = 4;

    private static final int SHOW_DATE_DELAY = 100;

    /**
     * Bound to the looper of the constructing thread, so worker-thread results update views there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_MARKS:
                    // Marks are applied only to the currently selected week page.
                    WeekView weekView = mWeekViewArray.get(mCurrentIndex);
                    @SuppressWarnings("unchecked")
                    Map<Integer, Integer> markData = (Map<Integer, Integer>) msg.obj;
                    if (weekView != null) {
                        weekView.showMarks(markData);
                    }
                    break;
                case MSG_SHOW_DATE:
                    WeekView mView = mWeekViewArray.get(mCurrentIndex);
                    if (mView != null) {
                        mView.showSelectedDay(true);
                    }
                    break;
                case MSG_LUNAR_AND_FESTIVAL_REFRESH:
                    Object[] objs = (Object[]) msg.obj;
                    @SuppressWarnings("unchecked")
                    List<CellDay> lunarAndFestivalDescList = (List<CellDay>) objs[0];
                    // The target view is carried in the message, so results reach the page that
                    // asked even after the selection moved.
                    WeekView view = (WeekView) objs[1];
                    view.setLunarAndFestivalDescList(lunarAndFestivalDescList);
                    break;
            }
        }

    };



    public WeekNotOaViewPagerAdapter(Context appContext) {
        mContext = appContext;

        mStartYear = 1901;
        mEndYear = 2100;

        // Number of pages; positions run from 0 to mWeekCount - 1.
        mWeekCount = CalendarUtil.getWeeksOfCycle(mStartYear, mEndYear);
        mWeekViewArray = new SparseArray<WeekView>();

        initWeekViewRes();
    }

    @Override
    public int getCount() {
        return mWeekCount;
    }

    // just return "view == object"
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EvtLog.d(TAG, "instantiateItem:" + position + " mCurrentIndex: " + mCurrentIndex + " mLastIndex:" + mLastIndex);

        Calendar now = Calendar.getInstance();
        // 确定today在哪
        int todayIndex = getPositionByCalendar(now);

        WeekView weekView = mWeekViewArray.get(position);
        if (weekView == null) {
            weekView = new WeekView(mContext);
            weekView.setOnCellClickListener(this);
            weekView.setCellBitmap(mCellToday, mCellSelected);
            mWeekViewArray.put(position, weekView);
        }

        // Position 0 is the week holding 1 January 1901; later positions add that many weeks and
        // then move to the Sunday of the resulting calendar week, which depends on the Calendar's
        // first day of week.
        mTempCal.set(mStartYear, Calendar.JANUARY, 1);
        if (position != 0) {
            mTempCal.add(Calendar.WEEK_OF_YEAR, position);
            mTempCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        // 这部分可能出现在初始化，跳转，滑动三种情况中
        if (position == mCurrentIndex) {
            // 当View的index与当前选中的index相同时，显示选中效果
            weekView.setup(mCurrentCal);
            weekView.showSelectedDay(true);
        } else if (position == todayIndex) {
            weekView.setup(now);
        } else {
            weekView.setup(mTempCal);
        }

        // If the old selection is within the offscreen limit its page may still exist, so its
        // highlight is removed and it is reset to today or the week's first day.
        if (Math.abs(mCurrentIndex - mLastIndex) <= mViewPager
                .getOffscreenPageLimit()) {
            WeekView lastWeekView = mWeekViewArray.get(mLastIndex);
            if (lastWeekView != null) {
                lastWeekView.showSelectedDay(false);
                Calendar lastWeekCal = lastWeekView.getCalendar();
                if (mLastIndex == todayIndex) {
                    // Changes the view's own Calendar object in place to today's day before
                    // handing it back to setup.
                    lastWeekCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
                } else {
                    lastWeekCal = WeekView.getFirstCalOfWeek(lastWeekCal);
                }
                lastWeekView.setup(lastWeekCal);
            }
        }

        container.addView(weekView);

        // The query starts from the first day of the week containing mTempCal.
        startQueryLunarAndFestivalDesc(mTempCal, weekView);
        return weekView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        EvtLog.d(TAG, "destroyItem:" + position + "map count: " + mWeekViewArray.size());
        // Keeps the selected page cached so later messages and jumps can still reach it.
        if (position != mCurrentIndex) {
            mWeekViewArray.remove(position);
        }
        View view = (View) object;
        container.removeView(view);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    private void initWeekViewRes() {
        CalThemeManager.CalThemeResource resource = CalThemeManager.getInstance(mContext)
                .getCalThemeResource();
        mCellSelected = BitmapFactory.decodeResource(mContext.getResources(),
                resource.getCellSeletedDrawableId());
        mCellToday = BitmapFactory.decodeResource(mContext.getResources(),
                PackageUtil.getIdentifierDrawable(mContext, "cx_cell_today"));
    }

    // 通过日期得到对应的ViewPager的位置索引
    private int getPositionByCalendar(Calendar c) {
        // selectItemByCalendar treats a result of -1 as outside the pager's range and does not
        // move.
        return CalendarUtil.getWeekIndexFromStartYear(c, mStartYear);
    }


    // ui event
    private boolean mDoByJump;

    public boolean isDoByJump() {
        return mDoByJump;
    }

    public void setDoByJump(boolean b) {
        mDoByJump = b;
    }

    /**
     * Shifts the selection; returns -1 and leaves mCurrentCal unchanged when the page at pos is
     * not built yet.
     */
    public long getSelectedDate(int pos) {
        mLastIndex = mCurrentIndex;
        mCurrentIndex = pos;

        EvtLog.d(TAG, "更新mCurrentIndex：" + mCurrentIndex);

        WeekView weekView = mWeekViewArray.get(pos);
        long timeInMillis = -1;
        if (weekView != null) {
            // 使选中的日期有动画效果
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_DATE, SHOW_DATE_DELAY);
            mCurrentCal = weekView.getCalendar();
            timeInMillis = mCurrentCal.getTimeInMillis();
        }
        return timeInMillis;
    }

    // onCellClick回调时使用，ViewPager作为View的载体，Fragment则是View的Model
    public void setFragment(MonthCalendarFragment f) {
        mCalFragment = f;
    }

    public void showCellMarks(Map<Integer, List<VEvent>> eventPair) {
        if (eventPair != null) {
            // Works on a copy; each day key maps to the colour of its first event, or -1 when the
            // list is null, empty or starts with null.
            Map<Integer, List<VEvent>> copy = new HashMap<Integer, List<VEvent>>();
            copy.putAll(eventPair);
            Map<Integer, Integer> pairs = new HashMap<Integer, Integer>();
            Iterator<Map.Entry<Integer, List<VEvent>>> iter = copy.entrySet()
                    .iterator();
            Map.Entry<Integer, List<VEvent>> entry;
            List<VEvent> cEvents;
            while (iter.hasNext()) {
                entry = iter.next();
                cEvents = entry.getValue();
                if (cEvents != null && !cEvents.isEmpty()
                        && cEvents.get(0) != null) {
                    pairs.put(entry.getKey(),
                            UiHelper.parseColor(mContext, (cEvents.get(0))
                                    .getColor()));
                } else {
                    pairs.put(entry.getKey(), -1);
                }
            }

            // Posted so showMarks runs on the handler's thread.
            mHandler.sendMessage(HandlerUtil.obtainMessage(MSG_SHOW_MARKS,
                    pairs));
        }
    }

    public Calendar getCurrentWeekCal() {
        return mCurrentCal;
    }

    @Override
    public void onCellClick(long timeMillis) {
        // Updates the selected date in place, then notifies the fragment if one is set.
        mCurrentCal.setTimeInMillis(timeMillis);
        if (mCalFragment != null) {
            mCalFragment.onCellClick(timeMillis, MonthCalendarFragment.ViewPagerType.WEEK);
        }
    }

    @Override
    public void onCellAgainClick() {
    }

    @Override
    public void selectItemByCalendar(Calendar c) {
        EvtLog.d(TAG, "selectItemByCalendar:" + CalendarUtil.CalendarToString(c));
        // Flags the upcoming page change as a jump; reset below when the week is unchanged.
        mDoByJump = true;
        boolean requestJump = false;
        // The first call always jumps since there is no earlier week to compare.
        if (mCurrentCal == null) {
            mCurrentCal = Calendar.getInstance();
            requestJump = true;
        } else {
            if (!CalendarUtil.isSameWeek(mCurrentCal, c))
                requestJump = true;
        }
        // Copies the time so the caller's Calendar is not retained.
        mCurrentCal.setTimeInMillis(c.getTimeInMillis());
        if (mViewPager != null && requestJump) {
            int pos = getPositionByCalendar(c);
            if (pos != -1) {
                // Requires setFragment to have been called before a jump.
                mCalFragment.clearCEventWeekMap();
                mLastIndex = mCurrentIndex;
                mCurrentIndex = pos;
                mViewPager.setCurrentItem(pos, false);
                // A nearby target page may already be built and is not instantiated again, so it
                // is set up and highlighted directly.
                if (Math.abs(mCurrentIndex - mLastIndex) <= mViewPager
                        .getOffscreenPageLimit()) {
                    WeekView weekView = mWeekViewArray.get(mCurrentIndex);
                    if (weekView != null) {
                        weekView.setup(c);
                        weekView.showSelectedDay(true);
                    }
                }
            }
        } else {
            // Same week: only the current page is redrawn with the new date.
            mDoByJump = false;
            WeekView weekView = mWeekViewArray.get(mCurrentIndex);
            if (weekView != null) {
                weekView.setup(c);
            }
        }
    }

    /**
     * 初始化该周单元格对应的农历描述和节日描述
     *
     * @param firstDay 该周中的日期
     * @param weekView 该周的视图
     */
    private void startQueryLunarAndFestivalDesc(
            Calendar firstDay, final WeekView weekView) {

        // Seven consecutive days, each 86,400,000 ms after the previous, starting from the week's
        // first day.
        long firstCalTimeInMillis = WeekView.getFirstCalOfWeek(firstDay).getTimeInMillis();
        // 存放该周7天的毫秒数
        List<Long> timeInMillisList = new ArrayList<Long>();

        for (int j = 0; j < 7; j++) {
            timeInMillisList.add(firstCalTimeInMillis);
            firstCalTimeInMillis += 86400000;
        }

        MakeLunarFestivalDescRunnable runnable = new MakeLunarFestivalDescRunnable(
                timeInMillisList);
        runnable.setResultCallBack(new MakeLunarFestivalDescRunnable.ResultCallBack() {
            @Override
            public void onResult(List<CellDay> lunarAndFestivalDescList) {
                if (lunarAndFestivalDescList != null) {
                    mHandler.sendMessage(HandlerUtil.obtainMessage(MSG_LUNAR_AND_FESTIVAL_REFRESH, new Object[]{lunarAndFestivalDescList, weekView}));
                }
            }
        });
        // A new thread per page; results return through mHandler.
        new CalendarThreadFactory("MakeLunarHolidayDescRunnable Thread").newThread(runnable).start();

    }

}
