/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/** A service discovery information request or answer (XEP-0030, disco#info). */
public class DiscoverInfo extends IQ {
    public static final String NAMESPACE = "http://jabber.org/protocol/disco#info";

    private String node;
    private final List<String> items = new ArrayList<String>();

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void addIdentity(String category, String name, String type) {
        items.add("<identity category=\"" + StringUtils.escapeForXML(category) + "\" name=\""
                + StringUtils.escapeForXML(name) + "\" type=\"" + StringUtils.escapeForXML(type) + "\"/>");
    }

    public void addFeature(String feature) {
        items.add("<feature var=\"" + StringUtils.escapeForXML(feature) + "\"/>");
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\"");
        if (node != null)
            buf.append(" node=\"").append(StringUtils.escapeForXML(node)).append('"');
        buf.append('>');
        for (String item : items)
            buf.append(item);
        buf.append(getExtensionsXML());
        return buf.append("</query>").toString();
    }

    public void writeToParcel(android.os.Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(node);
        out.writeStringList(items);
    }

    public void readFromParcel(android.os.Parcel in) {
        super.readFromParcel(in);
        node = in.readString();
        items.clear();
        in.readStringList(items);
    }
}
