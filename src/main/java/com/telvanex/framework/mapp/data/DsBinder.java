/*
 * Binder that forwards values straight to its view.
 */
package com.telvanex.framework.mapp.data;

import android.view.View;

import com.telvanex.framework.mapp.IValueAdder;
import com.telvanex.framework.mapp.IValueSetter;

public class DsBinder extends AbstractBinder {

    public DsBinder(View view, String bindValue) {
        super(view, bindValue);
    }

    /**
     * setValue needs the view to implement IValueSetter and addValue needs IValueAdder; otherwise
     * the cast throws ClassCastException.
     */
    @Override
    public void setValue(Object value) {
        ((IValueSetter) mView).setValue(value);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void addValue(Object item) {
        ((IValueAdder) mView).addValue(item);
    }
}
