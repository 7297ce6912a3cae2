/*
 * XML element named auth whose accessors return the text of its url and type child elements.
 */
package com.telvanex.framework.mapp;

import com.telvanex.core.xml.dom.Element;

public class Auth extends Element {

    public final static String ELEMENT = "auth";

    public Auth(){
        super();
        setTagName(ELEMENT);
    }

    public String getAuthUrl(){
        return getSingleElementValue("url");
    }

    public String getType(){
        return getSingleElementValue("type");
    }
}
