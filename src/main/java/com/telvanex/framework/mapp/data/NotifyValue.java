/*
 * Element describing a notification to a binding: its element name gives the Type, its bindid and
 * key attributes name the target, and its value splits into a ParamType and a parameter value.
 * Each getter parses on first use and caches the result in a field.
 */
package com.telvanex.framework.mapp.data;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ParamType;

/** 绑定定义 */
public class NotifyValue extends Element {

    public static enum Type {
        ADD("addvalue"), DELETE("delvalue"), UPDATE("updatevalue");
        private String text;

        private Type(String text) {
            this.text = text;
        }

        /**
         * Any text other than addvalue or delvalue, including updatevalue, maps to UPDATE; a null
         * value throws NullPointerException from the string switch.
         */
        public static Type parse(String value) {
            switch (value) {
                case "addvalue":
                    return ADD;
                case "delvalue":
                    return DELETE;
                default:
                    return UPDATE;
            }
        }

        @Override
        public final String toString() {
            // Returns the constant's text, so parse(t.toString()) gives back t for each of the
            // three types.
            return text;
        }

    }


    private Type notifyType;

    private ParamType paramType;
    private String paramValue;

    private String bindId;

    private String key;

    private String[] splitParts;

    private String[] splitValue() {
        if (splitParts == null) {
            splitParts = MappUtils.splitParamType(getValue());
        }
        return splitParts;
    }

    public String getBindid() {
        // The attribute is read again while the cached value is null or empty.
        if (TextUtils.isEmpty(bindId)) {
            bindId = getAttribute("bindid");
        }
        return bindId;
    }

    public String getKey() {
        if (TextUtils.isEmpty(key)) {
            key = getAttribute("key");
        }
        return key;
    }

    public Type getNotifyType() {
        if (notifyType == null) {
            notifyType = Type.parse(getElementName());
        }
        return notifyType;
    }

    public ParamType getParamType() {
        if (paramType == null) {
            String[] value = splitValue();
            if (value != null) {
                paramType = ParamType.parse(value[0]);
            } else {
                paramType = ParamType.NOTHING;
            }
        }
        return paramType;
    }

    public String getParamTypeValue() {
        if (paramValue == null) {
            String[] value = splitValue();
            if (value != null) {
                // Assumes the split yields at least two parts; with a null split the field stays
                // null and the split is retried next call.
                paramValue = value[1];
            }
        }
        return paramValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality and the hash use only the cached notifyType and bindId fields, which stay null
        // until getNotifyType and getBindid run.
        if (o == null || getClass() != o.getClass()) return false;

        NotifyValue that = (NotifyValue) o;

        if (notifyType != that.notifyType) return false;
        return !(bindId != null ? !bindId.equals(that.bindId) : that.bindId != null);

    }

    @Override
    public int hashCode() {
        int result = notifyType != null ? notifyType.hashCode() : 0;
        result = 31 * result + (bindId != null ? bindId.hashCode() : 0);
        return result;
    }
}
