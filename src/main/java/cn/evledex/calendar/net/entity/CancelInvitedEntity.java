/*
 * Request entity for calendar:cancelInvitedInfo on the calendar url; the response goes through the
 * BaseEntity JSON decode.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 取消已删除的日历邀请信息
 *
 */
public class CancelInvitedEntity extends BaseEntity {

	private static final String TAG = "CancelInvitedEntity";
    
    public CancelInvitedEntity(Context context,
    		Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }
    
    @Override
    protected void init() {
        // sid is set before this runs because the base constructor reads the account first; cguid
        // is the current time in milliseconds.
        RequestParams params = new RequestParams();
        // 当前用户的sid
        params.put("sid", sid);
        // 请求时间
        params.put("cguid", getCguid());
        //
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:cancelInvitedInfo", params);
    }
}
