package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IBackTopClick;
import com.telvanex.framework.mapp.Mapp;

/**
 * Round "back to top" button with an up chevron. Lists show and hide it while scrolling; a click
 * runs the handler set through setBackTopClick.
 */
public class WeBackTop extends View implements Mapp.IDefine {
    private Component component;
    IBackTopClick clickHandler;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeBackTop(Context context) {
        super(context);
    }

    public WeBackTop(Context context, Component component) {
        super(context);
        this.component = component;
        fill.setColor(0x99000000);
        stroke.setColor(Color.WHITE);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
        setOnClickListener(new WeBackTopClickListener(this));
    }

    public void setBackTopClick(IBackTopClick clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, fill);
        float h = r / 3f;
        canvas.drawLine(cx - h, cy + h / 2, cx, cy - h / 2, stroke);
        canvas.drawLine(cx, cy - h / 2, cx + h, cy + h / 2, stroke);
    }
}
