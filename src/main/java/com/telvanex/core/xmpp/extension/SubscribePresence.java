/*
 * An IQ whose payload is a DOM tree. addItem adds Item elements under a subscribepresence element,
 * getChildElementXML prints that tree, and the Parcel methods carry it after the IQ's own data.
 */
package com.telvanex.core.xmpp.extension;

import android.os.Parcel;

import com.telvanex.core.xml.dom.Element;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks the server to (re)subscribe the user to the presence of the listed accounts:
 * &lt;subscribepresence xmlns=".../employee"&gt;&lt;item id=jid type=.. subscribetype=../&gt;...
 */
public class SubscribePresence extends IQ {
    public static final String ELEMENT = "subscribepresence";

    private Element subscribe;

    public SubscribePresence() {
        // Built in the constructor, so addItem works on a new packet; readFromParcel replaces it.
        subscribe = new Element(ELEMENT);
        subscribe.setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public void addItem(Item item) {
        subscribe.addChild(item);
    }

    @Override
    public String getChildElementXML() {
        // Printed afresh on each call, so items added after an earlier call still appear.
        return subscribe.toXML();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data; readFromParcel must read it back at that same point.
        dest.writeParcelable(subscribe, flags);
    }

    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        subscribe = source.readParcelable(Element.class.getClassLoader());
    }

    public static class Item extends Element {
        public static final String ELEMENT = "item";

        public Item() {
            super(ELEMENT);
        }

        public void setId(String jid) {
            setAttribute("id", jid);
        }

        public void setType(int type) {
            setAttribute("type", type);
        }

        public void setSubScribeType(SubscribeType subscribeType) {
            // The attribute text comes from SubscribeType.toString.
            setAttribute("subscribetype", subscribeType.toString());
        }
    }

    /**
     * The private constructor means Subscribe is the only instance, so the subscribetype attribute
     * can only be set to the value it holds.
     */
    public static class SubscribeType {
        public static final SubscribeType Subscribe = new SubscribeType("subscribe");

        private String value;

        private SubscribeType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
