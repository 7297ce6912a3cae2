/*
 * A rounded image view that loads its value as a URL through Glide and shows a default drawable
 * while loading; it can also show a count badge. The constructor reads radius and border from the
 * style properties and registers for counts when the component has a show-num entry. It also
 * resolves the placeholder resource and attaches click listeners. setValue keeps the URL for
 * getValue, starts a load, and gives the placeholder the same radius and border as the view.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.manager.ShowNumManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ShowNum;
import com.telvanex.framework.widget.roundedimageview.RoundedDrawable;
import com.telvanex.framework.widget.roundedimageview.RoundedImageView;

import java.util.Map;

public class WeImage extends RoundedImageView implements IValueGetter, IValueSetter, Mapp.IDefine, Mapp.IShowNum {
	Component component;
	private String url;
	/**
	 * Fallback placeholder, replaced by a drawable named by defaultvalue or, failing that, by one
	 * named default_img when the package has it.
	 */
	private int defaultImageRes = R.drawable.icon_default;
	/**
	 * Radius and border width are in pixels after density scaling; zero means unset, and setValue
	 * uses both to shape the placeholder.
	 */
	private int radius;
	private int borderWidth;

	private BadgeView badge;
	private String showNumType;

	public WeImage(Context context) {
		super(context);
	}

	public WeImage(Context context, Component component) {
		super(context);
		this.component = component;
		Map<String, String> cssMap = MappUtils.genProperty(context, component);
		if (!TextUtils.isEmpty(cssMap.get("radius"))) {
			this.radius = Utils.scaleByDensity(context, Utils.tryParse(cssMap.get("radius"), 0));
			setCornerRadius(this.radius);
		}
		String border = cssMap.get("border");
		if (!TextUtils.isEmpty(border)) {
			// The first token is the width and the optional second is a color string for
			// Color.parseColor, e.g. "1 #cccccc" gives a density-scaled border of 1 in that color.
			String[] bs = border.split("\\s+");
			borderWidth = Utils.scaleByDensity(context, Utils.tryParse(bs[0], 0));
			setBorderWidth((float) borderWidth);
			if (bs.length > 1) setBorderColor(Color.parseColor(bs[1]));
		}

		ShowNum showNumObj = this.component.getShowNum();
		if (showNumObj != null) {
			showNumType = showNumObj.getAttribute("type");
			ShowNumManager.getInstance(context).registerShowNum(showNumObj, this);
		}

		String defaultvalue = this.component.getAttribute("defaultvalue");
		String packageName = getContext().getPackageName();
		// getIdentifier returns 0 when no drawable has that name, so only a positive id replaces
		// the default; an unknown defaultvalue falls back to default_img and then to the built-in
		// icon.
		if (!TextUtils.isEmpty(defaultvalue)) {
			int resId = getResources().getIdentifier(defaultvalue, "drawable", packageName);
			if (resId > 0) defaultImageRes = resId;
			else {
				resId = getResources().getIdentifier("default_img", "drawable", packageName);
				if (resId > 0) defaultImageRes = resId;
			}
		} else {
			int resId = getResources().getIdentifier("default_img", "drawable", packageName);
			if (resId > 0) defaultImageRes = resId;
		}

		if (this.component.getClick() != null)
			setOnClickListener(new WeImageClickListener(this));
		if (this.component.getLongClick() != null)
			setOnLongClickListener(new WeImageLongClickListener(this));
	}

	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public Object getValue() {
		return url;
	}

	@Override
	public void setValue(Object value) {
		// null becomes an empty string, so after a null set getValue returns "" rather than null.
		url = value == null ? "" : value.toString().trim();
		// The context must be a BaseActivity for this cast, and the load runs only while that
		// activity is not finishing.
		if (!((BaseActivity) getContext()).isFinishing()) {
			BitmapRequestBuilder<String, Bitmap> builder = Glide.with(getContext()).load(url).asBitmap().animate(R.anim.glide_alpha);
			Drawable drawable = getResources().getDrawable(defaultImageRes);
			// Only bitmap placeholders are applied; any other drawable type leaves the load with
			// no placeholder.
			if (drawable instanceof BitmapDrawable) {
				// The bitmap is wrapped in a RoundedDrawable with the view's radius and border so
				// the placeholder has the same shape as the loaded image.
				if (radius > 0 || borderWidth > 0) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					RoundedDrawable roundedDrawable = new RoundedDrawable(bitmap);
					if (radius > 0) roundedDrawable.setCornerRadius(radius);
					if (borderWidth > 0) roundedDrawable.setBorderWidth(borderWidth);
					builder.placeholder(roundedDrawable);
				} else {
					builder.placeholder(drawable);
				}
			}
			builder.into(this);
		}
	}

	@Override
	public void showNum(int num) {
		Context context = this.getContext();
		if (badge == null) {
			badge = new BadgeView(context, this);
			badge.setBadgeMargin(0, 0);   //  偏移
			badge.setBadgePosition(2);
		}
		if ("dot".equals(showNumType)) {
			badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.scaleByDensity(context, 14));
			if (num > 0) {
				badge.show();
			} else {
				badge.hide();
			}
		} else {
			// In count mode the text size is 20 scaled by density, and half of it becomes the
			// view's margin on every side, e.g. a scaled size of 40 px gives 20 px margins; the
			// layout params must be MarginLayoutParams.
			int textSize = Utils.scaleByDensity(context, 20);
			int margin = textSize / 2;

			badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// The badge offset is the view's current width and height, which are 0 before the
			// first layout pass.
			badge.setBadgeMargin(getWidth(), getHeight());   //  偏移
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.setMargins(margin, margin, margin, margin);


			if (num > 0) {
				// Counts of 99 and above show as "99+", e.g. 150 gives "99+".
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
