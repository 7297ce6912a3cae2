package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

/**
 * 组合业务消息过滤器
 * 所有过滤器都符合，才满足需要
 * Package:com.telvanex.main.listener.business.filter
 */
public class BMAndFilter implements BMFilter {

    /**
     * Every filter matches when none fails: the filters are kept negated, in order, in an or-filter.
     */
    private final BMOrFilter failed;

    /**
     * 默认构造函数
     */
    public BMAndFilter() {
        super();
        // Starts empty; with no filter added every message is accepted.
        failed = new BMOrFilter();
    }

    /**
     * 构造函数，传递两个参数
     *
     * @param filter1 必须匹配的过滤器之一
     * @param filter2 必须匹配的过滤器之一
     */
    public BMAndFilter(BMFilter filter1, BMFilter filter2) {
        super();
        if (filter1 == null || filter2 == null) {
            throw new IllegalArgumentException("Parameters cannot be null.");
        }
        failed = new BMOrFilter(new BMNotFilter(filter1), new BMNotFilter(filter2));
    }

    /**
     * 添加一个业务消息过滤器到组
     *
     * @param filter 一个新的过滤器
     */
    public void addFilter(BMFilter filter) {
        failed.addFilter(new BMNotFilter(filter));
    }

    @Override
    public boolean accept(BusinessMessage businessMessage) {
        return !failed.accept(businessMessage);
    }
}
