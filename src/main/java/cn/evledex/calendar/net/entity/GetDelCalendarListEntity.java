/*
 * Builds the request URL for the calendar:getDelCalendarSeqno call, sending sid and a cguid query
 * parameter.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

import java.util.Random;

/***
 * 
 * @Description: 获取已删的日历列表
 * 
 */
public class GetDelCalendarListEntity extends BaseEntity {
	private static final String TAG = GetDelCalendarListEntity.class.getSimpleName();

	public GetDelCalendarListEntity(Context context, Parser<DroidType> parser, IReceiverListener receiverListener) {
		super(context, parser, receiverListener);
	}

	@Override
	protected void init() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		// This cguid does not come from getCguid(). It is the first nextInt() of a Random
		// constructed with seed 10000, sent as a decimal string.
		params.put("cguid", String.valueOf(new Random(10000).nextInt()));
		// Both parameters are put into params before this call, so they are part of the URL it
		// builds.
		url = CalendarHttpApiV1.fullCalendarUrl(mContext, "?func=calendar:getDelCalendarSeqno", params);
	}

}
