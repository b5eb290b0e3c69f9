/*
 * Request entity for calendar:getAllLabelTypes on the calendar square url; responses go through
 * the BaseEntity JSON decode.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class CalendarSquareCategoryEntity extends BaseEntity {

	public CalendarSquareCategoryEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
        // Puts sid and a millisecond rnd into params before the square url is built, while the
        // BaseEntity constructor is still running.
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间
        params.put("rnd", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarSquareUrl(mContext, "?func=calendar:getAllLabelTypes", params);
	}

}
