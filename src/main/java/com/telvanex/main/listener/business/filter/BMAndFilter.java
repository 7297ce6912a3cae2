package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

/**
 * 组合业务消息过滤器
 * 所有过滤器都符合，才满足需要
 * Package:com.telvanex.main.listener.business.filter
 */
public class BMAndFilter implements BMFilter {

    private BMFilter[] filters;

    private int size = 0;

    /**
     * 默认构造函数
     */
    public BMAndFilter() {
        super();
        // Starts empty; with no filter added every message is accepted.
        filters = new BMFilter[3];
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
        size = 2;
        filters = new BMFilter[size];
        filters[0] = filter1;
        filters[1] = filter2;
    }

    /**
     * 添加一个业务消息过滤器到组
     *
     * @param filter 一个新的过滤器
     */
    public void addFilter(BMFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        if (size == filters.length) {
            BMFilter[] bmfilters = filters;
            filters = new BMFilter[bmfilters.length + 2];
            for (int i = 0; i < bmfilters.length; i++) {
                filters[i] = bmfilters[i];
            }
        }
        filters[size] = filter;
        size++;
    }

    @Override
    public boolean accept(BusinessMessage businessMessage) {
        for (int i = 0; i < size; i++) {
            if (!filters[i].accept(businessMessage)) {
                return false;
            }
        }
        return true;
    }
}
