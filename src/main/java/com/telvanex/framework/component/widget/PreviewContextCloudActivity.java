/*
 * Loads a developer preview app from the config address in the launching intent, in onCreate and
 * again for each new intent. An empty address gives an error toast and finishes the activity.
 * loadConfig reports the start through a PreviewHttpCallback, then runs PostRequestRunnable on the
 * cached pool with the main-thread executor and that callback. replaceFragment swaps in a fragment
 * on the UI thread. A floating close button is added as a separate window on each resume and
 * removed on each pause.
 */
package com.telvanex.framework.component.widget;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.R;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.executor.MainThread;

/**
 * @ClassName: PreviewContextCloudActivity
 * @Description: 开发者预览应用界面
 */
public class PreviewContextCloudActivity extends BaseActivity {
    public static final String KEY_CONFIG_ADDR = "key_config_addr";
    static final String TAG = PreviewContextCloudActivity.class.getSimpleName();

    private ImageView closeButton;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams exitLayoutParams = null;

    private void loadConfig(String address) {
        // A new callback is built for each load, so every request reports through its own
        // instance.
        PriviewHttpResponse response = new PreviewHttpCallback(this);
        DsParam dsParam = new DsParam.Factory().create();
        MainThread thread = DaggerApp.getComponent().getMainThread();
        // onHttpStart runs on the calling thread before the request is queued, so it precedes any
        // result the runnable reports.
        response.onHttpStart();
        ThreadPoolHelper.getInstance().execInCached(new PostRequestRunnable(this, dsParam, address, thread, response));
    }

    /**
     * Adds a floating 90x90 px close button 20 px from the screen's top-left corner, as a window
     * of this activity. NOT_FOCUSABLE and NOT_TOUCH_MODAL let touches outside the button reach the
     * activity below.
     */
    public void initExitView() {
        windowManager = getWindowManager();
        exitLayoutParams = new WindowManager.LayoutParams();
        exitLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        exitLayoutParams.format = PixelFormat.RGBA_8888;
        // Without these flags the small button window would take focus and block input to the
        // activity beneath it.
        exitLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        exitLayoutParams.x = 20;
        exitLayoutParams.y = 20;
        exitLayoutParams.width = 90;
        exitLayoutParams.height = 90;
        closeButton = new ImageView(this);

        closeButton.setImageResource(R.drawable.btn_close_nor);
        // ImageView.setAlpha(int) takes 0 to 255, so 80 draws the icon at about 31% opacity.
        closeButton.setAlpha(80);
        closeButton.setOnClickListener(new FinishClickListener(this));
        exitLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(closeButton, exitLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String configAddress = getIntent().getStringExtra(KEY_CONFIG_ADDR);
        if (TextUtils.isEmpty(configAddress)) {
            toast(getString(R.string._txt_start_mapp_error));
            finish();
        } else {
            loadConfig(configAddress);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the address is read from it rather
        // than from the launching one.
        setIntent(intent);
        String configAddress = getIntent().getStringExtra(KEY_CONFIG_ADDR);
        if (TextUtils.isEmpty(configAddress)) {
            toast(getString(R.string._txt_start_mapp_error));
            finish();
        } else {
            loadConfig(configAddress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // windowManager is null only before the first onResume. After that, each pause removes the
        // button that the preceding resume added.
        if (windowManager != null) {
            windowManager.removeView(closeButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new button and new layout params, replacing the fields, so one
        // button is attached per resumed period.
        initExitView();
    }

    public void replaceFragment(Fragment fragment) {
        // runOnUiThread runs the replacement at once on the UI thread, or posts it when called
        // from another thread.
        runOnUiThread(new FragmentReplaceRunnable(this, fragment));
    }

    // 回调接口
    public interface PriviewHttpResponse {
        void onHttpFinish();

        void onHttpStart();

        void onHttpSuccess(String xml);

        void onHttpFailure();
    }
}
