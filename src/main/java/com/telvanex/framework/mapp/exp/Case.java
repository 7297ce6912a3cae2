/*
 * An XML case element that holds caseitem children, each with an exp attribute, and an optional
 * default child. Both lookups are lazy: the first call queries the children and stores the result
 * for later calls.
 */
package com.telvanex.framework.mapp.exp;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class Case extends Element {

    public static final String ELEMENT = "case";

    public Case() {
        setTagName(ELEMENT);
    }

    private List<CaseItem> caseItems;

    public List<CaseItem> getCaseItems() {
        if (this.caseItems != null) {
            return this.caseItems;
        }
        // Each match is cast to CaseItem, so caseitem tags must be parsed into CaseItem objects or
        // this throws ClassCastException. The list is built once, so children added later are not
        // seen.
        List<CaseItem> caseItems = new ArrayList<CaseItem>();
        Node[] nodes = selectElements(CaseItem.ELEMENT).toArray();
        for (Node node : nodes) {
            caseItems.add((CaseItem) node);
        }
        this.caseItems = caseItems;
        return this.caseItems;
    }

    private DefaultItem defaultItem;

    public DefaultItem getDefault() {
        if (defaultItem == null) {
            // A null result is not cached, so the lookup repeats on every call while no default
            // child exists.
            defaultItem = (DefaultItem) selectSingleElement(DefaultItem.ELEMENT);
        }
        return defaultItem;
    }
}
