/*
 * Builds the request URL for calendar:getMailCalendar, putting sid and a getCguid() value into the
 * query parameters.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/***
 * 
 * @Description: 拉取邮箱日历
 * 
 */
public class GetMailCalendarEntity extends BaseEntity {
	static final String TAG = GetMailCalendarEntity.class.getSimpleName();

	public GetMailCalendarEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("cguid", getCguid());
		// Both params are added before this call so they are part of the built URL. url holds
		// nothing from this class until init runs.
		url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getMailCalendar", params);

	}
}
