/*
 * Produces WeSlidePageItem views and adds font-size support on top of the base setters.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.setter.TextSizeSetter;
import com.telvanex.framework.widget.WeSlidePageItem;

public class WeSlidePageItemInflater extends ViewInflater {
    WeSlidePageItemInflater() {
        // The implicit super() fills the base setters first, so this entry is added alongside
        // them.
        setterMap.put("font-size", new TextSizeSetter());
    }

    @Override
    protected View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeSlidePageItem(context, cmp);
    }
}
