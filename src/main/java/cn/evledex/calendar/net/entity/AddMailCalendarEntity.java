/*
 * Prepares the calendar:addMailCalendar request by building the full URL through
 * CalendarHttpApiV1.fullCalendarUrl with the session id and cguid as query parameters.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 添加邮件日历实体
 * 
 */
public class AddMailCalendarEntity extends BaseEntity {
	static final String TAG = "AddMailCalendarEntity";
	
	/**
	 * @param context
	 * @param parser
	 * @param listener
	 */
	public AddMailCalendarEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		
		params.put("sid", sid);
		params.put("cguid", getCguid());
		url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:addMailCalendar", params);
	}

}
