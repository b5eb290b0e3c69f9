/*
 * Builds the request URL for calendar:getMessageCount from sid and a getCguid() value. The
 * constructor passes context, parser and listener straight to BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 
 * 〈消息统计接口〉
 * 
 */
public class MessageCountEntity extends BaseEntity {
    private static final String TAG = MessageCountEntity.class.getSimpleName();

    public MessageCountEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("cguid", getCguid());
        // Both params are put in before this call, so the built URL carries them. url is set only
        // here, so init must run before it is read.
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getMessageCount", params);
    }

}
