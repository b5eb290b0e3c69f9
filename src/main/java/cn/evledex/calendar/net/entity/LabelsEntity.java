/*
 * Builds the request URL for calendar:getLabels, carrying sid and a getCguid() value in the query.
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
 * @Description: 用于获取标签
 * 
 */
public class LabelsEntity extends BaseEntity {
    private static final String TAG = LabelsEntity.class.getSimpleName();

    public LabelsEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
    }

    @Override
    protected void init() {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("cguid", getCguid());
        // Unlike LabelsDavEntity, no header is added here. The request carries only the sid and
        // cguid query parameters.
        url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getLabels", params);
    }

}
