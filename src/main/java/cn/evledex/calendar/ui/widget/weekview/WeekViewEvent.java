/*
 * Plain holder of one event's id, start and end times, name, colour and all-day flag, with a
 * getter and setter for each and no checks between them.
 */
package cn.evledex.calendar.ui.widget.weekview;

import java.util.Calendar;

/**
 * One event as the week view draws it.
 */
public class WeekViewEvent {
    private long mId;
    /**
     * The setters store the given Calendar objects themselves, so changing them later changes this
     * event's times. Both are null until set.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mName;
    private int mColor;
    private boolean mAllDay;

    public WeekViewEvent() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        this.mStartTime = startTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Calendar endTime) {
        this.mEndTime = endTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    public void setAllDay(boolean allDay) {
        this.mAllDay = allDay;
    }
}
