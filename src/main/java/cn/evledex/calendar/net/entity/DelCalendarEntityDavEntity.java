/*
 * CalDav request entity whose url points at one event file named by the static mUuid. It adds
 * Basic authorization to the headers set by its parent.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class DelCalendarEntityDavEntity extends BaseDavRemoveEventCalendarEntity{

	private static final String TAG = "AddCalendarDavEntity";
    
    public DelCalendarEntityDavEntity(Context context,
    		Parser<DroidType> parser,
            IReceiverListener listener) {
        super(context, parser, listener);
    }
    
    @Override
    protected void init() {
    	// mUuid is static and read here during construction, so it must be set first: mUuid "abc"
    	// ends the url in calendar/all/abc.ics, and a null mUuid gives null.ics.
    	url = CalendarHttpApiV1.fullDavCalendarUrl(mContext, "caldav/dav/%s/calendar/all/") + mUuid + ".ics";
    }

    @Override
    protected void initHttpHeader() {
    	super.initHttpHeader();
    	httpHeaders.put("Authorization", getB64Auth());
	}

}
