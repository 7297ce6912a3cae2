/*
 * Lets the user pick a fully bright color by touching a hue and saturation wheel. The choice lives
 * in mHsv with value fixed at 1: touches set the hue from the angle and the saturation from the
 * distance to the centre. onDraw then marks that point with a ring and fills a bar below the wheel
 * with getCurrentColor(). Sizes arrive in pixels at construction, and margins, strokes and the bar
 * are scaled by densityDpi/160.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color wheel: the angle around the centre picks the hue and the distance from it the saturation.
 * Below the wheel a bar shows the picked color.
 */
public class ColorPickerView extends View {

    private final int mWidth;
    private final int mHeight;
    private final float mScale;
    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mHsv = {0f, 0f, 1f};
    private float mRadius;
    private float mCx;
    private float mCy;

    /**
     * Height comes before width in the parameter list.
     */
    public ColorPickerView(Context context, int height, int width, int densityDpi) {
        super(context);
        mWidth = width;
        mHeight = height;
        // Ratio to a 160 dpi baseline; e.g. 480 dpi gives 3, so a 10-unit margin becomes 30 px.
        mScale = densityDpi / 160f;
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(2 * mScale);
        mMarkPaint.setColor(Color.BLACK);
    }

    public int getCurrentColor() {
        return Color.HSVToColor(mHsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float bar = 40 * mScale;
        // Leaves room for two 40-unit bars below and a 10-unit margin; e.g. w 300, h 400, scale 1
        // gives min(300, 320)/2 - 10 = 140. The floor of 1 keeps the radius positive for the
        // gradient and the touch division.
        mRadius = Math.max(1f, Math.min(w, h - 2 * bar) / 2f - 10 * mScale);
        mCx = w / 2f;
        mCy = mRadius + 10 * mScale;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Stops run through hue 0, 300, 240, 180, 120, 60 and back to 0, so the sweep starts
            // and ends on red and closes without a seam.
            hues[i] = Color.HSVToColor(new float[]{(360f - i * 60f) % 360f, 1f, 1f});
        }
        // The sweep runs clockwise in screen coordinates, the hue of a point counter-clockwise
        // from the x axis, so the hue list is reversed.
        Shader sweep = new SweepGradient(mCx, mCy, hues, null);
        // White at the centre fading to transparent at the rim, drawn over the sweep, so
        // saturation grows from 0 in the middle to 1 at the edge.
        Shader radial = new RadialGradient(mCx, mCy, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCx, mCy, mRadius, mWheelPaint);
        double angle = Math.toRadians(mHsv[0]);
        float r = mHsv[1] * mRadius;
        // y is subtracted because screen y grows downward while the hue angle is measured
        // counter-clockwise from the x axis.
        canvas.drawCircle(mCx + (float) (Math.cos(angle) * r), mCy - (float) (Math.sin(angle) * r), 6 * mScale, mMarkPaint);
        mColorPaint.setColor(getCurrentColor());
        float top = mCy + mRadius + 10 * mScale;
        canvas.drawRect(mCx - mRadius, top, mCx + mRadius, top + 30 * mScale, mColorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mCx;
                float dy = mCy - event.getY();
                // dy is flipped so atan2 returns the mathematical angle in -180..180; negative
                // angles are shifted into 0..360 below.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                mHsv[0] = hue < 0 ? hue + 360f : hue;
                // Saturation is distance over radius, capped at 1, so a touch outside the wheel
                // picks the fully saturated color at the rim in that direction.
                mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / mRadius);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
