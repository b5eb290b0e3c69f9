/*
 * Request entity for calendar:getCalendar on the calendar square url; CalendarDetailEntity sends
 * the same func to the calendar url instead.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class CalendarSquareShceduleDetailsEntity extends BaseEntity {

	public CalendarSquareShceduleDetailsEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) { 
		super(context, parser, listener);
	}

	@Override
	protected void init() {
        // Sends sid and a millisecond rnd; init runs inside the BaseEntity constructor, so sid is
        // already loaded.
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间
        params.put("rnd",  getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarSquareUrl(mContext, "?func=calendar:getCalendar", params);
	}
}
