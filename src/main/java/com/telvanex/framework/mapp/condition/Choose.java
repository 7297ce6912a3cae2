/*
 * Models a choose element holding when children and one otherwise child; each getter looks them up
 * among the children on first call and caches the result, so later child changes go unseen.
 */
package com.telvanex.framework.mapp.condition;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class Choose extends Element {
    public static final String ELEMENT = "choose";

    private List<When> whens;
    private Otherwise otherwiseBranch;

    public Choose() {
        setTagName(ELEMENT);
    }

    public Otherwise getOtherwise() {
        if (otherwiseBranch == null) {
            otherwiseBranch = (Otherwise) selectSingleElement(Otherwise.class);
        }
        return otherwiseBranch;
    }

    public List<When> getWhen() {
        List<When> result;
        if (whens != null) {
            result = whens;
        } else {
            result = new ArrayList<>();
            Node[] nodes = selectElements(When.class).toArray();
            for (Node node : nodes) {
                result.add((When) node);
            }

            // The list is cached even when empty, and every later call returns this same instance.
            whens = result;
        }

        return result;
    }
}
