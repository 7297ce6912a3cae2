/*
 * Full-screen pager for a list of images passed in the launch intent. It starts at a 1-based page
 * and shows a "current/total" label. Paging resets the zoom of every loaded page, and a tap closes
 * the screen. Opening other activities and finishing both play horizontal slide transitions.
 */
package com.telvanex.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.widget.photo.HackyViewPager;
import com.telvanex.main.widget.photo.PhotoViewAttacher;
import com.telvanex.main.widget.photo.adapter.BasePagerAdapter;
import com.telvanex.main.widget.photo.adapter.UrlAndFilePagerAdapter;
import com.telvanex.main.widget.photo.adapter.UrlAndFileTouchImageView;

import java.util.List;

public class CheckImageActivity extends Activity {

    /**
     * Intent extra that tells the pager adapter whether saving is enabled; when it is missing, the
     * value is true.
     */
    public static final String KEY_IS_SAVE = "key_is_save";

    private HackyViewPager gallery;
    private TextView page;

    private UrlAndFilePagerAdapter adapter;
    private List<ImageInfo> imageInfos;
    private boolean isSave;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_check_image);
        findControl();
        setData();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this activity
        // for this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
        // When this activity is embedded in a parent activity, the transition is set on the parent
        // instead.
        if (getParent() == null) {
            overridePendingTransition(R.anim.in_right_to_left, R.anim.out_right_to_left);
        } else {
            getParent().overridePendingTransition(R.anim.in_right_to_left, R.anim.out_right_to_left);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (getParent() == null) {
            overridePendingTransition(R.anim.in_left_to_right, R.anim.out_left_to_right);
        } else {
            getParent().overridePendingTransition(R.anim.in_left_to_right, R.anim.out_left_to_right);
        }
    }

    protected void findControl() {
        gallery = (HackyViewPager) findViewById(R.id.imgGallery);
        page = (TextView) findViewById(R.id.page);
    }

    protected void setData() {
        isSave = getIntent().getBooleanExtra(CheckImageActivity.KEY_IS_SAVE, true);
        // The image_check list must be present, because its size is read directly below.
        imageInfos = getIntent().getParcelableArrayListExtra("image_check");
        int pageIndex = getIntent().getIntExtra("image_page", 1);
        adapter = new UrlAndFilePagerAdapter(getApplicationContext(), imageInfos);
        adapter.setIsSave(isSave);
        page.setText(pageIndex + "/" + imageInfos.size());
        // Keeps two pages loaded on each side of the current one.
        gallery.setOffscreenPageLimit(2);
        gallery.setAdapter(adapter);
        // Converts the 1-based page to a pager index: 3 becomes 2, and 0 or less becomes 0.
        gallery.setCurrentItem((pageIndex <= 0 ? 0 : pageIndex > imageInfos.size() ? imageInfos.size() : pageIndex - 1));
        adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // The label is 1-based: position 0 of 5 shows "1/5".
                page.setText((currentPosition + 1) + "/" + imageInfos.size());
                if (gallery != null && gallery.getChildCount() > 0) {
                    int count = gallery.getChildCount();
                    for (int i = 0; i < count; i++) {
                        // Every pager child is cast to UrlAndFileTouchImageView, and each is reset
                        // to scale 1 with animation so pages left zoomed return to normal.
                        UrlAndFileTouchImageView imv = (UrlAndFileTouchImageView) gallery.getChildAt(i);
                        imv.getImageView().setScale(1, true);
                    }
                }
            }
        });
        adapter.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

}
