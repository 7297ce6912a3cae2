/*
 * Places visible children in a grid of equal square cells, filling each row of mColumnCount before
 * the next. cellSize is shared by onMeasure and onLayout so measured and placed cells match. The
 * setters request a new layout.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of square cells: the width is shared out among the columns (less the spacing between
 * them) and each cell is as tall as it is wide.
 */
public class SquareGridLayout extends ViewGroup {

    private int mColumnCount = 1;
    private int mSpacing;

    public SquareGridLayout(Context context) {
        super(context);
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        // Values below 1 become 1, which keeps the divisions in cellSize and the row count valid.
        mColumnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    private int cellSize(int width) {
        // E.g. width 330, no padding, 3 columns and spacing 15 give (330 - 30) / 3 = 100 px per
        // cell; any remainder of an uneven split stays unused at the right.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (mColumnCount - 1) * mSpacing) / mColumnCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
                visible++;
            }
        }
        // Ceiling division: 7 children in 3 columns give 3 rows.
        int rows = (visible + mColumnCount - 1) / mColumnCount;
        int height = rows * cell + Math.max(0, rows - 1) * mSpacing + getPaddingTop() + getPaddingBottom();
        // The width is taken from the spec as it stands, whatever its mode; only the height is
        // resolved.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // index counts only visible children, so a GONE child leaves no hole in the grid.
            int left = getPaddingLeft() + (index % mColumnCount) * (cell + mSpacing);
            int top = getPaddingTop() + (index / mColumnCount) * (cell + mSpacing);
            child.layout(left, top, left + cell, top + cell);
            index++;
        }
    }
}
