/*
 * Clips the ImageView's normal drawing to a rounded rect or oval the size of the view, then
 * strokes a border over it outside that clip. The path is rebuilt on every draw from the current
 * width and height, so it follows resizes without a size hook. With no radius, no oval and no
 * border, drawing goes straight to ImageView.
 */
package com.telvanex.framework.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvanex.framework.R;

/**
 * ImageView whose content is clipped to a rounded rectangle (or an oval) and optionally framed by
 * a border, whatever drawable it shows. From XML it reads riv_corner_radius, riv_border_width,
 * riv_border_color and riv_oval.
 */
public class RoundedImageView extends ImageView {
    private float cornerRadius;
    private float borderWidth;
    private boolean oval;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
            // Goes through the setter so the paint's stroke width matches borderWidth.
            setBorderWidth(a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0));
            borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK));
            oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
            a.recycle();
        }
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to clip or stroke, so the plain ImageView drawing is enough.
        if (cornerRadius <= 0 && !oval && borderWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        if (oval)
            clip.addOval(rect, Path.Direction.CW);
        else
            clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Restoring to this save count removes the clip before the border is drawn, so the stroke
        // is not cut by the path.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // Half-width inset because the stroke is centred on the rect: width 6 in a
            // 100-pixel-wide view strokes x = 3..97, and the band spans 0..6 and 94..100.
            rect.inset(borderWidth / 2, borderWidth / 2);
            if (oval)
                canvas.drawOval(rect, borderPaint);
            else
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
