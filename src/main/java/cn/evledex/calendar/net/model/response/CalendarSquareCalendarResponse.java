/*
 * Data holder for the calendars listed under one square category. It has a code and summary, a
 * count, a list of CalendarSquare entries and a list of LabelSquare database models. No fields
 * have initialisers, so strings and lists stay null until assigned.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 查询指定日历分类下日历列表
 *
 */
public class CalendarSquareCalendarResponse implements DroidType {

    public String code;
    public String summary;
    public int count;
    public List<CalendarSquare> calendarSquares;
    public List<LabelSquare> labelSquares;
    /**
     * Not included in toString, so logs from this object do not show which category it belongs to.
     */
    public int categorySeqNo; // 标识日历所属类别的字段

    @Override
    public String toString() {
        return "CalendarSquareCalendarResponse [code=" + code + ", summary="
                + summary + ", count=" + count + ", calendarSquares="
                + calendarSquares + ", labelSquares=" + labelSquares + "]";
    }


    /**
     * Each entry describes one square calendar. seqNo is an int here, whereas
     * CalendarSquareShcedule holds its seqNo as a String.
     */
    public static class CalendarSquare implements DroidType {

        public int seqNo;
        public String author;
        public String labelName;
        public String description;
        public String color;
        public String path;
        public int calendarCount;
        public String publishDate;
        public int isSubscribed; // 是否已经订阅了该日历 1 是 0 否
        public String config; // 日历的备注信息

        /**
         * isSubscribed is not printed, so logs do not show the subscription state.
         */
        @Override
        public String toString() {
            return "CalendarSquare [seqno=" + seqNo + ", author=" + author
                    + ", labelName=" + labelName + ", description="
                    + description + ", color=" + color + ", path=" + path
                    + ", calendarCount=" + calendarCount + ", publishDate="
                    + publishDate + ", config=" + config + "]";
        }

    }


}
