/*
 * Builds the request URL for calendar:initCalendar, with sid and a getCguid() value as query
 * parameters.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 
 * 〈初始化日历信息〉
 * 
 */
public class InitCalendarEntity extends BaseEntity {
	private static final String TAG = InitCalendarEntity.class.getSimpleName();

	public InitCalendarEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("cguid", getCguid());
		// url is set only in this method, so init must run before url is read. The function name
		// is a literal query string.
		url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:initCalendar", params);
	}

}
