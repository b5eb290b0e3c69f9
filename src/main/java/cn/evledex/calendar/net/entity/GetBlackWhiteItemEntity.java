/*
 * Builds the request URL for the calendar:getBlackWhiteItem call, with sid and a getCguid() value
 * as query parameters.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class GetBlackWhiteItemEntity extends BaseEntity{
	private static final String TAG = GetBlackWhiteItemEntity.class.getSimpleName();
	public GetBlackWhiteItemEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
	    RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("cguid", getCguid());
        // url is assigned only here in this class, so it has no value from this class until init
        // has run. The function name is passed as a literal query string.
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getBlackWhiteItem", params);
	}

}
