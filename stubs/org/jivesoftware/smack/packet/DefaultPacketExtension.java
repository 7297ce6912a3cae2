/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import android.os.Parcel;
import android.os.Parcelable;

/** An extension no provider knows: kept as its name, namespace and raw XML. */
public class DefaultPacketExtension implements PacketExtension, Parcelable {
    private final String elementName;
    private final String namespace;
    private final String xml;

    public DefaultPacketExtension(String elementName, String namespace, String xml) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.xml = xml;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String toXML() {
        return xml;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(elementName);
        out.writeString(namespace);
        out.writeString(xml);
    }

    public static final Parcelable.Creator<DefaultPacketExtension> CREATOR = new Parcelable.Creator<DefaultPacketExtension>() {
        public DefaultPacketExtension createFromParcel(Parcel in) {
            return new DefaultPacketExtension(in.readString(), in.readString(), in.readString());
        }

        public DefaultPacketExtension[] newArray(int size) {
            return new DefaultPacketExtension[size];
        }
    };
}
