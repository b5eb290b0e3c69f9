/*
 * Builds the XML body of a request that fetches schedules changed since a given update time, with
 * caller-controlled paging. The constructor stores every value and turns the paging flag into 1 or
 * 0. fmtRequestToXmlString writes comeFrom, the label gid, the time and the three paging numbers
 * under an object root, in that fixed order.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 增量获取日程列表
 */
public class SyncScheduleListIncremRequest implements IContentRequest {
	/**
	 * This initial value never survives, because the constructor always overwrites it with its
	 * comeFrom argument.
	 */
	private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

    private String labelGid; // 标记ID
	private String lastUpdateTime; // 更新时间
	/**
	 * Kept as an int so that it can be written as the text "1" or "0" instead of "true" or
	 * "false".
	 */
	private int isPage;// 是否分页 1-是
	private int pageIndex; // 页码
	private int pageSize; // 每页显示列数

	/**
	 * 增量拉取同步日程列表
	 * @param comeFrom
	 * @param lastUpdateTime 上一次更新时间
	 */
	public SyncScheduleListIncremRequest(String comeFrom, String labelGid, String lastUpdateTime,
										 boolean isPage, int pageIndex, int pageSize) {
		this.comeFrom = comeFrom;
		this.labelGid = labelGid;
		this.lastUpdateTime = lastUpdateTime;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		// For example, passing true stores 1, and the XML then carries isPage text "1".
		this.isPage = (isPage) ? 1 : 0; // 0: false  1: true
	}


	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
				.text(comeFrom).endTag(null, "int");
        // Unlike the token-based request, labelGid and lastUpdateTime are written as stored, with
        // no emptiness check or omission.
        serializer.startTag(null, "string").attribute("", "name", "labelGid").text(labelGid).endTag(null, "string");
		serializer.startTag(null, "string").attribute("", "name", "lastUpdateTime")
				.text(lastUpdateTime).endTag(null, "string");
		// 是否分页 0 否 1 是
		serializer.startTag(null, "int").attribute("", "name", "isPage").text(String.valueOf(isPage))
				.endTag(null, "int");
		// Converted with String.valueOf. For example, pageIndex 2 and pageSize 60 become the texts
		// "2" and "60".
		serializer.startTag(null, "int").attribute("", "name", "pageIndex").text(String.valueOf(pageIndex))
				.endTag(null, "int");
		serializer.startTag(null, "int").attribute("", "name", "pageSize").text(String.valueOf(pageSize))
				.endTag(null, "int");
		serializer.endTag(null, "object");
		serializer.endDocument();

		return writer.toString();
	}
}
