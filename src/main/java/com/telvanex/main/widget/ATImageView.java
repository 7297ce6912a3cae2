/*
 * Draws an image cropped to fill the view and, once a non-empty text is set, lays a
 * half-transparent black band along the bottom edge with the text centred in white on it. setText
 * stores the text and invalidates, and onDraw paints the band and text over what ImageView has
 * drawn.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Avatar of a picked member: the image with the member's name written across its bottom edge.
 */
public class ATImageView extends ImageView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackPaint = new Paint();
    private String mText;

    public ATImageView(Context context) {
        this(context, null);
    }

    public ATImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mTextPaint.setColor(Color.WHITE);
        // 10 dp converted to pixels for the current screen density, since setTextSize takes
        // pixels.
        mTextPaint.setTextSize(getDip(context, 10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBackPaint.setColor(0x80000000);
    }

    /**
     * Pixels for the given dp.
     */
    public static float getDip(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText == null || mText.length() == 0) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The band is exactly one line of text tall, from ascent to descent.
        float band = fm.descent - fm.ascent;
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, h - band, w, h, mBackPaint);
        // Text wider than the view is cut at the end with an ellipsis so it fits within the width
        // w.
        CharSequence shown = android.text.TextUtils.ellipsize(mText, new android.text.TextPaint(mTextPaint), w, android.text.TextUtils.TruncateAt.END);
        // The baseline sits one descent above the bottom, so the lowest point of the glyphs meets
        // the view's lower edge inside the band.
        canvas.drawText(shown.toString(), w / 2f, h - fm.descent, mTextPaint);
    }
}
