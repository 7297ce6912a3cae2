/*
 * Draws count dots of one radius in a row centred in the padded area, with spacing between dot
 * edges, and fills the one at index current with activePaint. ViewFlow pushes count and page
 * through setPages. A new count asks for layout, since the measured width depends on it, while a
 * new page only redraws.
 */
package com.telvanex.framework.widget.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvanex.framework.R;

/**
 * Row of dots, one per page of a ViewFlow, with the current page's dot in the active colour.
 * From XML it reads activeColor, inactiveColor, radius and spacing.
 */
public class CircleFlowIndicator extends View {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Defaults: opaque white active dot, translucent white inactive dots, 4dp radius.
        int active = 0xFFFFFFFF, inactive = 0x44FFFFFF;
        radius = 4 * density;
        spacing = 2 * radius;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
            active = a.getColor(R.styleable.CircleFlowIndicator_activeColor, active);
            inactive = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, inactive);
            radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, radius);
            // The default spacing uses the radius already read from XML.
            spacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, 2 * radius);
            a.recycle();
        }
        activePaint.setColor(active);
        inactivePaint.setColor(inactive);
    }

    /** Called by the ViewFlow when its adapter or page changes. */
    void setPages(int count, int current) {
        boolean resize = count != this.count;
        this.count = count;
        this.current = current;
        if (resize)
            requestLayout();
        invalidate();
    }

    private float rowWidth() {
        // Three dots of radius 4 with spacing 8 give 3*8 + 2*8 = 40.
        return count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's measure spec limit or replace the wished size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row; if the row is wider than the space, left falls before the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth()) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Each step is one diameter plus spacing; for the example above the centres are
            // left+4, left+20 and left+36.
            float cx = left + radius + i * (2 * radius + spacing);
            // A current index outside 0..count-1 leaves every dot inactive.
            canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
