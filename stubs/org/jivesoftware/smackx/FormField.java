/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smackx;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/** A field of a data form (XEP-0004): variable, type, options and values. */
public class FormField {
    public static final String TYPE_LIST_SINGLE = "list-single";

    private final String variable;
    private String type;
    private final List<Option> options = new ArrayList<Option>();
    private final List<String> values = new ArrayList<String>();

    public FormField(String variable) {
        this.variable = variable;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addOption(Option option) {
        options.add(option);
    }

    public void addValue(String value) {
        values.add(value);
    }

    /**
     * Only var, type, values and options are written; this stub keeps no label, description or
     * required flag, which Smack 3.x's field also writes out.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<field");
        if (variable != null)
            buf.append(" var=\"").append(StringUtils.escapeForXML(variable)).append('"');
        if (type != null)
            buf.append(" type=\"").append(type).append('"');
        buf.append('>');
        for (String value : values)
            buf.append("<value>").append(StringUtils.escapeForXML(value)).append("</value>");
        for (Option option : options)
            buf.append(option.toXML());
        return buf.append("</field>").toString();
    }

    /** Writes the field into a parcel (for packets that carry a form). */
    public void writeToParcel(Parcel out) {
        out.writeString(variable);
        out.writeString(type);
        out.writeStringList(values);
        out.writeInt(options.size());
        for (Option option : options)
            out.writeString(option.value);
    }

    public static FormField readFromParcel(Parcel in) {
        FormField field = new FormField(in.readString());
        field.type = in.readString();
        in.readStringList(field.values);
        for (int n = in.readInt(); n > 0; n--)
            field.options.add(new Option(in.readString()));
        return field;
    }

    public static class Option {
        private final String value;

        public Option(String value) {
            this.value = value;
        }

        public String toXML() {
            return "<option><value>" + StringUtils.escapeForXML(value) + "</value></option>";
        }
    }
}
