/*
 * Requests the label list over a DAV path. Instead of the sid and cguid query parameters the other
 * entities send, it attaches an Authorization header built from getB64Auth().
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/***
 * 
 * @Description: 标签获取的List
 * 
 */
public class LabelsDavEntity extends BaseLabelsEntity {
    private static final String TAG = LabelsEntity.class.getSimpleName();

    private Context context;

    public LabelsDavEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
        super(context, parser, receiverListener);
        this.context = context;
    }

    @Override
    protected void init() {
        // No query parameters are passed. The path still holds its %s placeholder when handed to
        // fullDavCalendarUrl.
        url = CalendarHttpApiV1.fullDavCalendarUrl(mContext, "caldav/dav/%s/calendar/all/");
    }

    @Override
    protected void initHttpHeader() {
        // super runs first, so the headers it sets are kept and Authorization is put after them.
        super.initHttpHeader();
        httpHeaders.put("Authorization", getB64Auth());
    }

}
