/*
 * A TextView that shows a date formatted with the component's "format" attribute and can paint a
 * gradient background from the component's style properties. The constructor reads the format and
 * fills in the current time when a format is set. It then sets a left padding from the border
 * width and prepares the gradient. onDraw paints the gradient under the text when it was enabled,
 * and setValue picks formatted date or plain text by the value's type.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import java.util.Date;
import java.util.Map;

public class WeDateTime extends TextView implements IValueGetter, IValueSetter, Mapp.IDefine, Mapp.IGradientDraw {
	private Component component;
	private GradientDrawable gradientDrawable = new GradientDrawable();
	private Rect clipBounds = new Rect();
	private boolean gradientEnabled;
	private String format;
	public WeDateTime(Context context) {
		super(context);
	}

	public WeDateTime(Context context, Component component) {
		super(context);
		this.component = component;
		this.format = this.component.getAttribute("format");
		if (!TextUtils.isEmpty(format))
			setText(Utils.tryParse(new Date(System.currentTimeMillis()), format));
		Map<String, String> cssMap = MappUtils.genProperty(context, component);
		String border = cssMap.get("border");
        // Only the first whitespace-separated token of border is used, parsed as a number with 0
        // passed as fallback and scaled by density, and it replaces only the left padding; e.g. "2
        // #ff0000" gives a left padding of 2 scaled to pixels.
        if(!TextUtils.isEmpty(border))setPadding(Utils.scaleByDensity(context, Utils.tryParse(border.split("\\s+")[0], 0)), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		// When the style sets up a gradient, background colors go to gradientDrawable instead of
		// the view background; see setBackgroundColor.
		this.gradientEnabled = MappUtils.initGradientDrawable(context, cssMap, gradientDrawable);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public Object getValue() {
		return getText();
	}

	@Override
	public void gradeDraw(Canvas canvas) {
		// The drawable is sized to the canvas clip on each draw, so it fills whatever area is
		// being redrawn.
		canvas.getClipBounds(clipBounds);
		gradientDrawable.setBounds(clipBounds);
		gradientDrawable.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gradientEnabled)
			gradeDraw(canvas);
		// The gradient is painted before super.onDraw so the text lands on top of it.
		super.onDraw(canvas);
	}

	@Override
	public void setBackgroundColor(int color) {
		// With the gradient on, a color change recolors the drawable and requests a redraw through
		// postInvalidate.
		if (gradientEnabled) {
			gradientDrawable.setColor(color);
			postInvalidate();
		} else
			super.setBackgroundColor(color);
	}

	@Override
	public void setValue(Object value) {
		if(TextUtils.isEmpty(format)){
			setText(value.toString());
		}else if (value instanceof Date || value instanceof Number){
			setText(Utils.tryParse(value instanceof Date ? (Date) value : new Date(((Number) value).longValue()), format));
		}else if (value != null){
			setText(value.toString());
		}else{
			// With a format set, a null value shows the current time.
			setText(Utils.tryParse(new Date(System.currentTimeMillis()), format));
		}
		
	}
}
