/*
 * Turns a calendar label's gid, name, colour and description into an XML request body. Callers
 * fill a Builder, call build() to copy its four values into a request, then call
 * fmtRequestToXmlString(). That method writes each value as a child of a single object element,
 * where the child's tag gives the value's type (int or string) and its name attribute gives the
 * field. The comeFrom value is not taken from the Builder, so every request sends the same
 * CalendarHttpApiV1.COMEFROM constant as text.
 */
package cn.evledex.calendar.net.model.request.defaultCalendar;

import android.util.Xml;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.net.model.request.IContentRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CalendarCreateOrUpdateRequest implements IContentRequest {
    private String comeFrom = String.valueOf(CalendarHttpApiV1.COMEFROM);
    private String gid = "";

    /**
     * 日历标签名
     */
    private String labelName = "";

    /**
     * 标签颜色
     */
	private String color = "";
    /**
     * 标签描述
     */
    private String description = "";

    /**
     * Private, so Builder.build() is the only way to create a request. The four strings are read
     * once here, so setter calls on the Builder after build() do not change this request.
     */
    private CalendarCreateOrUpdateRequest(Builder builder) {
        this.gid = builder.gid;
        this.labelName = builder.labelName;
        this.color = builder.color;
        this.description = builder.description;
    }
	
	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
		// The call order matters to XmlPull. setOutput must come before startDocument, and tags
		// are closed in reverse order of opening. endDocument flushes the serializer, so
		// writer.toString() afterwards holds the whole document.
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
        serializer.text(gid);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "labelName");
        serializer.text(labelName);
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "color");
        // String.valueOf on a String resolves to the Object overload, so a null color is written
        // as the four letters null. Description below is handled the same way.
        serializer.text(String.valueOf(color));
        serializer.endTag(null, "string");

        serializer.startTag(null, "string");
        serializer.attribute("", "name", "description");
        serializer.text(String.valueOf(description));
        serializer.endTag(null, "string");
		  
		serializer.endTag(null, "object");
		serializer.endDocument();
		return writer.toString();
	}

    /**
     * Collects the four label values. The constructor sets all of them, so the setters only
     * replace values already given, for example setColor after construction. Each setter returns
     * this, so calls can be chained before build().
     */
    public static class Builder {
        private String gid = "";
        private String labelName = "";
        private String color = "";
        private String description = "";

        /**
         * The lableName argument is stored in labelName. Any null argument replaces the
         * empty-string default with null.
         */
        public Builder(String gid, String lableName, String color, String description) {
            this.gid = gid;
            this.labelName = lableName;
            this.color = color;
            this.description = description;
        }

        public CalendarCreateOrUpdateRequest build() {
            return new CalendarCreateOrUpdateRequest(this);
        }

        public String getGid() {
            return gid;
        }

        public Builder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        public String getLabelName() {
            return labelName;
        }

        public Builder setLabelName(String labelName) {
            this.labelName = labelName;
            return this;
        }

        public String getColor() {
            return color;
        }

        public Builder setColor(String color) {
            this.color = color;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }
    }
}
