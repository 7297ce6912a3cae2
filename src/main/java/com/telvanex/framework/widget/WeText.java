/*
 * Shows text from a component. The constructor applies the border, maxrow, scroll and gradient
 * attributes, and registers click and long-click listeners only when the component defines the
 * matching action. When a gradient is enabled, onDraw paints the background drawable beneath the
 * text, and setBackgroundColor recolors that drawable.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.ClickWithLogin;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import java.util.Map;

public class WeText extends TextView implements IValueGetter, IValueSetter, Mapp.IDefine, Mapp.IGradientDraw {
    private GradientDrawable backgroundDrawable = new GradientDrawable();
    private boolean gradientEnabled;
    private Rect clipBounds = new Rect();
    protected Component mComponent;

    public WeText(Context context) {
        super(context);
    }

    public WeText(Context context, Component component) {
        super(context);
        this.mComponent = component;
        Map<String, String> attrs = MappUtils.genProperty(context, mComponent);

        String border = attrs.get("border");
        if (!TextUtils.isEmpty(border)) {
            // Uses the first whitespace-separated token of "border" as the left padding in dp,
            // with 0 passed to tryParse as the fallback; a border beginning with "2" gives 2 dp.
            setPadding(Utils.scaleByDensity(context, Utils.tryParse(border.split("\\s+")[0], 0)), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }

        this.gradientEnabled = MappUtils.initGradientDrawable(context, attrs, backgroundDrawable);
        setGravity(Gravity.CENTER_VERTICAL);

        // A maxrow of 1 gives a single ellipsized line, 3 gives at most three lines ending in an
        // ellipsis, and 0 or no value leaves the line count unlimited.
        int maxrow = Utils.tryParse(mComponent.getAttribute("maxrow"), 0);
        if (maxrow > 0) {
            setEllipsize(TextUtils.TruncateAt.END);
            if (maxrow == 1) {
                setSingleLine(true);
            } else {
                setMaxLines(maxrow);
            }
        }

        if ("true".equalsIgnoreCase(mComponent.getAttribute("scroll"))) {
            setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // The click listener is wrapped in ClickWithLogin keyed by the component's app id; the
        // long-click listener is registered directly.
        if (this.mComponent.getClick() != null)
            setOnClickListener(new ClickWithLogin(this.mComponent.getAppId(), new WeTextClickListener(this)));
        if (this.mComponent.getLongClick() != null)
            setOnLongClickListener(new WeTextLongClickListener(this));
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    public Object getValue() {
        return getText();
    }

    @Override
    public void setValue(Object obj) {
        // A null value leaves the current text in place; other values are shown trimmed.
        if (obj != null) {
            setText(obj.toString().trim());
        }
    }

    @Override
    public void gradeDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        backgroundDrawable.setBounds(clipBounds);
        backgroundDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (gradientEnabled)
            gradeDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (gradientEnabled) {
            backgroundDrawable.setColor(color);
            postInvalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }
}
