/*
 * Builds a fixed WebDAV PROPFIND body by appending literal XML to a StringBuilder. It uses no
 * XmlSerializer and holds no state, so every call returns the same text. The prop element lists
 * empty property names from the DAV: namespace and several extension namespaces, which asks the
 * server to return the values of those properties. None of the declared exceptions is thrown by
 * the shown code.
 */
package cn.evledex.calendar.net.model.request;

import java.io.IOException;

/**
 * Because it implements IContentRequest, the class can be passed wherever the other request bodies
 * are used.
 */
public class LabelsDavRequest implements IContentRequest {
    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException {
        // The text is built by hand, so nothing escapes or checks it. Any edit must keep every tag
        // closed and every prefix bound.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // Only prefix A is declared here, on the root. Prefixes B, C, D and E are declared again
        // on each element that uses them. Removing one of those xmlns attributes would leave the
        // prefix unbound and make the document ill-formed.
        sb.append("<A:propfind xmlns:A=\"DAV:\">");
        sb.append("<A:prop>");
        sb.append("<A:add-member/>");
        sb.append("<C:allowed-sharing-modes xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<D:autoprovisioned xmlns:D=\"http://apple.com/ns/ical/\"/>");
        sb.append("<E:bulk-requests xmlns:E=\"http://me.com/_namespace/\"/>");
        sb.append("<D:calendar-color xmlns:D=\"http://apple.com/ns/ical/\"/>");
        sb.append("<B:calendar-description xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<B:calendar-free-busy-set xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<D:calendar-order xmlns:D=\"http://apple.com/ns/ical/\"/>");
        sb.append("<B:calendar-timezone xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<A:current-user-privilege-set/>");
        sb.append("<B:default-alarm-vevent-date xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<B:default-alarm-vevent-datetime xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<A:displayname/>");
        sb.append("<C:getctag xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<D:language-code xmlns:D=\"http://apple.com/ns/ical/\"/>");
        sb.append("<D:location-code xmlns:D=\"http://apple.com/ns/ical/\"/>");
        sb.append("<A:owner/>");
        sb.append("<C:pre-publish-url xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<C:publish-url xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<C:push-transports xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<C:pushkey xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<A:quota-available-bytes/>");
        sb.append("<A:quota-used-bytes/>");
        sb.append("<D:refreshrate xmlns:D=\"http://apple.com/ns/ical/\"/>");
        sb.append("<A:resource-id/>");
        sb.append("<A:resourcetype/>");
        sb.append("<B:schedule-calendar-transp xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<B:schedule-default-calendar-URL xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<C:source xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<C:subscribed-strip-alarms xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<C:subscribed-strip-attachments xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<C:subscribed-strip-todos xmlns:C=\"http://calendarserver.org/ns/\"/>");
        sb.append("<B:supported-calendar-component-set xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<B:supported-calendar-component-sets xmlns:B=\"urn:ietf:params:xml:ns:caldav\"/>");
        sb.append("<A:supported-report-set/>");
        sb.append("<A:sync-token/>");
        // The closing tags must mirror the opening order, prop first and then propfind.
        sb.append("</A:prop>");
        sb.append("</A:propfind>");

        return sb.toString();
    }
}
