/*
 * Element for a shownum tag that keeps an in-memory count, an id read from its attribute and its
 * first params child.
 */
package com.telvanex.framework.mapp;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;

public class ShowNum extends Element {

    public static final String ELEMENT = "shownum";

    private String cachedId;
    private Params params;
    private int num = 0;

    public ShowNum() {
        setTagName(ELEMENT);
    }

    public void addNum(){
        num += 1;
    }

    public String getId(){
        // Only a non-empty id attribute is cached; without one the tag name shownum is returned
        // and the attribute is read again on each call.
        if (!TextUtils.isEmpty(cachedId)){
            return cachedId;
        }
        cachedId = getAttribute("id");
        if (TextUtils.isEmpty(cachedId)){
            return ELEMENT;
        }
        return cachedId;
    }

    public int getNum() {
        return num;
    }

    public Params getParams() {
        // A missing params child leaves the field null, so the lookup repeats on later calls.
        if (params == null) {
            params = (Params) selectSingleElement(Params.ELEMENT);
        }
        return params;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
