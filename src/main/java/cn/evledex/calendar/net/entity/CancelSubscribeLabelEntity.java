/*
 * Request entity for the square call named by
 * CalendarHttpApiV1.URL_CALENDAR_CANCEL_SUBSCRIBELABEL, decoded by BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class CancelSubscribeLabelEntity extends BaseEntity {

	private static final String TAG = "CancelSubscribeLabelEntity";

    public CancelSubscribeLabelEntity(Context context,
            Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }

    @Override
    protected void init() {
        // Uses rnd for the timestamp, like the other square entities. The func comes from the
        // constant rather than a literal, so changing the call means changing that constant.
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间
        params.put("rnd",  getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarSquareUrl(mContext, CalendarHttpApiV1.URL_CALENDAR_CANCEL_SUBSCRIBELABEL, params);
    }
}
