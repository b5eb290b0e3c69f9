/*
 * Data holder for the square's category list. It has a code and summary, a count and a list of
 * CalendarCategory entries. Fields have no initialisers, so they stay null or 0 until assigned.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 节日广场响应
 *
 */
public class CalendarSquareCategoryResponse implements DroidType {
    public String code;
    public String summary;
    public int count;
    /**
     * Null until assigned. The count field is not checked against this list's size.
     */
    public List<CalendarCategory> calendarCategories;

    @Override
    public String toString() {
        return "CalendarSquareCategoryResponse [code=" + code + ", summary="
                + summary + ", count=" + count + ", calendarCategories="
                + calendarCategories + "]";
    }


    /**
     * 日历分类
     *
     */
    public static class CalendarCategory implements DroidType {
        public int seqNo;
        public String typeName;
        public String description;
        /**
         * An int held as received. Nothing here sorts calendarCategories by it.
         */
        public int order;
        public String path;

        @Override
        public String toString() {
            return "CalendarCategory [seqNo=" + seqNo + ", typeName="
                    + typeName + ", description=" + description + ", order="
                    + order + ", path=" + path + "]";
        }

    }
}
