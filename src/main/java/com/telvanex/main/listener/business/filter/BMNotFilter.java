/*
 * Inverts one wrapped business-message filter: a message is accepted exactly when the wrapped
 * filter rejects it.
 */
package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

/**
 * 取反业务消息过滤器
 * 被包装的过滤器不符合时，才满足需要
 * Package:com.telvanex.main.listener.business.filter
 */
public class BMNotFilter implements BMFilter {

    private BMFilter filter;

    public BMNotFilter(BMFilter filter) {
        super();
        // Rejected here so that accept can always call the wrapped filter.
        if (filter == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        this.filter = filter;
    }

    @Override
    public boolean accept(BusinessMessage businessMessage) {
        return !filter.accept(businessMessage);
    }
}
