/*
 * Extends the library stream-initiation IQ so that the child XML is written here.
 * getFeatureNegotiationForm turns any failure from the parent class into a null result, and
 * toString returns the full packet XML.
 */
package com.telvanex.core.xmpp.extension.file;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.DataForm;

public class StreamInitiation extends org.jivesoftware.smackx.packet.StreamInitiation {

    @Override
    public String getChildElementXML() {
        // <si/> namespace http://jabber.org/protocol/si
        StringBuilder buf = new StringBuilder();
        // A result packet gets an si tag without id, mime-type or profile attributes, followed by
        // the file XML if there is any.
        if (getType().equals(IQ.Type.RESULT)) {
            buf.append("<si xmlns=\"http://jabber.org/protocol/si\">");
            if (this.getFile() != null) {
                String fileStr = getFile().toXML();
                if (fileStr != null)
                    buf.append(fileStr);
            }
        } else if (getType().equals(IQ.Type.SET) || getType().equals(IQ.Type.GET)) {
            // For set and get packets, the session id and mime type are added only when they are
            // non-null, each followed by a space so that the attributes stay separated. The
            // file-transfer profile attribute is always written and closes the start tag.
            buf.append("<si xmlns=\"http://jabber.org/protocol/si\" ");
            if (this.getSessionID() != null)
                buf.append("id=\"").append(getSessionID()).append("\" ");
            if (this.getMimeType() != null)
                buf.append("mime-type=\"").append(getMimeType()).append("\" ");
            buf.append("profile=\"http://jabber.org/protocol/si/profile/file-transfer\">");
            if (this.getFile() != null) {

                String fileStr = getFile().toXML();
                if (fileStr != null)
                    buf.append(fileStr);
            }
        } else {
            // For any other type, only an empty si start tag is written, and the file is left out.
            buf.append("<si xmlns=\"http://jabber.org/protocol/si\">");
        }
        // feature negotiation options
        if (this.featureNegotiation != null) {
            // The feature negotiation form is added in all three branches, after the file XML
            // where there is one.
            buf.append(this.featureNegotiation.toXML());
        }
        // The closing tag is appended in every branch, so the output is always a complete si
        // element.
        buf.append(" </si>");
        return buf.toString();
    }


    @Override
    public DataForm getFeatureNegotiationForm() {
        DataForm df = null;
        // Any exception from the parent class is caught, and df keeps its null value.
        try {
            df = super.getFeatureNegotiationForm();
        } catch (Exception e) {
            // no usable negotiation form: return null
        }
        return df;
    }

    @Override
    public String toString() {
        return toXML();
    }


}
