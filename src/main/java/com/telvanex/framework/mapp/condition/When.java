/*
 * Models a when element: a test attribute plus a function id taken from its functionid child,
 * which is cached after the first lookup.
 */
package com.telvanex.framework.mapp.condition;

import com.telvanex.core.xml.dom.Element;

public class When extends Element {
    public static final String ELEMENT = "when";

    private Element functionIdElement;

    public When() {
        setTagName(ELEMENT);
    }

    public String getFunId() {
        if (functionIdElement == null) {
            functionIdElement = selectSingleElement("functionid");
        }
        return functionIdElement == null ? "" : functionIdElement.getValue().trim();
    }

    public String getTest() {
        // Read fresh on every call; nothing here caches it.
        return getAttribute("test");
    }
}
