/*
 * An expression element whose only added accessor reads its id attribute.
 */
package com.telvanex.framework.mapp.exp;

import com.telvanex.core.xml.dom.Element;

public class Expression extends Element {

    public static final String ELEMENT = "expression";

    public Expression() {
        setTagName(ELEMENT);
    }

    public String getId() {
        return getAttribute("id");
    }
}
