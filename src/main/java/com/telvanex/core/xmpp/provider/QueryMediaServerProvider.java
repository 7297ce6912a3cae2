/*
 * Reads the attributes of a querymediaserver element into a QueryMediaServerIQ, starting at the
 * parser's current event and stopping at that element's end tag.
 */
package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xmpp.iq.QueryMediaServerIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryMediaServerProvider implements IQProvider {
    public QueryMediaServerProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        QueryMediaServerIQ iq = new QueryMediaServerIQ();
        while(true) {
            switch(eventType) {
                case XmlPullParser.START_TAG: {
                    // Only the querymediaserver start tag is read; other tags and text pass
                    // through the switch untouched. port stays a string, and type goes through
                    // QueryType.fromString.
                    if(parser.getName().equals("querymediaserver")) {
                        iq.setGroupid(parser.getAttributeValue("", "groupid"));
                        iq.setQueryType(QueryMediaServerIQ.QueryType.fromString(parser.getAttributeValue("", "type")));
                        iq.setServer(parser.getAttributeValue("", "server"));
                        iq.setPort(parser.getAttributeValue("", "port"));
                        break;
                    }
                }
            }

            // The loop ends on querymediaserver's own END_TAG and leaves the parser positioned
            // there.
            if(eventType == XmlPullParser.END_TAG && "querymediaserver".equals(parser.getName())) {
                break;
            }

            eventType = parser.next();
        }

        return iq;
    }
}
