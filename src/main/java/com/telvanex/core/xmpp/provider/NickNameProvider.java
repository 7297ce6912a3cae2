/*
 * Extracts the text of a nick element into a NickNameExtension, starting from the parser's current
 * event and stopping at the closing nick tag.
 */
package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xmpp.extension.NickNameExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class NickNameProvider implements PacketExtensionProvider {
    public NickNameProvider() {
        super();
    }

    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        NickNameExtension nickNameExtension = new NickNameExtension();
        String lastElementName = null;
        while (true) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    lastElementName = parser.getName();
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // Clearing the name on every end tag means text after a closing tag, such as
                    // whitespace between elements, is never taken as the nickname.
                    lastElementName = null;
                    break;
                }
                case XmlPullParser.TEXT: {
                    // The text is stored XML-escaped, so "a<b" is kept as "a&lt;b". With no nick
                    // text, the extension is returned without a nickname set.
                    name = StringUtils.escapeForXML(parser.getText());
                    if ("nick".equals(lastElementName)) {
                        nickNameExtension.setNickName(name);
                        break;
                    }
                }
            }
            if ((eventType == XmlPullParser.END_TAG) && ("nick".equals(parser.getName()))) break;
            eventType = parser.next();
        }
        return nickNameExtension;
    }
}
