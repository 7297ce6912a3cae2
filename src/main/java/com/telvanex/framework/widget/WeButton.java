package com.telvanex.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;

/**
 * Text button of a Mapp template; its look comes from the style sheet (ButtonViewInflater applies
 * the text setters) and its click and long click fire the component's actions.
 */
public class WeButton extends Button implements IValueSetter, Mapp.IDefine {
    Component component;

    public WeButton(Context context) {
        super(context);
    }

    public WeButton(Context context, Component component) {
        super(context);
        this.component = component;
        setGravity(Gravity.CENTER);
        if (component.getClick() != null)
            setOnClickListener(new WeButtonClickListener(this));
        if (component.getLongClick() != null)
            setOnLongClickListener(new WeButtonLongClickListener(this));
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public void setValue(Object value) {
        if (value != null)
            setText(value.toString().trim());
    }
}
