/*
 * Prepares the calendar:addCalendar request by putting the session id and cguid into query
 * parameters and building the full URL through CalendarHttpApiV1.fullCalendarUrl.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class AddCalendarEntity extends BaseEntity {
	private static final String TAG = "AddCalendarEntity";

	public AddCalendarEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("cguid", getCguid());
		url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:addCalendar", params);
	}

}
