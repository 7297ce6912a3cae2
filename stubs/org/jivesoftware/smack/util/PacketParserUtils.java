/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.util;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns stanzas read by a namespace-aware XmlPullParser into packets. Every parse method starts on
 * the element's start tag and returns on its end tag. IQ children and extensions go through the
 * providers registered with ProviderManager; what no provider knows is kept as raw XML.
 */
public class PacketParserUtils {
    private PacketParserUtils() {
    }

    /** An IQ no provider parsed: its child element, if any, is kept as an extension. */
    static class UnparsedIQ extends IQ {
        public String getChildElementXML() {
            return getExtensionsXML();
        }
    }

    private static void parseStanzaAttributes(Packet packet, XmlPullParser parser) {
        String id = parser.getAttributeValue("", "id");
        packet.setPacketID(id == null ? "ID_NOT_AVAILABLE" : id);
        packet.setTo(parser.getAttributeValue("", "to"));
        packet.setFrom(parser.getAttributeValue("", "from"));
    }

    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        parseStanzaAttributes(message, parser);
        message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                // Subject and thread are not read into the message in this stub; they fall through
                // to the last branch and are kept as raw extensions, unlike Smack 3.x, which sets
                // them as the message's subject and thread.
                if ("body".equals(name) && message.getBody() == null)
                    message.setBody(parser.nextText());
                else if ("nick".equals(name) && Message.NICK_NAMESPACE.equals(namespace))
                    message.setNickName(parser.nextText());
                else if ("sendtime".equals(name) && Message.SENDTIME_NAMESPACE.equals(namespace))
                    message.setSendTime(parser.nextText());
                else if ("error".equals(name))
                    message.setError(parseError(parser));
                else
                    message.addExtension(parsePacketExtension(name, namespace, parser));
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return message;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("Stream ended inside a message");
            }
        }
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence presence = new Presence();
        String type = parser.getAttributeValue("", "type");
        if (type != null) {
            try {
                presence.setType(Presence.Type.valueOf(type));
            } catch (IllegalArgumentException e) {
                // an unknown type is read as available
            }
        }
        parseStanzaAttributes(presence, parser);
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if ("status".equals(name) && presence.getStatus() == null) {
                    presence.setStatus(parser.nextText());
                } else if ("priority".equals(name)) {
                    try {
                        presence.setPriority(Integer.parseInt(parser.nextText().trim()));
                    } catch (IllegalArgumentException e) {
                        // an invalid priority is left unset
                    }
                } else if ("show".equals(name)) {
                    try {
                        presence.setMode(Presence.Mode.valueOf(parser.nextText().trim()));
                    } catch (IllegalArgumentException e) {
                        // an unknown show value is left unset
                    }
                } else if ("signature".equals(name)) {
                    presence.setSignature(parser.nextText());
                } else if ("error".equals(name)) {
                    presence.setError(parseError(parser));
                } else {
                    presence.addExtension(parsePacketExtension(name, namespace, parser));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return presence;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("Stream ended inside a presence");
            }
        }
    }

    public static IQ parseIQ(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        IQ iq = null;
        XMPPError error = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if ("error".equals(name)) {
                    error = parseError(parser);
                } else if (iq == null) {
                    iq = parseIQChild(name, namespace, parser);
                } else {
                    skipElement(parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("Stream ended inside an iq");
            }
        }
        // An IQ whose child nothing parsed comes back as an UnparsedIQ, with that child kept as
        // raw XML, and no reply is sent; Smack 3.x instead answers an unknown get or set with a
        // feature-not-implemented error and returns null.
        if (iq == null)
            iq = new UnparsedIQ();
        iq.setPacketID(id == null ? "ID_NOT_AVAILABLE" : id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        iq.setError(error);
        return iq;
    }

    private static IQ parseIQChild(String name, String namespace, XmlPullParser parser) throws Exception {
        Object provider = ProviderManager.getInstance().getIQProvider(name, namespace);
        if (provider instanceof Class && IQProvider.class.isAssignableFrom((Class<?>) provider))
            provider = ((Class<?>) provider).newInstance();
        if (provider instanceof IQProvider)
            return ((IQProvider) provider).parseIQ(parser);
        // A Class provider that is an IQ is created empty here, and its element is skipped unread;
        // Smack 3.x parses such a class by introspection, filling its bean properties from the
        // child elements.
        if (provider instanceof Class && IQ.class.isAssignableFrom((Class<?>) provider)) {
            skipElement(parser);
            return (IQ) ((Class<?>) provider).newInstance();
        }
        if ("query".equals(name) && RosterPacket.NAMESPACE.equals(namespace))
            return parseRoster(parser);
        if ("query".equals(name) && DiscoverInfo.NAMESPACE.equals(namespace)) {
            DiscoverInfo info = new DiscoverInfo();
            info.setNode(parser.getAttributeValue("", "node"));
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                    throw new java.io.EOFException("Stream ended inside a disco#info");
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;
                if ("identity".equals(parser.getName()))
                    info.addIdentity(parser.getAttributeValue("", "category"), parser.getAttributeValue("", "name"), parser.getAttributeValue("", "type"));
                else if ("feature".equals(parser.getName()))
                    info.addFeature(parser.getAttributeValue("", "var"));
                else // such as the webizproxymenu of a micro account: parsed by its provider
                    info.addExtension(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
            }
            return info;
        }
        IQ iq = new UnparsedIQ();
        iq.addExtension(parsePacketExtension(name, namespace, parser));
        return iq;
    }

    private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
        RosterPacket roster = new RosterPacket();
        RosterPacket.Item item = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    item = new RosterPacket.Item(parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "name"));
                    String subscription = parser.getAttributeValue("", "subscription");
                    try {
                        item.setItemType(RosterPacket.ItemType.valueOf(subscription != null ? subscription : "none"));
                    } catch (IllegalArgumentException e) {
                        // An unknown subscription value is read as none in this stub, where Smack
                        // 3.x passes it to valueOf unguarded, so it throws.
                        item.setItemType(RosterPacket.ItemType.none);
                    }
                    item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
                } else if ("group".equals(parser.getName()) && item != null) {
                    String group = parser.nextText().trim();
                    if (group.length() > 0)
                        item.addGroupName(group);
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == depth)
                    return roster;
                if ("item".equals(parser.getName()) && item != null) {
                    roster.addRosterItem(item);
                    item = null;
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("Stream ended inside a roster");
            }
        }
    }

    /** An error element: legacy code, type, the defined condition and its text. */
    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        int code = 0;
        try {
            String c = parser.getAttributeValue("", "code");
            if (c != null)
                code = Integer.parseInt(c);
        } catch (NumberFormatException e) {
            // a malformed legacy code is ignored
        }
        String type = parser.getAttributeValue("", "type");
        String condition = null;
        String text = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if ("text".equals(parser.getName()))
                    text = parser.nextText();
                else {
                    if (condition == null)
                        condition = parser.getName();
                    skipElement(parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return new XMPPError(code, type, condition, text);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("Stream ended inside an error");
            }
        }
    }

    /** Parses an extension with its registered provider, or keeps it as raw XML. */
    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser) throws Exception {
        Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider instanceof Class && PacketExtensionProvider.class.isAssignableFrom((Class<?>) provider))
            provider = ((Class<?>) provider).newInstance();
        if (provider instanceof PacketExtensionProvider)
            return ((PacketExtensionProvider) provider).parseExtension(parser);
        // An unknown extension is kept whole as XML in this stub; Smack 3.x's default extension
        // keeps only the text of its simple child elements as name-value pairs, and parses a Class
        // provider that is not a PacketExtensionProvider by introspection instead of falling back
        // to raw XML.
        return new DefaultPacketExtension(elementName, namespace, readXml(parser));
    }

    /** Moves the parser from a start tag to its end tag. */
    public static void skipElement(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new java.io.EOFException("Stream ended inside an element");
        }
    }

    /** Writes the current element, with its children, back out as XML. */
    static String readXml(XmlPullParser parser) throws Exception {
        StringBuilder buf = new StringBuilder();
        Deque<String> namespaces = new ArrayDeque<String>();
        int depth = parser.getDepth();
        int event = parser.getEventType();
        while (true) {
            if (event == XmlPullParser.START_TAG) {
                String ns = parser.getNamespace() == null ? "" : parser.getNamespace();
                buf.append('<').append(parser.getName());
                if (!ns.equals(namespaces.peek()))
                    buf.append(" xmlns=\"").append(StringUtils.escapeForXML(ns)).append('"');
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String prefix = parser.getAttributePrefix(i);
                    buf.append(' ');
                    if (prefix != null && prefix.length() > 0)
                        buf.append(prefix).append(':');
                    buf.append(parser.getAttributeName(i)).append("=\"")
                            .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
                }
                buf.append('>');
                namespaces.push(ns);
            } else if (event == XmlPullParser.TEXT) {
                buf.append(StringUtils.escapeForXML(parser.getText()));
            } else if (event == XmlPullParser.END_TAG) {
                buf.append("</").append(parser.getName()).append('>');
                namespaces.pop();
                if (parser.getDepth() == depth)
                    return buf.toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("Stream ended inside an element");
            }
            event = parser.next();
        }
    }
}
