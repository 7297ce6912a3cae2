/*
 * A DOM text node that stores its value unchanged and turns it into escaped XML only when printed.
 * In a Parcel, the value comes after the namespace and children that Node writes.
 */
package com.telvanex.core.xml.dom;

import android.os.Parcel;

import com.telvanex.core.xml.FastXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * A text node. The value is kept as given; toString gives it escaped for XML.
 */
public class Text extends Node {
    private String value = "";

    public Text() {
        super();
        // Node never writes nodeType to the Parcel, so a Text rebuilt by Node.CREATOR gets its
        // type only from this constructor.
        setNodeType(NodeType.Text);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Read after super, matching writeToParcel, where the value follows the node's children.
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        // A null value, from setValue(null) or read back from a Parcel, prints as empty text
        // rather than reaching the serializer.
        if (value == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        XmlSerializer serializer = new FastXmlSerializer();
        try {
            serializer.setOutput(sw);
            serializer.text(value);
            // Flushing pushes any buffered output into the StringWriter before it is read; after
            // an IOException, whatever had arrived is returned.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }
}
