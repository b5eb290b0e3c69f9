/*
 * Prepares the calendar:updateMailCalendar request by building its URL; everything else about the
 * request is inherited unchanged from BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class UpdateMailCalendarEntity extends BaseEntity
{
    final static String TAG = "UpdateMailCalendarEntity";

    public UpdateMailCalendarEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener)
    {
        super(aContext, aParser, aReceiverListener);
    }
    
    @Override
    protected void init()
    {
        // Same two parameters as the other calendar entities, sid and cguid, passed to
        // fullCalendarUrl with the updateMailCalendar func path.
        RequestParams params = new RequestParams();

        params.put("sid", sid);
        params.put("cguid", getCguid());
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:updateMailCalendar",
                params);
    }
    
}
