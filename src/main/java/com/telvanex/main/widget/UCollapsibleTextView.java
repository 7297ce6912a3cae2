/*
 * Shows text that collapses to a set number of lines, with a toggle label below it. setText and
 * append reset the state and clear flag, so the next onLayout, once the text has a line count,
 * decides whether a toggle is needed. Text that fits hides the label and sets the state to NONE.
 * Longer text posts innerRunnable, which switches between collapsed and expanded by changing the
 * line limit and the label text. A click on the label also clears flag and requests layout, so
 * every toggle goes through onLayout.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.main.R;

public class UCollapsibleTextView
		extends
			RelativeLayout
		implements
			View.OnClickListener {
	private static final int	COLLAPSIBLE_STATE_SHRINKUP	= 1;
	private static final int	COLLAPSIBLE_STATE_SPREAD	= 2;
	private static final int	COLLAPSIBLE_STATE_NONE		= 0;

	private TextView			desc;
	private TextView			descOp;

	/**
	 * True once onLayout has checked the line count; clearing it lets only the next layout pass
	 * check again.
	 */
	private boolean				flag;
	private int					mState;
	/**
	 * Line limit when collapsed, taken from android:maxLines and 2 by default.
	 */
	private int					mDefaultMaxLine				= 2;
	private String				shrinkup;
	private String				spread;

	public UCollapsibleTextView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		// In the layout editor nothing is inflated and the fields stay null; onLayout also returns
		// early in edit mode.
		if (isInEditMode()) {
			return;
		}
		shrinkup = context.getString(R.string.uc_desc_shrinkup);
		spread = context.getString(R.string.uc_desc_spread);
		View localView = LayoutInflater.from(context)
				.inflate(R.layout.layout_uc_collapsible_textview, this,
						true);
		this.desc = ((TextView) localView.findViewById(R.id.desc_tv));
		this.descOp = ((TextView) localView.findViewById(R.id.desc_op_tv));
		this.descOp.setOnClickListener(this);
		TypedArray typedArray = context.obtainStyledAttributes(paramAttributeSet,
				R.styleable.UCollapsibleTextView);
		CharSequence localCharSequence = typedArray
				.getText(R.styleable.UCollapsibleTextView_android_text);
		if (localCharSequence != null) {
			this.desc.setText(localCharSequence);
			// SPREAD means the text collapses on the first layout if it is longer than the limit.
			mState = COLLAPSIBLE_STATE_SPREAD;
		}
		desc.setTextColor(typedArray.getColor(
				R.styleable.UCollapsibleTextView_android_textColor, desc.getCurrentTextColor()));
		// The default size is 24 px.
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				typedArray.getDimension(R.styleable.UCollapsibleTextView_android_textSize, 24));
		mDefaultMaxLine = typedArray.getInt(R.styleable.UCollapsibleTextView_android_maxLines, 2);
		typedArray.recycle();
	}

	public UCollapsibleTextView(Context context) {
		this(context, null);
	}

	/**
	 * Switches the state: SPREAD collapses the text to mDefaultMaxLine and shows the spread label,
	 * SHRINKUP removes the limit and shows the shrinkup label. For example, with a limit of 2 and
	 * five lines of text, the first layout collapses it to 2 lines and a click shows all 5.
	 */
	Runnable	innerRunnable	= new Runnable() {
									@Override
									public void run() {
										if (mState == COLLAPSIBLE_STATE_SPREAD) {
											desc.setMaxLines(mDefaultMaxLine);
											descOp.setVisibility(View.VISIBLE);
											descOp.setText(spread);
											mState = COLLAPSIBLE_STATE_SHRINKUP;
										} else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
											desc.setMaxLines(Integer.MAX_VALUE);
											descOp.setVisibility(View.VISIBLE);
											descOp.setText(shrinkup);
											mState = COLLAPSIBLE_STATE_SPREAD;
										}
									}
								};

	public void setText(CharSequence charSequence) {
		desc.setText(charSequence);
		mState = COLLAPSIBLE_STATE_SPREAD;
		// The label stays hidden until the next layout decides whether the new text needs it.
		descOp.setVisibility(View.GONE);
		flag = false;
		requestLayout();
	}

	public void append(CharSequence charSequence) {
		desc.append(charSequence);
		mState = COLLAPSIBLE_STATE_SPREAD;
		descOp.setVisibility(View.GONE);
		flag = false;
		requestLayout();
	}

	public void setMovementMethod(MovementMethod movementMethod) {
		desc.setMovementMethod(movementMethod);
	}
	
	public float getTextSize() {
		return desc.getTextSize();
	}

	/**
	 * Clearing flag makes the next onLayout post innerRunnable again, which toggles the state.
	 */
	public void onClick(View view) {
		flag = false;
		requestLayout();
	}

	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		if (!flag) {
			flag = true;
			if (isInEditMode()) {
				return;
			}
			// Text that fits gets state NONE, so innerRunnable changes nothing until new text is
			// set.
			if (desc.getLineCount() <= mDefaultMaxLine) {
				mState = COLLAPSIBLE_STATE_NONE;
				descOp.setVisibility(View.GONE);
			} else {
				// Posted, so the new line limit and label are set after the current layout pass
				// ends.
				post(innerRunnable);
			}
		}
	}
}
