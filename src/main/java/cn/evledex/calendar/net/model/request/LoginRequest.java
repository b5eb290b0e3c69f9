/*
 * Builds a login request as a request root with five children: cmd, clientType, userName, password
 * and channel. Each child holds its field's text. The constructor fixes the credentials and sets
 * clientType to "7". cmd and channel keep their defaults unless a caller overwrites the public
 * fields before formatting.
 */
package cn.evledex.calendar.net.model.request;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LoginRequest implements IContentRequest {
    public String cmd = "login";
    public String clientType;
    public String userName = "";
    public String password = "";
    public String channel = "1234";

    /**
     * The arguments replace the empty defaults and are stored as given. clientType has no
     * initializer and is set only here.
     */
    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
        clientType = String.valueOf(7);
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);
        // Passing true for standalone adds standalone='yes' to the XML declaration, which also
        // names UTF-8.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "request");
        serializer.startTag(null, "cmd").text(cmd).endTag(null, "cmd");
        serializer.startTag(null, "clientType").text(clientType).endTag(null, "clientType");
        serializer.startTag(null, "userName").text(userName).endTag(null, "userName");
        serializer.startTag(null, "password").text(password).endTag(null, "password");
        serializer.startTag(null, "channel").text(channel).endTag(null, "channel");
        serializer.endTag(null, "request");
        serializer.endDocument();
        return writer.toString();
    }
}
