/*
 * Builds the URL for calendar:syncgetLabels, the plural list form, through fullUrlSync; sending
 * and decoding are inherited from BaseEntity.
 */
package cn.evledex.calendar.net.entity.defaultCalendar;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class CalendarListFetchFullEntity extends BaseEntity {

	public CalendarListFetchFullEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener) {
		super(aContext, aParser, aReceiverListener);
	}

	@Override
	protected void init() {
        RequestParams params = new RequestParams();
        // Only sid and cguid are added, so the URL carries no paging or filter parameter.
        params.put("sid", sid);
        params.put("cguid", getCguid());
        url = CalendarHttpApiV1.fullUrlSync(mContext, "?func=calendar:syncgetLabels",params);
	}
}
