/*
 * Shows a paged guide built from the drawable resource ids in the "drawables" argument, with one
 * page and one indicator dot per id. initView creates the dots and then the pages, attaches the
 * pager adapter, and keeps the enabled dot in step with the selected page. Tapping the last page
 * records that the guide was seen under "key_is_guide", opens the app and finishes the activity.
 */
package com.telvanex.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GuideFragment extends WeWidget {

    private ViewPager vpGuide;
    private LinearLayout llDots;

    /**
     * The pages are built once and reused: the pager adapter adds and removes these same views.
     */
    private List<View> mPages = new ArrayList<View>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide;
    }


    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        vpGuide = (ViewPager) findViewById(R.id.vpGuide);
        llDots = (LinearLayout) findViewById(R.id.llDots);

        // The arguments must carry "drawables", since both generators call size() on it. Dots and
        // pages therefore come out equal in number, which initDots relies on when it indexes
        // llDots by page.
        ArrayList<Integer> rids = getArguments().getIntegerArrayList("drawables");
        genDots(rids);

        genGuideImage(rids);

        vpGuide.setAdapter(mPagerAdapter);
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                initDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initDots(0);
    }

    private void genGuideImage(ArrayList<Integer> rids) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < rids.size(); i++) {
            // Only the last id gets the inflated layout with the tap handler. Each earlier id gets
            // a plain full-size GifImageView with the drawable set as its background.
            if (i == rids.size() - 1) {
                View view = inflater.inflate(R.layout.layout_last_guide_image, null);
                GifImageView gif = (GifImageView) view.findViewById(R.id.imgStart);
                gif.setBackgroundResource(rids.get(i));
                gif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the flag, then opens the app in a new task, clearing the activities
                        // above it, and closes this screen.
                        SettingsManager.getInstance(getActivity()).setValue("key_is_guide", true);
                        Intent openApp = WeUtils.getOpenAppIntent();
                        openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(openApp);
                        getActivity().finish();
                    }
                });
                mPages.add(view);
            } else {
                GifImageView gifImageView = new GifImageView(getActivity());
                gifImageView.setBackgroundResource(rids.get(i));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                gifImageView.setLayoutParams(params);
                mPages.add(gifImageView);
            }
        }
    }

    private void genDots(ArrayList<Integer> rids) {
        // 5 dp is converted to pixels once and applied on all four sides of every dot.
        int padding = (int) Utils.dipToPx(getActivity(), 5);
        for (int i = 0; i < rids.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.selector_guide_dots);
            imageView.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            llDots.addView(imageView);
        }
    }

    private void initDots(int index) {
        for (int i = 0; i < mPages.size(); i++) {
            // Only the dot matching the selected page is enabled; all the others are disabled.
            llDots.getChildAt(i).setEnabled(i == index);
        }
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key object, since instantiateItem returns the view it
            // added.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPages.get(position), 0);
            return mPages.get(position);
        }
    };
}
