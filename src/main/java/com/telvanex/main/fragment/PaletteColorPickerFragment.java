/*
 * Shows a fixed palette of colours from the default_rainbow array inside a scroll view, and
 * remembers the last colour picked so the host can read it through getCurrentColor. The palette
 * starts with black selected; each pick redraws it with the new colour marked and stores that
 * colour.
 */
package com.telvanex.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.telvanex.main.R;
import com.telvanex.main.widget.colorpicker.ColorPickerPalette;
import com.telvanex.main.widget.colorpicker.ColorPickerSwatch;

public class PaletteColorPickerFragment extends Fragment {
    private int selectColor;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_palette_color_picker_fragment,container,false);
        final int mSelectedColor = Color.parseColor("#000000");//默认是黑色
        final int[] mColors = getResources().getIntArray(R.array.default_rainbow);
        final ColorPickerPalette palette = (ColorPickerPalette) view.findViewById(R.id.cppalette);
        if (palette != null) {
            palette.init(2, 6, new ColorPickerSwatch.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    // Redrawing with the picked colour moves the selection mark to it.
                    palette.drawPalette(mColors, color,null);
                    selectColor=color;
                }
            });
            palette.drawPalette(mColors,mSelectedColor,null);
            // If the layout has no palette, selectColor stays 0 and getCurrentColor returns 0.
            selectColor=mSelectedColor;
        }

        // The inflated layout is wrapped in a ScrollView created in code with both scroll bars
        // hidden, and the fragment returns that wrapper.
        ScrollView scrollView=new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(view);
        return scrollView;
    }

    public int getCurrentColor() {
        return selectColor;
    }
}
