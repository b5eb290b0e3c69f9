/*
 * Request entity for the calendar call named by CalendarHttpApiV1.URL_CALENDAR_DEL_LABEL on the
 * calendar url.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class DelLabelEntity extends BaseEntity {

	private static final String TAG = "DelLabelEntity";

    public DelLabelEntity(Context context,
                                Parser<DroidType> parser,
                                IReceiverListener listener) {
        super(context, parser, listener);
    }

    @Override
    protected void init() {
        // sid and a millisecond cguid go into params; the func comes from the constant, so the url
        // follows any change to it.
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, CalendarHttpApiV1.URL_CALENDAR_DEL_LABEL, params);
    }

}
