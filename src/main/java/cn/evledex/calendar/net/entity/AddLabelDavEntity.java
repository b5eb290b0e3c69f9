/*
 * Targets the CalDAV label-creation URL from fullDavCalendarAddLabelUrl and adds an Authorization
 * header from getB64Auth on top of the base headers.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class AddLabelDavEntity extends BaseDavAddLabelEntity {
	private static final String TAG = "AddLabelDavEntity";
	
	public AddLabelDavEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		// The path template is passed as is, with no sequence-number substitution of the kind
		// AddCalendarDavEntity performs.
		url = CalendarHttpApiV1.fullDavCalendarAddLabelUrl(mContext, "caldav/all/%s/calendar/all/");
	}
	
	@Override
	protected void initHttpHeader(){
		super.initHttpHeader();
		httpHeaders.put("Authorization", getB64Auth());
	}
}
