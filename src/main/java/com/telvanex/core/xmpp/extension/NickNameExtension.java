/*
 * A nick element carrying a stanza sender's nickname, kept as the element's text.
 */
package com.telvanex.core.xmpp.extension;

import com.telvanex.core.xml.dom.Element;

/**
 * The sender's nickname carried with a stanza (XEP-0172): &lt;nick xmlns="http://jabber.org/protocol/nick"&gt;.
 */
public class NickNameExtension extends Element {
    public static final String ELEMENT = "nick";
    public static final String NAMESPACE = "http://jabber.org/protocol/nick";

    public NickNameExtension() {
        super(ELEMENT);
        // ElementFactory.getElement removes this attribute again when the parser builds the
        // element, which then takes its namespace from the parser.
        setAttribute("xmlns", NAMESPACE);
    }

    public void setNickName(String nickName) {
        setValue(nickName);
    }
}
