package com.telvanex.framework.widget;

import android.content.Context;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

/**
 * Plain coloured bar of a Mapp template: its colour and size come from the style sheet, and its
 * click and long click fire the component's actions.
 */
public class WeColorbar extends View implements Mapp.IDefine {
    Component component;

    public WeColorbar(Context context) {
        super(context);
    }

    public WeColorbar(Context context, Component component) {
        super(context);
        this.component = component;
        if (component.getClick() != null)
            setOnClickListener(new WeColorbarClickListener(this));
        if (component.getLongClick() != null)
            setOnLongClickListener(new WeColorbarLongClickListener(this));
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
