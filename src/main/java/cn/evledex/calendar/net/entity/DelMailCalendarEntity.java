/*
 * Request entity for calendar:delMailCalendar on the calendar url, decoded as JSON by BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 删除邮件日程
 *
 */
public class DelMailCalendarEntity extends BaseEntity {

	static final String TAG = "DelMailCalendarEntity";
    
    public DelMailCalendarEntity(Context context,
    		Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }
    
    @Override
    protected void init() {
        // Runs inside the BaseEntity constructor after sid is loaded; cguid is the current time in
        // milliseconds, so each build gets a new value.
        RequestParams params = new RequestParams();
        // 当前用户的sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:delMailCalendar", params);
    }
    
}
