/*
 * Targets the CalDAV all-calendar path through fullDavCalendarUrl and adds DAV request headers on
 * top of those from the base class. Decoding is inherited from BaseDavScheduleDetailEntity.
 */
package cn.evledex.calendar.net.entity.defaultCalendar;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseDavScheduleDetailEntity;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class SyncDavScheduleDetailFetchBatchEntity extends BaseDavScheduleDetailEntity {

	public SyncDavScheduleDetailFetchBatchEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener) {
		super(aContext, aParser, aReceiverListener);
	}
	
	@Override
	protected void init() {
		// The %s placeholder is passed unchanged to fullDavCalendarUrl; unlike the other entities,
		// no sid or cguid parameters are built.
		url = CalendarHttpApiV1.fullDavCalendarUrl(mContext, "caldav/dav/%s/calendar/all/");
	}
	
	@Override
	protected void initHttpHeader() {
		// super runs first, so Depth and Authorization are written after the base headers; Depth 0
		// limits a WebDAV request to the target resource itself.
		super.initHttpHeader();
		httpHeaders.put("Depth", "0");
		httpHeaders.put("Authorization", getB64Auth());
	}
}
