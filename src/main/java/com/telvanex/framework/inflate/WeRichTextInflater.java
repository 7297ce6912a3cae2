/*
 * Produces WeRichText views while reusing TextViewInflater's setters and layout params, so
 * "richtext" shares the property handling registered for "text".
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeRichText;

public class WeRichTextInflater extends TextViewInflater {
    @Override
    protected View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeRichText(context, cmp);
    }
}
