/*
 * Wraps an IQ's child element in a generic IQ: the child is parsed as a packet extension and
 * written back out as the IQ's child XML.
 */
package com.telvanex.core.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class CommonIQProvider implements IQProvider {
    public static class CommonIQ extends IQ {
        public CommonIQ() {
            super();
        }

        public String getChildElementXML() {
            return this.getExtensionsXML();
        }
    }

    public CommonIQProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CommonIQ iq = new CommonIQ();
        // Smack's parsePacketExtension picks the provider registered for this element's name and
        // namespace, so the parser must be on the child's START_TAG.
        PacketExtension extension = PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser);
        iq.addExtension(extension);

        return iq;
    }
}
