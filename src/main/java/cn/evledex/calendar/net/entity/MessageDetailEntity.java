/*
 * Builds the request URL for calendar:getMessageById, with sid and a getCguid() value as query
 * parameters.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class MessageDetailEntity extends BaseEntity {
    private static final String TAG = MessageDetailEntity.class.getSimpleName();

    public MessageDetailEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("cguid", getCguid());
        // Only sid and cguid are put into params here. The function name is a literal query
        // string, and url is assigned only in this method.
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getMessageById", params);
    }

}
