package com.telvanex.core.xml.dom;

import android.util.Xml;

import com.telvanex.core.log.LogHelper;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an XML string into a tree of plain Elements: tag name, namespace, attributes, the text
 * of each element and its child elements.
 */
public class Document {
    private static final String TAG = Document.class.getSimpleName();

    private Element rootElement;

    public Element getRootElement() {
        return rootElement;
    }

    /**
     * Leaves the root null when the text does not parse.
     */
    public void loadXml(String xml) {
        rootElement = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            if (eventType == XmlPullParser.START_TAG) {
                rootElement = parseElement(parser);
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "loadXml failed: " + e.getMessage());
            rootElement = null;
        }
    }

    /**
     * Starts on a START_TAG and ends on its END_TAG. Whitespace between child tags is not kept as
     * text.
     */
    private Element parseElement(XmlPullParser parser) throws Exception {
        Element element = new Element(parser.getName());
        String namespace = parser.getNamespace();
        if (namespace != null && namespace.length() > 0) {
            element.setNamespace(namespace);
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                element.addChild(parseElement(parser));
            } else if (eventType == XmlPullParser.TEXT && !parser.isWhitespace()) {
                text.append(parser.getText());
            }
            eventType = parser.next();
        }
        element.setValue(text.toString());
        return element;
    }
}
