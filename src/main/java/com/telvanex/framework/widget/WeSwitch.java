/*
 * Draws an on/off switch. The track is this layout's background, or a gradient drawable painted in
 * onDraw, and the knob is a child View pinned to the left or right edge. The constructor works out
 * the knob size and colours from the component's attributes and takes the starting state from
 * "value"; onAttachedToWindow then creates the first knob through setChecked. Clicks toggle the
 * switch through WeSwitchClickListener, which reads the package-private checked field and calls
 * setChecked.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import java.util.HashMap;
import java.util.Map;

public class WeSwitch extends RelativeLayout implements IValueGetter, Mapp.IDefine, Mapp.IGradientDraw {
    private Component component;
    private GradientDrawable trackDrawable = new GradientDrawable();
    private boolean gradientEnabled;
    private GradientDrawable knobDrawable = new GradientDrawable();
    private Rect clipBounds = new Rect();
    boolean checked;
    /**
     * Returns early only when the state is unchanged and a knob already exists. Otherwise it
     * replaces the knob with a new one on the matching side, switches the CSS state and notifies
     * the listener, so a listener set before attach also fires on the first attach.
     */
    final void setChecked(boolean checked) {
        if (this.checked == checked && knobView != null)
            return;
        InflaterManager inflaterManager = InflaterManager.getInstance(getContext());
        if (knobView != null)
            removeView(knobView);
        knobView = new View(getContext());
        knobView.setBackgroundDrawable(knobDrawable);
        LayoutParams knobLayoutParams = new LayoutParams(knobWidth, knobHeight);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        knobLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        if (checked) {
            knobLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            inflaterManager.setCssClass(this, Component.State.ACTIVE);
        } else {
            knobLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            inflaterManager.setCssClass(this, Component.State.NORMAL);
        }
        this.checked = checked;
        addView(knobView, knobLayoutParams);
        if (stateChangeListener != null)
            stateChangeListener.onChange(this, checked);
    }

    private View knobView;
    private int knobWidth;
    private int knobHeight;

    public WeSwitch(Context context) {
        super(context);
    }

    public WeSwitch(Context context, Component component) {
        super(context);
        // ViewGroups skip onDraw by default; clearing that flag lets the gradient track be
        // painted.
        setWillNotDraw(false);
        this.component = component;
        Map<String, String> attrs = MappUtils.genProperty(context, component);
        this.gradientEnabled = MappUtils.initGradientDrawable(context, attrs, trackDrawable);
        int padding = Utils.scaleByDensity(context, 3);
        setPadding(padding, padding, padding, padding);

        int width = Utils.scaleByDensity(context, Utils.tryParse(attrs.get("width"), 0));
        knobHeight = Utils.scaleByDensity(context, Utils.tryParse(attrs.get("height"), 0));
        // The knob takes half the scaled width minus 3 pixels: a width of 50 at density 2 gives
        // 100 px and a 47 px knob; widths below 6 px clamp to 0.
        knobWidth = width / 2 - 3;
        knobWidth = knobWidth < 0 ? 0 : knobWidth;

        // Only the exact value "1" starts the switch on; any other value, or none, starts it off.
        checked = "1".equals(this.component.getAttribute("value"));
        Map<String, String> tempAttr = new HashMap<String, String>();
        String colorStr = attrs.get("color");
        // The knob uses the component's "color", or white when none is given, and copies "radius"
        // when present.
        if (!TextUtils.isEmpty(colorStr)) {
            tempAttr.put("bgcolor", colorStr);
        } else {
            tempAttr.put("bgcolor", "#ffffff");
        }
        String rediusStr = attrs.get("radius");
        if (!TextUtils.isEmpty(rediusStr)) {
            tempAttr.put("radius", rediusStr);
        }

        MappUtils.initGradientDrawable(context, tempAttr, knobDrawable);
        setOnClickListener(new WeSwitchClickListener(this));
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public Object getValue() {
        return checked;
    }

    @Override
    public void gradeDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        trackDrawable.setBounds(clipBounds);
        trackDrawable.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setChecked(checked);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (gradientEnabled)
            gradeDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // With a gradient track, the new color goes into the track drawable instead of the View
        // background, then a redraw is posted.
        if (gradientEnabled) {
            trackDrawable.setColor(color);
            postInvalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }

    private OnStateChangeListener stateChangeListener;
    public void setOnStateChangeListener(OnStateChangeListener changeListener) {
        stateChangeListener = changeListener;
    }

    public void setState(boolean state) {
        setChecked(state);
    }

    public interface OnStateChangeListener {
        void onChange(View v, boolean open);
    }
}
