/*
 * Request entity that reuses UpdateInviteStatusEntity but points it at calendar:deleteLabelShare
 * on the calendar url.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 使用deleteLabelShare接口
 *
 */
public class DelShareLabelEntity extends UpdateInviteStatusEntity {

    public DelShareLabelEntity(Context context,
                                Parser<DroidType> parser,
                                IReceiverListener listener) {
        super(context, parser, listener);
    }

    /**
     * Overrides init without calling super, so the parent's init builds no url; this one is used
     * instead, built from sid and a millisecond cguid.
     */
    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        // sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:deleteLabelShare", params);
    }

}
