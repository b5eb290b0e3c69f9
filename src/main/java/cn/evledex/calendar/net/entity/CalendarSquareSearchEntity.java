/*
 * Request entity for calendar:searchPublicLabel on the calendar square url.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class CalendarSquareSearchEntity extends BaseEntity {

	public CalendarSquareSearchEntity(Context context, Parser<DroidType> parser,
			IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		// Unlike the other square entities, it sends the timestamp under cguid, not rnd; sid comes
		// from the account read in the base constructor.
		RequestParams params = new RequestParams();
		// 当前用户的sid
		params.put("sid", sid);
		// 请求时间
		params.put("cguid", getCguid());
		//
		url = CalendarHttpApiV1.fullCalendarSquareUrl(mContext, "?func=calendar:searchPublicLabel", params);
	}

}
