package cn.evledex.calendar.net.model.request;

import java.io.IOException;

import android.text.TextUtils;

/**
 * 添加标签请求实体，通过此实体生成符合服务器接收的xml字符串，【新增标签】
 * 
 *
 */
public class AddLabelDavRequest implements IContentRequest
{
   
    /**
     * Both values are XML-escaped before being concatenated into the XML, so characters such as
     * "<" or "&" do not change the document structure.
     */
    public String labelName = ""; // 日程标签名称 标签名称不能超过16个字节
    public String color = ""; // 标签颜色 不能大于7个字节
 
    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        // The "A" prefix is bound to "DAV:" on the enclosing A:set element, so this element must
        // stay inside it.
        String name = "<A:displayname>" + TextUtils.htmlEncode(String.valueOf(labelName)) + "</A:displayname>\n";
        String colorString = "<D:calendar-color xmlns:D=\"http://apple.com/ns/ical/\" symbolic-color=\"green\">" + TextUtils.htmlEncode(String.valueOf(color))
        		+ "</D:calendar-color>\n";
        // Inside the timezone block, each "&#13;" is an XML character reference for a carriage
        // return. After parsing, every iCalendar line ends in CR LF. The timezone text and
        // calendar-order 0 are fixed for every label.
        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" 
        		+ "<B:mkcalendar xmlns:B=\"urn:ietf:params:xml:ns:caldav\">\n"
				+ "<A:set xmlns:A=\"DAV:\">\n"
				+ "<A:prop>\n"
				+ "<B:supported-calendar-component-set>\n"
				+ "<B:comp name=\"VEVENT\"/>\n" 
				+ "</B:supported-calendar-component-set>\n"
				+ name
				+ "<D:calendar-order xmlns:D=\"http://apple.com/ns/ical/\">0</D:calendar-order>\n"
				+ "<B:schedule-calendar-transp>\n" 
				+ "<B:transparent/>\n" 
				+ "</B:schedule-calendar-transp>\n"
				+ "<B:calendar-timezone>\n" 
				+ "BEGIN:VCALENDAR&#13;\n" 
				+ "VERSION:2.0&#13;\n" 
				+ "CALSCALE:GREGORIAN&#13;\n" 
				+ "BEGIN:VTIMEZONE&#13;\n"
				+ "TZID:Asia/Shanghai&#13;\n"
				+ "BEGIN:STANDARD&#13;\n"
				+ "TZOFFSETFROM:+0900&#13;\n"
				+ "RRULE:FREQ=YEARLY;UNTIL=19910914T150000Z;BYMONTH=9;BYDAY=3SU&#13;\n"
				+ "DTSTART:19890917T000000&#13;\n"
				+ "TZNAME:GMT+8&#13;\n"
				+ "TZOFFSETTO:+0800&#13;\n"
				+ "END:STANDARD&#13;\n"
				+ "BEGIN:DAYLIGHT&#13;\n"
				+ "TZOFFSETFROM:+0800&#13;\n"
				+ "DTSTART:19910414T000000&#13;\n"
				+ "TZNAME:GMT+8&#13;\n"
				+ "TZOFFSETTO:+0900&#13;\n"
				+ "RDATE:19910414T000000&#13;\n"
				+ "END:DAYLIGHT&#13;\n"
				+ "END:VTIMEZONE&#13;\n"
				+ "END:VCALENDAR&#13;"
				+ "</B:calendar-timezone>\n" 
				+ colorString
				+ "</A:prop>\n"
				+ "</A:set>\n"
				+ "</B:mkcalendar>";
        
        return xmlString;
    }

}
