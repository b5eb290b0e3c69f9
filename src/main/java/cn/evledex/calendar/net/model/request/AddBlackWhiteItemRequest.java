/*
 * Builds the XML body for adding one contact to a black or white list. The constructor takes the
 * contact and the list type, and fmtRequestToXmlString writes them, plus the caller source, as
 * named, typed elements under a single object root.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 添加黑白名单项请求
 *
 */
public class AddBlackWhiteItemRequest implements IContentRequest
{
   
    // 黑白名单类型
    public int type; // 1：黑名单， 2：白名单
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    // 联系人的手机号码或邮箱
    public String uin = ""; 
    
    public AddBlackWhiteItemRequest(String uin,int type){
        this.uin = uin;
        this.type = type;
    }
    
    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");

        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        serializer.startTag(null, "string").attribute("", "name", "uin").text(uin).endTag(null, "string");
        // type is written as its decimal text, so 1 becomes "1" and 2 becomes "2"; nothing here
        // keeps it to those two values.
        serializer.startTag(null, "int").attribute("", "name", "type").text(String.valueOf(type)).endTag(null, "int");
        
        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }

}
