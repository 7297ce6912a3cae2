/*
 * Creates a WeMenuBody for a component, keeping the default params and setters from ViewInflater
 * because only getView is overridden.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeMenuBody;

final class MenuBodyViewInflater extends ViewInflater {

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeMenuBody(context, component);
    }

}
