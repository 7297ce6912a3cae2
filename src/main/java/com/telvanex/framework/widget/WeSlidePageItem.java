/*
 * TextView for a slide page entry that keeps its Component, paints an optional GradientDrawable
 * behind its text, and shows values passed to setValue as trimmed text. The gradient comes from
 * MappUtils.initGradientDrawable during construction, and hasGradient decides both whether onDraw
 * paints it and where setBackgroundColor sends the colour.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

public class WeSlidePageItem extends TextView implements IValueSetter, Mapp.IDefine, Mapp.IGradientDraw {
    private Component component;
    private GradientDrawable gradientDrawable = new GradientDrawable();
    private boolean hasGradient;
    private Rect clipBounds = new Rect();

    public WeSlidePageItem(Context context) {
        super(context);
    }

    public WeSlidePageItem(Context context, Component component) {
        super(context);
        this.component = component;
        // This overload takes the Component itself rather than a generated property map; its
        // result decides whether onDraw paints the gradient.
        hasGradient = MappUtils.initGradientDrawable(context, component, gradientDrawable);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public void gradeDraw(Canvas canvas) {
        // Bounds are re-read from the canvas clip on each call, so the gradient is sized to the
        // area being drawn.
        canvas.getClipBounds(clipBounds);
        gradientDrawable.setBounds(clipBounds);
        gradientDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is painted before super.onDraw so the text stays on top.
        if (hasGradient) {
            gradeDraw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // With a gradient, the colour changes the drawable and triggers a redraw instead of
        // setting a view background that would sit under it.
        if (hasGradient) {
            gradientDrawable.setColor(color);
            postInvalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setValue(Object value) {
        // Null is ignored, and other values are shown as their trimmed string form.
        if (value != null) {
            setText(value.toString().trim());
        }
    }
}
