/*
 * Targets a CalDAV .ics resource for a new calendar item, with the URL built from the entity's
 * sequence number and uuid, and sends Basic-style credentials from getB64Auth in an Authorization
 * header.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class AddCalendarDavEntity extends BaseDavAddCalendarEntity {
	private static final String TAG = "AddCalendarDavEntity";
	
	public AddCalendarDavEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		// replace swaps the path's "all" segment for mSeq_no; with "3" and uuid "u1" the path
		// becomes "caldav/dav/%s/calendar/3/u1.ics".
		url = CalendarHttpApiV1.fullDavCalendarUrl(mContext, "caldav/dav/%s/calendar/all/".replace("all", mSeq_no)) + mUuid + ".ics";
	}
	
	@Override
	protected void initHttpHeader(){
		super.initHttpHeader();
		// Added after the base headers are built, so it lands on top of them.
		httpHeaders.put("Authorization", getB64Auth());
	}
}
