/*
 * Builds the request URL for fetching a label. The request carries sid and a getCguid() value, and
 * its function path comes from the CalendarHttpApiV1.URL_CALENDAR_GETLABELBYID constant.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class GetLabelByIdEntity extends BaseEntity {
    private static final String TAG = GetLabelByIdEntity.class.getSimpleName();

    public GetLabelByIdEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("cguid", getCguid());
        // Most sibling entities pass a literal "?func=..." string here. This one reads the path
        // from a shared constant, so editing that constant changes this request.
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, CalendarHttpApiV1.URL_CALENDAR_GETLABELBYID, params);
    }

}
