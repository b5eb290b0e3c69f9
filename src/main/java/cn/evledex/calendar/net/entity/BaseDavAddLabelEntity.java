/*
 * Base for CalDAV add-label entities. It reports success only for an empty response body and never
 * calls the inherited decoding.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

public class BaseDavAddLabelEntity extends BaseEntity {
	
	public BaseDavAddLabelEntity(Context context, Parser<DroidType> parser, IReceiverListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	public void decodeReceiveData(String receiveData) {
		// code is always "S_OK". success is true only for a null body, such as a response with no
		// entity.
		code = "S_OK";
		success = (receiveData == null);
		if (!success) {
			errorMsg = "未知错误！";
		}
	}
}
