/*
 * Builds the XML body that asks for one event's details. The constructor stores the sequence
 * number and type, and fmtRequestToXmlString writes them, together with the caller source, under a
 * single object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取日程详情请求
 * 
 *
 */
public class CalendarDetailRequest implements IContentRequest
{
    /** 调用端来源 */    
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);

    /** 序列号，用来请求服务器返回日程详情 */    
    public String seqNo = "";
    
    /** 类型 */    
    public String type = "";
    
    /**
     * Both values are stored exactly as passed; an empty or null value is not rejected here.
     */
    public CalendarDetailRequest(String seqNo,String type){
        this.seqNo = seqNo;
        this.type = type;
    }
    
    /**
     * 将该类转换为xml格式的数据
     */
    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException,
    IllegalStateException, IOException
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");

        serializer.startTag(null, "int").attribute("", "name", "comeFrom")
                .text(comeFrom).endTag(null, "int");
        // seqNo and type are Strings written under int tags with their text unchanged, so an empty
        // string gives an element with no text.
        serializer.startTag(null, "int").attribute("", "name", "seqNo")
        .text(seqNo).endTag(null, "int");
        serializer.startTag(null, "int").attribute("", "name", "type")
        .text(type).endTag(null, "int");

        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }

}
