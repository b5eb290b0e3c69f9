/*
 * Turns stored calendar events into per-day lists for month, week and single-day views, and builds
 * the text for reminder and repeat settings. Each Calendar-based query method clones its input and
 * computes a range from a start to the next start in milliseconds. It asks VEventDao for the
 * events in that range and passes the list to a private grouping overload. Every grouping overload
 * ends in generateEventMapByDays, which sorts the list in place and walks forward one date at a
 * time. On each date it tests one-off, daily, weekly, monthly and yearly events, and QueryType
 * decides whether a recurring match is added as stored or as a copy moved onto that date.
 */
package cn.evledex.calendar.util;

import android.content.Context;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.ui.entity.IntervalDescriptor;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VEvent 相关工具类
 */
public class VEventUtil {

    /** DEBUG LOG TAG */
    private static final String TAG = "VEventUtil";
    /** 日 */
    private static final int DAY = 1;
    /** 一周 7 天 */
    private static final int DAYS_OF_WEEK = 7;

    /**
     * Returns the events of the month that contains firstDayOfMonth, keyed by day of month from 1
     * to the month's length. The caller's Calendar is left unchanged, because only a clone is
     * moved to day 1 and later advanced by the grouping.
     */
    public static Map<Integer, List<VEvent>> getMonthEvents(Calendar firstDayOfMonth, String account, QueryType mQueryType) {
        // Each query method fetches the DAO through DaoManagerFactory on every call; this class
        // keeps no DAO reference of its own.
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        // 月的第一天
        Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
        // Keeps the year and month but moves to day 1 at 00:00:00. The grouping later advances
        // this same Calendar, so each date it tests is compared from midnight.
        firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
        // The six-argument set() does not touch milliseconds, so they are cleared here; otherwise
        // the range start would keep the milliseconds of the original calendar.
        firstDayCal.set(Calendar.MILLISECOND, 0);
        // 下个月的第一天
        Calendar endCal = (Calendar) firstDayCal.clone();
        // A default Calendar is lenient, so adding to month 12 rolls over: for December the end
        // becomes January 1 of the following year.
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
        // 从数据库中查询该月的事件
        List<VEvent> events = dao.queryVisibleEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        // 转换为该月“日”和事件的键值对,即:map<Integer, List<VEvent>>
        return getMonthEvents(events, firstDayCal, mQueryType);
    }

    /**
     * Same month range and day-of-month keys as getMonthEvents, but the list comes from
     * queryVisibleNoBirthDayEventList, which is also given labelId.
     */
    public static Map<Integer, List<VEvent>> getMonthNoBirthDayEvents(Calendar firstDayOfMonth, String account, String labelId, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);

        Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
        // 取出对应日期的该月第一天
        firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);
        // 该月的下月第一天
        Calendar endCal = (Calendar) firstDayCal.clone();
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
        // 取出从该月的第一天开始到下月第一天的日程
        List<VEvent> events = dao.queryVisibleNoBirthDayEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis(), labelId);

        return getMonthEvents(events, firstDayCal, mQueryType);
    }

    /**
     * Month grouping over queryVisibleAllNoBirthDayEventList, which, unlike the call in
     * getMonthNoBirthDayEvents, receives no labelId.
     */
    public static Map<Integer, List<VEvent>> getMonthAllNoBirthDayEvents(Calendar firstDayOfMonth, String account, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
        // 取出对应日期的该月第一天
        firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);
        // 该月的下月第一天
        Calendar endCal = (Calendar) firstDayCal.clone();
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
        // 取出从该月的第一天开始到下月第一天的日程
        List<VEvent> events = dao.queryVisibleAllNoBirthDayEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        return getMonthEvents(events, firstDayCal, mQueryType);
    }

    /**
     * Month grouping over queryVisibleBirthDayEventList; the range and the day-of-month keys match
     * getMonthEvents.
     */
    public static Map<Integer, List<VEvent>> getMonthBirthDayEvents(Calendar firstDayOfMonth, String account, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        Calendar firstDayCal = (Calendar) firstDayOfMonth.clone();
        // 取出对应日期的该月第一天
        firstDayCal.set(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH), DAY, 0, 0, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);
        // 该月的下月第一天
        Calendar endCal = (Calendar) firstDayCal.clone();
        endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + 1);
        // 取出从该月的第一天开始到下月第一天的日程
        List<VEvent> events = dao.queryVisibleBirthDayEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        return getMonthEvents(events, firstDayCal, mQueryType);
    }

    /**
     * 取出指定日期对应的一周事件
     *
     * @param firstDayOfWeek
     * @return
     */
    public static Map<Integer, List<VEvent>> getWeekEvents(Calendar firstDayOfWeek, String account, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        Calendar firstDayCal = (Calendar) firstDayOfWeek.clone();
        // The week's first day is whatever CalendarUtil.getFirstDayOfWeek returns. Both the query
        // range and the per-day grouping start from that Calendar, including its time of day.
        firstDayCal = CalendarUtil.getFirstDayOfWeek(firstDayCal);
        Calendar endCal = (Calendar) firstDayCal.clone();
        // add() rolls across month and year ends, so the range always spans seven dates. For
        // example, a week starting on the 29th of a 31-day month ends at the 5th of the next
        // month.
        endCal.add(Calendar.DAY_OF_MONTH, DAYS_OF_WEEK);
        List<VEvent> events = dao.queryVisibleEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        // The returned keys are 0 to 6, the offset from the week's first day, not the day of
        // month.
        return getWeekEvents(events, firstDayCal, mQueryType);
    }


    /**
     * 取出指定日期对应的一周事件(过滤生日日程)
     *
     * @param firstDayOfWeek
     * @return
     */
    public static Map<Integer, List<VEvent>> getWeekNoBirthDayEvents(Calendar firstDayOfWeek, String account, String labelId, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        Calendar firstDayCal = (Calendar) firstDayOfWeek.clone();
        // Same seven-day range as getWeekEvents; only the DAO call differs, and it also receives
        // labelId.
        firstDayCal = CalendarUtil.getFirstDayOfWeek(firstDayCal);
        Calendar endCal = (Calendar) firstDayCal.clone();
        endCal.add(Calendar.DAY_OF_MONTH, DAYS_OF_WEEK);
        List<VEvent> events = dao.queryVisibleNoBirthDayEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis(), labelId);
        return getWeekEvents(events, firstDayCal, mQueryType);
    }


    /**
     * 取出指定日期对应的一周生日事件
     *
     * @param firstDayOfWeek
     * @return
     */
    public static Map<Integer, List<VEvent>> getWeekBirthDayEvents(Calendar firstDayOfWeek, String account, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        Calendar firstDayCal = (Calendar) firstDayOfWeek.clone();
        firstDayCal = CalendarUtil.getFirstDayOfWeek(firstDayCal);
        Calendar endCal = (Calendar) firstDayCal.clone();
        endCal.add(Calendar.DAY_OF_MONTH, DAYS_OF_WEEK);
        // Birthday events for the same seven-day range, keyed 0 to 6.
        List<VEvent> events = dao.queryVisibleBirthDayEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        return getWeekEvents(events, firstDayCal, mQueryType);
    }

    /**
     * 取出某天对应的所有事件
     *
     * @param firstDay
     * @return
     */
    public static Map<Integer, List<VEvent>> getDayEvents(Calendar firstDay, String account, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);

        Calendar firstDayCal = (Calendar) firstDay.clone();
        // 首日清 0
        firstDayCal.set(Calendar.HOUR_OF_DAY, 0);
        firstDayCal.set(Calendar.MINUTE, 0);
        firstDayCal.set(Calendar.SECOND, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = (Calendar) firstDayCal.clone();
        // Adding one calendar day keeps the wall-clock time, so the end stays at the next midnight
        // even on a day whose length is not 24 hours.
        endCal.add(Calendar.DAY_OF_MONTH, 1);
        List<VEvent> events = dao.queryVisibleEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        // The single date is stored under key 0.
        return getDayEvents(events, firstDayCal, mQueryType);
    }

    /**
     * 取出某天对应的所有待办事件
     *
     * @param firstDay
     * @return
     */
    public static Map<Integer, List<VEvent>> getTodoEvents(Calendar firstDay, String account, QueryType mQueryType) {
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);

        Calendar firstDayCal = (Calendar) firstDay.clone();
        // 首日清 0
        firstDayCal.set(Calendar.HOUR_OF_DAY, 0);
        firstDayCal.set(Calendar.MINUTE, 0);
        firstDayCal.set(Calendar.SECOND, 0);
        firstDayCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = (Calendar) firstDayCal.clone();
        endCal.add(Calendar.DAY_OF_MONTH, 1);
        // Same one-day range and key 0 as getDayEvents, but the list comes from
        // queryTodoEventList.
        List<VEvent> events = dao.queryTodoEventList(account, firstDayCal.getTimeInMillis(), endCal.getTimeInMillis());
        return getDayEvents(events, firstDayCal, mQueryType);
    }

    /**
     * 判断是否在间隔日期内
     *
     * @param intervalStr
     * @param current
     * @return
     */
    public static boolean isIntervalDay(String intervalStr, int current) {
        // intervalStr must be exactly seven characters, each 0 or 1. current is 1-based like
        // Calendar.DAY_OF_WEEK, where 1 is Sunday, so position 0 stands for Sunday. Example:
        // "0100010" with current 2 reads index 1, which is '1', so the result is true. A null or
        // malformed string, or a current outside 1 to 7, gives false.
        return !StringUtil.isNullOrEmpty(intervalStr) && intervalStr.matches("[01]{7}$")
                && current - 1 >= 0 && current - 1 < intervalStr.length() && '1' == intervalStr.charAt(current - 1);
    }

    /**
     * 构造提醒描述
     *
     * @param beforeType
     * @param beforeTime
     * @return
     */
    public static String getRemindDescription(Context context, int beforeType, String beforeTime) {
        // The text is whatever IntervalDescriptor's toString produces for this beforeType and
        // beforeTime.
        IntervalDescriptor desc = new IntervalDescriptor(context, beforeType, beforeTime);
        return desc.toString();
    }

    /**
     * 构造重复描述
     *
     * @param context
     * @param sendInterval
     * @param dateFlag
     * @return
     */
    public static String getRepeatDescription(Context context, int sendInterval, String dateFlag) {
        StringBuilder sb = new StringBuilder();
        // Each repeat kind maps to a string resource looked up by name through PackageUtil. A
        // sendInterval that matches no branch yields an empty string.
        if (sendInterval == Constants.INTERVAL_DISPOSABLE) {
            sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_disposable")));
        } else if (sendInterval == Constants.INTERVAL_DAY) {
            sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_day")));
        } else if (sendInterval == Constants.INTERVAL_WEEK) {
            StringBuilder weekDescBuilder = new StringBuilder();
            // The array is indexed by dayOfWeek - 1, so it needs at least seven entries, in the
            // same order as the dateFlag positions.
            String[] array = context.getResources().getStringArray(PackageUtil.getIdentifierArray(context, "cx_interval_week"));
            for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++) {
                // Each day whose flag is set adds its name followed by one 、 separator.
                if(VEventUtil.isIntervalDay(dateFlag, dayOfWeek)){
                    weekDescBuilder.append(array[dayOfWeek - 1]).append("、");
                }
            }
            // The trailing separator is cut off before the names go into the format string.
            // Math.max keeps the end index at 0 when nothing matched, for example when dateFlag is
            // malformed. For "0100010" the inserted text is array[1]、array[5].
            sb.append(String.format(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_week_xliff")), weekDescBuilder.toString().subSequence(0, Math.max(0, weekDescBuilder.length() - 1))));
        } else if (sendInterval == Constants.INTERVAL_MONTH) {
            sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_month")));
        } else if (sendInterval == Constants.INTERVAL_YEAR) {
            sb.append(context.getResources().getString(PackageUtil.getIdentifierString(context, "cx_interval_year")));
        }

        return sb.toString();
    }

    /**
     * 判断 dateflag 中的‘月日’与日历是否匹配
     *
     * @param currentCalendar
     * @param dateflag
     * @return
     */
    public static boolean isSameMonthDayByDateflag(Calendar currentCalendar, String dateflag, String calendarType) {
        boolean result = false;
        if (currentCalendar != null && !StringUtil.isNullOrEmpty(dateflag)) {
            try {
                // The first two characters of dateflag are the month, counted from 1, hence the +1
                // on Calendar.MONTH; the remaining characters are the day. Example: "0315" matches
                // March 15 of any year. Text that is shorter than two characters or not numeric
                // throws; the exception is logged and the result stays false.
                if (currentCalendar.get(Calendar.MONTH) + 1 == Integer.valueOf(dateflag.substring(0, 2))
                        && currentCalendar.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(dateflag.substring(2))) {
                    result = true;
                }
            } catch (Exception e) {
                EvtLog.e(TAG, e);
            }
        }

        return result;
    }

    /**
     * 判断 dateflag 中的‘日’与日历是否匹配
     *
     * @param currentCalendar
     * @param dateflag
     * @return
     */
    public static boolean isSameDayOfMonthByDateflag(Calendar currentCalendar, String dateflag, String calendarType) {
        boolean result = false;
        if (currentCalendar != null && !StringUtil.isNullOrEmpty(dateflag)) {
            try {
                // The whole dateflag is parsed as a day of month, so "15" matches the 15th of any
                // month. A parse failure is logged and the result is false.
                if (currentCalendar.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(dateflag)) {
                    result = true;
                }
            } catch (Exception e) {
                EvtLog.e(TAG, e);
            }
        }

        return result;
    }

    /**
     * 取出每个月的日历事件（按日生成）
     *
     * @param events          该月的事件列表，返回的 map 键值为一个月的某天（从 1 开始）
     * @param firstDayOfMonth
     */
    public static Map<Integer, List<VEvent>> getMonthEvents(List<VEvent> events, Calendar firstDayOfMonth, QueryType mQueryType) {
        // A null list or Calendar gives an empty map. The grouping advances firstDayOfMonth in
        // place, so it should be day 1 at midnight, and it ends on the first day of the next
        // month; events is also sorted in place. The day count comes from CalendarUtil.getMDay
        // with a 1-based month.
        Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
        if (null != events && null != firstDayOfMonth) {
            // 取出首日对应的月的天数
            int days = CalendarUtil.getMDay(firstDayOfMonth.get(Calendar.YEAR), firstDayOfMonth.get(Calendar.MONTH) + 1);
            //生成每日事件视图
            generateEventMapByDays(events, map, firstDayOfMonth, days, true, mQueryType);
        }

        return map;
    }

    /**
     * 取出每周的事件（按天生成）
     *
     * @param events
     * @param firstDayOfWeek
     */
    private static Map<Integer, List<VEvent>> getWeekEvents(List<VEvent> events, Calendar firstDayOfWeek, QueryType mQueryType) {
        // Always seven dates, keyed 0 to 6; firstDayOfWeek is advanced in place by the grouping.
        Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
        if (null != events && null != firstDayOfWeek) {
            // 取出一周对应的天数
            int days = DAYS_OF_WEEK;

            //生成按天的事件视图
            generateEventMapByDays(events, map, firstDayOfWeek, days, false, mQueryType);
        }

        return map;
    }

    /**
     * 取出每天的日程
     *
     * @param firstDay
     * @return
     */
    private static Map<Integer, List<VEvent>> getDayEvents(List<VEvent> events, Calendar firstDay, QueryType mQueryType) {
        // One date keyed 0; the grouping moves firstDay forward to the next date.
        Map<Integer, List<VEvent>> map = new HashMap<Integer, List<VEvent>>();
        if (null != events && null != firstDay) {
            // 取出单日的天数
            int days = DAY;

            //生成按天的事件视图
            generateEventMapByDays(events, map, firstDay, days, false, mQueryType);
        }
        return map;
    }

    /**
     * 根据某段日期内的事件生成每日视图
     *
     * @param events            待转换的事件
     * @param map               转换为视图的容器
     * @param firstDay          取值的第一天
     * @param days              总共的天数
     * @param convertMonthToDay 是否将按月内容转换成按每日显示(true:月-日  false:周,日 - 天)
     */
    private static Map<Integer, List<VEvent>> generateEventMapByDays(List<VEvent> events, Map<Integer, List<VEvent>> map, Calendar firstDay, int days, boolean convertMonthToDay, QueryType mQueryType) {
        // Sorts the caller's list in place. Each date walks this sorted list, so every date's list
        // keeps the comparator's order.
        Collections.sort(events, new VEvent.VEventComparator());
        // 记录每一个事件对应的 Start 和 End
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // No copy is made here: currentCalendar is the caller's Calendar and moves forward one
        // date per loop.
        Calendar currentCalendar = firstDay;
        int currentDay;
        // day only counts 1 to days and supplies the week and day keys; the actual date is read
        // from currentCalendar.
        for (int day = DAY; day <= days; day++) {
            List<VEvent> dayEvents = new ArrayList<VEvent>();
            // 判断所有事件是否在该日,进行取值
            for (VEvent event : events) {
                startCalendar.setTimeInMillis(event.getDtstart());
                endCalendar.setTimeInMillis(event.getDtend());
                // For every repeat kind, an event is skipped on dates before its start date, so a
                // recurring event never shows before its first occurrence. An event that starts
                // later on the same date is still kept.
                if (currentCalendar.getTimeInMillis() < startCalendar.getTimeInMillis() && !CalendarUtil.isSameDay(currentCalendar, startCalendar)) {
                    continue;
                }

                // A one-off event appears on its start date, its end date and every date in
                // between. Example: an event from the 3rd at 10:00 to the 5th at 09:00 lands on
                // the 3rd, on the 4th (whose midnight lies inside the span) and on the 5th.
                if (event.getSendInterval() == Constants.INTERVAL_DISPOSABLE) {
                    //单次时间
                    if (CalendarUtil.isSameDay(currentCalendar, startCalendar)
                            || CalendarUtil.isSameDay(currentCalendar, endCalendar)
                            || (currentCalendar.after(startCalendar) && currentCalendar.before(endCalendar))
                            ) {
                        dayEvents.add(event);
                    }
                } else if (event.getSendInterval() == Constants.INTERVAL_DAY) {
                    //每天
                    if(mQueryType.name().equals(QueryType.ThreeDayType.name())){
                        // A daily event is added on every date from its start date on, since the
                        // earlier skip already drops dates before it. For ThreeDayType a copy is
                        // added, so the stored VEvent stays unchanged. The copy's start and end
                        // keep their time of day but take the current date: 08:00 to 09:30 on the
                        // 1st becomes 08:00 to 09:30 on the 10th. mQueryType must not be null once
                        // any recurring event reaches this check.
                        VEvent mVEvent = event.copyEntity();
                        long dtStart = mVEvent.getDtstart();
                        // Cloning currentCalendar gives the copy the same time zone.
                        // setTimeInMillis then loads the event's own time, and the three set()
                        // calls replace only the date fields.
                        Calendar mStart = (Calendar) currentCalendar.clone();
                        mStart.setTimeInMillis(dtStart);
                        mStart.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                        mStart.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                        mStart.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                        mVEvent.setDtstart(mStart.getTimeInMillis());


                        long dtEnd = mVEvent.getDtend();
                        // The end is moved onto the same date as the start, so an end on a later
                        // date is pulled back to the current date.
                        Calendar mEnd = (Calendar) currentCalendar.clone();
                        mEnd.setTimeInMillis(dtEnd);
                        mEnd.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                        mEnd.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                        mEnd.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                        mVEvent.setDtend(mEnd.getTimeInMillis());

                        dayEvents.add(mVEvent);
                    }else {
                        // Other query types add the stored instance, so the lists of several dates
                        // can share one VEvent object.
                        dayEvents.add(event);
                    }
                } else if (event.getSendInterval() == Constants.INTERVAL_WEEK) {
                    //每周
                    int daysBetween = CalendarUtil.daysBetween(startCalendar, endCalendar);
                    // The weekday flags are widened by the value CalendarUtil.daysBetween gives
                    // for start and end, and the current DAY_OF_WEEK is then tested against them.
                    // Example: "0100000", Monday only, with a daysBetween of 2 becomes "0111000",
                    // so Tuesday and Wednesday also show the event.
                    String weekFlags = getDisplayWeekFlags(event.getDateFlag(), daysBetween);
                    if (isIntervalDay(weekFlags, currentCalendar.get(Calendar.DAY_OF_WEEK))) {
                        if(mQueryType.name().equals(QueryType.ThreeDayType.name())){
                            // The ThreeDayType copy is moved onto the current date exactly as in
                            // the daily branch.
                            VEvent mVEvent = event.copyEntity();
                            //设置当前开始时间
                            long dtStart = mVEvent.getDtstart();
                            Calendar mStart = (Calendar) currentCalendar.clone();
                            mStart.setTimeInMillis(dtStart);
                            mStart.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                            mStart.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                            mStart.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                            mVEvent.setDtstart(mStart.getTimeInMillis());
                            //设置当前结束时间
                            long dtEnd = mVEvent.getDtend();
                            Calendar mEnd = (Calendar) currentCalendar.clone();
                            mEnd.setTimeInMillis(dtEnd);
                            mEnd.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                            mEnd.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                            mEnd.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                            mVEvent.setDtend(mEnd.getTimeInMillis());

                            dayEvents.add(mVEvent);
                        }else {
                            dayEvents.add(event);
                        }
                    }
                } else if (event.getSendInterval() == Constants.INTERVAL_MONTH) {
                    //每月
                    if (CalendarUtil.isSameDayOfMonth(currentCalendar, startCalendar)
                            || CalendarUtil.isSameDayOfMonth(currentCalendar, endCalendar)
                            || CalendarUtil.isBetweenDayOfMonth(currentCalendar, startCalendar, endCalendar)
                            ) {
                        // A monthly event matches when the current day of month equals the start's
                        // or the end's, or when CalendarUtil.isBetweenDayOfMonth accepts it, so
                        // the span repeats in each month from the start on. The ThreeDayType copy
                        // is moved onto the current date as above.
                        if(mQueryType.name().equals(QueryType.ThreeDayType.name())){

                            VEvent mVEvent = event.copyEntity();
                            //设置当前开始时间
                            long dtStart = mVEvent.getDtstart();
                            Calendar mStart = (Calendar) currentCalendar.clone();
                            mStart.setTimeInMillis(dtStart);
                            mStart.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                            mStart.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                            mStart.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                            mVEvent.setDtstart(mStart.getTimeInMillis());

                            long dtEnd = mVEvent.getDtend();
                            Calendar mEnd = (Calendar) currentCalendar.clone();
                            mEnd.setTimeInMillis(dtEnd);
                            mEnd.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                            mEnd.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                            mEnd.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                            mVEvent.setDtend(mEnd.getTimeInMillis());


                            dayEvents.add(mVEvent);
                        }else {
                            dayEvents.add(event);
                        }
                    }
                } else if (event.getSendInterval() == Constants.INTERVAL_YEAR) {
                    //每年
                    if (CalendarUtil.isSameMonthDay(currentCalendar, startCalendar)
                            || CalendarUtil.isSameMonthDay(currentCalendar, endCalendar)
                            || CalendarUtil.isBetweenDayOfYear(currentCalendar, startCalendar, endCalendar)
                            ) {
                        // Yearly events use the month-and-day checks instead, so the span repeats
                        // each year from the start on. For ThreeDayType both ends of the copy
                        // again move onto the current date.
                        if(mQueryType.name().equals(QueryType.ThreeDayType.name())){
                            VEvent mVEvent = event.copyEntity();

                            long dtStart = mVEvent.getDtstart();
                            Calendar mStart = (Calendar) currentCalendar.clone();
                            mStart.setTimeInMillis(dtStart);
                            mStart.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                            mStart.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                            mStart.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                            mVEvent.setDtstart(mStart.getTimeInMillis());


                            long dtEnd = mVEvent.getDtend();
                            Calendar mEnd = (Calendar) currentCalendar.clone();
                            mEnd.setTimeInMillis(dtEnd);
                            mEnd.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
                            mEnd.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
                            mEnd.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
                            mVEvent.setDtend(mEnd.getTimeInMillis());


                            dayEvents.add(mVEvent);
                        }else {
                            dayEvents.add(event);
                        }
                    }
                }
            }

            // 添加该天记录
            currentDay = currentCalendar.get(Calendar.DATE);
            // Month views are keyed by day of month, for example 1 to 30, and week and day views
            // by the zero-based offset day - 1. Setting DATE to currentDay + 1 below relies on
            // leniency: in a week from the 29th of a 31-day month, DATE 32 becomes the 1st of the
            // next month.
            map.put(convertMonthToDay ? currentDay : day - 1, dayEvents);
            // 置下一天
            currentCalendar.set(Calendar.DATE, currentDay + 1);
        }

        return map;
    }

    /**
     * 格式化需要在列表显示的周标记
     *
     * @param s           dateFlag 'xxxxxxx',1表示日期,0表示没有
     * @param repeatCount 重复天数
     * @return
     */
    public static String getDisplayWeekFlags(String s, int repeatCount) {
        // s must be exactly seven characters, each 0 or 1, and repeatCount must be at least 1.
        // Otherwise s is returned unchanged, including when it is null.
        if (!StringUtil.isNullOrEmpty(s)
                && s.matches("[01]{7}$")) {
            // A spread of 6 already reaches all the other weekdays, so larger counts are capped at
            // 6.
            if (repeatCount > 6) {
                repeatCount = 6;
            }
            if (repeatCount >= 1 && repeatCount <= 6) {
                char[] ws = s.toCharArray();
                int len = ws.length;
                if (len == 7) {
                    char w;
                    int i;
                    // Each set day marks the next repeatCount positions, wrapping with % 7, so
                    // Saturday at index 6 spills into Sunday at index 0. The temporary '2' marks
                    // stop newly filled days from spreading again in this pass; without them one
                    // '1' would cascade across the week. Example: "0000001" with 2 gives
                    // "1100001".
                    for (i = 0; i < ws.length; i++) {
                        w = ws[i];
                        if (w == '1') {
                            int index;
                            for (int j = 1; j <= repeatCount; j++) {
                                index = (i + j) % 7;
                                if (ws[index] != '1') {
                                    ws[index] = '2';
                                }
                            }
                        }
                    }

                    // The second pass turns every '2' mark into a set day.
                    for (i = 0; i < ws.length; i++) {
                        w = ws[i];
                        if (w == '2') {
                            ws[i] = '1';
                        }
                    }

                    s = new String(ws);
                }
            }
        }
        return s;
    }

    /**
     * 将 CalendarDetailVar 对象转换成 VEvent 对象
     *
     * @param account
     * @param response
     * @return
     */
    public static VEvent createVEventFromCalendarDetail(String account, CalendarDetailResponse response) {
        // Returns null when response or its calendarDetailVar is null; otherwise the detail's
        // fields are copied one by one.
        VEvent event = null;
        if (null != response && response.calendarDetailVar != null) {
            CalendarDetailResponse.CalendarDetailVar detail = response.calendarDetailVar;
            event = new VEvent();
            event.setUser_id(account);
            event.setSeq_no(detail.seqNo);
            event.setIsInvitedCalendar(detail.isInvitedCalendar);
            event.setIsSharedCalendar(detail.isSharedCalendar);
            event.setLabelId(detail.labelId);
            event.setLabelName(detail.labelName);
            event.setColor(detail.color);
            event.setTitle(detail.title);
            event.setContent(detail.content);
            event.setSite(detail.site);
            // A new SimpleDateFormat is made per call, so this formatter, which is not
            // thread-safe, is never shared. DateUtil receives it for dtStart and dtEnd, and it
            // uses the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            event.setDtstart(DateUtil.fmtStringToTimeMills(detail.dtStart, sdf));
            event.setDtend(DateUtil.fmtStringToTimeMills(detail.dtEnd, sdf));
            event.setAllDay((detail.allDay));
            event.setDateDescript(detail.dateDescript);
            event.setRecMySms(detail.recMySms);
            event.setRecMyEmail(detail.recMyEmail);
            event.setRecMobile(detail.recMobile);
            event.setRecEmail(detail.recEmail);
            event.setSendInterval(detail.sendInterval);
            event.setDateFlag(detail.dateFlag);
            event.setCalendarType(detail.calendarType);
            event.setBeforeType(detail.beforeType);
            event.setBeforeTime(detail.beforeTime);
            event.setEnable(detail.enable);
            // The new record is marked as neither dirty nor deleted.
            event.setDirty(0);
            event.setDeleted(0);
            event.setGid(detail.gid);
            event.setIsSubCalendar(detail.isSubCalendar);
            event.setSpecialType(detail.specialType);
        }

        return event;
    }

    /**
     * 日历筛选方式类型
     * 分天显示的其他视图（如周、三天等）,统一归结为一种只显示当前时间段内的事件去显示，
     * 月视图的含义是点击每个天显示以天为事件显示范围的事件显示（比如有些事件时间区间是月，在显示的时候会进行拆分，拆成天显示日历列表）
     */
    public enum QueryType {
        /**
         * With ThreeDayType, recurring events are added as copies moved onto each shown date.
         * MonthType adds the stored instance unchanged.
         */
        ThreeDayType,
        MonthType;

    }

}
