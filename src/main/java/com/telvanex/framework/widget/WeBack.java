/*
 * Draws a chevron in a square that defaults to 44dp. The two-argument constructor keeps the
 * template Component for getComponent, sets up a white, round-capped stroke and installs the click
 * listener.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

/**
 * Back button: a left-pointing chevron that closes the hosting activity when clicked.
 */
public class WeBack extends View implements Mapp.IDefine {
    private Component component;
    /**
     * Package-visible so WeBackTop draws its chevron with this same stroke.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeBack(Context context) {
        super(context);
    }

    public WeBack(Context context, Component component) {
        super(context);
        this.component = component;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
        setOnClickListener(new WeBackClickListener(this));
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44dp, resolved against the parent's measure specs.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // h is a fifth of the shorter side. In a 100×100 view, h is 20, the tip is at (40,50) and
        // the arms end at (60,30) and (60,70).
        float h = Math.min(getWidth(), getHeight()) / 5f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawLine(cx + h / 2, cy - h, cx - h / 2, cy, paint);
        canvas.drawLine(cx - h / 2, cy, cx + h / 2, cy + h, paint);
    }
}
