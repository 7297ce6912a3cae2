/*
 * The default element of a Case: a Component with no attributes of its own.
 */
package com.telvanex.framework.mapp.exp;

import com.telvanex.framework.mapp.Component;

public class DefaultItem extends Component {

    public static final String ELEMENT = "default";

    public DefaultItem() {
        setTagName(ELEMENT);
    }
}
