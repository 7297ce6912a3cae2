package com.telvanex.core.xml.dom;

import java.util.ArrayList;

/**
 * The child nodes of a Node, elements and text alike, in document order.
 */
public class NodeList {
    private ArrayList<Node> list = new ArrayList<Node>();

    /**
     * Null items are ignored.
     */
    public void add(Node item) {
        if (item != null) {
            list.add(item);
        }
    }

    public void clear() {
        list.clear();
    }

    public int count() {
        return list.size();
    }

    public Node item(int index) {
        return list.get(index);
    }

    public void remove(Node item) {
        list.remove(item);
    }

    /**
     * Returns a copy, so the list may change while the copy is walked.
     */
    public Node[] toArray() {
        return list.toArray(new Node[list.size()]);
    }
}
