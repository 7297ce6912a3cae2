/*
 * Creates a WeImage for a component that stretches its picture to fill its bounds. Setters for
 * maximum and minimum width and height are registered, the same four keys TextViewInflater uses.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.setter.MaxHeightSetter;
import com.telvanex.framework.setter.MaxWidthSetter;
import com.telvanex.framework.setter.MinHeightSetter;
import com.telvanex.framework.setter.MinWidthSetter;
import com.telvanex.framework.widget.WeImage;

class ImageViewInflater extends ViewInflater {

    public ImageViewInflater() {
        // 处理maxwidth
        setterMap.put("max_width", new MaxWidthSetter());
        setterMap.put("max_height", new MaxHeightSetter());
        setterMap.put("min_width", new MinWidthSetter());
        setterMap.put("min_height", new MinHeightSetter());
    }

    @Override
    protected View getView(Context context, Component component, FragmentManager fragmentManager) {
        WeImage image = new WeImage(context, component);
        // FIT_XY scales width and height independently, so the image always fills the view and may
        // lose its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }
}
