/*
 * Builds an Element tree from a pull parser, choosing each nested element's Java class from a map
 * keyed by tag name. Callers fill that map through add before parsing. The top-level element is
 * always made by ElementFactory, while every child's tag name must be registered; attributes, text
 * and nested children are copied into the chosen instances.
 */
package com.telvanex.core.xmpp.provider;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xmpp.ElementFactory;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChildElementProvider implements PacketExtensionProvider {
    /**
     * Maps a tag name to an element class. Each class needs a public no-argument constructor,
     * because parseElement creates instances with newInstance.
     */
    private Map<String, Class<?>> elementClasses;

    public ChildElementProvider() {
        super();
        this.elementClasses = new HashMap<String, Class<?>>();
    }

    /**
     * Expects the parser on a START_TAG and leaves it on this element's END_TAG. At top level
     * it returns the new element; nested calls attach it to parent and return parent.
     */
    private Element parseElement(Element parent, XmlPullParser parser, String key) throws Exception {
        Element element = null;
        int eventType = parser.getEventType();
        if(eventType == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String namespace = parser.getNamespace();
            // Only the top-level call passes a null key; nested calls pass the child's tag name.
            // For <a><b/></a>, a comes from ElementFactory, and b must be registered under "b" or
            // an IllegalArgumentException is thrown.
            if(TextUtils.isEmpty(key)) {
                element = ElementFactory.getElement("", name, namespace);
            }
            else {
                Class elementClass = this.elementClasses.get(key);
                if(elementClass == null) {
                    throw new IllegalArgumentException("has no class to instance");
                }

                element = (Element)elementClass.newInstance();
            }

            // Tag name and namespace are reassigned from the parser even for registered classes,
            // overriding whatever their constructors set.
            element.setTagName(name);
            element.setNamespace(namespace);
            int attributeCount = parser.getAttributeCount();
            int i;
            for(i = 0; i < attributeCount; ++i) {
                element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
            }

            int next = parser.next();
            // Children are consumed by the
            // recursive call, so the first END_TAG reached here closes this element. Each TEXT
            // event overwrites the value, so the last text wins.
            while(next != XmlPullParser.END_DOCUMENT) {
                if(next == XmlPullParser.START_TAG) {
                    this.parseElement(element, parser, parser.getName());
                }
                else if(next == XmlPullParser.END_TAG) {
                    break;
                }
                else if(next == XmlPullParser.TEXT) {
                    element.setValue(parser.getText());
                }

                next = parser.next();
            }

            if(parent != null) {
                parent.addChild(element);
            }
            else {
                return element;
            }
        }
        else {
            // Entering on any event other than START_TAG throws an Exception whose message ends
            // with the event type.
            throw new Exception("\u65E0\u6548XmlPullParser\u72B6\u6001:" + eventType);
        }

        return parent;
    }

    /**
     * A repeated key replaces the class registered earlier.
     */
    public void add(String key, Class<?> elementClass) {
        this.elementClasses.put(key, elementClass);
    }

    /**
     * Starts a top-level parse, so the returned element is the root of the subtree; returning it
     * as a PacketExtension means Element implements that interface.
     */
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        return this.parseElement(null, parser, null);
    }
}
