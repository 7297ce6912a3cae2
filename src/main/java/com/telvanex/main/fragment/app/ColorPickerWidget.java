/*
 * Hosts a two-page color picker, wheel and palette, in a view pager with paging turned off, so
 * pages change only by tapping the two tab labels. A page listener recolors the labels and slides
 * the underline between x=0 and half the screen width. The save button is looked up in the host
 * activity. It reads the color from whichever fragment is on screen, formats it as a hex string,
 * hands it to BindManager with the button's click, and finishes the activity. getValue returns the
 * last saved string.
 */
package com.telvanex.main.fragment.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.fragment.PaletteColorPickerFragment;
import com.telvanex.main.fragment.WheelColorPickerFragment;
import com.telvanex.main.widget.CustomerViewPager;

import java.util.ArrayList;

public class ColorPickerWidget extends WeWidget implements IValueGetter {

    /**
     * Tab listener that moves the pager to the page index fixed at construction: 0 for the wheel,
     * 1 for the palette.
     */
    public class mOnClickListener implements View.OnClickListener {
        private int index = 0;

        public mOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * viewpager对应的adapter
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set only by the two-argument constructor; with the one-argument form it stays null, and
         * getCount and getItem cannot work.
         */
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * 页卡滑动监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // A slide is built only when the index moves between 0 and 1, running from the old
            // tab's offset to the new one. The chosen tab's label turns black and the other turns
            // white.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                    }
                    tvTabWheel.setTextColor(Color.BLACK);
                    tvTabPalette.setTextColor(Color.WHITE);
                    break;
                case 1:
                    if (currIndex == 0)
                        animation = new TranslateAnimation(0, position_one, 0, 0);

                    tvTabWheel.setTextColor(Color.WHITE);
                    tvTabPalette.setTextColor(Color.BLACK);
                    break;
            }
            // Recorded so the next selection knows where the underline starts.
            currIndex = position;
            // fillAfter keeps the underline at its end position after the 300 ms slide.
            animation.setFillAfter(true);
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    private TextView tvTabWheel, tvTabPalette;
    private ImageView ivBottomLine;
    private int currIndex = 0;// 当前页卡编号
    /**
     * Underline offset of the second tab, in pixels: half the screen width, for example 540 on a
     * 1080-pixel-wide screen.
     */
    private int position_one;
    private CustomerViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    private String currentColor;
    private WeText btnSave;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_colorpicker_widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        mPager = (CustomerViewPager) findViewById(R.id.vPager);
        tvTabWheel = (TextView) findViewById(R.id.tv_tab_wheel);
        tvTabPalette = (TextView) findViewById(R.id.tv_tab_palette);
        // Searched in the whole activity rather than this widget's layout; if it is not found, no
        // save listener is set.
        btnSave = (WeText) getActivity().findViewById(Utils.generateId("color_save"));
        initWidth();

        fragmentsList = new ArrayList<Fragment>();

        Fragment wheelFragment = new WheelColorPickerFragment();
        Fragment paletteFragment = new PaletteColorPickerFragment();
        fragmentsList.add(wheelFragment);
        fragmentsList.add(paletteFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // With paging off, the tab listeners below are the way pages change.
        mPager.setPagingEnabled(false);

        // Colors for page 0 are set by hand here, because the page listener is attached only
        // afterwards.
        tvTabWheel.setTextColor(Color.BLACK);
        tvTabPalette.setTextColor(Color.WHITE);

        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        tvTabWheel.setOnClickListener(new mOnClickListener(0));
        tvTabPalette.setOnClickListener(new mOnClickListener(1));

        if (btnSave != null) {
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int color = getCurrentColor();
                    // The ARGB int is written as eight zero-padded hex digits. Opaque red 0xFFFF0000
                    // gives "#ffff0000", while 0 gives "#00000000".
                    currentColor = String.format("#%08x", color);
                    // Skipped once the fragment has no activity. The value is passed to the binder
                    // before the screen is closed.
                    if (getActivity() != null) {
                        BindManager.getInstance(getActivity()).notifyBinder(MappUtils.getClick(btnSave), btnSave, currentColor);
                        getActivity().finish();
                    }
                }
            });
        }

    }

    /**
     * 计算页卡切换时下方横线移动的偏移量
     */
    private void initWidth() {
        // Reads the display's full pixel width from the default display of the host's window
        // manager.
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        position_one = (int) (screenW / 2.0);// 两个tab widget的偏移量
    }

    /**
     * Asks whichever fragment is on the current page for its color. It returns 0 when there is no
     * adapter or the page is neither picker type.
     */
    private int getCurrentColor() {
        int color = 0;
        MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) mPager.getAdapter();
        if (adapter != null) {
            Fragment tempFragment = adapter.getItem(mPager.getCurrentItem());
            if (tempFragment instanceof WheelColorPickerFragment) {
                color = ((WheelColorPickerFragment) tempFragment).getCurrentColor();
            } else if (tempFragment instanceof PaletteColorPickerFragment) {
                color = ((PaletteColorPickerFragment) tempFragment).getCurrentColor();
            }
        }
        return color;
    }

    @Override
    public Object getValue() {
        return currentColor;
    }
}
