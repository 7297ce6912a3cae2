/*
 * Models an otherwise element whose function id comes from its functionid child, found once and
 * cached.
 */
package com.telvanex.framework.mapp.condition;

import com.telvanex.core.xml.dom.Element;

public class Otherwise extends Element {
    public static final String ELEMENT = "otherwise";

    private Element functionIdElement;

    public Otherwise() {
        setTagName(ELEMENT);
    }

    public String getFunId() {
        if (functionIdElement == null) {
            functionIdElement = selectSingleElement("functionid");
        }
        // With no functionid child this returns an empty string; otherwise the child's value is
        // trimmed.
        return functionIdElement == null ? "" : functionIdElement.getValue().trim();
    }
}
