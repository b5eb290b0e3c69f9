/*
 * Request entity for calendar:getCalendarList on the calendar square url, with responses decoded
 * by BaseEntity into mType.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 日历广场日程捞取
 */
public class CalendarSquareShceduleEntity extends BaseEntity {

    public CalendarSquareShceduleEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) { 
        super(context, parser, listener);
    }

    /**
     * Builds the url from sid and a millisecond rnd while the BaseEntity constructor is still
     * running, so it can use only base fields.
     */
    @Override
    protected void init() {
        //
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间  timestamp
        params.put("rnd",  getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarSquareUrl(mContext, "?func=calendar:getCalendarList", params);
    }
}
