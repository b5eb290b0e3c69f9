/*
 * Request entity for the calendar:getCalendarListView call on the calendar url, with JSON decoding
 * inherited from BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class CalendarListEntity extends BaseEntity {

	private static final String TAG = "CalendarListEntity";
    
    public CalendarListEntity(Context context,
    		Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }
    
    @Override
    protected void init() {
        // Called from the BaseEntity constructor after sid is loaded, so params carries the sid
        // together with a millisecond cguid that changes between requests.
        RequestParams params = new RequestParams();
        // 当前用户的sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getCalendarListView", params);
    }
    
}
