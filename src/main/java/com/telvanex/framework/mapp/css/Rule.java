/*
 * Holds one parsed CSS block: package code appends selectors and property values in written order,
 * and readers test whether a selector is present and get the property list.
 */
package com.telvanex.framework.mapp.css;

import java.util.ArrayList;
import java.util.List;

/**
 * The selectors of one block and the property values inside its braces, in written order.
 */
public final class Rule {

    private final List<Selector> selectors = new ArrayList<Selector>();
    private final List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();

    Rule() {
    }

    void addSelector(Selector selector) {
        selectors.add(selector);
    }

    void addPropertyValue(PropertyValue propertyValue) {
        propertyValues.add(propertyValue);
    }

    /**
     * Matching goes through Selector.equals, which compares trimmed text, so " .title" finds
     * ".title".
     */
    public boolean hasSelector(Selector selector) {
        return selectors.contains(selector);
    }

    public List<PropertyValue> getPropertyValues() {
        return propertyValues;
    }

    @Override
    public final String toString() {
        return selectors + " " + propertyValues;
    }
}
