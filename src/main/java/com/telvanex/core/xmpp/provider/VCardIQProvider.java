/*
 * Fills a single VCardItem from the text of known vCard fields, starting at the parser's current
 * event and stopping at the closing vCardSearch tag. It remembers the most recent start tag so
 * that each TEXT event can be routed to the matching setter, then attaches the item to a new
 * VCardIQ.
 */
package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xmpp.iq.VCardIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class VCardIQProvider implements IQProvider {
    public VCardIQProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        VCardIQ vCardIQ = new VCardIQ();
        VCardIQ.VCardItem vCardItem = new VCardIQ.VCardItem();
        // Cleared on every END_TAG, so only text that directly follows a start tag is recorded. In
        // <a>x<b/>y</a>, y arrives after </b>, finds no name and is dropped.
        String lastElementName = null;
        while (true) {
            String value;
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    lastElementName = parser.getName();
                    break;
                }
                case XmlPullParser.END_TAG: {
                    lastElementName = null;
                    break;
                }
                case XmlPullParser.TEXT: {
                    // Values are stored XML-escaped; for example "a&b" becomes "a&amp;b". If an
                    // element repeats, its last text replaces earlier ones.
                    value = StringUtils.escapeForXML(parser.getText());
                    // Unlisted tags, vCardSearch itself included, match no branch and their text
                    // is ignored. Names are compared case-sensitively, so "Nickname" is not read.
                    if ("nickname".equals(lastElementName)) {
                        vCardItem.setNickname(value);
                    } else if ("xsex".equals(lastElementName)) {
                        vCardItem.setXsex(value);
                    } else if ("bday".equals(lastElementName)) {
                        vCardItem.setBday(value);
                    } else if ("fn".equals(lastElementName)) {
                        vCardItem.setFn(value);
                    } else if ("orgname".equals(lastElementName)) {
                        vCardItem.setOrgname(value);
                    } else if ("orgunit".equals(lastElementName)) {
                        vCardItem.setOrgunit(value);
                    } else if ("photo".equals(lastElementName)) {
                        vCardItem.setPhoto(value);
                    } else if ("desc".equals(lastElementName)) {
                        vCardItem.setDesc(value);
                    } else if ("photourl".equals(lastElementName)) {
                        vCardItem.setPhotourl(value);
                    }
                    break;
                }
            }
            if ((eventType == XmlPullParser.END_TAG) && ("vCardSearch".equals(parser.getName()))) break;
            eventType = parser.next();
        }
        // The item is attached even when no field matched, so callers always get a VCardItem,
        // possibly with no fields set, rather than null.
        vCardIQ.setVcardItem(vCardItem);
        return vCardIQ;
    }
}
