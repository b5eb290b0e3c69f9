/*
 * CalDav request entity whose url is built from a template and the static mSeq_no, sent with Basic
 * authorization.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class DelLabelDavEntity extends BaseDavDelLabelEntity  {

	private static final String TAG = "DelLabelDavEntity";

    public DelLabelDavEntity(Context context,
                                Parser<DroidType> parser,
                                IReceiverListener listener) {
    	super(context, parser, listener);
    }

    /**
     * mSeq_no is static and read during construction, so it must be assigned before the entity is
     * created.
     */
    @Override
    protected void init() {
        //
        url = CalendarHttpApiV1.fullDavCalendarDelLabelUrl(mContext, "caldav/dav/%s/calendar/%s/", mSeq_no);
    }

	/**
	 * Keeps the parent's headers and adds the Basic credentials of the current mail account.
	 */
	@Override
    protected void initHttpHeader() {
    	super.initHttpHeader();
    	httpHeaders.put("Authorization", getB64Auth());
	}
}
