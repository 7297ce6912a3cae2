package com.telvanex.core.xml.dom;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

/**
 * Base of the DOM: a node with a namespace and child nodes. It travels in a Parcel with its class
 * name first, so CREATOR rebuilds the same subclass, and with its children after its own data.
 * Subclasses write their fields after calling super.writeToParcel and read them back in the same
 * order after super.readFromParcel.
 */
public abstract class Node implements Parcelable {

    protected Node Parent;

    private NodeList childNodes = new NodeList();
    private String namespace;
    private NodeType nodeType;

    public Node() {
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public void addChild(Node child) {
        child.Parent = this;
        childNodes.add(child);
    }

    public NodeList getChildNodes() {
        return childNodes;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * Takes this node out of its parent's children.
     */
    public void remove() {
        if (Parent != null) {
            Parent.getChildNodes().remove(this);
            Parent = null;
        }
    }

    public void removeAllChildNodes() {
        childNodes.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(namespace);
        Node[] children = childNodes.toArray();
        dest.writeInt(children.length);
        for (Node child : children) {
            child.writeToParcel(dest, flags);
        }
    }

    /**
     * Reads what writeToParcel wrote; the children read here replace the current ones.
     */
    public void readFromParcel(Parcel in) {
        // the class name, already used by CREATOR
        in.readString();
        namespace = in.readString();
        childNodes.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            addChild(CREATOR.createFromParcel(in));
        }
    }

    /**
     * An element gives its start tag, its children in order and its end tag; a text node its
     * escaped value.
     */
    @Override
    public String toString() {
        if (!(this instanceof Element)) {
            return getValue();
        }
        Element element = (Element) this;
        StringBuilder xml = new StringBuilder(element.startTag());
        for (Node child : childNodes.toArray()) {
            xml.append(child.toString());
        }
        xml.append(element.endTag());
        return xml.toString();
    }

    public static final Parcelable.Creator<Node> CREATOR = new Parcelable.Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel in) {
            // Peek at the class name, then rewind so readFromParcel reads it again.
            int position = in.dataPosition();
            String className = in.readString();
            in.setDataPosition(position);
            Node node = null;
            try {
                Class<?> clazz = Class.forName(className, false, Node.class.getClassLoader());
                if (Node.class.isAssignableFrom(clazz)) {
                    Constructor<?> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    node = (Node) constructor.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (node == null) {
                node = new Element();
            }
            node.readFromParcel(in);
            return node;
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };
}
