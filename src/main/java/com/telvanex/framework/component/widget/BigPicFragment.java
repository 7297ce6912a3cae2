/*
 * Shows a single image from the URL passed under KEY_URL in the arguments. Glide loads it as a
 * bitmap with a placeholder and a fade animation. Any touch on the image closes the hosting
 * activity.
 */
package com.telvanex.framework.component.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeWidget;

public class BigPicFragment extends WeWidget {
    public static final String KEY_URL = "key_url";

    private String url;
    private ImageView picView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_big_picture;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        picView = (ImageView) findViewById(R.id.picurl);
        // The default image shows while the bitmap loads. The load is tied to this fragment's
        // lifecycle through Glide.with(this).
        Glide.with(this)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.default_img)
                .animate(R.anim.glide_alpha)
                .into(picView);
        picView.setOnTouchListener(new BigPicTouchListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing KEY_URL leaves url null, and Glide is then given a null model.
        url = getArguments().getString(KEY_URL);
    }
}
