/*
 * Places a ColorPickerView sized from the screen metrics into the layout's container and exposes
 * its current color to callers.
 */
package com.telvanex.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.main.R;
import com.telvanex.main.widget.ColorPickerView;

public class WheelColorPickerFragment extends Fragment {
    private ColorPickerView myView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.widget, container, false);
        LinearLayout container_widget = (LinearLayout) root.findViewById(R.id.container);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int WIDTH = displayMetrics.widthPixels;
        // Width is the full screen width and height 70 percent of screen height; example: 1080 by
        // 1920 pixels gives 1080 by 1344, passed height first.
        int HEIGHT = (int) (displayMetrics.heightPixels * 0.7f);
        int densityDpi = displayMetrics.densityDpi;
        myView = new ColorPickerView(getActivity(),HEIGHT,WIDTH,densityDpi);
        if(myView != null){
            container_widget.addView(myView);
        }
        return root;
    }

    public int getCurrentColor(){
        // Returns 0xFFFFFF when myView is null, which is the case before onCreateView has run.
        return myView != null ? myView.getCurrentColor() : 0xFFFFFF;
    }
}
