/*
 * Wraps an updategroup element. getItem returns its item child, cast to GroupItem.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class UpdateGroup extends Element {
    public static final String ELEMENT = "updategroup";

    public UpdateGroup() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public GroupItem getItem() {
        return (GroupItem) selectSingleElement(GroupItem.ELEMENT);
    }
}
