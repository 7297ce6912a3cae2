/*
 * Combines any number of business message filters and accepts a message as soon as one of them
 * does, checking them in the order they were added. The filters live in an array that grows by two
 * slots when full.
 */
package com.telvanex.main.listener.business.filter;

import com.telvanex.core.xmpp.extension.BusinessMessage;

/**
 * 组合业务消息过滤器
 * 用于组合业务消息过滤器
 * 如果有一个符合，即满足需要
 * Package:com.telvanex.main.listener.business.filter
 */
public class BMOrFilter implements BMFilter {

    /**
     * Slots at index size and beyond are empty; only the first size entries are consulted.
     */
    private BMFilter[] filters;

    private int size = 0;

    /**
     * 默认构造函数
     */
    public BMOrFilter() {
        super();
        filters = new BMFilter[3];
    }

    /**
     * 构造函数，传递两个参数
     *
     * @param filter1 至少被传递的过滤器之一匹配
     * @param filter2 至少被传递的过滤器之一匹配
     */
    public BMOrFilter(BMFilter filter1, BMFilter filter2) {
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
        // Growth trace: the default constructor gives 3 slots, so the fourth add copies them into
        // a new array of 5.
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
        // Later filters are not called once one accepts, and with no filters the result is false.
        for (int i = 0; i < size; i++) {
            if (filters[i].accept(businessMessage)) {
                return true;
            }
        }
        return false;
    }
}
