/*
 * Base for objects that tie one View to a bind string and push values into it through setValue and
 * addValue.
 */
package com.telvanex.framework.mapp.data;

import android.view.View;

public abstract class AbstractBinder {

    protected final View mView;
    protected final String mBindValue;

    public AbstractBinder(View view, String bindValue) {
        mView = view;
        mBindValue = bindValue;
    }

    public abstract void setValue(Object value);

    public abstract Object getValue();

    public abstract void addValue(Object item);

    public final View getView() {
        return mView;
    }

}
