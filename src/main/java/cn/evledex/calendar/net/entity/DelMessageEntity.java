/*
 * Request entity for calendar:delMessage on the calendar url, with result fields filled by the
 * BaseEntity decode.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class DelMessageEntity extends BaseEntity {

	private static final String TAG = "DelMessageEntity";

    public DelMessageEntity(Context context,
                                Parser<DroidType> parser,
                                IReceiverListener listener) {
        super(context, parser, listener);
    }

    @Override
    protected void init() {
        // Runs during the BaseEntity constructor, so sid is already known; the millisecond cguid
        // makes each built url differ.
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:delMessage", params);
    }

}
