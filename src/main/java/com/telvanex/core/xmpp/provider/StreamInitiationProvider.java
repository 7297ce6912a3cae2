package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.packet.StreamInitiation.Range;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a stream initiation (si) into the app's StreamInitiation with the app's File: the
 * session id, mime type and the file's name, size, auto, desc and range. Starts on the si start
 * tag and stops at its end tag; the feature negotiation form is not read.
 */
public class StreamInitiationProvider implements IQProvider {
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        StreamInitiation si = new StreamInitiation();
        si.setSesssionID(parser.getAttributeValue("", "id"));
        si.setMimeType(parser.getAttributeValue("", "mime-type"));
        File file = null;
        int eventType = parser.getEventType();
        while (!(eventType == XmlPullParser.END_TAG && "si".equals(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
                String size = parser.getAttributeValue("", "size");
                file = new File(parser.getAttributeValue("", "name"), size == null ? 0 : Long.parseLong(size));
                file.setAuto(parser.getAttributeValue("", "auto"));
            } else if (eventType == XmlPullParser.START_TAG && file != null && file.getNamespace().equals(parser.getNamespace())) {
                // the file's own children only: a form field has a desc of its own
                if ("desc".equals(parser.getName())) {
                    file.setDesc(parser.nextText());
                } else if ("range".equals(parser.getName())) {
                    String offset = parser.getAttributeValue("", "offset");
                    String length = parser.getAttributeValue("", "length");
                    file.setRange(new Range(offset == null ? -1 : Long.parseLong(offset), length == null ? -1 : Long.parseLong(length)));
                }
            }
            eventType = parser.next();
        }
        si.setFile(file);
        return si;
    }
}
