/*
 * Accepts a business message whose type string exactly equals the configured type.
 */
package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

public class BMTypeFilter implements BMFilter {

    private String type;

    public BMTypeFilter(String type) {
        super();
        this.type = type;
    }

    @Override
    public boolean accept(BusinessMessage businessMessage) {
        // The configured type must not be null, since equals is called on it.
        return type.equals(businessMessage.getType());
    }

}
