/*
 * Same URL and headers as the DAV detail entity, with decoding inherited from
 * BaseDavScheduleListEntity instead. The constructor also stores the given Context in its own
 * field.
 */
package cn.evledex.calendar.net.entity.defaultCalendar;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseDavScheduleListEntity;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class SyncDavScheduleListIncremByTokenEntity extends BaseDavScheduleListEntity {

	private final static String TAG = "SyncDavScheduleListIncremByTokenEntity";
	private Context context;

	public SyncDavScheduleListIncremByTokenEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener) {
		super(aContext, aParser, aReceiverListener);
		// context holds the same Context object that was passed to super.
		this.context = aContext;
	}

	@Override
	protected void init() {
		// The URL template is identical to the DAV detail fetch; the two differ only in their base
		// class.
		url = CalendarHttpApiV1.fullDavCalendarUrl(mContext, "caldav/dav/%s/calendar/all/");
	}
	
	@Override
	protected void initHttpHeader() {
		// Base headers first, then Depth 0 and the Authorization value from getB64Auth are put on
		// top of them.
		super.initHttpHeader();
		httpHeaders.put("Depth", "0");
		httpHeaders.put("Authorization", getB64Auth());
	}
}
