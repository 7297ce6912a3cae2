/*
 * Builds a WeButton for a component, keeping every text style setter registered by
 * TextViewInflater because only getView is overridden.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeButton;

class ButtonViewInflater extends TextViewInflater {

    @Override
    protected View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeButton(context, component);
    }

}
