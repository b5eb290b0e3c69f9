/*
 * Request entity for calendar:delCalendar on the calendar url, with JSON decoding and error fields
 * from BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 删除日历
 *
 */
public class DelCalendarEntity extends BaseEntity {

	private static final String TAG = "DelCalendarEntity";
    
    public DelCalendarEntity(Context context,
    		Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }
    
    @Override
    protected void init() {
        // Runs from the BaseEntity constructor after sid is read, and adds a millisecond cguid so
        // each build differs.
        RequestParams params = new RequestParams();
        // 当前用户的sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:delCalendar", params);
    }
    
}
