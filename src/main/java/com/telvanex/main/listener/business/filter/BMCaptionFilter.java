/*
 * Accepts a business message whose caption exactly equals the configured one.
 */
package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

public class BMCaptionFilter implements BMFilter {

    private String caption;

    public BMCaptionFilter(String caption) {
        super();
        this.caption = caption;
    }

    @Override
    public boolean accept(BusinessMessage businessMessage) {
        // The configured caption must not be null, since equals is called on it.
        return caption.equals(businessMessage.getCaption());
    }
}
