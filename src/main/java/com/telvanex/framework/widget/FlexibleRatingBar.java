/*
 * Draws each star itself as a path polygon in equal cells across the view. onMeasure makes each
 * cell as wide as the resolved inner height. onDraw rebuilds one shared Path per star through
 * buildStar, then fills it twice under two clip rectangles that meet at the rating split, and
 * finally strokes its outline. Because the Path is shared, each star must be drawn before the next
 * buildStar call. The setters only store a value and call invalidate, so the view is redrawn but
 * not re-measured.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * RatingBar that draws its stars itself: each star is a star polygon with the given number of
 * points and rotation, outlined and filled in the on colours up to the rating and in the off
 * colours beyond it (a partial star is split at the rating). While pressed, the pressed colours
 * are used.
 */
public class FlexibleRatingBar extends RatingBar {
    /**
     * Colours are ARGB ints. The off fills default to transparent, so stars beyond the rating show
     * only their outline.
     */
    private int colorOutlineOn = 0xffffa000, colorOutlineOff = Color.LTGRAY, colorOutlinePressed = 0xffff6f00;
    private int colorFillOn = 0xffffc107, colorFillOff = Color.TRANSPARENT;
    private int colorFillPressedOn = 0xffffa000, colorFillPressedOff = Color.TRANSPARENT;
    /**
     * polygonRotation starts at 0, which points the first tip straight up (see buildStar).
     */
    private int polygonVertices = 5, polygonRotation;
    /**
     * In pixels, not dp. It is both the outline width and the margin kept between a star and its
     * cell edge.
     */
    private int strokeWidth;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public FlexibleRatingBar(Context context) {
        this(context, null);
    }

    public FlexibleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two dp: at density 3.0 this gives 6 px, with any fraction truncated.
        strokeWidth = (int) (getResources().getDisplayMetrics().density * 2);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one star, so the width below is never zero and onDraw never divides by zero.
        int stars = Math.max(getNumStars(), 1);
        // The default star height is 32dp, e.g. 96 px at density 3.0, and the parent's height spec
        // may override it.
        int size = (int) (getResources().getDisplayMetrics().density * 32);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // Cells are square, sized to the inner height: a height of 96 with no padding and 5 stars
        // asks for a width of 480.
        int starSize = Math.max(height - getPaddingTop() - getPaddingBottom(), 1);
        int width = resolveSize(starSize * stars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int stars = Math.max(getNumStars(), 1);
        // Cells split the actual width, which may differ from the width asked for in onMeasure.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) stars;
        float cellHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius leaves strokeWidth free inside the cell so the outline is not cut off; if
        // nothing is left, nothing is drawn.
        float radius = Math.min(cellWidth, cellHeight) / 2f - strokeWidth;
        if (radius <= 0)
            return;
        boolean pressed = isPressed();
        strokePaint.setStrokeWidth(strokeWidth);
        float rating = getRating();
        for (int i = 0; i < stars; i++) {
            float cx = getPaddingLeft() + cellWidth * i + cellWidth / 2f;
            float cy = getPaddingTop() + cellHeight / 2f;
            buildStar(cx, cy, radius);
            // Share of this star to fill, clamped to 0..1: rating 3.4 gives 1 for stars 0 to 2,
            // 0.4 for star 3 and 0 for star 4.
            float filled = Math.max(0f, Math.min(1f, rating - i));
            // The split moves across the star's bounding width: 0.4 puts it 40% of the way from cx
            // - radius.
            float split = cx - radius + 2 * radius * filled;
            canvas.save();
            // Both clips end at the same split, so the on and off fills meet with no gap or
            // overlap. They reach strokeWidth past the radius on the outer side.
            canvas.clipRect(cx - radius - strokeWidth, 0, split, getHeight());
            fillPaint.setColor(pressed ? colorFillPressedOn : colorFillOn);
            canvas.drawPath(star, fillPaint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(split, 0, cx + radius + strokeWidth, getHeight());
            fillPaint.setColor(pressed ? colorFillPressedOff : colorFillOff);
            canvas.drawPath(star, fillPaint);
            canvas.restore();
            // Pressed wins; otherwise any partly filled star gets the on outline.
            strokePaint.setColor(pressed ? colorOutlinePressed : filled > 0 ? colorOutlineOn : colorOutlineOff);
            canvas.drawPath(star, strokePaint);
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        // Fewer than 3 points is raised to 3.
        int points = Math.max(polygonVertices, 3);
        star.reset();
        // Screen angles grow clockwise from the +x axis, so subtracting 90 degrees puts rotation 0
        // at the top.
        double start = Math.toRadians(polygonRotation - 90);
        for (int i = 0; i < points * 2; i++) {
            // 2 × points vertices, 180/points degrees apart, alternating outer tip and inner
            // notch: 5 points gives 10 vertices 36 degrees apart.
            double angle = start + Math.PI * i / points;
            // Inner notches lie at 45% of the outer radius.
            float r = i % 2 == 0 ? radius : radius * 0.45f;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
    }

    public void setColorOutlineOn(int color) {
        colorOutlineOn = color;
        invalidate();
    }

    public void setColorOutlineOff(int color) {
        colorOutlineOff = color;
        invalidate();
    }

    public void setColorOutlinePressed(int color) {
        colorOutlinePressed = color;
        invalidate();
    }

    public void setColorFillOn(int color) {
        colorFillOn = color;
        invalidate();
    }

    public void setColorFillOff(int color) {
        colorFillOff = color;
        invalidate();
    }

    public void setColorFillPressedOn(int color) {
        colorFillPressedOn = color;
        invalidate();
    }

    public void setColorFillPressedOff(int color) {
        colorFillPressedOff = color;
        invalidate();
    }

    public void setPolygonVertices(int vertices) {
        polygonVertices = vertices;
        invalidate();
    }

    public void setPolygonRotation(int degrees) {
        polygonRotation = degrees;
        invalidate();
    }

    /**
     * Also shrinks the star radius on the next draw, since the radius subtracts this width.
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }
}
