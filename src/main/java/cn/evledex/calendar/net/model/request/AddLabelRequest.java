/*
 * Builds the XML body for creating or editing a label, with an optional list of users the label is
 * shared with. The caller sets the fields, and fmtRequestToXmlString writes them as typed, named
 * elements under a single object root. isEditeMode decides whether labelId is included, and
 * description and author are written only when they are non-empty. Shared users follow as a named
 * array of nested objects.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.library.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 添加标签请求实体，通过此实体生成符合服务器接收的xml字符串，【新增标签】
 * 
 *
 */
public class AddLabelRequest implements IContentRequest
{
    /**
     * 标签共享实体，用于生成标签共享 比如a分享给b，a是发起者；
     */
    public static class LabelShareInfo
    {
        
        /**
         * 操作类型
         */
        public int actionType = 0;
        
        /**
         * 标签指定分享的用户uin
         */
        public String shareUin = "";
        
        /**
         * 标签分享出去的权限类型
         */
        public int shareType = 2;
        
      
        /**
         * 标签指定用户是否通过短信通知
         */
        public int smsNotify;
        
        
        /**
         * 标签指定用户是否通过邮件通知
         */
        public int emailNotify;
        
    }
 
    /**
     * 标签id 当labelType为4、5的时候，表示外部日历的源id（农历等）
     */
    public int labelId; 
    
    /**
     * 标签类型：1：普通标签（可被编辑、删除）,2默认标签
     */
    public int labelType;
    
    /**
     * 该标签是否分享：1：分享， 2 ：不分享
     */
    public int isShare;
    
    /**
     * 是否标签公开 1：公开， 2：不公开,3:其它方式
     */
    public int isPublic;
    
    /**
     * 日程标签名称 标签名称不能超过16个字节
     */
    public String labelName = ""; 
    
    /**
     * 标签颜色 不能大于7个字节
     */
    public String color = ""; 
    
    
    /**
     * 该标签的描述信息，最大32字节，为空时不导出
     */
    public String description = ""; 
    
    /**
     * 标签作者，为空时不导出
     */
    public String author; 
    
    /**
     * 用于判断是编辑标签还是添加标签，true为编辑标签，导出labelId标识，false:为添加标签，不导出labelId标识
     */
    public boolean isEditeMode = false;
    
    /** 调用端来源 */
    public String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    
    /**
     * 标签共享实体列表
     */
    public List<LabelShareInfo> labelShareInfos;

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        
        serializer.startTag(null, "int").attribute("", "name", "comeFrom").text(comeFrom).endTag(null, "int");
        // labelId is written only when isEditeMode is true; when adding a label, any labelId the
        // caller set is not sent.
        if (isEditeMode) {
            serializer.startTag(null, "int").attribute("", "name", "labelId").text(String.valueOf(labelId)).endTag(
                    null, "int");
        }
        // labelName and color are always written, even when empty, and their stated byte limits of
        // 16 and 7 are not checked here.
        serializer.startTag(null, "string").attribute("", "name", "labelName").text(labelName).endTag(null, "string");
        serializer.startTag(null, "int").attribute("", "name", "labelType").text(String.valueOf(labelType)).endTag(
                null, "int");
        serializer.startTag(null, "string").attribute("", "name", "color").text(String.valueOf(color)).endTag(null,
                "string");
        serializer.startTag(null, "int").attribute("", "name", "isShare").text(String.valueOf(isShare)).endTag(null,
                "int");
        serializer.startTag(null, "int").attribute("", "name", "isPublic").text(String.valueOf(isPublic)).endTag(null,
                "int");
        // StringUtil.isNullOrEmpty gates the optional fields: a null or empty description or
        // author produces no element at all. author has no default, so it stays null and is left
        // out until it is set.
        if (!StringUtil.isNullOrEmpty(description)) {
            serializer.startTag(null, "string").attribute("", "name", "description").text(String.valueOf(description))
                    .endTag(null, "string");
        }
        if (!StringUtil.isNullOrEmpty(author)) {
            serializer.startTag(null, "string").attribute("", "name", "author").text(String.valueOf(author)).endTag(
                    null, "string");
        }
        
        // A null or empty labelShareInfos leaves out the labelShareInfo array; otherwise each
        // entry becomes one object with five fields in a fixed order.
        if (labelShareInfos != null && labelShareInfos.size() != 0) {
            serializer.startTag(null, "array");
            serializer.attribute(null, "name", "labelShareInfo");
            for (LabelShareInfo info : labelShareInfos) {
                serializer.startTag(null, "object");
                serializer.startTag(null, "int").attribute("", "name", "actionType")
                        .text(String.valueOf(info.actionType)).endTag(null, "int");
                // shareUin defaults to "" and is written as it is, so an entry whose shareUin was
                // never set sends an empty uin.
                serializer.startTag(null, "string").attribute("", "name", "shareUin").text(info.shareUin).endTag(
                        null, "string");
                serializer.startTag(null, "int").attribute("", "name", "shareType").text(String.valueOf(info.shareType))
                        .endTag(null, "int");
                serializer.startTag(null, "int").attribute("", "name", "smsNotify")
                        .text(String.valueOf(info.smsNotify)).endTag(null, "int");
                serializer.startTag(null, "int").attribute("", "name", "emailNotify").text(
                        String.valueOf(info.emailNotify)).endTag(null, "int");
                serializer.endTag(null, "object");
            }
            serializer.endTag(null, "array");
        }
        
        // The array must be closed before the root object, and endDocument flushes the serializer
        // before the writer's text is returned.
        serializer.endTag(null, "object");
        serializer.endDocument();
        return writer.toString();
    }

   

}
