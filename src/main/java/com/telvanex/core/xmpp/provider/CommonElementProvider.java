/*
 * Turns any XML subtree into a generic Element tree without a registration step, creating every
 * element at every depth through ElementFactory from its tag name and namespace. Attributes are
 * copied, children are parsed recursively and attached to their parent, and text becomes the
 * element's value.
 */
package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xmpp.ElementFactory;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class CommonElementProvider implements PacketExtensionProvider {
    public CommonElementProvider() {
        super();
    }

    /**
     * Starts on START_TAG and ends on this element's END_TAG. It returns the element at top
     * level, or attaches it to parent and returns parent.
     */
    private Element parseElement(Element parent, XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        if(eventType == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String namespace = parser.getNamespace();
            // Unlike ChildElementProvider, nested children also come from the factory, so no
            // unregistered tag name can cause an unknown-class failure here.
            Element element = ElementFactory.getElement("", name, namespace);
            element.setTagName(name);
            element.setNamespace(namespace);
            int count = parser.getAttributeCount();
            int i;
            for(i = 0; i < count; ++i) {
                element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
            }

            count = parser.next();
            // count is reused here as the event type. The last text event wins.
            while(count != XmlPullParser.END_DOCUMENT) {
                if(count == XmlPullParser.START_TAG) {
                    this.parseElement(element, parser);
                }
                else if(count == XmlPullParser.END_TAG) {
                    break;
                }
                else if(count == XmlPullParser.TEXT) {
                    element.setValue(parser.getText());
                }

                count = parser.next();
            }

            if(parent == null) {
                parent = element;
            }
            else {
                parent.addChild(element);
            }
        }
        else {
            // Entering on anything other than START_TAG throws, with the event type appended to
            // the message.
            throw new Exception("\u65E0\u6548XmlPullParser\u72B6\u6001:" + eventType);
        }

        return parent;
    }

    /**
     * Parses from the parser's current START_TAG, and the result is the root element of that
     * subtree.
     */
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        return this.parseElement(null, parser);
    }
}
