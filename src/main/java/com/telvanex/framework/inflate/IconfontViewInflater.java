/*
 * Creates a WeIconfont for a component and registers only the color and font-size setters. This
 * gives the icon text coloring and sizing without the rest of TextViewInflater's setters.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.setter.TextColorSetter;
import com.telvanex.framework.setter.TextSizeSetter;
import com.telvanex.framework.widget.WeIconfont;

final class IconfontViewInflater extends ViewInflater {

    IconfontViewInflater() {
        setterMap.put("color", new TextColorSetter());
        setterMap.put("font-size", new TextSizeSetter());
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeIconfont(context, component);
    }

}
