/*
 * Plain data holder for the result of adding a schedule: a result code and summary, plus the new
 * item's seqNo and creation and modification times. String fields start as "" so that an
 * unassigned one reads as empty rather than null.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 添加日程返回
 *
 */
public class AddCalendarResponse implements DroidType {
    public String code = "";
    public String summary = "";
    public String seqNo = "";
    public String createTime = "";
    /**
     * A long, unlike createTime, which is a string. Left unset, it reads as 0.
     */
    public long modifyTime;

    @Override
    public String toString() {
        return "AddCalendarResponse [code=" + code + ", summary=" + summary
                + ", seqNo=" + seqNo + ", createTime=" + createTime
                + ", modifyTime=" + modifyTime + "]";
    }
}
