/*
 * Lists the kinds a Node can be, as set by its subclasses.
 */
package com.telvanex.core.xml.dom;

public enum NodeType {
    Element,
    Text
}
