/*
 * Compound view that shows text in contentView and, when it runs past maxLines, a toggleView link
 * that collapses or expands it. setText and append reset the state to INIT_SHRINK and clear
 * laidOut. The next onLayout compares the line count with maxLines and either hides the toggle or
 * posts CollapseToggle to apply the change. Each click on the toggle clears laidOut again, so the
 * check and the toggle repeat.
 */
package com.telvanex.framework.widget.emoj;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.framework.R;

public class UCollapsibleTextView extends RelativeLayout implements View.OnClickListener {
	// 初始化收缩
	final static int INIT_SHRINK = 2;
	// 展开了
	final static int SPREADED = 1;
	// init status
	final static int COLLAPSED_NONE = 0;
	/**
	 * Set once the post-layout line check has run, so later layout passes skip it until setText,
	 * append or a click clears it.
	 */
	private boolean laidOut;

	int maxLines = 2;
	String shrinkLabel;
	String spreadLabel;
	int collapseState;
	TextView contentView;
	TextView toggleView;
	Runnable toggleTask = new CollapseToggle(this);

	public UCollapsibleTextView(Context context) {
		this(context, null);
	}

	public UCollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor nothing is inflated and the fields stay null; onLayout checks edit
		// mode again for the same reason.
		if (isInEditMode()) {
			return;
		}

		shrinkLabel = context.getString(R.string.uc_desc_shrinkup);
		spreadLabel = context.getString(R.string.uc_desc_spread);

		View rootView = LayoutInflater.from(context).inflate(R.layout.layout_uc_collapsible_textview, this, true);
		contentView = (TextView) rootView.findViewById(R.id.desc_tv);
		toggleView = (TextView) rootView.findViewById(R.id.desc_op_tv);
		toggleView.setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UCollapsibleTextView);
		CharSequence text = a.getText(R.styleable.UCollapsibleTextView_android_text);
		if (text != null) {
			contentView.setText(text);
		}
		contentView.setTextColor(a.getColor(R.styleable.UCollapsibleTextView_android_textColor, contentView.getCurrentTextColor()));
		// Without android:textSize the size falls back to 24 px.
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.UCollapsibleTextView_android_textSize, 24));
		maxLines = a.getInt(R.styleable.UCollapsibleTextView_android_maxLines, 2);
		a.recycle();
	}

	public void append(CharSequence text) {
		contentView.append(text);
		collapseState = INIT_SHRINK;
		toggleView.setVisibility(View.GONE);
		laidOut = false;
		requestLayout();
	}

	public float getTextSize() {
		return contentView.getTextSize();
	}

	@Override
	public void onClick(View v) {
		// The toggle itself is applied by the next layout pass, not here.
		laidOut = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!laidOut) {
			laidOut = true;
			if (!isInEditMode()) {
				if (contentView.getLineCount() <= maxLines) {
					collapseState = COLLAPSED_NONE;
					toggleView.setVisibility(View.GONE);
				} else {
					// Posting runs the toggle from the message queue after this layout pass
					// instead of changing max lines during it.
					post(toggleTask);
				}
			}
		}
	}

	public void setMovementMethod(MovementMethod movement) {
		contentView.setMovementMethod(movement);
	}

	public void setText(CharSequence text) {
		contentView.setText(text);
		collapseState = INIT_SHRINK;
		toggleView.setVisibility(View.GONE);
		laidOut = false;
		requestLayout();
	}

}
