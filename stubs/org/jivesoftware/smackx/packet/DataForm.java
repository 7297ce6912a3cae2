/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smackx.packet;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.FormField;

/** A data form (XEP-0004, jabber:x:data) of a given type with its fields. */
public class DataForm implements PacketExtension {
    private final String type;
    private final List<FormField> fields = new ArrayList<FormField>();

    public DataForm(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void addField(FormField field) {
        fields.add(field);
    }

    public String getElementName() {
        return "x";
    }

    public String getNamespace() {
        return "jabber:x:data";
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"jabber:x:data\" type=\"").append(type).append("\">");
        for (FormField field : fields)
            buf.append(field.toXML());
        return buf.append("</x>").toString();
    }

    void writeToParcel(Parcel out) {
        out.writeString(type);
        out.writeInt(fields.size());
        for (FormField field : fields)
            field.writeToParcel(out);
    }

    static DataForm readFromParcel(Parcel in) {
        DataForm form = new DataForm(in.readString());
        for (int n = in.readInt(); n > 0; n--)
            form.addField(FormField.readFromParcel(in));
        return form;
    }
}
