/*
 * Vertical container that holds its Component and an index that callers store with setIndex and
 * read with getIndex; the index stays 0 until set, and the one-argument constructor leaves the
 * component null.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeTabItem extends LinearLayout implements Mapp.IDefine {

    private Component component;

    private int index;

    public WeTabItem(Context context) {
        super(context);
    }

    public WeTabItem(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
