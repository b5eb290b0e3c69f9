/*
 * Data holder for a black/white list lookup: a result code and summary, plus the uin that was
 * looked up and its list type.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 查询黑白名单
 *
 */
public class GetBlackWhiteItemResponse implements DroidType {
    public String code = "";
    public String summary = "";
    public String uin = "";
    /**
     * An int that reads 0 when never assigned.
     */
    public int type;

    @Override
    public String toString() {
        return "GetBlackWhiteItemResponse [code=" + code + ", summary="
                + summary + ", uin=" + uin + ", type=" + type + "]";
    }
}
