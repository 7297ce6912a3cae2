/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

/** A child element of a stanza that is not one of its standard parts. */
public interface PacketExtension {
    String getElementName();

    String getNamespace();

    String toXML();
}
