/*
 * Builds a grid of color swatches as table rows. init sets the swatch size, margin, column count
 * and listener, and must run before drawPalette. drawPalette clears the table and starts a new row
 * every mColumns swatches.
 */
package com.telvanex.main.widget.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Table of color swatches, a given number per row. Size 1 draws large swatches, any other value
 * small ones.
 */
public class ColorPickerPalette extends TableLayout {

    public static final int SIZE_LARGE = 1;

    private int mSwatchLength;
    private int mMargin;
    private int mColumns;
    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        mColumns = columns;
        mListener = listener;
        // Large swatches are 64 dp with an 8 dp margin; any other size gives 48 dp with 4 dp.
        mSwatchLength = dp(size == SIZE_LARGE ? 64 : 48);
        mMargin = dp(size == SIZE_LARGE ? 8 : 4);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Redraws the palette with the given colors, marking the selected one. Descriptions are read
     * out for accessibility when given.
     */
    public void drawPalette(int[] colors, int selectedColor, String[] colorContentDescriptions) {
        // A null color array leaves the current swatches in place.
        if (colors == null) {
            return;
        }
        removeAllViews();
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            // i % mColumns is 0 on the first pass, so row is set before use; columns must be
            // positive. With 10 colors and 4 columns this makes rows of 4, 4 and 2.
            if (i % mColumns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            // A swatch is marked whenever its value equals selectedColor, so every swatch sharing
            // that value is marked.
            ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor, mListener);
            // Descriptions are matched by index; a null or shorter array leaves the remaining
            // swatches without one.
            if (colorContentDescriptions != null && i < colorContentDescriptions.length) {
                swatch.setContentDescription(colorContentDescriptions[i]);
            }
            TableRow.LayoutParams params = new TableRow.LayoutParams(mSwatchLength, mSwatchLength);
            params.setMargins(mMargin, mMargin, mMargin, mMargin);
            row.addView(swatch, params);
        }
    }
}
