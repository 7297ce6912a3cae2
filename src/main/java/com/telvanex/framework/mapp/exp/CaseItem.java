/*
 * A caseitem element: a Component whose exp attribute is read for the enclosing Case.
 */
package com.telvanex.framework.mapp.exp;

import com.telvanex.framework.mapp.Component;

public class CaseItem extends Component {

    public static final String ELEMENT = "caseitem";

    public CaseItem() {
        setTagName(ELEMENT);
    }

    public String getExp() {
        return getAttribute("exp");
    }
}
