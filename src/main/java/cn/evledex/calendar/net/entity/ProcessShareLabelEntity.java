/*
 * Reuses UpdateInviteStatusEntity but overrides init, so the request goes to
 * calendar:processShareLabelInfo with sid and a getCguid() value.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/***
 * 
 * @Description:  我收到的分享操作
 * 
 */
public class ProcessShareLabelEntity extends UpdateInviteStatusEntity {


    public ProcessShareLabelEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }


    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("cguid", getCguid());
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:processShareLabelInfo", params);
    }


}
