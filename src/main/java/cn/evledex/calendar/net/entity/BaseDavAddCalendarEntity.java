/*
 * Base for CalDAV add-calendar entities. It runs the inherited decoding and then bases success on
 * the transport status alone; init is empty for subclasses to fill.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.framework.net.NetConstants;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class BaseDavAddCalendarEntity extends BaseEntity {
	
	public BaseDavAddCalendarEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	public void decodeReceiveData(String receiveData) {
		super.decodeReceiveData(receiveData);
		// A reference comparison that holds because AsyncHttpRequest assigns this very constant
		// before calling decodeReceiveData.
		success = (sentStatus == NetConstants.SENT_STATUS_SUCCESS);
	}
}
