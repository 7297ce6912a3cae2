/*
 * A TextView that draws an icon-font glyph chosen by its component and can paint a gradient
 * background and show a count badge. The constructor sets the typeface and picks the first glyph
 * from a default value or a fixed fallback. It then applies the normal-state glyph and style, so a
 * "fontid" element overrides the default value. setFontActive and setFontNormal switch glyph and
 * CSS class between states. With a show-num entry, the view registers with ShowNumManager, and
 * counts passed to showNum render as a badge.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.WeTypeface;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.ShowNumManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ShowNum;

public class WeIconfont extends TextView implements IValueSetter, Mapp.IDefine, Mapp.IGradientDraw, Mapp.IShowNum {
	Component component;
	private GradientDrawable gradientDrawable = new GradientDrawable();
	private Rect clipBounds = new Rect();
	private boolean gradientEnabled;
	private BadgeView badge;
	private String showNumType;

	public WeIconfont(Context context) {
		super(context);
	}

	public WeIconfont(Context context, Component component) {
		super(context);
		this.component = component;
		setTypeface(WeTypeface.getTypeface(context));
		gradientEnabled = MappUtils.initGradientDrawable(context, component, gradientDrawable);
		setGravity(Gravity.CENTER);

		// A non-empty defaultvalue attribute chooses the starting glyph; otherwise a fixed entity
		// string is used.
		String defaultvalue = this.component.getAttribute("defaultvalue");
		if (!TextUtils.isEmpty(defaultvalue)) {
			setValue(defaultvalue);
		} else {
			setValue("&#xe601;");
		}

		// The text color is set before setFontNormal applies the normal-state CSS class.
		setTextColor(Color.parseColor("#cccccc"));

		// Runs after setValue, so a non-empty fontid element replaces the glyph chosen above.
		setFontNormal();

		if (this.component.getClick() != null)
			setOnClickListener(new WeIconfontClickListener(this));

		if (this.component.getLongClick() != null)
			setOnLongClickListener(new WeIconfontLongClickListener(this));

		ShowNum showNumObj = this.component.getShowNum();
		if (showNumObj != null) {
			// The type decides how showNum renders: "dot" only shows or hides a marker, any other
			// value shows a count.
			showNumType = showNumObj.getAttribute("type");
			ShowNumManager.getInstance(context).registerShowNum(showNumObj, this);
		}
	}

	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public void gradeDraw(Canvas canvas) {
		canvas.getClipBounds(clipBounds);
		gradientDrawable.setBounds(clipBounds);
		gradientDrawable.draw(canvas);
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		if (gradientEnabled) gradeDraw(canvas);
		super.onDraw(canvas);
	}

	@Override
	public void setBackgroundColor(int color) {
		if (this.gradientEnabled) {
			this.gradientDrawable.setColor(color);
			this.postInvalidate();
		} else super.setBackgroundColor(color);
	}

	public void setFontActive() {
		// Uses the fontid_active element as the glyph when present and keeps the current text
		// otherwise, then applies the active-state CSS class.
		String fontid = this.component.getSingleElementValue("fontid_active");
		if (!TextUtils.isEmpty(fontid))
			setText(fontid);

		InflaterManager.getInstance(getContext()).setCssClass(this, Component.State.ACTIVE);
	}

	public void setFontNormal() {
		// Same as setFontActive but with the fontid element and the normal-state CSS class.
		String fontid = this.component.getSingleElementValue("fontid");
		if (!TextUtils.isEmpty(fontid))
			setText(fontid);

		InflaterManager.getInstance(getContext()).setCssClass(this, Component.State.NORMAL);
	}

	@Override
	public void setValue(Object value) {
		if (value != null) {
			// Wraps the value in a fontid element and parses it, so it is read the same way as
			// markup text, then shows the trimmed element value; a null value leaves the text
			// unchanged.
			setText(Utils.tryParseElement(String.format("<fontid>%s</fontid>", value)).getValue().trim());
		}
	}

	@Override
	public void showNum(int num) {
		Context context = this.getContext();
		// The badge is created on the first count and reused after that; zero margin and position
		// 2 are set only at creation.
		if (badge == null) {
			badge = new BadgeView(context, this);
			badge.setBadgeMargin(0, 0);   //  偏移
			badge.setBadgePosition(2);
		}
		// In dot mode the badge only toggles visibility: any count above zero shows it, and zero
		// or a negative count hides it.
		if ("dot".equals(showNumType)) {
			badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.scaleByDensity(context, 14));
			if (num > 0) {
				badge.show();
			} else {
				badge.hide();
			}
		} else {
			// Count text is 20 scaled by density, in pixels, against 14 for the dot.
			badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.scaleByDensity(context, 20));
			if (num > 0) {
				// Counts of 99 and above show as "99+", e.g. 150 gives "99+" and 98 gives "98".
				String value = num >= 99 ? "99+" : String.valueOf(num);
				badge.setText(value);
				badge.show();
			} else {
				badge.setText("");
				badge.hide();
			}
		}
	}
}
