/*
 * Imports address data through an import URL that the calendar account provides, then parses the
 * JSON reply into mType. The constructor stores merge and builds the URL itself through initUrl,
 * leaving init empty. decodeReceiveData reports failures through success and errorMsg.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import org.json.JSONObject;

public class ImportMcloudAddrEntityV2 extends BaseEntity {
	private static final String TAG = ImportMcloudAddrEntityV2.class.getSimpleName();

	public int merge;

	public ImportMcloudAddrEntityV2(Context context, Parser<DroidType> parser, IReceiverListener receiverListener, int merge) {
		super(context, parser, receiverListener);
		this.merge = merge;
		// This call comes after merge is assigned, so importtype carries the argument. For
		// example, merge 1 gives importtype=1.
		initUrl();
	}

	@Override
	protected void init() {
	}

	/**
	 * The URL is built on the account's import URL with getUrlWithQueryString rather than
	 * fullCalendarUrl. The rnd parameter takes the getCguid() value.
	 */
	protected void initUrl() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("APIType", "sendsync");
		params.put("rnd", getCguid());
		params.put("comeFrom", "sdk");
		params.put("importtype", String.valueOf(merge));
		String importMcloudUrl = CalendarSDK.getInstance(mContext).getCalAccount().getImportMcloudUrl();
		url = CalendarHttpApiV1.getUrlWithQueryString(importMcloudUrl, params);
	}

	@Override
	public void decodeReceiveData(String receiveData) {
		// success starts true and is cleared on a null body or on any exception. mType is assigned
		// only when parsing succeeds.
		this.success = true;
		if (receiveData == null) {
			this.success = false;
			this.errorMsg = "响应数据非标准JSON格式！";
		} else {
			try {
				EvtLog.d(TAG, "responses: \n" + receiveData);
				// Malformed JSON throws here before the parser check. Bad JSON and a null mParser
				// therefore both end in the same catch with the response-code error message.
				JSONObject result = new JSONObject(receiveData);

				if (mParser == null) {
					throw new DroidParseException("Parser is null.");
				}
				this.mType = mParser.parse(result);
			} catch (Exception e) {
				EvtLog.e(TAG, "decodeReceiveData error:" + e.getMessage(), e);
				this.success = false;
				this.errorMsg = "获取响应码错误！";

			}
		}
	}

}
