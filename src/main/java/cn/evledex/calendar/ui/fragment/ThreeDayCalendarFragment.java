/*
 * Shows a three-day WeekView calendar for the current calendar account and keeps it in step with
 * the header of a linked ShowNewCalendarFragment. When the view asks for a month, events are
 * loaded, converted to WeekViewEvent objects and split into a timed list and an all-day list.
 * Broadcasts move the view to today or to a given day, or make it reload its data. Tapping an
 * event opens its detail screen. Static helpers expand recurring events over the days of a month.
 */
package cn.evledex.calendar.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.calendar.R;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.calendar.ui.widget.weekview.WeekView;
import cn.evledex.calendar.ui.widget.weekview.WeekViewEvent;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.DateFormatUtil;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.calendar.utils.AccountUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its WeekView's only data source and scroll, click and long-press listener; the
 * listeners are attached in onActivityCreated.
 */
public class ThreeDayCalendarFragment extends Fragment implements WeekView.MonthChangeListener, WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.ScrollListener {

    // 通知今天
    public static final String ACTION_INFORM_GO_TODAY = "cn.evledex.calendar.ui.fragment.inform.gotoday";
    // 日视图当前时间的变化
    public static final String ACTION_INFORM_ONDAY_CHANGE_THREEDAY = "cn.evledex.calendar.ui.fragment.onday.threedaychange";
    /**
     * Intent extra key under which ACTION_INFORM_ONDAY_CHANGE_THREEDAY carries the target day as
     * epoch milliseconds.
     */
    public static final String CURRENT_DAY = "current_day";
    private static final String TITLE_FOMAT_SIMPLE = "yyyy年MM月";

    private Activity mActivity = null;
    private WeekView mWeekView;
    /**
     * Timed events for the most recently requested month. onMonthChange clears and refills this
     * same list and returns it, so the view always holds this list object.
     */
    private List<WeekViewEvent> list_weekview = new ArrayList<WeekViewEvent>();
    /**
     * All-day events, filled in the same pass as list_weekview. onAllDayMonthChange returns
     * whatever the latest onMonthChange call left here.
     */
    private List<WeekViewEvent> list_weekview_allday = new ArrayList<WeekViewEvent>();

    private String mTitleFormat = TITLE_FOMAT_SIMPLE;
    private VEventDao dao;
    /**
     * First visible day from the previous scroll callback. It starts at the current time and tells
     * whether the visible month has changed.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Linked header fragment. Scroll callbacks write its calendar and title directly; it stays
     * null until setCurrentFragment is called.
     */
    private ShowNewCalendarFragment mShowNewCalendarFragment;

    private String mAccount;

    public static ThreeDayCalendarFragment newInstance() {
        ThreeDayCalendarFragment fragment = new ThreeDayCalendarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity must already be set here. onAttach runs before onCreate in the Fragment
        // lifecycle, so it is.
        mAccount = CalendarSDK.getInstance(mActivity).getCalAccount().getAccount();
        Preferences.getPreferences(mActivity).setSelectAccount(AccountUtils.getCurrentAccount(mActivity));
        dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        registBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            this.getActivity().unregisterReceiver(myReceiver);
            mLocalBroadcastManager.unregisterReceiver(mUpdateEventsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INFORM_GO_TODAY);
        filter.addAction(ACTION_INFORM_ONDAY_CHANGE_THREEDAY);
        // Highest priority, so this receiver gets the ordered form of these broadcasts before
        // lower-priority receivers.
        filter.setPriority(Integer.MAX_VALUE);
        this.getActivity().registerReceiver(myReceiver, filter);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
        // Event changes arrive through the in-process LocalBroadcastManager, not the global one,
        // so onDestroy must unregister this receiver from the same manager.
        IntentFilter eventFilter = new IntentFilter("cn.evledex.calendar.EVENT_CHANGED");
        mLocalBroadcastManager.registerReceiver(mUpdateEventsReceiver, eventFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(PackageUtil.getIdentifierLayout(mActivity,
                "cx_three_day_calendar_layout"), null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWeekView = (WeekView) view.findViewById(R.id.weekView);
    }

    /**
     * 关联ShowNewCalendarFragment，为了更新头部和calendar时间同步
     *
     * @param fragment
     */
    public void setCurrentFragment(ShowNewCalendarFragment fragment) {
        this.mShowNewCalendarFragment = fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach, because onCreate and onCreateView use mActivity instead of
        // getActivity().
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setScrollListener(this);
        Calendar currentTime = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, and AM_PM is 1 in the afternoon. So at 3 PM, HOUR is 3 and
        // AM_PM is 1, and the view scrolls to hour 15.
        int mHour = currentTime.get(Calendar.HOUR);
        int am_pm = currentTime.get(Calendar.AM_PM);
        mWeekView.goToHour(am_pm == 1 ? (double) (mHour + 12) : mHour);
    }

    // 广播接收器
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mActionName = intent.getAction();
            // 回到今天
            if (mActionName.equals(ACTION_INFORM_GO_TODAY)) {
                if (mWeekView != null) {
                    mWeekView.goToToday();
                }
            } else if (mActionName.equals(ACTION_INFORM_ONDAY_CHANGE_THREEDAY)) {
                // 切换日视图的时候，同步更新
                long mCurrentDay = intent.getLongExtra(CURRENT_DAY, -1);
                // A value of -1 is the default used when the extra is absent, so such broadcasts
                // are ignored. The view is also skipped before onCreateView has run.
                if (mCurrentDay != -1 && mWeekView != null) {
                    Calendar mCurrentCalendar = Calendar.getInstance();
                    mCurrentCalendar.setTimeInMillis(mCurrentDay);
                    mWeekView.goToDate(mCurrentCalendar);
                }
            }
        }
    };
    /**
     * 事件监听
     */
    private BroadcastReceiver mUpdateEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.evledex.calendar.EVENT_CHANGED")) {
                if (mWeekView != null) {
                    // Makes the WeekView request its data again, which leads back to onMonthChange
                    // and a fresh database read.
                    mWeekView.notifyDatasetChanged();
                }
            }
        }
    };

    @Override
    public void onEventClick(final WeekViewEvent event, RectF eventRect) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The WeekViewEvent id is the VEvent id set in convertToWeekViewEvent, so the full
                // database record can be fetched here for the detail screen.
                VEvent mVEvent = dao.queryEventByEventId(event.getId());
                redirectToAddScheduleActivity(mVEvent);

            }
        });
    }

    /**
     * 跳转到日程详情界面
     *
     * @param event
     */
    private void redirectToAddScheduleActivity(VEvent event) {
        Intent intent = new Intent(mActivity.getApplicationContext(), ScheduleDetailActivity.class);
        // The detail activity reads the event from the "schedule" extra, so VEvent must be
        // serializable or parcelable.
        intent.putExtra("schedule", event);
        mActivity.startActivity(intent);
        // 在日程详情中添加友盟的统计
        MobclickAgentUtil.onClickEvent(mActivity.getApplicationContext(), Constants.MOB_CLICK_ACTION_EVENTDETAIL);
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }

    @Override
    public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
        // Sets the header fragment's calendar to the same Calendar object the view passed in, not
        // a copy, and passes its time in milliseconds.
        if (newFirstVisibleDay != null) {

            if (mShowNewCalendarFragment != null) {
                // 同步ShowNewCalendarFragment的mCalendar
                mShowNewCalendarFragment.mCalendar = newFirstVisibleDay;
                mShowNewCalendarFragment.setCurrentTimeInMillis(newFirstVisibleDay.getTimeInMillis());
            }

            // The title is rewritten only when the first visible day enters a different year or
            // month than the previous one. For example, scrolling from 30 May to 2 June sets it to
            // "yyyy年MM月" for June. mCalendar is then advanced to the new day.
            if (!isSameMonth(mCalendar, newFirstVisibleDay)) {
                if (mShowNewCalendarFragment != null && mShowNewCalendarFragment.cx_title_textview != null) {
                    String dateStr = DateFormatUtil.fmtCalendarToString(newFirstVisibleDay, mTitleFormat);
                    mShowNewCalendarFragment.cx_title_textview.setText(dateStr);

                }
            }

        }
        // 更新当前显示日历
        mCalendar.setTimeInMillis(newFirstVisibleDay.getTimeInMillis());
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        Calendar mCurrenCalendar = Calendar.getInstance();
        mCurrenCalendar.set(Calendar.YEAR, newYear);
        // WeekView months are 1-based and Calendar months 0-based, so March (3) becomes
        // Calendar.MONTH 2. The day and time fields stay at the current time.
        mCurrenCalendar.set(Calendar.MONTH, newMonth - 1);

        // 读取数据库本地日程
        Map<Integer, List<VEvent>> eventMonthMap = VEventUtil.getMonthAllNoBirthDayEvents(mCurrenCalendar, mAccount, VEventUtil.QueryType.ThreeDayType);


        // 日程
        List<VEvent> mListVEvent = new ArrayList<VEvent>();
        mListVEvent.clear();
        // The query result is keyed by Integer; the keys are dropped here and all lists are merged
        // into one flat list.
        for (Map.Entry<Integer, List<VEvent>> entry : eventMonthMap.entrySet()) {
            List<VEvent> list = entry.getValue();
            mListVEvent.addAll(list);
        }

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < mListVEvent.size(); i++) {
            VEvent mVEvent = mListVEvent.get(i);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTimeInMillis(mVEvent.getDtstart());
            end.setTimeInMillis(mVEvent.getDtend());
        }
        // Rebuilds both list fields from the merged events. The timed list is returned, and the
        // all-day list waits for onAllDayMonthChange.
        convertToWeekViewEvent(mListVEvent);

        return list_weekview;
    }

    @Override
    public List<WeekViewEvent> onAllDayMonthChange(int newYear, int newMonth) {
        // Has no database access of its own. It depends on onMonthChange having run for the same
        // month first.
        return list_weekview_allday;
    }

    private List<VEvent> queryAllMonthEvents(Calendar mCalendar) {
        // Covers the month of the given calendar, from midnight on the 1st inclusive up to
        // midnight on the 1st of the next month, in milliseconds.
        Calendar firstDayCal = (Calendar) mCalendar.clone();
        firstDayCal.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1, 0, 0, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = (Calendar) firstDayCal.clone();
        // Calendar is lenient by default, so month 11 + 1 rolls December into January of the next
        // year.
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);

        List<VEvent> events = dao.queryVisibleAllNoBirthDayEventList(mAccount, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        return events;
    }

    /**
     * 转换成WeekView事件数据
     *
     * @param list
     */
    private void convertToWeekViewEvent(List<VEvent> list) {
        if (list != null) {
            list_weekview.clear();
            list_weekview_allday.clear();
            for (int i = 0; i < list.size(); i++) {
                VEvent mVEvent = list.get(i);
                if (mVEvent != null) {
                    WeekViewEvent mWeekViewEvent = new WeekViewEvent();
                    mWeekViewEvent.setAllDay(mVEvent.getAllDay() == 1);
                    // A missing colour becomes -1. A string that Color.parseColor cannot read
                    // throws IllegalArgumentException and stops the whole conversion.
                    mWeekViewEvent.setColor(mVEvent.getColor() != null ? Color.parseColor(mVEvent.getColor()) : -1);
                    mWeekViewEvent.setId(mVEvent.getId());
                    mWeekViewEvent.setName(mVEvent.getTitle());
                    Calendar mStartCalendar = Calendar.getInstance();
                    mStartCalendar.setTimeInMillis(mVEvent.getDtstart());
                    mWeekViewEvent.setStartTime(mStartCalendar);

                    Calendar mEndCalendar = Calendar.getInstance();
                    mEndCalendar.setTimeInMillis(mVEvent.getDtend());
                    // Duration in milliseconds. Timed events shorter than 40 minutes are stretched
                    // to 40 minutes, so they stay tall enough to see and tap.
                    long gapTime = mVEvent.getDtend() - mVEvent.getDtstart();

                    if (gapTime >= 0) {
                        long gapMimute = gapTime / (1000 * 60);
                        // Example: a 15-minute event gives gapMimute 15, so 25 minutes are added
                        // and the block ends 40 minutes after its start. Events whose end comes
                        // before their start keep their stored end.
                        if (gapMimute < 40) {
                            mEndCalendar.add(Calendar.MINUTE, (int) (40-gapMimute));
                        }
                    }
                    mWeekViewEvent.setEndTime(mEndCalendar);

                    // allDay == 1 decides which list the event goes to. Any other value counts as
                    // a timed event.
                    if (mVEvent.getAllDay() == 1) {
                        list_weekview_allday.add(mWeekViewEvent);
                    } else {
                        list_weekview.add(mWeekViewEvent);
                    }
                }
            }
        }
    }

    /**
     * 根据获得某月的事件
     *
     * @param firstDayOfMonth 当月第一天
     * @param events          所有事件
     * @return List<VEvent>    返回事件集合
     */
    public static List<VEvent> getMonthEvents(Calendar firstDayOfMonth, List<VEvent> events) {

        // Null input returns null, not an empty list, so callers must check the result.
        if (events == null || firstDayOfMonth == null) {
            return null;
        }

        // The month is shifted to 1-based for getMDay. The result is the number of days in that
        // month, which is how many days the loop walks.
        int days = CalendarUtil.getMDay(firstDayOfMonth
                .get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH) + 1);


        // The caller's firstDayOfMonth is advanced one day per loop pass, so afterwards it points
        // past the month. Pass a clone if the original is still needed.
        return generateEventMapByDays(events, firstDayOfMonth, days, true);
    }

    /**
     * 以天为循环
     *
     * @param events
     * @param firstDayOfCalendar
     * @param days
     * @param isMonth
     * @return
     */
    private static List<VEvent> generateEventMapByDays(List<VEvent> events, Calendar firstDayOfCalendar, int days, boolean isMonth) {

        //所有事件排序
        Collections.sort(events, new VEvent.VEventComparator());

        // The event list was sorted in place, so the caller's list order changes. These two
        // Calendars are reused for every event to avoid making new ones.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        List<VEvent> dayEvents = new ArrayList<VEvent>();

        //循环日期
        for (int day = 1; day <= days; day++) {
            //该天的所有事件
            for (VEvent event : events) {
                startCalendar.setTimeInMillis(event.getDtstart());
                endCalendar.setTimeInMillis(event.getDtend());

                //过滤startCalendar之前的事件
                if (!(firstDayOfCalendar.getTimeInMillis() >= startCalendar.getTimeInMillis()
                        || CalendarUtil.isSameDay(firstDayOfCalendar, startCalendar))) {
                    // Skips events that start after the current loop day, unless they start on
                    // that same day.
                    continue;
                }

                //过滤,一次性事件
                if (event.getSendInterval() == Constants.INTERVAL_DISPOSABLE) {
                    // A one-time event is added on its start day, on its end day, and on each day
                    // strictly between them.
                    if (CalendarUtil.isSameDay(firstDayOfCalendar, startCalendar)
                            || CalendarUtil.isSameDay(firstDayOfCalendar, endCalendar)
                            || (firstDayOfCalendar.after(startCalendar) && firstDayOfCalendar.before(endCalendar))) {
                        dayEvents.add(event);
                    }
                    //天
                } else if (event.getSendInterval() == Constants.INTERVAL_DAY) {
                    // A daily event is added on every day from its start day onward.
                    dayEvents.add(event);
                    //周
                } else if (event.getSendInterval() == Constants.INTERVAL_WEEK) {
                    //计算startCal和endCal的间隔
                    int daysBetween = CalendarUtil.daysBetween(startCalendar, endCalendar);
                    //生成显示的星期标志
                    String weekFlags = VEventUtil.getDisplayWeekFlags(event.getDateFlag(), daysBetween);
                    //根据生成的星期循环状态判断当天是否显示
                    if (VEventUtil.isIntervalDay(weekFlags, firstDayOfCalendar.get(Calendar.DAY_OF_WEEK))) {
                        // Weekly events use the weekday flags from VEventUtil, widened by the
                        // event's length in days, and are matched against the loop day's
                        // DAY_OF_WEEK.
                        dayEvents.add(event);
                    }
                    //月
                } else if (event.getSendInterval() == Constants.INTERVAL_MONTH) {
                    //过滤，当天是否等于起止时间的几号 或者在 起止时间的几号 之间
                    if (CalendarUtil.isSameDayOfMonth(firstDayOfCalendar, startCalendar)
                            || CalendarUtil.isSameDayOfMonth(firstDayOfCalendar, endCalendar)
                            || CalendarUtil.isBetweenDayOfMonth(firstDayOfCalendar, startCalendar, endCalendar)) {
                        // Monthly events match on the day of the month, e.g. an event running from
                        // the 5th to the 7th matches the 5th, 6th and 7th of every later month.
                        dayEvents.add(event);
                    }
                    //年
                } else if (event.getSendInterval() == Constants.INTERVAL_YEAR) {
                    //过滤，开始时间是否等于 当前时间的 月+日 (11月15号) || 结束时间是否等于 当前时间的 月+日 || 开始和结束时间之间的时间是否包含 当前时间的 月+日
                    if (CalendarUtil.isSameMonthDay(firstDayOfCalendar, startCalendar)
                            || CalendarUtil.isSameMonthDay(firstDayOfCalendar, endCalendar)
                            || CalendarUtil.isBetweenDayOfYear(firstDayOfCalendar, startCalendar, endCalendar)) {
                        // Yearly events match on the month and day, or when the loop day falls
                        // between the start and end dates within the year.
                        dayEvents.add(event);
                    }
                }
            }

            // Moves to the next day. If this rolls past the month's last day, lenient Calendar
            // carries it into the next month.
            firstDayOfCalendar.set(Calendar.DAY_OF_MONTH, firstDayOfCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        }


        // A flat list, with no grouping by day. An event that matches several days appears once
        // for each matching day.
        return dayEvents;
    }

    /**
     * 判断日期和日期是否是同一月
     *
     * @param dayOne
     * @param dayTwo
     * @return
     */
    private boolean isSameMonth(Calendar dayOne, Calendar dayTwo) {
        // Both year and month must match, since the same month in different years counts as
        // different.
        if ((dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) && (dayOne.get(Calendar.MONTH) == dayTwo.get(Calendar.MONTH))) {
            return true;
        } else {
            return false;
        }
    }
}
