/*
 * Builds the XML body for a paged label query whose start date comes from the device clock when
 * the object is constructed. The constructor stores labelId, pageIndex and pageSize and formats
 * the current time. fmtRequestToXmlString then writes comeFrom, startDate, includeLabels,
 * pageIndex and pageSize under an object root. The start date therefore reflects construction
 * time, not the moment the XML is produced.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class CalendarSquareShceduleRequest implements IContentRequest {

	private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
	private int labelId;
	private String defaultStartDate;
	private int pageIndex;
	private int pageSize;

	public CalendarSquareShceduleRequest(int labelId, int pageIndex, int pageSize) {
		super();
		this.labelId = labelId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		// The pattern uses the device's default locale and time zone and has no seconds field, so
		// two requests built within the same minute carry the same startDate.
		SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
		defaultStartDate  = sDateFormat.format(new Date());  
		
	}

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");
		
	    //comeFrom
		serializer.startTag(null, "int").attribute("", "name", "comeFrom")
		.text("0").endTag(null, "int");
	  //defaultStartDate
		serializer.startTag(null, "string").attribute("", "name", "startDate")
		.text(defaultStartDate).endTag(null, "string");
		//labelId
		serializer.startTag(null, "string").attribute("", "name", "includeLabels")
		.text(String.valueOf(labelId)).endTag(null, "string");
		
		//pageIndex
		serializer.startTag(null, "int").attribute("", "name", "pageIndex")
		.text(String.valueOf(pageIndex)).endTag(null, "int");	
		//pageSize
		serializer.startTag(null, "int").attribute("", "name", "pageSize")
		.text(String.valueOf(pageSize)).endTag(null, "int");	
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}

}
