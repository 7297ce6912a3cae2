/*
 * Accepts a business message whose body contains the configured text; a message with a null body
 * is always rejected.
 */
package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

public class BMBodyFilter implements BMFilter {

    private String filter = null;

    public BMBodyFilter(String bodyFilter) {
        super();
        if (bodyFilter == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        filter = bodyFilter;
    }

    @Override
    public boolean accept(BusinessMessage businessMessage) {
        // This is a substring match, so filter "ord" accepts the body "new order".
        return businessMessage.getBody() == null ? false : businessMessage.getBody().contains(filter);
    }
}
