/*
 * XML const element whose id comes from its id attribute rather than from a child element.
 */
package com.telvanex.framework.mapp;

import com.telvanex.core.xml.dom.Element;

public class Const extends Element {

    public final static String ELEMENT = "const";

    public Const(){
        super();
        setTagName(ELEMENT);
    }

    public String getId(){
        return getAttribute("id");
    }
}
