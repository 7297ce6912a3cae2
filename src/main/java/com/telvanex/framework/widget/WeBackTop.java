package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IBackTopClick;

/**
 * Round "back to top" button with an up chevron in the back button's stroke. Lists show and hide
 * it while scrolling; a click runs the handler set through setBackTopClick.
 */
public class WeBackTop extends WeBack {
    IBackTopClick clickHandler;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeBackTop(Context context) {
        super(context);
    }

    public WeBackTop(Context context, Component component) {
        super(context, component);
        fill.setColor(0x99000000);
        setOnClickListener(new WeBackTopClickListener(this));
    }

    public void setBackTopClick(IBackTopClick clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, fill);
        float h = r / 3f;
        canvas.drawLine(cx - h, cy + h / 2, cx, cy - h / 2, paint);
        canvas.drawLine(cx, cy - h / 2, cx + h, cy + h / 2, paint);
    }
}
