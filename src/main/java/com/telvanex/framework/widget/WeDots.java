/*
 * A horizontal, centered row of indicator dots in which one dot at a time is enabled, so the
 * selector drawable can mark the current position. init must run before changeDot, because
 * changeDot reads the count that init stores and the children that init adds.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;

public class WeDots extends LinearLayout {
	private int dotCount;

	public WeDots(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Disables every dot, then enables the one at index; an index at or past the count is ignored
	 * and the dots stay as they were.
	 */
	public void changeDot(int index) {
		if (index < dotCount) {
			for(int i=0;i<dotCount;i++){
				getChildAt(i).setEnabled(false);
			}
			getChildAt(index).setEnabled(true);
		}
	}

	public void init(int dotCount) {
		this.dotCount = dotCount;
		for (int i = 0; i < this.dotCount; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundResource(R.drawable.selector_dots);
			imageView.setEnabled(false);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 5 dp converted to pixels, used as the margin on all four sides of each dot.
			int sp = (int) Utils.dipToPx(getContext(), 5.0F);
			params.setMargins(sp, sp, sp, sp);
			addView(imageView, params);
		}
	}
}
