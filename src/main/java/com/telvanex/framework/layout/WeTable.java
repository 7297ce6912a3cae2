/*
 * GridLayout set up from a Component's attributes: column and row counts, click and long-click
 * handlers, and an optional gradient background. When MappUtils.initGradientDrawable reports that
 * the gradient is in use, the table draws the drawable itself in onDraw. In that case
 * setBackgroundColor recolors the drawable instead of the view background.
 */
package com.telvanex.framework.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.ClickWithLogin;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

public class WeTable extends GridLayout implements Mapp.IDefine {
    private Rect clipBounds = new Rect();

    private GradientDrawable backgroundDrawable = new GradientDrawable();
    private boolean gradientEnabled;
    Component component;

    public WeTable(Context context) {
        super(context);
    }

    public WeTable(Context context, Component component) {
        super(context);
        this.component = component;

        gradientEnabled = MappUtils.initGradientDrawable(context, this.component, backgroundDrawable);
        // onDraw is skipped while willNotDraw is set, so only tables with a gradient do the extra
        // drawing.
        setWillNotDraw(!gradientEnabled);

        // A parsed value of 0 or less is skipped. For example, "3" gives setColumnCount(3), while
        // "0" or "-2" leaves the grid's own count.
        int cc = Utils.tryParse(component.getAttribute("columncount"), 0);
        int rc = Utils.tryParse(component.getAttribute("rowcount"), 0);
        if (cc > 0) setColumnCount(cc);
        if (rc > 0) setRowCount(rc);

        if (this.component.getClick() != null) {
            WeTableClickListener wrapped = new WeTableClickListener(this);
            // Clicks go through ClickWithLogin with the component's app id. The long-click
            // listener below is not wrapped.
            setOnClickListener(new ClickWithLogin(this.component.getAppId(), wrapped));
        }
        if (this.component.getLongClick() != null) {
            setOnLongClickListener(new WeTableLongClickListener(this));
        }
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (gradientEnabled) {
            canvas.getClipBounds(clipBounds);
            backgroundDrawable.setBounds(clipBounds);
            backgroundDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (gradientEnabled) {
            backgroundDrawable.setColor(color);
            // postInvalidate requests a redraw so the recolored drawable appears.
            postInvalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }
}
