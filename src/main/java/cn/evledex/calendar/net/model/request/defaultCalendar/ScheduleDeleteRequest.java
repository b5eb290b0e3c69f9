/*
 * Produces the XML body for deleting schedules. The constructor joins the gid list into one
 * comma-separated string, and fmtRequestToXmlString() sends it as a single gid element beside the
 * comeFrom constant.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 删除日程请求
 */
public class ScheduleDeleteRequest implements IContentRequest {

	/**
	 * 日程gid列表，以逗号隔开
	 */
	private String gidArray;

	public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

	private List<String> gids;
	
	/**
	 * 构造器
	 * @param gids 日程gid列表
	 */
	public ScheduleDeleteRequest(List<String> gids) {
		// The list is kept as given, but the body uses only the joined string computed next. Later
		// changes to the list therefore do not reach the request body.
		this.gids = gids;
		this.gidArray = buildGidArray(gids);
	}
	
	/**
	 * 构建以逗号隔开的日程gid组
	 */
	private String buildGidArray(List<String> gids){
		// Only a null list returns early. An empty list gives an empty buffer with no trailing
		// comma, so it also ends as "". For ["x", "y", "z"] the buffer is "x,y,z," and the cut
		// leaves "x,y,z". A null element is appended as the text null.
		String g = "";
		if (gids == null) {
			return g;
		}
		StringBuffer sb = new StringBuffer();
		for (String str : gids) {
			sb.append(str).append(",");
		}
		String joined = sb.toString();
		if (joined.endsWith(",")) {
			joined = joined.substring(0, joined.length()-1);
		}
		g = joined;
		return g;
	}
	

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");

        serializer.startTag(null, "int");
        serializer.attribute("", "name", "comeFrom");
        serializer.text(comeFrom);
        serializer.endTag(null, "int");
		  
		serializer.startTag(null, "string");
        serializer.attribute("", "name", "gid");
        serializer.text(gidArray);
        serializer.endTag(null, "string");
		  
		serializer.endTag(null, "object");

        serializer.endDocument();
		return writer.toString();
	}
}
