/*
 * Creates a WeDateTime for a component, keeping all of TextViewInflater's text style and size
 * setters because only getView is overridden.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeDateTime;

final class DateTimeViewInflater extends TextViewInflater {

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeDateTime(context, component);
    }

}
