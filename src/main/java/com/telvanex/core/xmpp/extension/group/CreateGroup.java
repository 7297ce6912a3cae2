/*
 * Wraps a creategroup element. getItem returns its item child, cast to GroupItem.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class CreateGroup extends Element {
    public static final String ELEMENT = "creategroup";

    public CreateGroup() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }


    public GroupItem getItem() {
        return (GroupItem) selectSingleElement(GroupItem.ELEMENT);
    }

}
