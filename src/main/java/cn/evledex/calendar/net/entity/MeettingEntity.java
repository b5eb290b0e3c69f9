/*
 * Builds the request URL for calendar:addMeetCalendar, sending sid and a randnum parameter.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class MeettingEntity extends BaseEntity {
    private static final String TAG = MeettingEntity.class.getSimpleName();

    public MeettingEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        // randnum is a fixed literal, so every request sends the same value. It stands where most
        // sibling entities send a getCguid() cguid.
        params.put("randnum", "0.7511479727");
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:addMeetCalendar", params);
    }

}
