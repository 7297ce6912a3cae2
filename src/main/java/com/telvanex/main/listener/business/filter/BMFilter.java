/*
 * Single-method predicate on a business message, used to select which messages pass.
 */
package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

/**
 * 业务消息过滤器
 * 用于过滤出符合的业务消息
 * Package:com.telvanex.main.listener.business.filter
 */
public interface BMFilter {

    boolean accept(BusinessMessage businessMessage);
}
