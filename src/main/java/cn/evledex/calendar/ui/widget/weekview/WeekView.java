/*
 * Draws a multi-day calendar grid and maps touches back to the event blocks it drew. onDraw walks
 * the visible days from mFirstVisibleDay and asks getEventsOfDay for each one. It records every
 * drawn block together with its event in two parallel lists, and the tap and long-press handlers
 * search those lists by index. Events are fetched lazily: goToDate and notifyDatasetChanged only
 * set mRefreshEvents and invalidate, and the next getEventsOfDay reloads from the
 * MonthChangeListener. The vertical offset lives in mScrollY and is clamped by scrollHours, while
 * a horizontal fling jumps a whole page of days through goToDate.
 */
package cn.evledex.calendar.ui.widget.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Day columns (three by default) with an hour grid; timed events are drawn as blocks in their
 * day column, all-day events in a strip at the top. Events are asked month by month from the
 * MonthChangeListener. A horizontal fling moves the days, a vertical drag scrolls the hours.
 */
public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface MonthChangeListener {
        /** @param newMonth 1-based month */
        List<WeekViewEvent> onMonthChange(int newYear, int newMonth);

        List<WeekViewEvent> onAllDayMonthChange(int newYear, int newMonth);
    }

    public interface ScrollListener {
        void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay);
    }

    /**
     * Both the column width in onDraw and the fling step use this count, so a fling always moves
     * by exactly one screen of days.
     */
    private static final int NUMBER_OF_VISIBLE_DAYS = 3;

    private EventClickListener mEventClickListener;
    private EventLongPressListener mEventLongPressListener;
    private MonthChangeListener mMonthChangeListener;
    private ScrollListener mScrollListener;
    private DateTimeInterpreter mDateTimeInterpreter;

    private Calendar mFirstVisibleDay;
    /**
     * Timed events from onMonthChange; mAllDayEvents holds the onAllDayMonthChange results, and
     * loadEvents clears and refills both together.
     */
    private final List<WeekViewEvent> mEvents = new ArrayList<WeekViewEvent>();
    private final List<WeekViewEvent> mAllDayEvents = new ArrayList<WeekViewEvent>();
    /**
     * Parallel to mDrawnEvents: index i in both lists belongs to the same block. Both are rebuilt
     * on every onDraw, so hit tests see the layout of the last frame.
     */
    private final List<RectF> mEventRects = new ArrayList<RectF>();
    private final List<WeekViewEvent> mDrawnEvents = new ArrayList<WeekViewEvent>();
    /**
     * Starts true so the first getEventsOfDay loads events; it is set again whenever the visible
     * days or the data change.
     */
    private boolean mRefreshEvents = true;

    private final float mHourHeight;
    private final float mHeaderHeight;
    private final float mTimeColumnWidth;
    /**
     * Pixels the hour grid is scrolled up; 0 puts midnight directly below the header.
     */
    private float mScrollY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted to pixels; e.g. at density 2 an hour row is 100 px
        // and the header is 80 px.
        float density = context.getResources().getDisplayMetrics().density;
        mHourHeight = 50 * density;
        mHeaderHeight = 40 * density;
        mTimeColumnWidth = 40 * density;
        mPaint.setTextSize(12 * density);
        mFirstVisibleDay = today();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the tap is known not to be the start of a double tap.
                int index = findEventAt(e.getX(), e.getY());
                if (index >= 0 && mEventClickListener != null) {
                    mEventClickListener.onEventClick(mDrawnEvents.get(index), mEventRects.get(index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = findEventAt(e.getX(), e.getY());
                if (index >= 0 && mEventLongPressListener != null) {
                    mEventLongPressListener.onEventLongPress(mDrawnEvents.get(index), mEventRects.get(index));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is positive when the finger moves up, which raises mScrollY and shows later
                // hours.
                scrollHours(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only a mostly horizontal fling changes the days; a vertical fling is ignored
                // because onScroll already moves the hours.
                if (Math.abs(vx) > Math.abs(vy)) {
                    Calendar day = (Calendar) mFirstVisibleDay.clone();
                    // A negative vx is a leftward swipe and shows the following days; e.g. a first
                    // day of the 10th becomes the 13th.
                    day.add(Calendar.DATE, vx < 0 ? NUMBER_OF_VISIBLE_DAYS : -NUMBER_OF_VISIBLE_DAYS);
                    goToDate(day);
                }
                return true;
            }
        });
    }

    /**
     * Midnight of the current day in the default time zone, used as the initial first day and by
     * goToToday.
     */
    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        mEventLongPressListener = listener;
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        mDateTimeInterpreter = interpreter;
    }

    public Calendar getFirstVisibleDay() {
        return mFirstVisibleDay;
    }

    /** Scrolls so that the given hour (0-24) is at the top of the grid. */
    public void goToHour(double hour) {
        // Reset first so the hour is measured from midnight instead of being added to the current
        // offset; e.g. hour 8 with 100 px rows asks scrollHours for 800 px, which it then clamps.
        mScrollY = 0;
        scrollHours((float) (hour * mHourHeight));
    }

    public void goToToday() {
        goToDate(today());
    }

    public void goToDate(Calendar date) {
        // The caller's Calendar is cloned and not changed; truncating to midnight makes the day
        // arithmetic in onDraw and getEventsOfDay start at 00:00.
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar old = mFirstVisibleDay;
        mFirstVisibleDay = day;
        mRefreshEvents = true;
        // The listener gets a copy of the new day, and it is not called when the new date falls on
        // the same calendar day as before.
        if (mScrollListener != null && !isSameDay(old, day)) {
            mScrollListener.onFirstVisibleDayChanged((Calendar) day.clone(), old);
        }
        invalidate();
    }

    /** Asks the listener for the events again and redraws. */
    public void notifyDatasetChanged() {
        mRefreshEvents = true;
        invalidate();
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void scrollHours(float dy) {
        // The largest offset is the part of the 24-hour grid that does not fit below the header;
        // e.g. a 1200 px grid in an 800 px view with a 100 px header gives 500. Before layout,
        // when the height is 0, the limit is the full grid height, so goToHour works before the
        // first layout.
        float max = Math.max(0, 24 * mHourHeight - (getHeight() - mHeaderHeight));
        mScrollY = Math.max(0, Math.min(getHeight() > 0 ? max : 24 * mHourHeight, mScrollY + dy));
        invalidate();
    }

    /** Loads the events of every month a visible day falls in. */
    private void loadEvents() {
        mEvents.clear();
        mAllDayEvents.clear();
        if (mMonthChangeListener == null) {
            return;
        }
        // Consecutive days share a month, so lastKey stops the listener from being called twice
        // for the same month. year*100+month is distinct per month; three days that cross a month
        // end trigger exactly two requests.
        int lastKey = -1;
        for (int i = 0; i < NUMBER_OF_VISIBLE_DAYS; i++) {
            Calendar day = (Calendar) mFirstVisibleDay.clone();
            day.add(Calendar.DATE, i);
            int year = day.get(Calendar.YEAR);
            int month = day.get(Calendar.MONTH) + 1;
            int key = year * 100 + month;
            if (key == lastKey) {
                continue;
            }
            lastKey = key;
            // The listener gets a 1-based month; a null list from either call counts as no events.
            List<WeekViewEvent> events = mMonthChangeListener.onMonthChange(year, month);
            if (events != null) {
                mEvents.addAll(events);
            }
            List<WeekViewEvent> allDay = mMonthChangeListener.onAllDayMonthChange(year, month);
            if (allDay != null) {
                mAllDayEvents.addAll(allDay);
            }
        }
    }

    /** Events (timed and all-day) that overlap the given day. */
    public List<WeekViewEvent> getEventsOfDay(Calendar day) {
        // Loading happens here, the first time events are needed after the flag is set, so the
        // listener runs during drawing rather than inside goToDate.
        if (mRefreshEvents) {
            loadEvents();
            mRefreshEvents = false;
        }
        long dayStart = day.getTimeInMillis();
        long dayEnd = dayStart + 24L * 3600 * 1000;
        List<WeekViewEvent> result = new ArrayList<WeekViewEvent>();
        // All-day events come first, so onDraw stacks them in the header before it lays out the
        // timed blocks.
        for (List<WeekViewEvent> list : new List[]{mAllDayEvents, mEvents}) {
            for (WeekViewEvent event : list) {
                long start = event.getStartTime().getTimeInMillis();
                long end = event.getEndTime().getTimeInMillis();
                // An event is kept when it overlaps the window [dayStart, dayEnd); the start ==
                // dayStart case also keeps zero-length events at midnight. An event spanning
                // several days is returned for each of them.
                if (start < dayEnd && end > dayStart || start == dayStart) {
                    result.add(event);
                }
            }
        }
        return result;
    }

    private int findEventAt(float x, float y) {
        // Searched from the end because later blocks are painted over earlier ones, so the topmost
        // block wins.
        for (int i = mEventRects.size() - 1; i >= 0; i--) {
            if (mEventRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mEventRects.clear();
        mDrawnEvents.clear();
        // The width left after the time column is split evenly; e.g. 1080 px minus an 80 px column
        // gives about 333 px per day.
        float dayWidth = (getWidth() - mTimeColumnWidth) / NUMBER_OF_VISIBLE_DAYS;
        mPaint.setColor(Color.GRAY);
        for (int hour = 0; hour < 24; hour++) {
            float top = mHeaderHeight + hour * mHourHeight - mScrollY;
            // Hour lines that have scrolled under the header are not drawn, and neither are their
            // labels.
            if (top < mHeaderHeight) {
                continue;
            }
            canvas.drawLine(mTimeColumnWidth, top, getWidth(), top, mPaint);
            String label = mDateTimeInterpreter != null ? mDateTimeInterpreter.interpretTime(hour)
                    : (hour < 10 ? "0" : "") + hour + ":00";
            canvas.drawText(label, 2, top + mPaint.getTextSize(), mPaint);
        }
        for (int i = 0; i < NUMBER_OF_VISIBLE_DAYS; i++) {
            Calendar day = (Calendar) mFirstVisibleDay.clone();
            day.add(Calendar.DATE, i);
            float left = mTimeColumnWidth + i * dayWidth;
            mPaint.setColor(Color.DKGRAY);
            String title = mDateTimeInterpreter != null ? mDateTimeInterpreter.interpretDate(day)
                    : (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DATE);
            canvas.drawText(title, left + 4, mPaint.getTextSize() + 4, mPaint);
            long dayStart = day.getTimeInMillis();
            // All-day blocks start just below the date title and stack downward, one text line
            // each.
            float allDayTop = mPaint.getTextSize() + 8;
            for (WeekViewEvent event : getEventsOfDay(day)) {
                RectF rect;
                if (event.isAllDay()) {
                    rect = new RectF(left + 1, allDayTop, left + dayWidth - 1,
                            Math.min(mHeaderHeight, allDayTop + mPaint.getTextSize() + 4));
                    allDayTop = rect.bottom + 1;
                } else {
                    // Times become fractional hours from the column's midnight, clamped to 0..24;
                    // e.g. 09:30 gives 9.5, and an event that started the day before starts at the
                    // top.
                    float startHour = Math.max(0,
                            (event.getStartTime().getTimeInMillis() - dayStart) / 3600000f);
                    float endHour = Math.min(24,
                            (event.getEndTime().getTimeInMillis() - dayStart) / 3600000f);
                    rect = new RectF(left + 1, mHeaderHeight + startHour * mHourHeight - mScrollY,
                            left + dayWidth - 1, mHeaderHeight + endHour * mHourHeight - mScrollY);
                    // Blocks scrolled fully under the header are skipped and not recorded for hit
                    // testing; partly hidden ones are trimmed to start at the header.
                    if (rect.bottom < mHeaderHeight) {
                        continue;
                    }
                    rect.top = Math.max(rect.top, mHeaderHeight);
                }
                // An event color of -1 selects the default fill.
                mPaint.setColor(event.getColor() == -1 ? Color.rgb(0x59, 0xdb, 0xe0) : event.getColor());
                canvas.drawRect(rect, mPaint);
                mPaint.setColor(Color.BLACK);
                if (event.getName() != null) {
                    canvas.drawText(event.getName(), rect.left + 2, rect.top + mPaint.getTextSize(), mPaint);
                }
                // Both lists are appended together so their indices stay aligned for findEventAt.
                mEventRects.add(rect);
                mDrawnEvents.add(event);
            }
        }
    }
}
