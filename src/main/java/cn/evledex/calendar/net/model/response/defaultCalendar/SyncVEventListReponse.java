/*
 * Holds one page of a token-based event sync reply: the server time, a syncToken, an int paging
 * flag, and the updated and deleted items, given both as gid and updateTime entries and as plain
 * string lists.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * @Description:日程同步
 */
public class SyncVEventListReponse implements DroidType {

    public String code = "";
    public String summary = "";
    public String serverTime = "";
    public String syncToken = "";
    public int isHasNextPage;
    public List< SyncScheduleByTokenResponse> updateCalendars;
    public List< SyncScheduleByTokenResponse> delCalendars;
    public List< String> updateCalendar;
    public List< String> delCalendar;
    /**
     * A separate boolean that starts false; nothing in this class derives it from isHasNextPage,
     * and toString prints neither it nor syncToken.
     */
    public boolean  isHasNext =false;
    /**
     * Static, so it belongs to the class and always holds 1; it is not read from any reply.
     */
    public static final int HASNEXTPAGE = 1;


    @Override
    public String toString() {
        return "SyncScheduleListByTokenResponse [code=" + code + ", summary=" + summary
                + ", serverTime=" + serverTime + ", isHasNextPage=" + isHasNextPage
                + ", updateCalendars=" + updateCalendars
                + ", delCalendars=" + delCalendars + "updateCalendar=" + updateCalendar + "delCalendar=" + delCalendar + "]";
    }

    public static final class SyncScheduleByTokenResponse implements DroidType {

        public String gid;
        public String updateTime;

        @Override
        public String toString() {
            return "SyncScheduleByTokenResponse [gid=" + gid + ", updateTime=" + updateTime + "]";
        }

    }

}
