/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the child element of an IQ. Called with the parser on the child's start tag; returns
 * with it on the child's end tag.
 */
public interface IQProvider {
    IQ parseIQ(XmlPullParser parser) throws Exception;
}
