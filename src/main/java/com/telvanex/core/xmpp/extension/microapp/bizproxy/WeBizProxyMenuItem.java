/*
 * Represents one menu entry with id, text and icon attributes, an optional ClientAction child and
 * nested WeBizProxyMenuItem children, so menus form a tree. Like WeBizProxyMenu, it keeps a bareId
 * in a private field outside the XML. When that bareId is non-empty, it is copied onto every child
 * that this item adds, lists or finds. Lookups by id recurse depth-first into sub-items, so the
 * order of children decides which match is returned.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class WeBizProxyMenuItem extends Element {
    public static final String ELEMENT = "webizproxymenuitem";

    public WeBizProxyMenuItem() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
    }
    /**
     * The parent menu or item sets this when it hands the item out. When it is null or empty,
     * children keep whatever bareId they already had.
     */
    private String bareId;
    public void setBareId(String bareId) {
        this.bareId = bareId;
    }

    public String getBareId() {
        return bareId;
    }

    public void AddWeBizProxyMenuItem(WeBizProxyMenuItem item) {
        if (!TextUtils.isEmpty(bareId)) {
            item.setBareId(bareId);
        }
        getChildNodes().add(item);
    }


    /**
     * An item tests only its children, never its own id; the menu or parent item checks this
     * item's id before recursing into it. A child's subtree is searched before the next child, and
     * a null from one subtree moves on to the next sibling.
     */
    public WeBizProxyMenuItem getWeBizProxyMenuItem(String itemId , boolean isSearchChild) {
        for (WeBizProxyMenuItem item : getWeBizProxyMenuItems()) {
            if (item.getId().equals(itemId)) {
                if (!TextUtils.isEmpty(bareId)) {
                    item.setBareId(bareId);
                }
                return item;
            } else if (isSearchChild) {
                item = item.getWeBizProxyMenuItem(itemId, isSearchChild);
                if (item == null) {
                    continue;
                } else {
                    if (!TextUtils.isEmpty(bareId)) {
                        item.setBareId(bareId);
                    }
                    return item;
                }
            } else {
                continue;
            }
        }
        return null;
    }
    /**
     * Builds a new list on each call and stamps bareId onto each child as a side effect, which is
     * how nested lookups inherit the value.
     */
    public List<WeBizProxyMenuItem> getWeBizProxyMenuItems() {
        List<WeBizProxyMenuItem> items = new ArrayList<WeBizProxyMenuItem>();
        for (Node item : selectElements(WeBizProxyMenuItem.ELEMENT).toArray()) {
            WeBizProxyMenuItem temp = (WeBizProxyMenuItem)item;
            if (!TextUtils.isEmpty(bareId)) {
                temp.setBareId(bareId);
            }
            items.add(temp);
        }
        return items;
    }

    public String getId() {
        return getAttribute("id");
    }

    public String getText() {
        return getAttribute("text");
    }

    public String getIcon() {
        return getAttribute("icon");
    }

    public ClientAction getClientAction() {
        return (ClientAction)selectSingleElement(ClientAction.class);
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public void setText(String text) {
        setAttribute("text", text);
    }

    /**
     * A null icon leaves any existing icon attribute in place instead of clearing it.
     */
    public void setIcon(String icon) {
        if (icon!=null) {
            setAttribute("icon", icon);
        }
    }

}
