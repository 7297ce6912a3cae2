/*
 * Binder that shows a value in its view and also records it as a named constant in ConstManager.
 */
package com.telvanex.framework.mapp.data;

import android.view.View;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.MappUtils;

public class ConstBinder extends AbstractBinder {

    public ConstBinder(View view, String bindValue) {
        super(view, bindValue);
    }

    /**
     * The view must implement IValueSetter; the value is shown first, then stored.
     */
    @Override
    public void setValue(Object value) {
        ((IValueSetter) mView).setValue(value);
        // The constant's key is the second part of the split bind string.
        String[] splitParamType = MappUtils.splitParamType(mBindValue);
        String key = splitParamType[1];
        // A null value is stored as an empty string.
        ConstManager.getInstance(mView.getContext()).addConst(key, value == null ? "" : value.toString());

    }

    /**
     * Reading through this binder always yields null.
     */
    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void addValue(Object item) {
        //a constant can only be set one item
    }
}
