/*
 * Request entity for the calendar:getCalendar call on the calendar url; parsing and result fields
 * all come from BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 获取日历详细信息
 *
 */
public class CalendarDetailEntity extends BaseEntity{

private static final String TAG = "CalendarDetailEntity";
    
    public CalendarDetailEntity(Context context,
            Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }
    
    @Override
    protected void init() {
        // Runs inside the BaseEntity constructor, so sid is already read; cguid is the current
        // time in milliseconds, so each build gets a fresh value.
        RequestParams params = new RequestParams();
        // 当前用户的sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getCalendar", params);
    }
}
