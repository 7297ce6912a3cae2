/*
 * Sets up an EditText from a Component's attributes and generated properties, and paints an
 * optional GradientDrawable behind the text instead of the stock edit background. The constructor
 * turns the border width into left padding and applies the max row count. It also handles the
 * tobreak, readonly, click and long-click attributes, passing this view to helper listeners and to
 * a filter. The mReadOnly flag it sets is read later by setValue and by WeInputTextarea.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import java.util.Map;

public class WeInputText extends EditText implements IValueSetter, Mapp.IDefine, Mapp.IGradientDraw {
    /**
     * Shared empty filter array that setValue swaps in while it writes text into a read-only
     * field.
     */
    protected static final InputFilter[] NO_FILTERS = new InputFilter[0];
    protected Component mComponent;
    protected boolean mReadOnly;
    protected boolean mNeedWrap;
    private GradientDrawable gradientDrawable = new GradientDrawable();
    private Rect clipBounds = new Rect();
    private boolean hasGradient;

    public WeInputText(Context context) {
        super(context);
    }

    public WeInputText(Context context, Component component) {
        super(context);
        mComponent = component;
        Map<String, String> property = MappUtils.genProperty(context, component);
        String border = property.get("border");
        if (!TextUtils.isEmpty(border)) {
            // Only the first whitespace-separated token of border counts: "3 solid" gives 3, which
            // is scaled by density and becomes the left padding, while the other sides keep their
            // current padding.
            border = border.split("\\s+")[0];
            setPadding(Utils.scaleByDensity(context, Utils.tryParse(border, 0)), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
        hasGradient = MappUtils.initGradientDrawable(context, property, gradientDrawable);
        setGravity(Gravity.CENTER_VERTICAL);
        // With the stock background removed, the gradient painted in onDraw is the only
        // background, and a field with no gradient has none.
        setBackgroundDrawable(null);
        String maxRow = mComponent.getAttribute("maxrow");
        // A missing or unparseable maxrow parses to 0, which leaves the default line limit in
        // place.
        int maxRowInt = Utils.tryParse(maxRow, 0);
        if (maxRowInt > 0) {
            setMaxLines(maxRowInt);
        }
        mNeedWrap = "false".equalsIgnoreCase(mComponent.getAttribute("tobreak"));
        if (mNeedWrap) {
            setOnEditorActionListener(new WeInputTextEditorActionListener(this));
        }
        mReadOnly = "true".equalsIgnoreCase(mComponent.getAttribute("readonly"));
        if (mReadOnly) {
            setInputType(InputType.TYPE_NULL);
            setFilters(new InputFilter[] {new WeInputTextFilter(this)});
        }
        if (mComponent.getClick() != null) {
            setOnClickListener(new WeInputTextClickListener(this));
        }
        if (mComponent.getLongClick() != null) {
            setOnLongClickListener(new WeInputTextLongClickListener(this));
        } else if (mReadOnly && mComponent.getClick() == null) {
            setOnClickListener(new WeInputTextParentClickListener(this));
        }
        setHintTextColor(Color.parseColor("#cccccc"));
    }

    @Override
    public Component getComponent() {
        return mComponent;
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
    protected void onDraw(@NonNull Canvas canvas) {
        // Drawing the gradient before super.onDraw keeps the text on top of it.
        if (hasGradient) {
            gradeDraw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // TextView.setText passes text through the installed InputFilters, so the read-only
            // filter is removed for this write and then restored; null values change nothing.
            if (mReadOnly) {
                InputFilter[] filters = getFilters();
                setFilters(NO_FILTERS);
                setText(value.toString());
                setFilters(filters);
            } else {
                setText(value.toString());
            }
        }
    }
}
