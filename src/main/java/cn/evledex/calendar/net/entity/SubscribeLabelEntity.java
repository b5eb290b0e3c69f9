/*
 * Builds a subscribe-label request URL through fullCalendarSquareUrl and the
 * URL_CALENDAR_SUBSCRIBELABEL constant, not fullCalendarUrl.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class SubscribeLabelEntity extends BaseEntity {

    public SubscribeLabelEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        // The getCguid() value is sent under the name rnd, not cguid. The other query parameter is
        // sid.
        params.put("rnd", getCguid());
        url = CalendarHttpApiV1.fullCalendarSquareUrl(mContext, CalendarHttpApiV1.URL_CALENDAR_SUBSCRIBELABEL, params);
    }

}
