/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts packets that carry an extension with this element name and namespace. An IQ whose own
 * child element has that name and namespace is accepted as well, so a parsed IQ (such as a
 * stream initiation) is routed like the element it carries.
 */
public class PacketExtensionFilter implements PacketFilter {
    private static final Pattern FIRST_TAG = Pattern.compile("^\\s*<([^\\s/>]+)([^>]*)>");
    private static final Pattern XMLNS = Pattern.compile("\\sxmlns\\s*=\\s*[\"']([^\"']*)[\"']");

    private final String elementName;
    private final String namespace;

    public PacketExtensionFilter(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public PacketExtensionFilter(String namespace) {
        this(null, namespace);
    }

    public boolean accept(Packet packet) {
        if (packet.getExtension(elementName, namespace) != null)
            return true;
        if (!(packet instanceof IQ))
            return false;
        String child;
        try {
            child = ((IQ) packet).getChildElementXML();
        } catch (RuntimeException e) {
            return false; // an IQ that cannot write itself carries nothing to match
        }
        if (child == null)
            return false;
        Matcher tag = FIRST_TAG.matcher(child);
        if (!tag.find() || (elementName != null && !elementName.equals(tag.group(1))))
            return false;
        Matcher ns = XMLNS.matcher(tag.group(2));
        return ns.find() && ns.group(1).equals(namespace);
    }
}
