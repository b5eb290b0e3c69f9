/*
 * Data holder for the seqNos of schedules to be deleted, returned as a single string beside a code
 * and summary.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 返回的是一串以逗号分隔的删除多余数据的seqno
 *
 */
public class GetDelCalendarListResponse implements DroidType {
    public String code = "";
    public String summary = "";
    /**
     * A caller must split this on commas itself. For example, "12,15" yields two seqNos, and ""
     * yields none to delete.
     */
    public String delSeqNos = "";

    @Override
    public String toString() {
        return "GetDelCalendarListResponse [code=" + code + ", summary=" + summary + ", delSeqNos=" + delSeqNos + "]";
    }
}
