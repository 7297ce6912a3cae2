/*
 * Implements an XML element for a small DOM that also acts as a Smack PacketExtension and can be
 * written to an Android Parcel. Each element keeps a tag name, an optional prefix, an attribute
 * map and a Text node that carries its value; the constructor attaches that Text as a child, so
 * the value and child elements share one child list. Lookup helpers walk child lists over direct
 * children, or depth-first in document order, matching by tag name, exact runtime class, namespace
 * or attribute, and the typed getters and setters are built on those lookups. startTag and endTag
 * render the bounding tags, and writeToParcel and readFromParcel must keep the same field order.
 */
package com.telvanex.core.xml.dom;

import android.os.Parcel;

import com.telvanex.core.common.Base64;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.xml.FastXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlSerializer;

public class Element extends Node implements PacketExtension {

    private static final String TAG = Element.class.getSimpleName();

    private String m_TagName;
    /**
     * Null or empty means no prefix; startTag and endTag treat both alike and then write the bare
     * tag name.
     */
    private String m_Prefix = null;

    /**
     * Holds the element's text; the same object is added as a child in the constructor, and
     * getValue and setValue use this field directly rather than searching the children.
     */
    private Text m_Value = new Text();
    private Map<String, String> m_Attributes;

    /**
     * The value Text is attached as a child here, so lookups that only consider Element children
     * pass over it, while getInnerXml emits it as plain text.
     */
    public Element() {
        super();
        setNodeType(NodeType.Element);
        addChild(m_Value);

        m_Attributes = new HashMap<String, String>();
        m_TagName = "";
        setValue("");
    }

    public Element(String tagName) {
        this();
        m_TagName = tagName;
    }

    public Element(String tagName, String value) {
        this(tagName);
        setValue(value);
    }

    public Element(String tagName, String value, String namespace) {
        this(tagName, value);
        setNamespace(namespace);
    }

    /**
     * Stores the boolean as the literal text "true" or "false", the form that getTagBool and
     * getAttributeBool read back.
     */
    public Element(String tagName, boolean value) {
        this(tagName, value ? "true" : "false");
    }

    private Element _selectElement(Node node, Class<?> type) {
        return _selectElement(node, type, false);
    }

    /**
     * Searches depth-first in document order: each Element child is tested, and with recursive set
     * its subtree is searched before the next sibling, so the first match in document order wins;
     * non-element children are skipped and null means no match.
     */
    private Element _selectElement(Node node, Class<?> type, boolean recursive) {
        Element foundNode = null;
        if (node.getChildNodes().count() > 0) {
            for (Node child : node.getChildNodes().toArray()) {
                if (child.getNodeType() == NodeType.Element) {
                    // Exact class comparison: an instance of a subclass of type does not match,
                    // and with recursive set the search then descends into it.
                    if (child.getClass() == type) {
                        return (Element) child;
                    } else if (recursive) {
                        foundNode = _selectElement(child, type, recursive);
                        if (foundNode != null) {
                            return foundNode;
                        }
                    }

                }
            }
        }
        return foundNode;
    }


    private Element _selectElement(Node node, String tagName) {
        return _selectElement(node, tagName, false);
    }

    /**
     * Unlike the other lookups this one always recurses and tests the start node itself first, so
     * when called with this it can return this element. A match needs the tag name, the attribute
     * key present and an equal value; a null attriValue matches only an attribute stored as null,
     * and an absent key never matches.
     */
    private Element _selectElement(Node node, String tagName, String attriName, String attriValue) {
        Element foundNode = null;

        if (node.getNodeType() == NodeType.Element) {
            foundNode = (Element) node;
            if (foundNode.m_TagName.equals(tagName) && foundNode.hasAttribute(attriName)
                    && (attriValue == null ? foundNode.getAttribute(attriName) == null
                    : attriValue.equals(foundNode.getAttribute(attriName)))) {
                return foundNode;
            }
        }
        if (node.getChildNodes().count() > 0) {
            for (Node child : node.getChildNodes().toArray()) {
                foundNode = _selectElement(child, tagName, attriName, attriValue);
                if (foundNode != null) {
                    return foundNode;
                }
            }
        } else {
            foundNode = null;
        }
        return foundNode;
    }

    /**
     * Tag name and namespace must both match; a null namespace never matches, so the whole search
     * then returns null. Recursion only enters children that did not match.
     */
    private Element _selectElement(Node node, String tagName, String namespace, boolean recursive) {
        Element foundNode = null;
        if (node.getChildNodes().count() > 0) {
            for (Node child : node.getChildNodes().toArray()) {
                if (child.getNodeType() == NodeType.Element) {
                    Element e = (Element) child;
                    if (e.getTagName().equals(tagName) && namespace != null && namespace.equals(e.getNamespace())) {
                        return (Element) child;
                    } else if (recursive) {
                        foundNode = _selectElement(child, tagName, namespace, recursive);
                        if (foundNode != null) {
                            return foundNode;
                        }
                    }
                }
            }
        }
        return foundNode;
    }

    /**
     * Name-only search over Element children; for <a><b><item/></b></a>, looking up "item" from a
     * returns null with recursive false and the nested item with true.
     */
    private Element _selectElement(Node node, String tagName, boolean recursive) {
        Element foundNode = null;
        if (node.getChildNodes().count() > 0) {
            for (Node child : node.getChildNodes().toArray()) {
                if (child.getNodeType() == NodeType.Element) {
                    if (((Element) child).getTagName().equals(tagName)) {
                        return (Element) child;
                    } else if (recursive) {
                        foundNode = _selectElement(child, tagName, recursive);
                        if (foundNode != null) {
                            return foundNode;
                        }
                    }
                }
            }
        }
        return foundNode;
    }

    private ElementList _selectElements(Element node, Class<?> type,
                                        ElementList foundTags) {
        return _selectElements(node, type, foundTags, false);
    }

    /**
     * Adds every Element child whose class is exactly type, and with recursive set descends into
     * every Element child, matched or not, so nested matches are collected too, in document order.
     * The same list is returned so results accumulate across calls.
     */
    private ElementList _selectElements(Element node, Class<?> type,
                                        ElementList foundTags, boolean recursive) {
        if (node.getChildNodes().count() > 0) {
            for (Node child : node.getChildNodes().toArray()) {
                if (child.getNodeType() == NodeType.Element) {
                    if (child.getClass() == type) {
                        foundTags.add(child);
                    }

                    if (recursive) {
                        _selectElements((Element) child, type, foundTags,
                                recursive);
                    }
                }
            }
        }
        return foundTags;
    }

    /**
     * Same collection walk as the class-based overload, but matching m_TagName with equals, so
     * names must match case-sensitively.
     */
    private ElementList _selectElements(Element node, String tagName,
                                        ElementList foundTags, boolean recursive) {
        if (node.getChildNodes().count() > 0) {
            for (Node child : node.getChildNodes().toArray()) {
                if (child.getNodeType() == NodeType.Element) {
                    if (((Element) child).m_TagName.equals(tagName)) {
                        foundTags.add(child);
                    }

                    if (recursive) {
                        _selectElements((Element) child, tagName, foundTags,
                                recursive);
                    }
                }
            }
        }
        return foundTags;
    }

    /**
     * With recursive set, an existing tag anywhere below is updated in place, but a missing one is
     * always added as a direct child of this element.
     */
    public void SetTag(String tagName, String value, boolean recursive) {
        if (!this.hasTag(tagName, recursive)) {
            this.addChild(new Element(tagName, value));
        } else {
            this.selectSingleElement(tagName, recursive).setValue(value);
        }
    }

    public void addTag(String tagName) {
        this.addChild(new Element(tagName));
    }

    public void addTag(String tagName, String value) {
        this.addChild(new Element(tagName, value));
    }

    /**
     * Returns null for an absent key, whereas getAttribute returns an empty string.
     */
    public String attribute(String key) {
        return m_Attributes.get(key);
    }

    /**
     * Prefix "x" and tag "query" give "</x:query>"; a null or empty prefix gives "</query>".
     */
    public String endTag() {
        if (getPrefix() == null || getPrefix().length() == 0) {
            return "</" + getTagName() + ">";
        } else {
            return "</" + getPrefix() + ":" + getTagName() + ">";
        }
    }

    /**
     * The empty-string fallback cannot be told apart from an attribute set to ""; use hasAttribute
     * to distinguish them.
     */
    public String getAttribute(String key) {
        if (hasAttribute(key)) {
            return m_Attributes.get(key);
        } else {
            return "";
        }
    }

    /**
     * Case-insensitive, so "True" and "TRUE" read as true; any other text and an absent key read
     * as false.
     */
    public boolean getAttributeBool(String key) {
        if (hasAttribute(key)) {
            return "true".equals(m_Attributes.get(key).toLowerCase());
        } else {
            return false;
        }
    }

    /**
     * Returns NaN both for an absent key and for text Double.parseDouble rejects, so callers test
     * the result with Double.isNaN.
     */
    public double getAttributeDouble(String key) {
        double result = Double.NaN;
        if (hasAttribute(key)) {
            try {
                result = Double.parseDouble(m_Attributes.get(key));
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Returns either the matching constant of type or the boxed Integer -1; an absent attribute
     * comes back from getAttribute as "", which no constant name matches, so it also yields -1.
     * Enum.valueOf is case-sensitive.
     */
    public Object getAttributeEnum(String attriName, Class type) {
        String value = getAttribute(attriName);
        if (value == null)
            return -1;
        try {

            return Enum.valueOf(type, value);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * An absent key gives 0, but present text that Integer.parseInt rejects, including an empty
     * string, throws NumberFormatException to the caller.
     */
    public int getAttributeInt(String key) {
        if (hasAttribute(key)) {
            return Integer.parseInt(m_Attributes.get(key));
        } else {
            return 0;
        }

    }

    /**
     * Returns a copy of the attribute text, or null when absent, unlike getAttribute's empty
     * string.
     */
    public String getAttributeJid(String tagName) {
        if (hasAttribute(tagName)) {
            return new String(getAttribute(tagName));
        } else {
            return null;
        }
    }

    public long getAttributeLong(String key) {
        if (hasAttribute(key)) {
            return Long.parseLong(m_Attributes.get(key));
        } else {
            return 0;
        }
    }

    /**
     * Returns the live map, so changes made through it change this element's attributes and what
     * startTag writes.
     */
    public Map<String, String> getAttributes() {
        return m_Attributes;
    }

    @Override
    public String getElementName() {
        return getTagName();
    }

    /**
     * Returns the first Element child, skipping the value Text and any other non-element node, or
     * null when there is none.
     */
    public Element getFirstChild() {
        if (this.getChildNodes().count() > 0) {
            for (Node node : getChildNodes().toArray()) {
                if (node.getNodeType() == NodeType.Element) {
                    return (Element) node;
                }
            }

        }
        return null;
    }

    /**
     * Unlike getFirstChild this returns any node type, so it can be the value Text attached by the
     * constructor.
     */
    public Node getFirstNode() {
        if (this.getChildNodes().count() > 0) {
            return getChildNodes().item(0);
        }
        return null;
    }

    /**
     * Stops at the first Element child; text children alone do not count.
     */
    public boolean getHasChildElements() {
        boolean hasChild = false;
        for (Node node : getChildNodes().toArray()) {
            if (node.getNodeType() == NodeType.Element) {
                hasChild = true;
                break;
            }
        }
        return hasChild;
    }

    /**
     * Concatenates each Element child's toString and each Text child's value in child order,
     * leaving out other node types. Returns null when there are no children at all, and "" when
     * children exist but none contribute. If a child throws, the message is logged and the text
     * built so far is returned.
     */
    public String getInnerXml() {
        String xml = null;
        if (this.getChildNodes().count() > 0) {
            xml = "";
            try {
                for (int i = 0; i < getChildNodes().count(); i++) {
                    if (getChildNodes().item(i).getNodeType() == NodeType.Element) {
                        xml += getChildNodes().item(i).toString();
                    } else if (getChildNodes().item(i).getNodeType() == NodeType.Text) {
                        xml += getChildNodes().item(i).getValue();
                    }
                }

            } catch (Exception e) {
                LogHelper.d(TAG, e.getMessage());
            }
        }
        return xml;
    }

    public boolean getIsRootElement() {
        return Parent == null;
    }

    public Node getLastNode() {
        if (this.getChildNodes().count() > 0) {
            return getChildNodes().item(getChildNodes().count() - 1);
        }
        return null;
    }

    public String getPrefix() {
        return m_Prefix;
    }

    /**
     * Per-tag cache for getSingleElementValue, storing either the found Element or the marker
     * string "not-found"; only the marker is read back.
     */
    private Map<String, Object> mElementValues = new HashMap<String, Object>();

    /**
     * Searches direct children only. A recorded miss is never cleared in this class, so once a
     * name was looked up and not found, later calls return "" even if that tag is added
     * afterwards. Found values are trimmed, so a tag holding only spaces also gives "".
     */
    public String getSingleElementValue(String tagName) {
        String foundValue = null;

        if ("not-found".equals(mElementValues.get(tagName))) {
            return "";
        }

        Element node = selectSingleElement(tagName);
        if (node != null) {
            mElementValues.put(tagName, node);
            foundValue = node.getValue().trim();
        } else {
            mElementValues.put(tagName, "not-found");
            foundValue = "";
        }

        return foundValue;
    }

    /**
     * get element value from the first child of the given class type
     *
     * @param type
     * @return the value of the found element, if not found, return null
     */
    public String getTag(Class type) {
        String returnValue = null;
        Element element = _selectElement(this, type);
        if (element != null) {
            returnValue = element.getValue();
        }
        return returnValue;
    }

    public String getTag(String tagName) {
        String returnValue = null;
        Element n = _selectElement(this, tagName);
        if (n != null) {
            returnValue = ((Element) n).getValue();
        }
        return returnValue;
    }

    /**
     * Returns the value of the first direct child named tagName, but only when that child has a
     * direct child named tagName2; for <a><b>x<c/></b></a>, calling on a with ("b", "c") returns
     * b's own text, not c's.
     */
    public String getTag(String tagName, String tagName2) {
        String returnValue = null;
        Element n = _selectElement(this, tagName);
        if (n != null && _selectElement(n, tagName2) != null) {
            returnValue = n.getValue();
        }
        return returnValue;
    }

    public String getTag(String tagName, boolean recursive) {
        String returnValue = null;
        Element element = _selectElement(this, tagName, recursive);
        if (element != null) {
            returnValue = element.getValue();
        }
        return returnValue;
    }

    /**
     * Turns the decoded bytes into a String with the platform default charset, which on Android is
     * UTF-8 and so matches setTagBase64(String, String).
     */
    public String getTagBase64(String tagName) {
        byte[] bytes = Base64.decode(getTag(tagName));
        return new String(bytes);
    }

    /**
     * return the bool value of the tag inner text, if target tag not found, return value = false
     *
     * @param tagName
     * @return
     */
    public boolean getTagBool(String tagName) {
        Element node = _selectElement(this, tagName);

        if (node != null) {
            // Accepts "false"/"0" and "true"/"1" in any letter case; other text such as "yes"
            // falls through to false, like a missing tag.
            if ("false".equals(node.getValue().toLowerCase()) || "0".equals(node.getValue().toLowerCase())) {
                return false;
            } else if ("true".equals(node.getValue().toLowerCase()) || "1".equals(node.getValue().toLowerCase())) {
                return true;
            }

        }
        return false;
    }

    /**
     * NaN when the direct child is absent; present text that Double.parseDouble rejects, such as
     * an empty value, throws NumberFormatException.
     */
    public double getTagDouble(String tagName) {
        double result = Double.NaN;
        String txt = getTag(tagName);
        if (txt != null) {
            result = Double.parseDouble(txt);
        }
        return result;
    }

    /**
     * Like getAttributeEnum, returns the constant, or the boxed Integer -1 for a missing tag,
     * empty text or no matching name; values are not trimmed, so " ON" does not match ON.
     */
    public Object getTagEnum(String tagName, Class type) {
        String value = getTag(tagName);
        if (value == null || value.length() == 0)
            return -1;
        try {

            return Enum.valueOf(type, value);
        } catch (Exception e) {
            return -1;
        }
    }

    public Object hasTagEnum(Class type) {
        return -1;
    }

    /**
     * Searches direct children only; absent gives 0, while empty or untrimmed text such as " 5"
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int getTagInt(String tagName) {
        Element node = _selectElement(this, tagName);
        if (node != null) {
            return Integer.parseInt(((Element) node).getValue());
        } else {
            return 0;
        }
    }

    public String getTagJid(String tagName) {
        String jid = getTag(tagName);
        if (jid == null) {
            return null;
        }
        return jid;
    }

    public String getTagName() {
        return m_TagName;
    }

    /**
     * Decodes this element's own text value, not a child tag's, using the platform default
     * charset.
     */
    public String getTextBase64() {
        byte[] buf = Base64.decode(getValue());
        return new String(buf, 0, buf.length);
    }

    @Override
    public String getValue() {
        return m_Value.getValue();
    }

    public boolean hasAttribute(String key) {
        return getAttributes().containsKey(key);
    }

    /**
     * Checks the direct children of the given node rather than of this element, which lets
     * setTagNew look inside a sub-element.
     */
    public boolean hasTag(Element node, String tagName) {
        return _selectElement(node, tagName) != null;
    }

    /**
     * @param type
     * @return true if element exists
     */
    public boolean hasTag(Class type) {
        return _selectElement(this, type) != null;
    }

    public boolean hasTag(Class type, boolean recursive) {
        return _selectElement(this, type, recursive) != null;
    }

    public boolean hasTag(String tagName) {
        return _selectElement(this, tagName) != null;
    }

    public boolean hasTag(String tagName, boolean recursive) {
        return _selectElement(this, tagName, recursive) != null;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel writes: base Node fields, tag name, prefix,
        // attributes, then the value Text.
        super.readFromParcel(in);
        m_TagName = in.readString();
        m_Prefix = in.readString();
        // readMap adds to the map: drop what the constructor set (such as an xmlns attribute that
        // the parsed element had removed), or it would be written beside the namespace.
        m_Attributes.clear();
        in.readMap(m_Attributes, String.class.getClassLoader());
        // Replaces m_Value with the newly read Text object, which getValue and setValue use from
        // then on.
        m_Value = in.readParcelable(Text.class.getClassLoader());
    }

    public void removeAttribute(String key) {
        if (hasAttribute(key)) {
            getAttributes().remove(key);
        }
    }

    /**
     * Removes only the first direct child whose class is exactly type. The result is true once a
     * match is found, even if remove then throws; that exception is printed, not rethrown.
     */
    public boolean removeTag(Class type) {
        boolean succeed = false;
        Element node = _selectElement(this, type);
        if (node != null) {
            succeed = true;
            try {
                node.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return succeed;
    }

    /**
     * Works like the class overload but by tag name; only the first direct match is removed, so
     * other children with the same name remain.
     */
    public boolean removeTag(String tagName) {
        boolean succeed = false;
        Element node = _selectElement(this, tagName);
        if (node != null) {
            succeed = true;
            try {
                node.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return succeed;
    }

    /**
     * Removes every direct child of exactly this class; iterating the toArray snapshot lets
     * removal happen during the loop. Returns whether any were found, regardless of removal
     * errors.
     */
    public boolean removeTags(Class type) {
        boolean found = false;
        ElementList list = this.selectElements(type);
        if (list.count() > 0) {
            found = true;
        }
        for (Node node : list.toArray()) {
            try {
                node.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * Only the first direct child with the same tag name is removed, whatever its namespace,
     * before the new child is added.
     */
    public void replaceChild(Element child) {
        if (hasTag(child.getTagName())) {
            removeTag(child.getTagName());
        }
        addChild(child);
    }

    /**
     * Direct children only, since this path passes recursive as false.
     */
    public ElementList selectElements(Class type) {
        ElementList result = new ElementList();
        _selectElements(this, type, result);
        return result;
    }

    public ElementList selectElements(String tagName) {
        ElementList result = new ElementList();
        _selectElements(this, tagName, result, false);
        return result;
    }

    public ElementList selectElements(String tagName, boolean recursive) {
        ElementList result = new ElementList();
        _selectElements(this, tagName, result, recursive);
        return result;
    }

    public Element selectSingleElement(Class type) {
        return _selectElement(this, type);
    }

    public Element selectSingleElement(Class type, boolean recursive) {
        return _selectElement(this, type, recursive);
    }

    public Element selectSingleElement(String tagName) {
        return _selectElement(this, tagName);
    }

    /**
     * Unlike the other single-name lookups this overload searches the whole subtree, and it needs
     * a non-null namespace to find anything.
     */
    public Element selectSingleElement(String tagName, String namespace) {
        return _selectElement(this, tagName, namespace, true);
    }

    /**
     * Can return this element itself, because the search tests its start node before the children.
     */
    public Element selectSingleElement(String tagName, String key, String value) {
        return _selectElement(this, tagName, key, value);
    }

    public Element selectSingleElement(String tagName, String namespace, boolean recursive) {
        return _selectElement(this, tagName, namespace, recursive);
    }

    public Element selectSingleElement(String tagName, boolean recursive) {
        return _selectElement(this, tagName, recursive);
    }

    public void setAttribute(String key, double value) {
        setAttribute(key, Double.toString(value));
    }

    public void setAttribute(String key, int value) {
        setAttribute(key, Integer.toString(value));
    }

    public void setAttribute(String key, long value) {
        setAttribute(key, Long.toString(value));
    }

    public void setAttribute(String key, String value) {
        if (hasAttribute(key)) {
            getAttributes().remove(key);
        }
        m_Attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        if (hasAttribute(key)) {
            getAttributes().remove(key);
        }
        m_Attributes.put(key, value ? "true" : "false");
    }

    /**
     * Parses xml as a whole document and keeps only its root element, which replaces all current
     * children; when parsing yields no root the children are left as they were.
     */
    public void setInnerXml(String xml) {
        Document doc = new Document();
        doc.loadXml(xml);
        if (doc.getRootElement() != null) {
            this.getChildNodes().clear();
            this.addChild(doc.getRootElement());
        }
    }

    public void setPrefix(String prefix) {
        m_Prefix = prefix;
    }

    /**
     * set node with a default value specified by constructor of given class type
     *
     * @param type
     */
    public void setTag(Class type) {
        try {
            if (hasTag(type)) {
                removeTag(type);
            }
            // Requires type to be an Element subclass with an accessible no-argument constructor.
            // The reflection exceptions are printed and swallowed after the old child was already
            // removed, while a non-Element type throws ClassCastException.
            Element node = (Element) type.newInstance();
            addChild(node);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * set node value
     *
     * @param type
     * @param tagValue
     */
    public void setTag(Class type, String tagValue) {
        // An existing child of exactly this class is updated in place; otherwise a new instance
        // receives the value and is added.
        try {
            if (!hasTag(type)) {
                Element node = (Element) type.newInstance();
                node.setValue(tagValue);
                addChild(node);
            } else {
                ((Element) selectSingleElement(type)).setValue(tagValue);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    public void setTag(String tagName) {
        setTag(tagName, "");
    }

    public void setTag(String tagName, double value) {
        setTag(tagName, Double.toString(value));
    }

    public void setTag(String tagName, int value) {
        setTag(tagName, Integer.toString(value));
    }

    /**
     * Direct children only: updates the first child named tagName, otherwise adds a new one.
     */
    public void setTag(String tagName, String value) {
        if (!hasTag(tagName)) {
            this.addChild(new Element(tagName, value));
        } else {
            this.selectSingleElement(tagName).setValue(value);
        }
    }

    /**
     * An existing child is found by name alone, so its namespace is overwritten with the given one
     * even if it differed.
     */
    public void setTag(String tagName, String value, String namespace) {
        if (!hasTag(tagName)) {
            this.addChild(new Element(tagName, value, namespace));
        } else {
            final Element e = this.selectSingleElement(tagName);
            e.setValue(value);
            e.setNamespace(namespace);
        }
    }

    public void setTag(String tagName, boolean val) {
        setTag(tagName, val ? "true" : "false");
    }

    /**
     * Encodes the text's UTF-8 bytes; UTF-8 is a charset every Java platform must support, so the
     * catch branch does not run in practice.
     */
    public void setTagBase64(String tagName, String txt) {
        try {
            setTag(tagName, Base64.encode(txt.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setTagBase64(String tagName, byte[] buf) {
        setTag(tagName, Base64.encode(buf));
    }

    public void setTagName(String name) {
        m_TagName = name;
    }

    /**
     * Ensures a two-level parTagName/subTagName path among direct children: creates both when the
     * parent is missing, otherwise adds or updates the sub-element under the first existing
     * parent.
     */
    public void setTagNew(String parTagName, String subTagName, String subTagValue) {
        if (!hasTag(parTagName)) {
            Element node = new Element(parTagName);
            node.addChild(new Element(subTagName, subTagValue));
            this.addChild(node);
        } else {
            Element node = selectSingleElement(parTagName);
            if (!hasTag(node, subTagName)) {
                node.addChild(new Element(subTagName, subTagValue));
            } else {
                node.selectSingleElement(subTagName).setValue(subTagValue);
            }
        }
    }

    public void setTextBase64(String text) {
        try {
            setValue(Base64.encode(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValue(String value) {
        m_Value.setValue(value);
    }

    /**
     * Serializes only the opening tag: the namespace goes out as xmlns, or as xmlns:prefix when a
     * prefix is set, followed by the attributes in HashMap iteration order, which is unspecified.
     */
    public String startTag() {
        StringWriter sw = new StringWriter();
        XmlSerializer serializer = new FastXmlSerializer();
        try {
            serializer.setOutput(sw);

            if (getPrefix() == null || getPrefix().length() == 0) {
                serializer.startTag(null, getTagName());
            } else {
                serializer.startTag(null, getPrefix() + ":" + getTagName());
            }

            if (getNamespace() != null && getNamespace().length() != 0) {
                if (getPrefix() == null || getPrefix().length() == 0) {
                    serializer.attribute(null, "xmlns", getNamespace());
                } else {
                    serializer.attribute(null, "xmlns:" + getPrefix(), getNamespace());
                }

            }

            for (String key : getAttributes().keySet()) {
                serializer.attribute(null, key, getAttributes().get(key));
            }
            serializer.flush();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The tag is never closed by an end tag here, so a "/>" that closes it as empty becomes
        // ">"; prefix "x", tag "q" and namespace "urn:a" give <x:q xmlns:x="urn:a">. After a
        // printed serializer error, whatever was written so far is returned.
        return sw.toString().replace("/>", ">");
    }

    @Override
    public String toXML() {
        // Delegates to toString, which Element does not define itself, so Smack gets the inherited
        // serialization.
        return this.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the order readFromParcel reads them; changing one side without the
        // other misaligns the parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(m_TagName);
        dest.writeString(m_Prefix);
        dest.writeMap(m_Attributes);
        dest.writeParcelable(m_Value, flags);
    }

}
