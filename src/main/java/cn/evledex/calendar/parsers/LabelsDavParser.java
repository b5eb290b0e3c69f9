/*
 * Walks a CalDAV XML reply with XmlPullParser and collects one LabelVar for each propstat block
 * that reports success. Text from the status, calendar-color, displayname and href tags is held in
 * local variables. At each propstat end tag, a label is added only if status is exactly the 200 OK
 * line and color, sequence number and name are all non-empty. The four variables are then cleared,
 * so an href must come before the propstat it belongs to. The response code is always set to S_OK,
 * whatever was found.
 */
package cn.evledex.calendar.parsers;

import android.text.TextUtils;

import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse.LabelVar;
import cn.evledex.library.parsers.xml.AbstractXmlParser;
import cn.evledex.library.util.EvtLog;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * LabelsDavParser
 * <p>
 * 标签handle解析
 */
public class LabelsDavParser extends AbstractXmlParser<LabelsResponse> {

    private static final String TAG = "LabelsDavParser";

    @Override
    protected LabelsResponse parseInner(XmlPullParser parser) throws Exception {
        LabelsResponse labelsResponse = new LabelsResponse();

        int eventType = parser.getEventType();

        String status = null;
        String calendarColor = null;
        String displayName = null;
        String seqNo = null;

        List<LabelVar> labelVars = new ArrayList<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();

                    if ("status".equals(startTag)) {
                        status = this.safeNextText(parser);
                    } else if ("calendar-color".equals(startTag)) {
                        calendarColor = this.safeNextText(parser);
                    } else if ("href".equals(startTag)) {
                        String href = this.safeNextText(parser);

                        // Hrefs under /caldav/principals/users are skipped. For any other href the
                        // last character is dropped and the final path segment becomes seqNo, e.g.
                        // "/caldav/a/42/" becomes "/caldav/a/42" and then "42".
                        if (!href.startsWith("/caldav/principals/users")) {
                            href = href.substring(0, href.length() - 1);

                            seqNo = href.substring(href.lastIndexOf("/")+1, href.length());
                        }
                    } else if ("displayname".equals(startTag)) {
                        displayName = this.safeNextText(parser);
                    } else {
                        // Unrecognised tags are only logged; their contents are not consumed, so
                        // tags nested inside them are still visited by the loop.
                        EvtLog.i(QueryDeletedContactsParser.class, TAG, "Found tag that we don't recognize: " + startTag);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if ("propstat".equals(endTag)) {
                        // Exact string equality on the whole status line means any other status,
                        // including other 2xx codes, drops the block.
                        if ("HTTP/1.1 200 OK".equals(status)
                                && !TextUtils.isEmpty(calendarColor)
                                && !TextUtils.isEmpty(seqNo)
                                && !TextUtils.isEmpty(displayName)) {

                            LabelVar labelVar = new LabelVar();
                            labelVar.seqNo = seqNo;
                            labelVar.color = calendarColor;
                            labelVar.labelName = displayName;

                            labelVars.add(labelVar);
                        }

                        // Clearing after every propstat, whether or not a label was kept, stops
                        // one block's values from filling gaps in the next.
                        status = null;
                        calendarColor = null;
                        displayName = null;
                        seqNo = null;
                    }
                    break;
            }

            eventType = parser.next();
        }

        labelsResponse.labels = labelVars;
        labelsResponse.code = "S_OK";

        return labelsResponse;
    }

}
