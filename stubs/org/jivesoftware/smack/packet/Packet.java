/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Base of every stanza. Parcelable so that packets cross the service binder and travel in
 * intents: writeToParcel starts with the concrete class name, which CREATOR reads to rebuild the
 * same subclass (through its no-argument constructor) before calling its readFromParcel.
 */
public class Packet implements Parcelable {
    private static final String ID_NOT_AVAILABLE = "ID_NOT_AVAILABLE";
    private static final String ID_PREFIX = Integer.toString(new Random().nextInt(0x100000), 36) + "-";
    private static long idCounter = 0;

    private String packetID = null;
    private String to = null;
    private String from = null;
    private XMPPError error = null;
    private final List<PacketExtension> extensions = new CopyOnWriteArrayList<PacketExtension>();

    public Packet() {
    }

    static synchronized String nextID() {
        return ID_PREFIX + Long.toString(idCounter++);
    }

    /** Assigns a fresh id on first use; a received stanza without id answers null. */
    public String getPacketID() {
        if (ID_NOT_AVAILABLE.equals(packetID))
            return null;
        if (packetID == null)
            packetID = nextID();
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public XMPPError getError() {
        return error;
    }

    public void setError(XMPPError error) {
        this.error = error;
    }

    public Collection<PacketExtension> getExtensions() {
        return Collections.unmodifiableList(extensions);
    }

    /** The first extension in the given namespace, or null. */
    public PacketExtension getExtension(String namespace) {
        return getExtension(null, namespace);
    }

    /** The first extension with this element name (any, if null) and namespace, or null. */
    public PacketExtension getExtension(String elementName, String namespace) {
        if (namespace == null)
            return null;
        for (PacketExtension ext : extensions) {
            if ((elementName == null || elementName.equals(ext.getElementName()))
                    && namespace.equals(ext.getNamespace()))
                return ext;
        }
        return null;
    }

    public void addExtension(PacketExtension extension) {
        if (extension != null)
            extensions.add(extension);
    }

    public String getExtensionsXML() {
        StringBuilder buf = new StringBuilder();
        for (PacketExtension ext : extensions)
            buf.append(ext.toXML());
        return buf.toString();
    }

    /** The stanza as XML; a plain Packet has no element of its own. */
    public String toXML() {
        return getExtensionsXML();
    }

    /** id, to and from as attributes, each only when set. */
    protected String attributesXML() {
        StringBuilder buf = new StringBuilder();
        if (getPacketID() != null)
            buf.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append('"');
        if (to != null)
            buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append('"');
        if (from != null)
            buf.append(" from=\"").append(StringUtils.escapeForXML(from)).append('"');
        return buf.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getClass().getName());
        getPacketID(); // assigns the id now, so that both copies keep the same one
        out.writeString(packetID);
        out.writeString(to);
        out.writeString(from);
        out.writeInt(error != null ? 1 : 0);
        if (error != null)
            error.writeTo(out);
        out.writeInt(extensions.size());
        for (PacketExtension ext : extensions) {
            if (ext instanceof Parcelable) {
                out.writeParcelable((Parcelable) ext, flags);
            } else {
                out.writeParcelable(new DefaultPacketExtension(ext.getElementName(), ext.getNamespace(), ext.toXML()), flags);
            }
        }
    }

    /** Reads what writeToParcel wrote after the class name (CREATOR has consumed that). */
    public void readFromParcel(Parcel in) {
        packetID = in.readString();
        to = in.readString();
        from = in.readString();
        error = in.readInt() != 0 ? XMPPError.readFrom(in) : null;
        extensions.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Parcelable ext = in.readParcelable(Packet.class.getClassLoader());
            if (ext instanceof PacketExtension)
                extensions.add((PacketExtension) ext);
        }
    }

    static Packet createFromParcel(Parcel in) {
        String className = in.readString();
        try {
            Constructor<?> ctor = Class.forName(className, true, Packet.class.getClassLoader()).getDeclaredConstructor();
            ctor.setAccessible(true);
            Packet packet = (Packet) ctor.newInstance();
            packet.readFromParcel(in);
            return packet;
        } catch (ReflectiveOperationException e) {
            throw new BadParcelableException("Cannot rebuild packet " + className + ": " + e);
        }
    }

    public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
        public Packet createFromParcel(Parcel in) {
            return Packet.createFromParcel(in);
        }

        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };
}
