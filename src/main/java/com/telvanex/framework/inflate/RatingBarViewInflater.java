/*
 * Creates a WeRatingBar for a component and registers one setter, so that the color key drives its
 * checked color.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.setter.CheckedColorSetter;
import com.telvanex.framework.widget.WeRatingBar;

final class RatingBarViewInflater extends ViewInflater {

    public RatingBarViewInflater() {
        // The key is color, but the value goes to a CheckedColorSetter rather than a text color
        // setter.
        setterMap.put("color", new CheckedColorSetter());
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeRatingBar(context, component);
    }

}
